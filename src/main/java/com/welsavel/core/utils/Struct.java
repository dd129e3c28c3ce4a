/*
 * Converts between Java values and byte arrays in a compact binary format: pack and unpack walk a
 * format string of type codes, writing or reading big-endian fields with length prefixes for
 * strings. The other helpers parse ASCII digits, filter text to printable or numeric characters,
 * join and trim byte arrays, and format distances and dates for display.
 */
package com.welsavel.core.utils;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

public class Struct {
	/**
	 * Keeps only printable ASCII, 0x20 through 0x7E; any other byte, including a negative one
	 * whose char cast lands far above that range, becomes a space, so the result has length len.
	 */
	public static final String asciiFilteredString(byte[] b, int off, int len) {
		StringBuffer s = new StringBuffer(len);
		
		for(int i = off;i<(off+len);i++) {
			char c = (char)b[i];
			if( (c >= ' ') && (c <= '~') ) s.append(c);
			else s.append(' ');
		}
		
		return s.toString();
	}
	
	/**
	 * Treats rs as hundredths of a mile: 1205 gives 12, then ".0", then 5, which is "12.05 miles",
	 * and 1250 gives "12.50 miles". Zero means "online", and negative input yields an empty
	 * string.
	 */
	public static String makeDistString(int rs) {
		String s = "";
		if(rs == 0) {
			s = "online";
		} else {
			s = "";
			String delm = "";
			if((rs%100) < 10) {
				delm = ".0";
			} else {
				delm = ".";
			}

			if((rs > 0)) s = ((int)(rs/100))+""+delm+(rs%100)+" miles";
		}
		
		return s;
	}
	
	/**
	 * Keeps only the bytes '0' to '9', in order, so "(555) 12-34" becomes "5551234".
	 */
	public static String phoneNumberDigits(byte[] pnb) {
		String p = "";
		for(int i = 0; i<pnb.length;i++) {
			// filter out non-numeric characters
			switch((char)pnb[i]) {
			case '0': p=p+(char)pnb[i];break;
			case '1': p=p+(char)pnb[i];break;
			case '2': p=p+(char)pnb[i];break;
			case '3': p=p+(char)pnb[i];break;
			case '4': p=p+(char)pnb[i];break;
			case '5': p=p+(char)pnb[i];break;
			case '6': p=p+(char)pnb[i];break;
			case '7': p=p+(char)pnb[i];break;
			case '8': p=p+(char)pnb[i];break;
			case '9': p=p+(char)pnb[i];break;

			}
		}
		
		return p;
	}
	
	/**
	 * Returns six bytes: the first six bytes of zip in the platform default encoding, zero-padded
	 * when zip is shorter.
	 */
	public static byte[] zipCodeBytes(String zip) {
		byte[] z = new byte[6];
		byte[] zb = zip.getBytes();
		for(int i = 0; (i<zb.length) && (i<6);i++) {
			z[i] = zb[i];
		}
		
		return z;
	}
	
	public static String phoneNumberDigits(String num) {
		String pn;
		try {
			pn = phoneNumberDigits(num.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			System.out.println("Error: (phone number) " + e.getMessage());
			e.printStackTrace();
			pn = phoneNumberDigits(num.getBytes());
		}
		
		return pn;
	}
	/**
	 * Formats an epoch-millisecond time as a short month and day in the default time zone, such as
	 * "Mar 7"; zero gives an empty string.
	 */
	static String millisToDate(long exp) {
		String s = "";

		if(exp == 0) {
			s = "";
		} else {
			Calendar c = Calendar.getInstance();
			Date d = new Date(exp);
			c.setTime(d);
			String m = "";

			switch(c.get(Calendar.MONTH)) {
			case Calendar.JANUARY: m = "Jan"; break;
			case Calendar.FEBRUARY: m = "Feb"; break;
			case Calendar.MARCH: m = "Mar"; break;
			case Calendar.APRIL: m = "Apr"; break;
			case Calendar.MAY: m = "May"; break;
			case Calendar.JUNE: m = "Jun"; break;
			case Calendar.JULY: m = "Jul"; break;
			case Calendar.AUGUST: m = "Aug"; break;
			case Calendar.SEPTEMBER: m = "Sep"; break;
			case Calendar.OCTOBER: m = "Oct"; break;
			case Calendar.NOVEMBER: m = "Nov"; break;
			case Calendar.DECEMBER: m = "Dec"; break;
			}

			s = (m+" "+c.get(Calendar.DAY_OF_MONTH));
		}

		return s;
	}
	
	/**
	 * Returns a followed by the first len_b bytes of b; exceptions are printed rather than thrown.
	 */
	public static byte[] bcat(byte[] a, byte[] b, int len_b) {
		byte[] c = null;
		try {
			c = new byte[a.length+len_b];
			System.arraycopy(a, 0, c, 0, a.length);
			System.arraycopy(b,	0, c, a.length, len_b);
		} catch(Exception e) {
			System.out.println("Error: (bcat) " + e.getMessage());
			e.printStackTrace();
		}

		return c;
	}
	
	/**
	 * Parses the two bytes at intPos as ASCII decimal digits, not as a binary 16-bit value: "42"
	 * gives 42 and "4x" gives 4.
	 */
	public static int cutInt16FromArray(byte[] array, int intPos) {
		byte[] twoBytes = new byte[2];
		System.arraycopy(array, intPos, twoBytes, 0, 2);
		return atoi(twoBytes, 0);
	}
	
	public static byte[] bshorten(byte[] b, int howmuch) {
		byte[] b2 = new byte[b.length-howmuch];
		System.arraycopy(b,howmuch, b2, 0, b.length-howmuch);
		return b2;
	}
	
	static boolean bequal(byte[] a, byte[] b) {
		if(b.length == a.length) {
			for(int i = 0; i<b.length;i++) {
				if(b[i] != a[i]) return false;
			}
			return true;
		} else {
			return false;  
		}

	}
	
	public static long atol(String num) {
		return Long.parseLong(num);
	}

	public static int atoi(String num) {
		return Integer.parseInt(num);
	}
	/**
	 * Accumulates decimal digits from off until the first non-digit byte or the end of the array;
	 * no sign is read, and an empty run gives 0.
	 */
	public static int atoi(byte[] b, int off) {
		int x = 0;
		
		while(off < b.length) {
			switch(b[off++]) {
			case '0': x = (x*10)+0; break;
			case '1': x = (x*10)+1; break;
			case '2': x = (x*10)+2; break;
			case '3': x = (x*10)+3; break;
			case '4': x = (x*10)+4; break;
			case '5': x = (x*10)+5; break;
			case '6': x = (x*10)+6; break;
			case '7': x = (x*10)+7; break;
			case '8': x = (x*10)+8; break;
			case '9': x = (x*10)+9; break;
			default: return x;
			}
		}
		return x;
	}

	public static byte[] pack_long(long x) {
		byte[] b = new byte[8];
		int i = 0;

		b[i++] = (byte)((x&0xff00000000000000L)>>56);
		b[i++] = (byte)((x&0x00ff000000000000L)>>48);
		b[i++] = (byte)((x&0x0000ff0000000000L)>>40);
		b[i++] = (byte)((x&0x000000ff00000000L)>>32);
		b[i++] = (byte)((x&0x00000000ff000000L)>>24);
		b[i++] = (byte)((x&0x0000000000ff0000L)>>16);
		b[i++] = (byte)((x&0x000000000000ff00L)>>8);
		b[i++] = (byte)((x&0x00000000000000ffL));
		
		return b;
	}
	
	public static long unpack_long(byte[] b) {
		int i = 0;
		long x = 0l;
		
		// Each mask discards the sign extension from widening a negative byte, so only that byte's
		// eight bits reach the result.
		x |= (((long)b[i++])<<56)&0xff00000000000000L;
		x |= (((long)b[i++])<<48)&0x00ff000000000000L;
		x |= (((long)b[i++])<<40)&0x0000ff0000000000L;
		x |= (((long)b[i++])<<32)&0x000000ff00000000L;
		x |= (((long)b[i++])<<24)&0x00000000ff000000L;
		x |= (((long)b[i++])<<16)&0x0000000000ff0000L;
		x |= (((long)b[i++])<<8)&0x000000000000ff00L;
		x |= (((long)b[i++])<<0)&0x00000000000000ffL;
		
		return x;
	}
	
	/**
	 * Codes: b is one byte; s is a one-byte length, then the string bytes; m is a two-byte
	 * big-endian length, then the bytes; d is the low four bytes of a Long; w is the low two bytes
	 * of an Integer; '*' followed by a decimal count copies that many bytes from a byte[].
	 */
	public static byte[] pack(String format, Object[] args) {
		byte[] s = null;
		try {
			s = format.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			s = format.getBytes();
			System.out.println("Error: (pack) " + e.getMessage());
			e.printStackTrace();
		}
		// j indexes args; characters that are not type codes take no argument
		int j = 0;
		// The first pass only sizes the output, so the second pass can fill an exactly sized
		// array: "w*3" with 300 and {1,2,3} sizes to 2+3=5 and writes 01 2C 01 02 03.
		int b_length = 0;
		for(short i = 0; i<s.length;i++) {
			switch(s[i]) {
			case 'b': b_length += 1; break;
			case 's': b_length+=(1+((String)args[j]).getBytes().length); break;
			case 'm': b_length+=(2+((String)args[j]).getBytes().length); break;
			case 'd': b_length+=(4); break;
			case 'w': b_length+=(2); break;
			// The count digits after '*' are read here, then reach the default branch themselves,
			// which keeps j on the same argument.
			case '*': b_length+=atoi(s, i+1); break;
			default: j--;
			}
			j++;
		}

		byte[] b = new byte[b_length];
		int offset = 0;
		j = 0;
		for(short i = 0; i<s.length;i++) {
			switch(s[i]) {
			case 'b': { int x = (Integer)args[j]; b[offset++] = (byte)x; } break;
			case 's': { byte[] z = (((String)args[j]).getBytes()); int z_length = z.length; b[offset++] = (byte)z_length; for(int k = 0; k<z.length;k++) b[offset++] = z[k];} break;
			case 'm': { byte[] z = (((String)args[j]).getBytes()); int z_length = z.length; b[offset++] = (byte)((0xff00&z_length)>>8); b[offset++] = (byte)((0x00ff&z_length)); for(int k = 0; k<z.length;k++) b[offset++] = z[k];} break;
			case 'd': { long y = (Long)args[j]; b[offset++] = (byte)((y&0xff000000)>>24); b[offset++] = (byte)((y&0x00ff0000)>>16); b[offset++] = (byte)((y&0x0000ff00)>>8); b[offset++] = (byte)(y&0x000000ff); } break;
			case 'w': { int x = (Integer)args[j]; b[offset++] = (byte)((0xff00&x)>>8); b[offset++] = (byte)(0x00ff&x); } break;
			case '*': { byte[] z = (byte[])args[j]; int z_length = atoi(s, (i+1)); for(int k = 0; k<z_length;k++) b[offset++] = z[k]; } break;
			default: j--;
			}
			j++;
		}
		
		return b;
	}
	
	/**
	 * Reads fields in the same layout pack writes, boxing b and w as Integer and d as Long, with s
	 * and m strings passed through asciiFilteredString. The result has one slot per format
	 * character, so slots after the last field stay null.
	 */
	public static Object[] unpack(String format, byte[] b) {
		byte[] s = format.getBytes();
		Object[] o = new Object[s.length];
		// j indexes the results; characters that are not type codes produce none
		int j = 0;
		int offset = 0;
		for(int i = 0; i<s.length;i++) {
			switch(s[i]) {
			case 'b': { int x = ((int)b[offset++])&0x000000ff; o[j] = x; }  break;
			case 's': { int x = ((int)b[offset++])&0x000000ff; o[j] = asciiFilteredString(b, offset, x); offset += x; } break;
			case 'm': { int x = (((int)b[offset++])<<8)&0x0000ff00; x = x|(((int)b[offset++])&0x000000ff); o[j] = asciiFilteredString(b, offset, x); offset += x; } break;
			case 'd': { long y = (((long)b[offset++])<<24)&0xff000000L; y |= (((long)b[offset++])<<16)&0x00ff0000; y |= (((long)b[offset++])<<8)&0x0000ff00; y |= ((long)(b[offset++]))&0x000000ff; o[j] = y; } break;
			case 'w': { int x = (((int)b[offset++])<<8)&0x0000ff00; x |= (b[offset++])&0x000000ff; o[j] = x; } break;
			case '*': { int x = atoi(s, (i+1)); byte[] z = new byte[x]; for(int k = 0; k<x;k++) z[k] = b[offset++]; o[j] = z; } break;
			default: j--;
			}
			j++;
		}
		
		return o;
	}
}

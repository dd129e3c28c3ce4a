/*
 * Encodes and decodes binary messages described by a parallel pair of types and values arrays:
 * each type word keeps a field code in its low 16 bits and a config value in its high 16 bits (a
 * fixed string length, the index of an array's count field, or -1 for a single subpacket). pack
 * joins runs of plain fields from simple_pack with recursively packed subpackets, sized ahead by
 * size(). unpack is an incremental state machine that buffers incoming chunks and walks a stack of
 * nesting levels through next_quantum, find_packet and next_field, creating subpackets by
 * create_subpacket and calling received_field as fields finish. reset_receive must run before each
 * new decode.
 */
package com.welsavel.core.comm.messages;

import android.util.Log;

import java.util.Vector;

public class Packet {
	public int types[];
	public Object values[];
	
	private static final String TAG = "Packet";
	
	public static final int SUBPACKET =    0;
	
	/**
	 * Numeric codes 1 to 4 have widths 1 << (code - 1), that is 1, 2, 4 and 8 bytes, always
	 * big-endian.
	 */
	public static final int UINT_8 =       1;
	public static final int UINT_16 =      2;
	public static final int UINT_32 =      3;
	public static final int UINT_64 =      4;
	/**
	 * String codes 5 to 7 carry a length prefix of 1 << (code - 5) bytes (1, 2 or 4), written as
	 * number type code - 4; STATIC_STRING has no prefix and a fixed width taken from cfg.
	 */
	public static final int SMALL_STRING = 5;
	public static final int MEDIUM_STRING= 6;
	public static final int LARGE_STRING = 7;
	public static final int STATIC_STRING= 8;
	
	/**
	 * Type code 0 with all high bits set, so the signed shift reads cfg as -1, which marks a
	 * single subpacket rather than an array.
	 */
	public static final int SINGLE_SUBPACKET = 0xFFFF0000;
	

	
	/**
	 * Only the first buffer_fill bytes are valid; cur_string_size is -1 until a string's length
	 * prefix has been read.
	 */
	private byte buffer[] = new byte[0];
	private int buffer_fill = 0, cur_string_size = -1;
	
	protected Packet(int types[], Object values[]){
		this.types = types;
		this.values = values;
		reset_receive();
	}

	protected Object create_subpacket(int field){
		return null;
	}
	
	/**
	 * Writes val_ big-endian at off and returns the byte count, or 0 for a type that is not
	 * numeric. UINT_16 2301 (0x08FD) is written as 0x08 then 0xFD; the 8- to 32-bit types expect
	 * an Integer and UINT_64 a Long.
	 */
	public static int pack_number(int num_type, Object val_, byte ret[], int off){
		int size = 1 << (num_type - 1);

		switch(num_type){
		case UINT_8:
			int ival = (Integer)val_;
			ret[off++] = (byte)((ival >> ((size - 1) << 3)) & 0xFF);
			break;
		case UINT_16:
			int sval = (Integer)val_;
			ret[off++] = (byte)((sval >> ((size - 1) << 3)) & 0xFF);
			ret[off++] = (byte)((sval >> ((size - 2) << 3)) & 0xFF);
			break;
		case UINT_32:
			int iiVal = (Integer)val_;
			ret[off++] = (byte)((iiVal >> ((size - 1) << 3)) & 0xFF);
			ret[off++] = (byte)((iiVal >> ((size - 2) << 3)) & 0xFF);
			ret[off++] = (byte)((iiVal >> ((size - 3) << 3)) & 0xFF);
			ret[off++] = (byte)((iiVal >> ((size - 4) << 3)) & 0xFF);
			break;
		case UINT_64:
			long llVal = (Long)val_;
			ret[off++] = (byte)((llVal >> ((size - 1) << 3)) & 0xFF);
			ret[off++] = (byte)((llVal >> ((size - 2) << 3)) & 0xFF);
			ret[off++] = (byte)((llVal >> ((size - 3) << 3)) & 0xFF);
			ret[off++] = (byte)((llVal >> ((size - 4) << 3)) & 0xFF);
			ret[off++] = (byte)((llVal >> ((size - 5) << 3)) & 0xFF);
			ret[off++] = (byte)((llVal >> ((size - 6) << 3)) & 0xFF);
			ret[off++] = (byte)((llVal >> ((size - 7) << 3)) & 0xFF);
			ret[off++] = (byte)((llVal >> ((size - 8) << 3)) & 0xFF);
			break;
		default:
				return 0;
		}

		return size;
	}
	
	/**
	 * Reads big-endian from offset and returns an Integer for the 8- to 32-bit types, a Long for
	 * UINT_64, and null for any other type.
	 */
	public static Object unpack_number(int num_type, byte b[], int offset){
		switch(num_type){
		case UINT_8:
			int ival = 0;
			ival |= (b[offset++] & 0xFF) << (8 * 0);
			return ival;
		case UINT_16:
			int sval = 0;
			sval |= (b[offset++] & 0xFF) << (8 * 1);
			sval |= (b[offset++] & 0xFF) << (8 * 0);
			return sval;
		case UINT_32:
			int iiVal = 0;
			iiVal |= (b[offset++] & 0xFF) << (8 * 3);
			iiVal |= (b[offset++] & 0xFF) << (8 * 2);
			iiVal |= (b[offset++] & 0xFF) << (8 * 1);
			iiVal |= (b[offset++] & 0xFF) << (8 * 0);
			return iiVal;
		case UINT_64:
			long llVal = 0;
			llVal |= (long)(b[offset++] & 0xFF) << (8 * 7);
			llVal |= (long)(b[offset++] & 0xFF) << (8 * 6);
			llVal |= (long)(b[offset++] & 0xFF) << (8 * 5);
			llVal |= (long)(b[offset++] & 0xFF) << (8 * 4);
			llVal |= (long)(b[offset++] & 0xFF) << (8 * 3);
			llVal |= (long)(b[offset++] & 0xFF) << (8 * 2);
			llVal |= (long)(b[offset++] & 0xFF) << (8 * 1);
			llVal |= (long)(b[offset++] & 0xFF) << (8 * 0);
			return llVal;
		default:
			return null;
		}
	}

	/**
	 * Serialises a run of fields with no subpackets into one array sized by size(); strings get
	 * their length prefix, and STATIC_STRING values are cut or zero-padded to cfg bytes.
	 */
	public static byte[] simple_pack(int types[], Object values[]){
		byte ret[] = new byte[new Packet(types, values).size()];
		int off = 0;
		for(int i = 0; i < types.length; i++){
			int ttype = (types[i] & 0xFFFF);
			int cfg = (types[i] >> 16);
			switch(ttype){
			case UINT_8:
			case UINT_16:
			case UINT_32:
			case UINT_64:
				off += pack_number(ttype, values[i], ret, off);
				break;
			case STATIC_STRING:
				byte bval[] = (byte[])values[i];
				for(int j = 0; j < cfg; j++){
					if(j < bval.length) ret[off++] = bval[j];
					else   				ret[off++] = 0; 
				}
				break;
			case SMALL_STRING:
			case MEDIUM_STRING:
			case LARGE_STRING:
			default:
				// A null value packs as an empty string, as size() counts it.
				bval = values[i] != null ? (byte[])values[i] : new byte[0];
				off += pack_number(ttype - UINT_64, bval.length, ret, off);

				System.arraycopy(bval, 0, ret, off, bval.length);
				off += bval.length;
				break;
			}
		}
		return ret;
	}
	
	//Number of bytes
	public int size(){
		int size = 0;
		for(int i = 0; i < types.length; i++){
			int ttype = (types[i] & 0xFFFF);
			int cfg = (types[i] >> 16);
			switch(ttype){
			case SUBPACKET:
				if(cfg != -1){
					Vector<?> ps = (Vector<?>)values[i];
					for(int j = 0; j < ps.size(); j++)
						size += ((Packet)ps.elementAt(j)).size();
				}else{
					size += ((Packet)values[i]).size();
				}
				break;
				//For fixed length fields, add the shifted length
			case UINT_8:
			case UINT_16:
			case UINT_32:
			case UINT_64:
				size += 1 << (ttype - 1);
				break;
			case STATIC_STRING:
				size += cfg;
				break;
			default:
				//For variable length fields, shift 1 for the filed byte length and add the value of the data itself.
				size += 1 << (ttype - SMALL_STRING);
				try{
					if(values[i] != null) //a null value only counts the length prefix
						size += ((byte[])values[i]).length;
				}catch(Exception e){
					Log.d(TAG, "Error getting size of ("+values[i]+"): "+e.getMessage());
					e.printStackTrace();
				}
			}
		}
		return size;
	}
	
	//sublength allocation
	public static int[] shorten(int arr[], int len){
		int ret[] = arr;
		if(arr.length != len){
			ret = new int[len];
			System.arraycopy(arr, 0, ret, 0, len);
		}
		return ret;
	}
	public static Object[] shorten(Object arr[], int len){
		Object ret[] = arr;
		if(arr.length != len){
			ret = new Object[len];
			System.arraycopy(arr, 0, ret, 0, len);
		}
		return ret;
	}

	//serilaization of data structure as per defined fields.
	public byte[] pack(){
		Vector<Object> bytes_out = new Vector<Object>();
		int simple_types[] = new int[types.length];
		Object simple_vals[] = new Object[values.length];
		int num_simple = 0;
		byte ret[] = null;

		try{
			for(int i = 0; i < types.length; i++){
				int ttype = (types[i] & 0xFFFF);
				int cfg = (types[i] >> 16);
				// Plain fields pile up into a run until a subpacket interrupts it; the run is
				// flushed first so the bytes keep field order.
				if(ttype != SUBPACKET){
					simple_types[num_simple] = types[i];
					simple_vals[num_simple++] = values[i];
				}else{
					if(num_simple > 0){
						bytes_out.addElement(simple_pack(shorten(simple_types, num_simple), shorten(simple_vals, num_simple)));
						num_simple = 0;
					}
					if(cfg != -1){
						Vector<?> ps = (Vector<?>)values[i];
						for(int j = 0; j < ps.size(); j++)
							bytes_out.addElement(((Packet)ps.elementAt(j)).pack());
					}else{
						try{
							bytes_out.addElement(((Packet)values[i]).pack());
						}catch(Exception e){
							Log.d(TAG, "Exception caught "+e+" "+ttype);}
					}
				}
			}
			if(num_simple > 0){
				bytes_out.addElement(simple_pack(shorten(simple_types, num_simple), shorten(simple_vals, num_simple)));
			}

			ret = new byte[size()];
			int size = 0;
			for(int i = 0; i < bytes_out.size(); i++){
				byte b[] = (byte[])bytes_out.elementAt(i);
				System.arraycopy(b, 0, ret, size, b.length);
				size += b.length;
			}
		}catch(Exception e){
			e.printStackTrace();
			ret = null;
		}		
		return ret;
	}
	
	//Received data based on the packet definition.

	public void received_field(int fidx) {}
	
	/**
	 * Grows by the larger of the current capacity and the incoming length, which always fits: with
	 * a capacity of 10 full and 4 bytes incoming, the new capacity is 20.
	 */
	void append_buffer(byte b[], int length){
		try{
			int space = buffer.length - buffer_fill;
			if(length > space){
				int newLength = buffer.length + (buffer.length > length?buffer.length:length);
				byte newBuffer[] = new byte[newLength];
				System.arraycopy(buffer, 0, newBuffer, 0, buffer_fill);
				buffer = newBuffer;
			}
			System.arraycopy(b, 0, buffer, buffer_fill, length);
			buffer_fill += length;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops the first sz decoded bytes and shifts the rest to the front, since decoding always
	 * reads from offset 0.
	 */
	void eat_buffer(int sz){
		System.arraycopy(buffer, sz, buffer, 0, buffer_fill - sz);
		buffer_fill -= sz;
	} 

	/**
	 * Per nesting level, field_idx_stack holds the field index within that level's packet and
	 * field_arr_stack the element index when that level is an array element, else -1; nesting is
	 * limited to 8 levels.
	 */
	private int field_arr_stack[] = new int[8];
	private int field_idx_stack[] = new int[8];
	private int field_level = 0;
	
	protected void reset_receive(){
		for(int i = 0; i < field_arr_stack.length; i++) field_arr_stack[i] = -1;
		for(int i = 0; i < field_idx_stack.length; i++) field_idx_stack[i] = 0;
		field_level = 0;
		cur_string_size = -1;
		buffer_fill = 0;
	}
	
	/**
	 * Walks down field_level levels from this packet; an array's element index is stored one level
	 * below the field that holds the vector.
	 */
	protected Packet find_packet(){
		if(field_level < 0) return null;
		Packet p = this;
		for(int i = 0; i < field_level; i++){
			int t = p.types[field_idx_stack[i]];
			int cfg = (t >> 16);
			int idx = field_idx_stack[i];
			if(cfg == -1) p = (Packet)p.values[idx];
			else
				p = (Packet)((Vector<?>)p.values[idx]).elementAt(field_arr_stack[i + 1]);
		}
		return p;
	}
	
	/**
	 * Reads the element count from the field whose index is in cfg, so that field's value must be
	 * an Integer; a null count gives 0.
	 */
	protected int arr_size(int idx){
		int cfg = (types[idx] >> 16);
		Object v = values[cfg];
		return v != null?((Integer)v).intValue():0;
	}

	/**
	 * Returns the bytes needed to decode the current field, or -1 once the whole packet is done. A
	 * subpacket field is never read directly: the method creates its vector or subpacket, descends
	 * one level and recurses, except for an empty array, which returns 0.
	 */
	protected int next_quantum(){
		if(field_level == -1) return -1;
		Packet p = find_packet();
		int idx = field_idx_stack[field_level];
		int ttype = (p.types[idx] & 0xFFFF);
		int cfg = (p.types[idx] >> 16);
		switch(ttype){
		case SUBPACKET:
			if(cfg != -1){
				int arr_size = p.arr_size(idx);
				Vector<Object> v = new Vector<Object>(arr_size);
				p.values[idx] = v;
				if(arr_size == 0) return 0;
				v.addElement(p.create_subpacket(idx));
				field_level++;
				field_arr_stack[field_level] = 0;
				field_idx_stack[field_level] = 0;
			}else{
				Object sp = p.create_subpacket(idx);
				p.values[idx] = sp;
				field_level++;
				field_idx_stack[field_level] = 0;
			}
			return next_quantum();
		case UINT_8:
		case UINT_16:
		case UINT_32:
		case UINT_64:
			return 1 << (ttype - 1);
		case STATIC_STRING:
			return cfg;
		default:
			// A string first needs its prefix width, then cur_string_size bytes.
			return cur_string_size == -1?1 << (ttype - SMALL_STRING):cur_string_size;
		}
	}
	
	/**
	 * At the end of a subpacket this notifies the parent, then either starts the next array
	 * element at index 0 or steps out and advances the parent recursively. Finishing level 0
	 * leaves field_level at -1, which ends decoding.
	 */
	protected void next_field(){
		if(field_level < 0) return;
		Packet p = find_packet();
		field_idx_stack[field_level]++;
		if(field_idx_stack[field_level] == p.types.length){
			field_idx_stack[field_level] = 0;
			Packet parent = null;
			if(field_level > 0){
				field_level--;
				parent = find_packet();
				field_level++;
				parent.received_field(field_idx_stack[field_level - 1]);
			}
			boolean stepOut = true;
			// At level 0 and for single subpackets this slot stays -1, so parent is non-null
			// whenever it is used below.
			if(field_arr_stack[field_level] != -1){
				field_arr_stack[field_level]++;
				int arr_size = parent.arr_size(field_idx_stack[field_level - 1]);
				if(field_arr_stack[field_level] < arr_size){
					stepOut = false;
					Vector<Object> v = (Vector<Object>)parent.values[field_idx_stack[field_level - 1]];
					v.addElement(parent.create_subpacket(field_idx_stack[field_level - 1]));
				}else{
					field_arr_stack[field_level] = -1;
				}
			}
			if(stepOut){
				field_level--;
				next_field();
			}
		}
	}

	/**
	 * Appends a chunk and decodes as many whole fields as the buffer holds, keeping partial data
	 * for the next call. Returns false only when decoding has already finished; exceptions are
	 * printed and still return true.
	 */
	public boolean unpack(byte b[], int length){
		try{
			if(field_level == -1) return false;
			
			//This methods append the existing buffer.
			append_buffer(b, length);
			for(;;){
				int quantum = next_quantum();
				if(quantum == -1 || quantum > buffer_fill)
					break;
				// A quantum of 0 with no pending string is an empty array and is skipped; a
				// zero-length string also gives 0 but with cur_string_size 0, so it falls through
				// and stores an empty byte array.
				if(quantum == 0 && cur_string_size == -1){
					next_field();
					continue;
				}
				Packet p = find_packet();
				int idx = field_idx_stack[field_level];
				int ttype = (p.types[idx] & 0xFFFF);
				int cfg = (p.types[idx] >> 16);
				Object o = null;
		
				//This method Un-serilazing bytes to data structure
				switch(ttype){
				case SUBPACKET:
					break;
				case UINT_8:
				case UINT_16:
				case UINT_32:
				case UINT_64:
					o = unpack_number(ttype, buffer, 0);
					break;
				case STATIC_STRING:
					o = new byte[cfg];
					System.arraycopy(buffer, 0, o, 0, cfg);
					break;
				case SMALL_STRING:
				case MEDIUM_STRING:
				case LARGE_STRING:
				default:
					// The first pass reads only the prefix and leaves o null, so eat_buffer drops
					// the prefix and the next pass asks for the body, for example a 1-byte prefix
					// of 3 followed by 3 bytes.
					if(cur_string_size == -1){
						Integer sz = (Integer)unpack_number(ttype - UINT_64,  buffer, 0);
						cur_string_size = sz.intValue();
						break;
					}else{
						o = new byte[cur_string_size];
						System.arraycopy(buffer, 0, o, 0, cur_string_size);
						cur_string_size = -1;
					}
				}
				if(o != null){
					p.values[idx] = o;
					p.received_field(idx);
					next_field();
				}
				// Runs after every decode step, whether or not a value was stored.
				eat_buffer(quantum);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
}

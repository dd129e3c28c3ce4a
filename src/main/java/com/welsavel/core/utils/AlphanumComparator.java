/*
 * Compares strings in pieces: each side is split into alternating runs of digits and non-digits,
 * and the runs are compared pair by pair until one pair differs.
 */
package com.welsavel.core.utils;

import java.util.Comparator;

/**
 * Natural order: runs of digits compare by their value, so "2 ml" comes before "10 ml".
 */
public class AlphanumComparator implements Comparator<String> {

	private static String chunk(String s, int start) {
		int end = start;
		boolean digits = Character.isDigit(s.charAt(start));
		while (end < s.length() && Character.isDigit(s.charAt(end)) == digits) {
			end++;
		}
		return s.substring(start, end);
	}

	@Override
	public int compare(String s1, String s2) {
		int i1 = 0, i2 = 0;
		while (i1 < s1.length() && i2 < s2.length()) {
			String c1 = chunk(s1, i1);
			String c2 = chunk(s2, i2);
			i1 += c1.length();
			i2 += c2.length();
			int result;
			if (Character.isDigit(c1.charAt(0)) && Character.isDigit(c2.charAt(0))) {
				// Leading zeros are dropped but the last digit is kept, so "007" and "7" tie. A
				// longer number is then larger: "10" beats "2" by length 2 against 1, and no
				// numeric parse can overflow.
				String n1 = c1.replaceFirst("^0+(?=.)", "");
				String n2 = c2.replaceFirst("^0+(?=.)", "");
				result = n1.length() != n2.length() ? n1.length() - n2.length() : n1.compareTo(n2);
			} else {
				result = c1.compareTo(c2);
			}
			if (result != 0) {
				return result;
			}
		}
		return (s1.length() - i1) - (s2.length() - i2);
	}
}

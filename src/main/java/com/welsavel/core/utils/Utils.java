/*
 * Holds static helpers used as plain functions: null-to-empty strings, delimiter splitting and
 * joining, debug logging through android.util.Log, turning Integer-keyed maps into value lists
 * ordered by key, and parsing hex colour strings. The array form of splitString collects its
 * pieces through the recursive Vector form and copies them out; the other helpers stand alone and
 * keep no state.
 */
package com.welsavel.core.utils;

import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

public class Utils
{
	public static String nonNullString(String string)
	{
		return string == null ? "" : string;
	}
	
	/**
	 * Appends each piece from index onward, recursing once per delimiter found; empty pieces
	 * between delimiters are kept but an empty tail is dropped, so "a,,b," split on "," gives "a",
	 * "", "b".
	 */
	public static void splitString(Vector<String> items, String itemlist, String delimit, int index)
	{
		int sepindex = itemlist.indexOf(delimit, index);
		
		if (sepindex != -1)
		{
			items.addElement(itemlist.substring(index,sepindex));
			splitString(items,itemlist,delimit, sepindex+delimit.length());
		}
		else
		{
			String lastone = itemlist.substring(index, itemlist.length()); 
			if (lastone != null && !lastone.equals(""))
				items.addElement(itemlist.substring(index, itemlist.length()));
		}
	}
	
	public static String[] splitString(String itemlist, String delimit, int index)
	{
		Vector<String> items = new Vector<String>();
		splitString(items, itemlist, delimit, index);
		
		int total = items.size();
		
		String[] itemArray = new String[total];
		
		for(int i=0;i<total; i++)
		{
			itemArray[i] = items.elementAt(i);
		}
		
		return itemArray;
	}
	
	public static String joinString(Vector<String> items, String delimit)
	{
		String itemlist = "";
		
		if (items.size() >= 1)
		{
			itemlist += items.elementAt(0);
			
			for (int i=1; i<items.size(); i++)
			{
				itemlist += delimit + items.elementAt(i);
			}
		}
		
		return itemlist;
	}

	public static String joinString(String[] args, String delimiter)
	{
		return Utils.arrayToString(args, delimiter);
	}

	public static String arrayToString(String[] arrayToProcess)
	{
		return arrayToString(arrayToProcess, "");
	}

	/**
	 * The delimiter goes only before elements after the first; an empty array yields "", and a
	 * null element appears as "null" through string concatenation.
	 */
	public static String arrayToString(String[] arrayToProcess, String delimiter)
	{
		StringBuffer result = new StringBuffer();

		for (int x = 0; x < arrayToProcess.length; ++x)
		{
			result.append((x > 0 ? delimiter : "") + arrayToProcess[x]);
		}
		
		return result.toString();
	}
	
	public static void log(String tag, String message)
	{
		Log.d(tag, message);
	}
	
	public static void log(String tag, String message, Throwable error)
	{
		Log.d(tag, message, error);
	}
	
	public static final List<String> getSortedListFromMap(HashMap<Integer, String> categoryMap)
	{
		List<String> returnList = new ArrayList<String>(categoryMap.size());

		if(categoryMap.size() != 0)
		{
			// Create a TreeSet from the keyset of map to guarantee ordering.
			TreeSet<Integer> sortedIdxSet = new TreeSet<Integer>(categoryMap.keySet());
			
			for (Integer key : sortedIdxSet)
			{
				try
				{
					// Keys arrive in ascending order, and each key equal to the current list size
					// lands at the end; a key beyond the size throws and its value is appended
					// instead, so keys 0, 1, 5 end up at positions 0, 1, 2.
					returnList.add(key, categoryMap.get(key));
				}
				catch(IndexOutOfBoundsException ioobex)
				{
					returnList.add(categoryMap.get(key));
				}
			}
		}
		return returnList;
	}
	
	public static final List<Long> getSortedLongListFromMap(HashMap<Integer, Long> categoryMap)
	{
		List<Long> returnList = new ArrayList<Long>(categoryMap.size());

		if(categoryMap.size() != 0)
		{
			// Create a TreeSet from the keyset of map to guarantee ordering.
			TreeSet<Integer> sortedIdxSet = new TreeSet<Integer>(categoryMap.keySet());
			
			for (Integer key : sortedIdxSet)
			{
				try
				{
					returnList.add(key, categoryMap.get(key));
				}
				catch(IndexOutOfBoundsException ioobex)
				{
					returnList.add(categoryMap.get(key));
				}
			}
		}
		return returnList;
	}
	
	/**
	 * Falls back to opaque white 0xffffffff when parsing fails, including for a null argument or
	 * an unknown colour; "0" and "#0" are read as black "000000", and every '#' is stripped before
	 * a single one is put back.
	 */
	public static final int getColorValue(String hexString)
	{
		int returnColorInt = 0xffffffff;
		try 
		{
			String hexColour = (hexString.equalsIgnoreCase("0") || hexString.equalsIgnoreCase("#0"))?"000000":hexString;
			String hexColor = hexColour.replace("#", "");
			returnColorInt = Color.parseColor("#"+hexColor);
		} 
		catch (Exception ex)
		{
			// Nasty failure, possible bad hex colour.
			AppLog.d("Utils", "getColorValue", ex);
		}
		return returnColorInt;
	}
}

/*
 * Sorts a product's supplemental key/value pairs into per-category maps. addValue picks a category
 * by the lowercase key's prefix. Color, color-code and swatch entries are keyed by the key's
 * suffix from its first underscore (for example "_01"), while numbered categories are keyed by an
 * integer order parsed from the key. Keys that fail to parse are logged and dropped. Getters
 * either look up a single index key or hand an integer-keyed map to Utils to build a list.
 */
package com.welsavel.products;

import android.annotation.SuppressLint;
import android.util.Log;

import com.welsavel.core.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

@SuppressLint("UseSparseArrays")
public class ParsedSupplementalData {

	private static final String COLOR = "color";
	private static final String COLORCODE = "colorcode";
	private static final String SWATCH = "swatch";
	private static final String DIMENSIONS = "dimensions";
	private static final String FEATURE = "feature";
	private static final String TECHNOLOGY = "technology";
	private static final String SIZE = "size";
	private static final String SPECIFICATION = "specvalue";
	private static final String RELATED_IMAGE_URL = "relatedimageurl";
	private static final String RELATED_GRPID = "relatedgrpid";
	private static final String SALE_PRICE = "saleprice";
	private static final String PARENT_ID = "parentid";
	
	private final HashMap<String, String> colors = new HashMap<String, String>(10);
	private final HashMap<String, String> colorCodes = new HashMap<String, String>(10);
	private final HashMap<String, String> swatches = new HashMap<String, String>(10);
	private final HashMap<Integer, String> dimensions = new HashMap<Integer, String>(10);
	private final HashMap<Integer, String> features = new HashMap<Integer, String>(10);
	private final HashMap<Integer, String> technology = new HashMap<Integer, String>(10);
	private final HashMap<Integer, String> sizes = new HashMap<Integer, String>(10);
	private final HashMap<Integer, String> specifications = new HashMap<Integer, String>(10);
	private final HashMap<Integer, String> relatedImageUrls = new HashMap<Integer, String>(10);
	private final HashMap<Integer, Long> relatedGrpIds = new HashMap<Integer, Long>(10);
	private String salePrice = "";
	private String marketingFlag = null;
	private String parentId = null;
	
	
	public final void addValue(String key, String value) {
		
		HashMap<String, String> hashMap = null;
		// Only the prefix test uses the lowercase key. The sub-adders receive the original key and
		// strip their prefix case-sensitively: "size_3" gives order 3, but "Size3" fails both
		// parses in addSize and is only logged.
		String lowercaseKey = key.toLowerCase();
		
		// "colorcode" must be tested before "color", because every colorcode key also starts with
		// "color" and would otherwise land in colors.
		if (lowercaseKey.startsWith(COLORCODE))				
			hashMap = colorCodes;
		else if (lowercaseKey.startsWith(COLOR))			
			hashMap = colors;
		else if (lowercaseKey.startsWith(SIZE)){
			addSize(key, value);
			return;
		}
		else if (lowercaseKey.startsWith(SWATCH))
			hashMap = swatches;
		else if (lowercaseKey.startsWith(DIMENSIONS)){
			addDimension(key, value);
			return;
		}
		else if (lowercaseKey.startsWith(TECHNOLOGY)){
			addTechnology(key,value);
			return;
		}
		else if (lowercaseKey.startsWith(FEATURE)){
			addFeature(key,value);
			return;
		}
		else if(lowercaseKey.startsWith(SALE_PRICE)){
			salePrice = value;
			return;
		}
		else if(lowercaseKey.startsWith(SPECIFICATION)){
			addSpecification(key,value);
			return;
		}
		else if(lowercaseKey.startsWith(RELATED_IMAGE_URL)){
			addRelatedImageUrl(key,value);
			return;
		}
		else if(lowercaseKey.startsWith(RELATED_GRPID)){
			// This branch does not return, but hashMap is still null, so the final step adds
			// nothing more.
			addRelatedGrpid(key,value);
		}
		else if(lowercaseKey.equalsIgnoreCase(PARENT_ID)){
		   parentId = value;
		}
		
		// Only color, colorcode and swatch keys reach this step with a map selected.
		if (hashMap != null && key != null && value != null)
			addValueToHashMap(key, value, hashMap);
	}
	
	
	/**
	 * Stores the value under the key's suffix, including the underscore: "color_02" gives "_02". A
	 * key with no underscore, or one starting with an underscore, falls back to "_00", so such
	 * keys overwrite each other.
	 */
	private final void addValueToHashMap(final String key, final String value, final HashMap<String, String> hashMap) {
		int indexOfUnderScore = key.indexOf('_');
		String numberOfThisColor = "_00";
		if (indexOfUnderScore > 0) {
			numberOfThisColor = key.substring(indexOfUnderScore);
		}
		else  {
			Log.d(this.getClass().getSimpleName(),"Error adding in addValueToHashMap()  key: "+key+"  value: "+value);	
		}
		
		hashMap.put(numberOfThisColor, value);
	}
	
	private final void addDimension(final String key, final String value) {
		try {
			// The prefix is the numeric start index, and each ':'-separated token takes the next
			// order: "dimensions_2" with "10in:4in" stores 2→"10in" and 3→"4in". If parsing fails,
			// nothing is stored.
			String orderString = key.replace("dimensions_", "");
			int order = Integer.parseInt(orderString);
			StringTokenizer tokenizer = new StringTokenizer(value, ":");
			while (tokenizer.hasMoreElements())
			{
				String token = tokenizer.nextToken();
				dimensions.put(order , token);
				order++;
			}
		} catch (Exception e) {
			Log.d(this.getClass().getSimpleName(),"Error adding dimensions",e);
		}
	}
	
	private final void addFeature(final String key, final String value) {
		try {
			// replace removes every occurrence of the word, so "feature3" gives 3, while
			// "feature_3" leaves "_3", fails parseInt, and is logged.
			String orderString = key.replace(FEATURE, "");
			int order = Integer.parseInt(orderString);
			features.put(order , value);
		} catch (Exception e) {
			Log.d(this.getClass().getSimpleName(),"Error adding feature",e);
		}
	}
	
	
	private final void addTechnology(final String key, final String value) {
		try {
			String orderString = key.replace(TECHNOLOGY, "");
			int order = Integer.parseInt(orderString);
			technology.put(order , value);
		} catch (Exception e) {
			Log.d(this.getClass().getSimpleName(),"Error adding technology",e);
		}
	}
	
	private final void addRelatedImageUrl(final String key, final String value) {
		try {
			String orderString = key.replace(RELATED_IMAGE_URL, "");
			int order = Integer.parseInt(orderString);
			relatedImageUrls.put(order , value);
		} catch (Exception e) {
			Log.d(this.getClass().getSimpleName(),"Error adding related image url",e);
		}
	}
	
	
	private final void addRelatedGrpid(final String key, final String value) {
		try {
			String orderString = key.replace(RELATED_GRPID, "");
			int order = Integer.parseInt(orderString);
			// Both the order and the value must parse, so a non-numeric value drops the whole
			// entry.
			relatedGrpIds.put(order , Long.valueOf(value));
		} catch (Exception e) {
			Log.d(this.getClass().getSimpleName(),"Error adding related grpid",e);
		}
	}
	
	
	private final void addSize(String key ,String value)
	{
		try {
			// First tries the "size_N" form, then "sizeN": for "size2" the first replace changes
			// nothing, parseInt("size2") throws, and the fallback yields 2.
			String orderString = key.replace(SIZE + '_', "");
			int order = Integer.parseInt(orderString);
			sizes.put(order, value);
		} catch (Exception ex) {
			try {
				String orderString = key.replace(SIZE, "");
				int order = Integer.parseInt(orderString);
				sizes.put(order, value);
			}
			catch (Exception ex2) {
				Log.d(this.getClass().getSimpleName(),"Error adding size (" + key + ") --> " + value, ex2);
			}
		}
	}
	

	private final void addSpecification(String key, String value)
	{
		try {
			String orderString = key.replace(SPECIFICATION, "");
			int order = Integer.parseInt(orderString);
			specifications.put(order, value);
		} catch (Exception ex) {
			Log.d(this.getClass().getSimpleName(),"Error adding specification",ex);
		}
	}
	
	
	/**
	 * Returns the live map, so changes a caller makes show up in getSizes and getFirstSize.
	 */
	public HashMap<Integer, String> getAvailableSizesMap()
	{
		return sizes;
	}
	
	public String getSwatch(String colorKey)
	{
		return swatches.get(colorKey);
	}
	
	/**
	 * Tries the whole key first, then its suffix from the first underscore ("color_03" becomes
	 * "_03"). When the direct lookup misses, the key must contain an underscore, because
	 * substring(-1) throws.
	 */
	public String getColorNameForIndexKey (String colorKey) {
		String colorName = colors.get(colorKey);
		if (colorName == null) {
			int indexOfUnderScore = colorKey.indexOf('_');
			String numberOfThisColor = colorKey.substring(indexOfUnderScore);
			colorName = colors.get(numberOfThisColor);
		}
		return colorName;
	}
	
	/**
	 * Runs a linear, case-insensitive search over the stored names and returns "" when none match.
	 * If two indices share a name, HashMap iteration order decides which one is returned.
	 */
	public String getColorIndexKeyForColorName(String colorName)
	{
		Set<String> keys = colors.keySet();
		for (String key : keys)
		{
			String value = colors.get(key);
			if (value.equalsIgnoreCase(colorName))
			{
				return key;
			}
		}

		return "";
	}
	
	/***
	 * 
	 * @return String collection of the swatch index keys
	 */
	public Collection<String> getColorToSwatchKeys() {
		
		return swatches.keySet();
	}
	
	/**
	 * The argument is treated as an index key, not a name: its suffix from the first underscore
	 * selects the swatch, so it must contain an underscore.
	 */
	public String colorToSwatchUrl(String colorName) {
		
		
		int indexOfUnderScore = colorName.indexOf('_');
		String numberOfThisColor = colorName.substring(indexOfUnderScore);
		
		return swatches.get(numberOfThisColor);
		
		
	}
	
	/***
	 * 
	 * @return List of non-null String "urls" or... thumbnails
	 */
	public List<String> getImageUrlsForColor() {
		
		// Copies every swatch value, whatever the color, in HashMap iteration order. addValue
		// never stores a null value, so none appear here.
		List<String> urls = new ArrayList<String>();
		
		Collection<String> tempFullUrls = swatches.values();
			
		for (String url : tempFullUrls) {
			
			urls.add(url);
		}
			
			
		return urls;
	}
	
	/**
	 * Each list getter passes its integer-keyed map, built from the order numbers in the keys, to
	 * Utils for conversion.
	 */
	public List<String> getDimensions() {
		return Utils.getSortedListFromMap(dimensions);
	}
	
	public List<String> getFeatures() {
		return Utils.getSortedListFromMap(features);
	}
	
	public List<String> getSizes() {
		return Utils.getSortedListFromMap(sizes);
	}
	
	public List<String> getSpecifications() {
		return Utils.getSortedListFromMap(specifications);
	}
	
	public List<String> getTechnology() {
		return Utils.getSortedListFromMap(technology);
	}
	
	public List<String> getRelatedImageUrls() {
		return Utils.getSortedListFromMap(relatedImageUrls);
	}
	
	public List<Long> getRelatedGrpids() {
		return Utils.getSortedLongListFromMap(relatedGrpIds);
	}
	
	public String getMarketingFlag() {
		return marketingFlag;
	}
	
	public String getParentId() {
	   return parentId;
	}
	
	
	/***
	 * 
	 * @return The first Object in the Color Hash Map (empty string if no color available)
	 */
	public String getFirstColor() {
		
		String thisColor = "";
		
		// "First" means first in HashMap iteration order, not the lowest color index; the result
		// is "" when no color was added.
		List<String> colorCollection = new ArrayList<String>(colors.values());
		
		if (!colorCollection.isEmpty())
			thisColor = colorCollection.get(0);
		
		return thisColor;
		
	}
	
	/***
	 * 
	 * @return The first Object in the Size Hash Map (empty string if no sizes available)
	 */
	public String getFirstSize() {
		
		String thisSize = "";
		
		// Also follows HashMap iteration order over the Integer keys, returning "" when no size
		// parsed.
		List<String> sizeCollection = new ArrayList<String>(sizes.values());
		
		if (!sizeCollection.isEmpty())
			thisSize = sizeCollection.get(0);
		
		return thisSize;
		
	}
	
	/**
	 * Holds "" until a saleprice key arrives; a later saleprice key replaces the earlier value.
	 */
	public final String getSalePrice(){
		return salePrice;
	}
	
}

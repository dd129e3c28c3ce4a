package com.welsavel;

/**
 * Enumerated type to define application-level constants.
 */
public enum EsteeLauderConstants {	
	
	/******************* Singleton for enum */
	INSTANCE;
	
	/******************* Private Constructor */
	private EsteeLauderConstants() {}
	
	/******************* Static public members */
	public static final String CACHE_BANNERS_HOME = "bannersHome"; 
	/**
	 * Each constant must hold a distinct string; two equal values would address the same entry.
	 */
	public static final String CACHE_BROWSE_CATEGORIES = "browseCategories";
	public static final String CACHE_BANNERS_BROWSE = "bannersBrowse";
}

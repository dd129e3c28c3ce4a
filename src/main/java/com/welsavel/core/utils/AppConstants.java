/*
 * Holds a process-wide map from string keys to arbitrary values, with the key names declared as
 * constants below. Values are stored with put and read back either raw through get or through the
 * typed getters, which check the stored type before casting.
 */
package com.welsavel.core.utils;

import java.util.HashMap;

public enum AppConstants {
	INSTANCE;
	/**
	 * Shared by all callers through the static methods; the enum's single instance carries no
	 * state of its own.
	 */
	private static final HashMap<String, Object> constants = new HashMap<String, Object> ();
	
	public static final Object get(String name) {
		return constants.get(name);
	}
	/**
	 * Returns null both when the key is absent and when the value stored under it is not a String,
	 * so callers cannot tell the two cases apart.
	 */
	public static final String getString(String name) {
		Object obj = constants.get(name);
		if(obj instanceof String) {
			return (String)obj;
		}
		
		return null;
	}
	/**
	 * Same rule as getString: an Integer comes back only if one was stored, so a Long or a numeric
	 * String under the key yields null.
	 */
	public static final Integer getInteger(String name) {
		Object obj = constants.get(name);
		if(obj instanceof Integer) {
			return (Integer)obj;
		}
		
		return null;
	}
	/**
	 * Replaces any earlier value stored under the same key.
	 */
	public static final void put(String name, Object obj) {
		constants.put(name, obj);
	}

	public static final String DEFAULT_PREF_FILE                 = "defaultPrefFile";
	public static final String SLIFTER_IMAGE_CACHE_URL           = "URL_SLIFTER_IMAGE_CACHE";
	public static final String CURRENT_LATITUDE                  = "CURRENT_LATITUDE";
	public static final String CURRENT_LONGITUDE                 = "CURRENT_LONGITUDE";
	public static final String INFOPACKET_CLIENTTYPE_ID          = "INFOPACKET_CLIENTTYPE_ID";
	public static final String USE_SECURE_URL                    = "USE_SECURE_URL";
	public static final String SECURE_BASE_URL                   = "SECURE_BASE_URL";
	public static final String UNSECURE_BASE_URL                 = "UNSECURE_BASE_URL";
	public static final String SECURE_SLIFTER_URL                = "SECURE_SLIFTER_URL";
	public static final String UNSECURE_SLIFTER_URL              = "UNSECURE_SLIFTER_URL";
	public static final String JSESSIONID                        = "JSESSIONID";
	public static final String JVIEWSTATE                		 = "JVIEWSTATE";
	public static final String SAVED_USERNAME                    = "SAVED_USERNAME";
	public static final String SAVED_PASSWORD                    = "SAVED_PASSWORD";
	public static final String RETAILER_ID                       = "RETAILER_ID";
	public static final String USERNAMEHIDDEN                    = "USERNAMEHIDDEN";
	public static final String QUESTIONNUMBER                    = "QUESTIONNUMBER";
	public static final String ANDROID_ID                        = "ANDROID_ID";
	public static final String REGISTER                          = "REGISTER";
	public static final String HOST_REACHABILITY_URL             = "HOST_REACHABILITY_URL";
}

package com.welsavel;

import java.util.HashMap;

/** A class for converting a language to it's language category codes associated with it. 
 * 
 */
public class LanguageToSecondaryLanguageCode extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by all instances and null until setLanguageCodesArray runs. The getter hands back the
	 * stored array itself.
	 */
	private static String[] languageCodes = null;
	
	public static final String ENGLISH_CODE = "USA";
	public static final String KOREAN_CODE = "KOR";
	public static final String JAPANESE_CODE = "JAP";
	public static final String FRENCH_CODE = "FRA";
	public static final String GERMAN_CODE = "DEU";
	public static final String RUSSIAN_CODE = "RUS";
	public static final String SPANISH_CODE = "ESP";
	public static final String ENGLISH_UK_CODE = "UK";
	public static final String SIMPLIFIED_CHINESE_CODE = "CHN";
	
	/** Constructor */
	public LanguageToSecondaryLanguageCode() {
		// Keys are the display names from EsteeLauderApplication, not codes, so a name must match
		// exactly, including case.
		put(EsteeLauderApplication.ENGLISH, 	ENGLISH_CODE);
		put(EsteeLauderApplication.KOREAN, 		KOREAN_CODE);
		put(EsteeLauderApplication.JAPANESE, 	JAPANESE_CODE);
		put(EsteeLauderApplication.FRENCH, 		FRENCH_CODE);
		put(EsteeLauderApplication.GERMAN, 		GERMAN_CODE);
		put(EsteeLauderApplication.RUSSIAN, 	RUSSIAN_CODE);
		put(EsteeLauderApplication.SPANISH, 	SPANISH_CODE);
		put(EsteeLauderApplication.ENGLISH_UK, 	ENGLISH_UK_CODE);
		put(EsteeLauderApplication.SIMPLIFIED_CHINESE, 	SIMPLIFIED_CHINESE_CODE);
	}
	
	/** @return an appropriate language code for a given language.  If the language is not supported by the HashMap, then English is returned. */
	public final String getLanguageCode(String language) {
		// For example, "French" gives "FRA", while "Italian", "" or null give "USA".
		String languageCode = get(language);
		if (languageCode == null) {
			languageCode = ENGLISH_CODE;
		}
		return languageCode;
	}
	
	public static final String[] getLanguageCodesArray() {
		return languageCodes;
	}

	public static final void setLanguageCodesArray(String[] languageCodes) {
		LanguageToSecondaryLanguageCode.languageCodes = languageCodes;
	}
}

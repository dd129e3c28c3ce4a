package com.welsavel;

import java.util.HashMap;

/** A class for converting a language to an apporpriate Store Id. */
public class LanguageToStoreIdMap extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
	
	public LanguageToStoreIdMap() {
		// English UK maps to "cat_ENG", and plain English maps to "cat_USA".
		put(EsteeLauderApplication.ENGLISH_UK,	"cat_ENG");
		put(EsteeLauderApplication.KOREAN, 		"cat_KOR");
		put(EsteeLauderApplication.JAPANESE, 	"cat_JPN");
		put(EsteeLauderApplication.FRENCH, 		"cat_FRA");
		put(EsteeLauderApplication.GERMAN, 		"cat_DEU");
		put(EsteeLauderApplication.RUSSIAN, 	"cat_RUS");
		put(EsteeLauderApplication.SPANISH, 	"cat_ESP");
		put(EsteeLauderApplication.ENGLISH, 	"cat_USA");
		put(EsteeLauderApplication.SIMPLIFIED_CHINESE, "cat_CHN");
	}
	
	/** @return an appropriate storeId for a given language.  If the language is not supported by the HashMap, then we return an empty String. */
	public final String getStoreIdString(String language) {
		String storeId = get(language);
		// For example, "Korean" gives " +cat_KOR". The leading space and plus let it be appended
		// to a search text. Unknown or null names give "".
		storeId = ((storeId == null) ? "" : " +" + storeId);
		return storeId;
	}
}

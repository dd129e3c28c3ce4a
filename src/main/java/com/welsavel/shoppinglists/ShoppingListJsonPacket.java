/*
 * Wraps one shopping-list record as a JsonPacket whose fields live in the inherited values array.
 * Each field has a slot number from the FIELD_ constants, a key in KEYS and a type in VAR_TYPES.
 * Getters read a slot and return 0 or null when it is empty. List-specific settings (list name,
 * quantity, price, note, checked flag) are written as strings into the lazily created
 * msl_supplemental table. The category name is read from the parent dictionary's supplemental
 * data, trying several language codes before falling back to a default label.
 */
package com.welsavel.shoppinglists;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.LanguageToSecondaryLanguageCode;
import com.welsavel.core.comm.messages.json.JsonPacket;

import java.util.Hashtable;

import org.json.JSONObject;

public class ShoppingListJsonPacket extends JsonPacket {

	public final static String LIST_NAME = "category";
	public final static String QUANTITY = "quantity";
	public final static String PRICE = "price";
	public final static String CHECKED = "checked";
	public final static String NOTE = "note";

	/**
	 * Counter used only during static initialisation: each FIELD_ constant below takes the next
	 * value, so declaration order fixes the slot numbers 0 through 19.
	 */
	private static int fieldIndex = 0;

	public final static int FIELD_SUPPLEMENTAL_DATA = fieldIndex++;
	public final static int FIELD_MSL_SUPPLEMENTAL = fieldIndex++;
	public final static int FIELD_TEXT = fieldIndex++;
	public final static int FIELD_SENDER_ID = fieldIndex++;
	public final static int FIELD_ALERTS = fieldIndex++;
	public final static int FIELD_DATE = fieldIndex++;
	public final static int FIELD_MESSAGE = fieldIndex++;
	public final static int FIELD_NAME = fieldIndex++;
	public final static int FIELD_SKU = fieldIndex++;
	public final static int FIELD_ONLINE = fieldIndex++;
	public final static int FIELD_PIID = fieldIndex++;
	public final static int FIELD_PRICE = fieldIndex++;
	public final static int FIELD_PUBLIC = fieldIndex++;
	public final static int FIELD_SENDER = fieldIndex++;
	public final static int FIELD_SLID = fieldIndex++;
	public final static int FIELD_SLIID = fieldIndex++;
	public final static int FIELD_STATE = fieldIndex++;
	public final static int FIELD_TAGS = fieldIndex++;
	public static final int FIELD_GRPID = fieldIndex++;
	public static final int FIELD_PARENT = fieldIndex++;

	/**
	 * NUM_FIELDS is 20 here and sizes the values array, so a new field must be declared before
	 * this line and matched by an entry at the same position in VAR_TYPES and KEYS.
	 */
	public final static int NUM_FIELDS = fieldIndex++;

	/**
	 * Entry i gives the JSON type of slot i; for example slot 3 (FIELD_SENDER_ID) is INTEGER,
	 * which is why getSenderId casts to Integer.
	 */
	public static final int[] VAR_TYPES = new int[] { 
		JSON_DICT, 
		JSON_DICT, 
		STRING,
		INTEGER,
		STRING_ARRAY,
		LONG_NUMBER,
		STRING,
		STRING,
		STRING, 
		INTEGER, 
		LONG_NUMBER, 
		INTEGER, 
		INTEGER, 
		STRING, 
		INTEGER, 
		INTEGER, 
		INTEGER, 
		STRING_ARRAY, 
		LONG_NUMBER,
		JSON_DICT };

	/**
	 * Entry i is the JSON key of slot i, e.g. slot 14 is "slid", read by getSlid; LIST_NAME and
	 * the other string constants above are keys inside msl_supplemental, not top-level keys.
	 */
	public static final String[] KEYS = new String[] { 
		"supplemental_data", 
		"msl_supplemental", 
		"text", 
		"SenderID",
		"alerts",
		"date",
		"message",
		"name", 
		"sku", 
		"online", 
		"piid", 
		"price", 
		"public", 
		"sender", 
		"slid", 
		"sliid", 
		"state", 
		"tags",
		"grpid" ,
		"parent"};

	/**
	 * Every slot starts null, so each getter returns its default until the packet is filled.
	 */
	public ShoppingListJsonPacket() {
		super(KEYS, VAR_TYPES, new Object[NUM_FIELDS]);
	}

	/**
	 * Get the supplemental data, creating it if absent.
	 * @return supplemental data
	 */
	public Hashtable<String, ?> getSupplementalData() {
		// Stored back into the slot so that later puts through the returned table persist in the
		// packet.
		Hashtable<String, String> supData = (Hashtable) values[FIELD_SUPPLEMENTAL_DATA];
		if (supData == null) {
			supData = new Hashtable();
			values[FIELD_SUPPLEMENTAL_DATA] = supData;
		}
		return supData;
	}

	/**
	 * Get the msl supplemental data of this packet, creating it if absent.
	 * @return msl data
	 */
	public Hashtable<String, ?> getMslSupplemental() {
		// Because of this lazy creation the method never returns null, and every msl setter below
		// writes into the same table.
		Hashtable<String, ?> mslSup =  (Hashtable<String, ?>) values[FIELD_MSL_SUPPLEMENTAL];
		if(mslSup == null) {
			mslSup = new Hashtable();
			values[FIELD_MSL_SUPPLEMENTAL] = mslSup;
		}
		return mslSup;
	}

	/**
	 * Get text.
	 * @return text
	 */
	public String getText() {
		return values[FIELD_TEXT] != null ? (String) values[FIELD_TEXT] : null;
	}

	public final void setText(String text) {
		this.values[FIELD_TEXT] = text;
	}

	/**
	 * Set product shopping list name.
	 * 
	 * @param value
	 */
	public void setShoppingListName(String value) {
		((Hashtable) getMslSupplemental()).put(LIST_NAME, value);
	}

	/**
	 * Unchecked is stored as an empty string rather than removed, so the key stays present in the
	 * table.
	 */
	public void setChecked(boolean isChecked) {
		Hashtable<String, ?> supData = getMslSupplemental();
		if (isChecked)
			((Hashtable) supData).put(CHECKED, "true");
		else
			((Hashtable) supData).put(CHECKED, "");
	}

	/**
	 * Set product quantity
	 * 
	 * @param quantity
	 */
	public void setQuantity(String quantity) {
		((Hashtable) getMslSupplemental()).put(QUANTITY, quantity);
	}

	/**
	 * Set product quantity
	 * 
	 * @param quantity
	 */
	public void setQuantity(int quantity) {
		// Stored as a decimal string, e.g. 3 becomes "3", which getQuantity parses back to 3.
		setQuantity(""+quantity);
	}

	/**
	 * Set product price
	 * 
	 * @param price
	 */
	public void setPrice(String price) {
		((Hashtable) getMslSupplemental()).put(PRICE, price);
	}

	/**
	 * Set product note
	 * 
	 * @param note
	 */
	public void setNote(String note) {
		((Hashtable) getMslSupplemental()).put(NOTE, note);
	}

	/**
	 * Get senderid.
	 * @return senderid
	 */
	public int getSenderId() {
		// A stored value of another type than the cast expects throws ClassCastException.
		return values[FIELD_SENDER_ID] != null ? (Integer) values[FIELD_SENDER_ID] : 0;
	}

	/**
	 * Get alerts. 
	 * @return alerts
	 */
	public String[] getAlerts() {
		return values[FIELD_ALERTS] != null ? (String[]) values[FIELD_ALERTS] : null;
	}

	/**
	 * Get date.
	 * @return date
	 */
	public long getDate() {
		return values[FIELD_DATE] != null ? (Long) values[FIELD_DATE] : 0;
	}

	/**
	 * Get message.
	 * @return message
	 */
	public String getMessage() {
		return values[FIELD_MESSAGE] != null ? (String) values[FIELD_MESSAGE] : null;
	}

	/**
	 * Get name.
	 * @return name
	 */
	public String getName() {
		return values[FIELD_NAME] != null ? (String) values[FIELD_NAME] : null;
	}

	/**
	 * Get sku.
	 * @return sku
	 */
	public String getSku() {
		return values[FIELD_SKU] != null ? (String) values[FIELD_SKU] : null;
	}

	/**
	 * Get online.
	 * @return online
	 */
	public int getOnline() {
		return values[FIELD_ONLINE] != null ? (Integer) values[FIELD_ONLINE] : 0;
	}

	/**
	 * Set piid.
	 * @param piid, product id
	 */
	public void setPiid(long piid) {
		this.values[FIELD_PIID] = piid;
	}

	/**
	 * Get piid.
	 * @return piid, product id
	 */
	public long getPiid() {
		return values[FIELD_PIID] != null ? (Long) values[FIELD_PIID] : 0;
	}

	/**
	 * Get price
	 * @return price
	 */
	public int getPrice() {
		return values[FIELD_PRICE] != null ? (Integer) values[FIELD_PRICE] : 0;
	}

	/**
	 * Get public
	 * @return public
	 */
	public int getPublic() {
		return values[FIELD_PUBLIC] != null ? (Integer) values[FIELD_PUBLIC] : 0;
	}

	/**
	 * Get sender
	 * @return sender
	 */
	public String getSender() {
		return values[FIELD_SENDER] != null ? (String) values[FIELD_SENDER] : null;
	}

	/**
	 * Get slid
	 * @return slid
	 */
	public int getSlid() {
		return values[FIELD_SLID] != null ? (Integer) values[FIELD_SLID] : 0;
	}

	public void setSlid(int slid) {
		this.values[FIELD_SLID] = slid;
	}

	/**
	 * Get sliid
	 * @return sliid
	 */
	public int getSliid() {
		return values[FIELD_SLIID] != null ? (Integer) values[FIELD_SLIID] : 0;
	}

	/**
	 * Get state
	 * @return state
	 */
	public int getState() {
		return values[FIELD_STATE] != null ? (Integer) values[FIELD_STATE] : 0;
	}

	public final void setState(int state) {
		this.values[FIELD_STATE] = state;
	}

	/**
	 * Get tags
	 * @return tags
	 */
	public String[] getTags() {
		return values[FIELD_TAGS] != null ? (String[]) values[FIELD_TAGS] : null;
	}

	public String getShoppingListName() {
		Hashtable<String, ?> supplementalData = getMslSupplemental();  
		// Returns the value under "category", which is null when setShoppingListName has not been
		// called.
		return supplementalData == null ? "" : (String)supplementalData.get(LIST_NAME);
	}

	public int getQuantity() {
		Hashtable<String, ?> supplementalData = getMslSupplemental();  
		if(supplementalData == null)
			return -1;
		else {
			Object o = supplementalData.get(QUANTITY);
			// Returns -2 when no quantity was set; a stored value that is not a decimal integer,
			// such as "", makes parseInt throw NumberFormatException.
			return o == null ? -2 : Integer.parseInt((String) o);
		}
	}

	public String getProductName() {
		String productName = getName();
		// An empty or missing name falls back to the message field, which may itself be null.
		if(productName == null || productName.length() <1 )
			productName = getMessage();

		return productName;
	}

	public long getGrpid() {
		return values[FIELD_GRPID] != null ? (Long) values[FIELD_GRPID] : 0;
	}

	public Hashtable<String, ?> getParentData() {
		// Not lazily created, so this is null when the packet has no parent dictionary.
		return ((Hashtable<String, ?>) values[FIELD_PARENT]);
	}

	public long getParentGrpId() {
		Hashtable<String, ?> parentData = getParentData();
		// With a parent, its "grpid" entry must be a Long, and a missing entry unboxes null and
		// throws NullPointerException; without a parent the packet's own grpid is used, 0 if
		// unset.
		return parentData != null ? (Long)parentData.get("grpid") : getGrpid();
	}
	
	@Override
	public String toString() {
		return "ShoppingListJsonPacket   grpid: " + getGrpid() + "   piid: " + getPiid() + "   message: " + getMessage() + "   sliid: " + getSliid();
	}


	public String getCategoryName() {
		// Maps the application's primary browse language to the code used as a key in the parent
		// supplemental data.
		String language = EsteeLauderApplication.getInstance().getPrimaryLanguageBrowseTier();
		LanguageToSecondaryLanguageCode languageCodes = new LanguageToSecondaryLanguageCode();
		String primaryLanguage = languageCodes.getLanguageCode(language);

		String categoryName = getCategoryName(primaryLanguage);
		// If not found by language, fall back to other languages
		if (categoryName == null) {
			// Each fallback runs only while the result is null; optString yields "" rather than
			// null when a language object lacks CATEGORY_NAME, so any found language object ends
			// the chain and that empty string becomes OTHERS below.
			categoryName = getCategoryName(LanguageToSecondaryLanguageCode.ENGLISH_CODE);
		}
		if (categoryName == null) {
			categoryName = getCategoryName(LanguageToSecondaryLanguageCode.SPANISH_CODE);
		}
		if (categoryName == null) {
			categoryName = getCategoryName(LanguageToSecondaryLanguageCode.SIMPLIFIED_CHINESE_CODE);
		}
		if (categoryName == null) {
			categoryName = getCategoryName(LanguageToSecondaryLanguageCode.ENGLISH_CODE);
		}
		// The literal "null" is treated like a missing name, so any of these three cases returns
		// ShoppingListItem.OTHERS.
		if (categoryName == null
				|| categoryName.equalsIgnoreCase("null")
				|| categoryName.equalsIgnoreCase("")) {
			categoryName = ShoppingListItem.OTHERS;
		}
		return categoryName;
	}

	/**
	 * Walks parent, then its "supplemental_data" object, then the object keyed by the language
	 * code, returning null at the first missing level.
	 */
	private final String getCategoryName(String language) {
		Hashtable<String, ?> parentData = getParentData();
		JSONObject suppData = null;
		// The cast requires the parent table to hold a JSONObject under this key; another type
		// throws ClassCastException.
		if(parentData != null)
			suppData = (JSONObject)parentData.get("supplemental_data");

		JSONObject languageDict = null;
		if (suppData != null)
			languageDict = suppData.optJSONObject(language);

		String category = null;
		if (languageDict != null)
			category = languageDict.optString("CATEGORY_NAME");
		return category;
	}
}

/*
 * Builds an "msl_fetch" request with a single field, ri_fields, an array of item field names; the
 * constructor fills it with a default list of ten names, which setRiFields may replace.
 */
package com.welsavel.shoppinglists.messages;

import com.welsavel.core.comm.messages.json.JsonRequest;

public class ShoppingListFetchRequest extends JsonRequest {

	private final static String REQ_TYPE = "msl_fetch";

	private static int fieldIndex = 0;

	// ri fields
	private final static int FIELD_RI_FIELDS = fieldIndex++;
	/**
	 * No increment here, so NUM_FIELDS is 1, matching the single key and type.
	 */
	private final static int NUM_FIELDS = fieldIndex;

	private final static String[] KEYS = new String[] { "ri_fields" };
	private final static int[] TYPES = new int[] { STRING_ARRAY };

	/**
	 * Create a Shopping List fetch request.
	 */
	public ShoppingListFetchRequest() {
		super(KEYS, TYPES, new Object[NUM_FIELDS], REQ_TYPE);

		String[] riFields = { "name",
				"manufacturer",
				"brand",
				"sku",
				"upc",
				"mpn",
				"short_descr",
				"long_descr",
				"parent",
				"supplemental_data" };

		// Without this call the only slot would stay null.
		setRiFields(riFields);
	}

	/**
	 * Set ri_field in request.
	 * 
	 * @param fields array of fields
	 */
	public void setRiFields(String[] fields) {
		// Replaces the whole list; the array reference itself is stored.
		this.values[FIELD_RI_FIELDS] = fields;
	}
}

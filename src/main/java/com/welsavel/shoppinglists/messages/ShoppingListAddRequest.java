package com.welsavel.shoppinglists.messages;

import com.welsavel.core.comm.messages.json.JsonRequest;
import com.welsavel.shoppinglists.ShoppingListJsonPacket;

/**
 * Request of type "msl_add" carrying the entries to add under "msl_recs".
 */
public class ShoppingListAddRequest extends JsonRequest {
	private final static String REQ_TYPE = "msl_add";

	private static int fieldIndex = 0;

	// add an array of ShoppingListJsonPackets to a users shopping list
	private final static int FIELD_MSL_RECS = fieldIndex++;
	private final static int NUM_FIELDS = fieldIndex++;

	private final static String[] KEYS = new String[] {"msl_recs"};
	private final static int[] TYPES = new int[] {JSON_SUBPACKETS};

	/**
	 * Create a Shopping List add request.
	 */
	public ShoppingListAddRequest() {
		super(KEYS, TYPES, new Object[NUM_FIELDS], REQ_TYPE);
	}

	/**
	 * Create subpacket for array fields.
	 * 
	 * @param field
	 * @return a new packet for the field, or null
	 */
	protected Object create_subpacket(int field) {
		// Only msl_recs elements are built as ShoppingListJsonPacket. Any other field gets null.
		if (FIELD_MSL_RECS == field) {
			return new ShoppingListJsonPacket();
		} else {
			return null;
		}
	}

	/**
	 * Set shopping list items added.
	 * 
	 * @param items array of shopping list packets
	 */
	public void setAddedItems(ShoppingListJsonPacket[] items) {
		// A null argument is ignored, so any earlier value stays.
		if (items != null) {
			this.values[FIELD_MSL_RECS] = items;
		}
	}
}

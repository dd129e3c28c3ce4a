package com.welsavel.shoppinglists.messages;

import com.welsavel.core.comm.messages.json.JsonRequest;
import com.welsavel.shoppinglists.ShoppingListIdPacket;

import java.util.Vector;

/**
 * Request of type "msl_delete" carrying the ids to delete under "msl_ids".
 */
public class ShoppingListDeleteRequest extends JsonRequest {

	private final static String REQ_TYPE = "msl_delete";

	private static int fieldIndex = 0;

	// ids of the shopping list entries to delete
	private final static int FIELD_MSL_IDS = fieldIndex++;
	private final static int NUM_FIELDS = fieldIndex++;

	private final static String[] KEYS = new String[] {
		"msl_ids" };
	private final static int[] TYPES = new int[] {
		JSON_SUBPACKETS };

	/**
	 * Create a Shopping List delete request.
	 */
	public ShoppingListDeleteRequest() {
		super(KEYS, TYPES, new Object[NUM_FIELDS], REQ_TYPE);
	}

	/**
	 * Create subpacket for vector or array fields.
	 */
	protected Object create_subpacket(int field) {
		// Only msl_ids elements are built as ShoppingListIdPacket. Other fields get null.
		if (FIELD_MSL_IDS == field) {
			return new ShoppingListIdPacket();
		} else {
			return null;
		}
	}

	/**
	 * Get shopping list ids.
	 * @return array of ShoppingListIdPackets
	 */
	public ShoppingListIdPacket[] getShoppingListIds() {
		// Gives null when the field is unset. Every element must be a ShoppingListIdPacket or the
		// cast throws.
		Vector<?> v = (Vector<?>)this.values[FIELD_MSL_IDS];
		ShoppingListIdPacket[] results;
		if (v == null) {
			results = null;
		} else {
			results = new ShoppingListIdPacket[v.size()];
			for (int i = 0; i < results.length; i++) {
				results[i] = (ShoppingListIdPacket)v.elementAt(i);
			}
		}
		return results;
	}

	// Set the list ids that should be deleted.
	public void setShoppingListIds(ShoppingListIdPacket[] items) {
		// Unlike setAddedItems, null is stored here and clears the field.
		this.values[FIELD_MSL_IDS] = items;
	}
}

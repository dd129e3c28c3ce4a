package com.welsavel.shoppinglists.messages;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.core.comm.messages.json.JsonInfoPacket;
import com.welsavel.core.comm.messages.json.JsonResult;
import com.welsavel.core.utils.Cache;
import com.welsavel.shoppinglists.ShoppingList;
import com.welsavel.shoppinglists.ShoppingListJsonPacket;

import java.util.Map;
import java.util.Vector;

/**
 * Response to ShoppingListAddRequest. The payload sent is the packed request.
 */
public class ShoppingListAddResult extends JsonResult {

	private static int fieldIndex = 0;

	// unique result code
	private final static int FIELD_RESULT_CODE = fieldIndex++;

	// server message
	private final static int FIELD_SERVER_MESSAGE = fieldIndex++;

	// a vector of ShoppingListJsonPackets
	private final static int FIELD_MSL_RECS = fieldIndex++;

	// total number of fields
	private final static int NUM_FIELDS = fieldIndex++;

	// keys of JSON elements
	private final static String[] KEYS = new String[] {
		"result_code", "server_message", "msl_recs" };

	// corresponding JSON data types
	private static final int[] TYPES = new int[] { 
		INTEGER,
		STRING,
		JSON_SUBPACKETS };

	private ShoppingListAddRequest request;

	/**
	 * Create a Shopping List add result.
	 * 
	 * @param request shopping list add request
	 */
	public ShoppingListAddResult(ShoppingListAddRequest request) {
		// Shares the request's addInfoPacket setting, and is always marked secure.
		super(KEYS, TYPES, new Object[NUM_FIELDS], "");
		this.request = request;
		this.addInfoPacket = request.addInfoPacket;
		secure = true;
	}

	/**
	 * Forwarded to the request, because getRequestPayload packs the request and not this result.
	 */
	public void addInfoPacket(JsonInfoPacket infoPacket) {
		this.request.setRequestInfoPacket(infoPacket);
	}

	/**
	 * Get request payload.
	 * @return payload, byte array
	 */
	public byte[] getRequestPayload() {
		return request.pack();
	}

	public Object create_subpacket(int field) {
		if (FIELD_MSL_RECS == field) {
			return new ShoppingListJsonPacket();
		} else {
			return null;
		}
	}

	/**
	 * Get list items.
	 * 
	 * @return array of ShoppingListJsonPackets
	 */
	public ShoppingListJsonPacket[] getItems() {
		// Gives null when the server sent no msl_recs. Each element must be a
		// ShoppingListJsonPacket or the cast throws.
		Vector<?> v = (Vector<?>) values[FIELD_MSL_RECS];
		ShoppingListJsonPacket[] results;
		if (v == null) {
			results = null;
		} else {
			results = new ShoppingListJsonPacket[v.size()];
			for (int i = 0; i < results.length; i++) {
				results[i] = (ShoppingListJsonPacket) v.elementAt(i);
			}
		}
		return results;
	}

	/**
	 * Get server message.
	 * 
	 * @return server message
	 */
	public String getServerMessage() {
		return values[FIELD_SERVER_MESSAGE] != null ? (String) values[FIELD_SERVER_MESSAGE] : "";
	}

	/**
	 * Get result code.
	 * 
	 * @return result code
	 */
	public int getResultCode() {
		// -1 when the server sent no result code.
		return values[FIELD_RESULT_CODE] != null ? (Integer) values[FIELD_RESULT_CODE] : -1;
	}

	/**
	 * Processing of shopping list add response.
	 * For each returned item with state 5, its shopping list is put
	 * into the cached lists.
	 */
	public void process() {
		// getItems builds a new array on each call, so the loop below works on a second copy.
		if(getItems() == null)
			return;

		for (ShoppingListJsonPacket item : getItems()) {
			if( item.getState() == 5 ) {
				// Cache key is "sl " followed by the secondary language. Nothing is created when
				// no map is cached for it.
				Map<String, ShoppingList> lists = (Map<String, ShoppingList>)Cache.get("sl " + EsteeLauderApplication.getInstance().getSecondaryLanguage());
				if (lists != null) {
					String name = item.getShoppingListName();
					// An entry with the same list name is replaced.
					lists.put(name, new ShoppingList(item.getSlid(), name));
					// Written back after the change so the cache holds the updated map.
					Cache.put("sl " + EsteeLauderApplication.getInstance().getSecondaryLanguage(), lists);
				}
			}
		}
	}
}

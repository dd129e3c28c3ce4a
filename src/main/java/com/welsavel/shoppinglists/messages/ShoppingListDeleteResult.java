/*
 * Holds the server's reply to a delete request, a result code and a server message read by key
 * from the inherited values array. It keeps the originating request so the payload comes from
 * packing that request and info packets are attached to it. Processing only reads the result code.
 */
package com.welsavel.shoppinglists.messages;

import com.welsavel.core.comm.messages.json.JsonInfoPacket;
import com.welsavel.core.comm.messages.json.JsonResult;

public class ShoppingListDeleteResult extends JsonResult {

	private static int fieldIndex = 0;
	
	// unique result code
	private final static int FIELD_RESULT_CODE = fieldIndex++;
	
	// server message
	private final static int FIELD_SERVER_MESSAGE = fieldIndex++;
	
	// total number of fields
	private final static int NUM_FIELDS = fieldIndex++;
	
	// keys of JSON elements
	private final static String[] KEYS = new String[] {
										  "result_code",
										  "server_message"};
	// corresponding JSON data types
	private static final int[] TYPES = new int[] {
													INTEGER,
													STRING};
	/**
	 * Source of the outgoing payload and receiver of info packets added through this result.
	 */
	private ShoppingListDeleteRequest request;
		

	public ShoppingListDeleteResult(ShoppingListDeleteRequest request) {
		super(KEYS, TYPES, new Object[NUM_FIELDS], "");
		this.request = request;
		// Copies the request's addInfoPacket setting and sets the inherited secure flag.
		this.addInfoPacket = request.addInfoPacket;
		secure = true;
	}

	public void addInfoPacket(JsonInfoPacket infoPacket) {
		this.request.setRequestInfoPacket(infoPacket);
	}

	public byte[] getRequestPayload() {
		return request.pack();
	}

	/**
	 * Get server message.
	 * @return message
	 */
	public String getServerMessage() {
		return values[FIELD_SERVER_MESSAGE] != null ? (String) values[FIELD_SERVER_MESSAGE] : "";
	}

	/**
	 * Get result code.
	 * @return code
	 */
	public int getResultCode() {
			// Returns -1 when the reply carried no result_code.
			return values[FIELD_RESULT_CODE] != null ? (Integer) values[FIELD_RESULT_CODE] : -1;
	}

	public void process() {
		// The value is discarded, so processing a delete reply changes no state.
		getResultCode();
	}

}

package com.welsavel.core.comm.messages.json;

public abstract class JsonResult extends JsonRequest {

	public boolean complete = false;
	public boolean error = false;
	public boolean canceled = false;
	public boolean needs_gps = false;
	public boolean req_began = false;
        public boolean secure = false;
        public boolean disableWcPw = false;
	/**
	 * This hides JsonRequest.nocache, so code holding a JsonRequest reference reads and writes the
	 * other field.
	 */
	public boolean nocache;

	public JsonResult(String[] keys, int[] types, Object[] values, String requestname) {
		super(keys, types, values, requestname);
	}
        
	/**
	 * Call when a data receipt begins
	 */
	public void dataBegins() {
		// Clearing complete makes a reused result report in progress until dataEnds runs.
		complete = false;
		req_began = true;
	}

	public abstract byte[] getRequestPayload();

	/**
	 * Call when data is received
	 * 
	 * @param b byte array of data from server
	 */
	public void dataReceived(byte[] b) {
		// A failed unpack only sets error; complete and req_began keep their current values.
		if (!unpack(b)) {
			dataError();
		}
	}

	/**
	 * Call to process current packet before next packet begins
	 */
	public void process() {
	}

	/**
	 * Call when all data has been received
	 */
	public void dataEnds() {
		complete = true;
		req_began = false;
	}

	/**
	 * Call if there is a problem during data transfer
	 */
	public void dataError() {
		error = true;
	}

	/**
	 * Call if the server transfer operation is canceled
	 */
	public void dataCanceled() {
	}
        
        public abstract void addInfoPacket(final JsonInfoPacket info);

}

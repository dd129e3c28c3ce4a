/*
 * Carries request settings on top of the base JSON packet and lets callers attach an info packet,
 * kept in the inherited infoPacket field and read back by subclasses.
 */
package com.welsavel.core.comm.messages.json;

public class JsonRequest extends JsonPacket {

	public int PacketType=-1;
	public byte[] SessionID=null;
	public boolean nocache=false;
	public String URI = "";
	
	public JsonRequest(final String[] keys, final int[] types, final Object[] values, String requestname) {
		super(keys, types, values, requestname);
	}
	
	public void setRequestInfoPacket(final JsonInfoPacket info) {
		this.infoPacket = info;
	}
	
	protected JsonInfoPacket getRequestInfoPacket() {
		return this.infoPacket;
	}
}

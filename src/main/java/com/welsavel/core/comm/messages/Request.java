/*
 * Adds request metadata (URI, packet type, session ID bytes, no-cache flag) on top of the Packet
 * field encoding.
 */
package com.welsavel.core.comm.messages;

public class Request extends Packet {
	public String URI = null;
	public int PacketType = -1;
	public byte SessionID[] = null;
	public boolean nocache = false;
	
	public Request(int _types[], Object _values[]){
		super(_types, _values);
	}
}

/*
 * An abstract request whose reply is decoded as it streams in: dataBegins clears the decoder
 * state, dataReceived passes each chunk to unpack, and dataEnds marks it complete, so dataBegins
 * must come first.
 */
package com.welsavel.core.comm.messages;

public abstract class Result extends Request {
	public boolean complete = false, error = false, canceled = false, nocache;
	public boolean needs_gps = false;
	public boolean req_began = false, secure = false;
	
	public abstract byte[] getRequestPayload();

	public Result(int _types[], Object _values[]){
		super(_types, _values);
	}
	
	public void dataBegins(){
		complete = false;
		req_began = true;
		reset_receive();
	}
	public void dataReceived(byte b[], int length){
		unpack(b, length);
	}
	public void dataEnds(){
		complete = true;
		req_began = false;
	}
	public void dataError(){
		error = true;
	}
	public void dataCanceled(){}
}

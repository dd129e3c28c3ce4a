/*
 * An AppException that also carries an error code; JsonAppTask fills it from the connection's
 * error message and code.
 */
package com.welsavel.core.tasks;

public class HttpAppException extends AppException {

	private static final long serialVersionUID = -4790301308878183666L;
	
	private int _errorCode;
	
	public HttpAppException(String msg, int errorCode) {
		super(msg);
		_errorCode = errorCode;
	}
	
	public int getErrorCode () {
		return _errorCode;
	}
	
	@Override
	public String toString() {
		// The code comes before the message: code 401 with message "Denied" gives "Error Code:
		// 401. Denied".
		return "Error Code: " + _errorCode + ". " + msg;
	}
	
}

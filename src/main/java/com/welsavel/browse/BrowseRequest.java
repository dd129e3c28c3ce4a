/*
 * Builds a request of type "browse" that carries no fields: KEYS, VAR_TYPES and the values array
 * are all empty.
 */
package com.welsavel.browse;

import com.welsavel.core.comm.messages.json.JsonRequest;

public class BrowseRequest extends JsonRequest
{
	static public final String REQ_TYPE = "browse";

	static public final int NUM_FIELDS = 0;

	public static final int[] VAR_TYPES = {};
	public static final String[] KEYS = {};

	public BrowseRequest()
	{
	    super(KEYS, VAR_TYPES, new Object[NUM_FIELDS], REQ_TYPE);
	}
}

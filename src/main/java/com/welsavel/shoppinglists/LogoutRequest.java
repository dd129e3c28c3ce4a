/*
 * Builds a logout JSON request that declares no fields, so its empty key and type tables leave the
 * request type as the only content defined here.
 */
package com.welsavel.shoppinglists;

import com.welsavel.core.comm.messages.json.JsonRequest;

public class LogoutRequest extends JsonRequest {

    public static final String REQ_TYPE = "logout";

    public static final int NUM_FIELDS = 0;

    public static final String[] KEYS = new String[NUM_FIELDS];
    public static final int[] VAR_TYPES = new int[NUM_FIELDS];


    public LogoutRequest(){
        super(KEYS, VAR_TYPES, new Object[NUM_FIELDS], REQ_TYPE);
    }

}

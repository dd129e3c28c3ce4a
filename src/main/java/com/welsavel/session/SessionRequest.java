/*
 * Builds a session JSON request with one integer field, user_id, which setUserId places in slot 0
 * of the values array passed to the JsonRequest base class.
 */
package com.welsavel.session;

import com.welsavel.core.comm.messages.json.JsonRequest;

public class SessionRequest extends JsonRequest{

    public static final String REQ_TYPE = "session";

    public static final int NUM_FIELDS = 1;
    public static final int FIELD_USERID = 0;

    public static final String[] KEYS = new String[NUM_FIELDS];
    public static final int[] VAR_TYPES = new int[NUM_FIELDS];

    static {
        KEYS[FIELD_USERID] = "user_id"; VAR_TYPES[FIELD_USERID] = INTEGER;
    }

    public SessionRequest(){
        super(KEYS, VAR_TYPES, new Object[NUM_FIELDS], REQ_TYPE);
    }

    public void setUserId(int userid){
        values[FIELD_USERID] = userid;
    }
}

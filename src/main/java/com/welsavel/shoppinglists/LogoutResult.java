/*
 * Wraps a LogoutRequest, forwarding info packets and the request payload to it, and declares two
 * response fields, an integer result_code and a string server_message, for which no getters are
 * defined.
 */
package com.welsavel.shoppinglists;

import com.welsavel.core.comm.messages.json.JsonInfoPacket;
import com.welsavel.core.comm.messages.json.JsonResult;
import com.welsavel.core.utils.Cache;

public class LogoutResult extends JsonResult {
    private static int fieldIndex = 0;
    private static final int FIELD_RESULT_CODE = fieldIndex++;
    private static final int FIELD_SERVER_MESSAGE = fieldIndex++;
    public static final int NUM_FIELDS = fieldIndex;

    private static final String[] KEYS = new String[NUM_FIELDS];
    private static final int[] VAR_TYPES = new int[NUM_FIELDS];

    static {
        KEYS[FIELD_RESULT_CODE] = "result_code"; VAR_TYPES[FIELD_RESULT_CODE] = INTEGER;
        KEYS[FIELD_SERVER_MESSAGE] = "server_message"; VAR_TYPES[FIELD_SERVER_MESSAGE] = STRING;
    }

    private LogoutRequest _req;

    public LogoutResult(LogoutRequest request) {
        super(KEYS, VAR_TYPES, new Object[NUM_FIELDS], "");
        _req = request;
        this.addInfoPacket = _req.addInfoPacket;
        this.secure = true;
    }

    @Override
    public void addInfoPacket(JsonInfoPacket infoPacket){
        _req.setRequestInfoPacket(infoPacket);
    }

    @Override
    public byte[] getRequestPayload(){
        return _req.pack();
    }

    @Override
    public void process(){
        // The flag goes into the ordinary cache, not the permanent one, and is set without looking
        // at result_code, so any processed response marks a logout.
        Cache.put("logout", true);
    }
}

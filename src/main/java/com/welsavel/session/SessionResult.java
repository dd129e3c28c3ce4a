/*
 * Wraps a SessionRequest, forwarding info packets and the request payload to it, and reads a
 * single CSRFToken string from the response; process saves that token in the permanent cache under
 * csrfToken.
 */
package com.welsavel.session;

import com.welsavel.core.comm.messages.json.JsonInfoPacket;
import com.welsavel.core.comm.messages.json.JsonResult;
import com.welsavel.core.utils.Cache;

public class SessionResult extends JsonResult {
    private static int fieldIndex = 0;
    private static final int FIELD_CSRF_TOKEN = fieldIndex++;
    /**
     * With one field declared, fieldIndex stops at 1, so FIELD_CSRF_TOKEN is 0 and NUM_FIELDS is
     * 1.
     */
    public static final int NUM_FIELDS = fieldIndex;

    private static final String[] KEYS = new String[NUM_FIELDS];
    private static final int[] VAR_TYPES = new int[NUM_FIELDS];

    static {
        KEYS[FIELD_CSRF_TOKEN] = "CSRFToken";  VAR_TYPES[FIELD_CSRF_TOKEN] = STRING;
    }

    private SessionRequest _req;

    public SessionResult(SessionRequest request) {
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

    public String getCsrfToken() {
        String result = null;
        if (values[FIELD_CSRF_TOKEN] != null) {
            result = (String)values[FIELD_CSRF_TOKEN];
        }
        return result;
    }

    @Override
    public void process(){
        // When the response carried no CSRFToken, getCsrfToken returns null and that null is what
        // gets stored.
        Cache.permaPut("csrfToken", getCsrfToken());
    }
}

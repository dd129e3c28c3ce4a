/*
 * Wraps a RegisterRequest and reads the registration response: a result code, a user id, a numeric
 * password, an always_zero integer and an array of error strings. Info packets and the outgoing
 * payload are forwarded to the wrapped request, and secure is set true as in the other session
 * results. When process sees a result code of 0 it stores the user id and password both in the
 * permanent cache and in the app's private SharedPreferences, and sets justRegistered in the
 * ordinary cache.
 */
package com.welsavel.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.core.comm.messages.json.JsonInfoPacket;
import com.welsavel.core.comm.messages.json.JsonResult;
import com.welsavel.core.utils.Cache;

public class RegisterResult extends JsonResult {
    private static int fieldIndex = 0;
    private static final int FIELD_ALWAYS_ZERO = fieldIndex++;
    private static final int FIELD_PASSWORD = fieldIndex++;
    private static final int FIELD_RESULT_CODE = fieldIndex++;
    private static final int FIELD_USER_ID = fieldIndex++;
    private static final int FIELD_ERROR = fieldIndex++;
    /**
     * Post-increment yields the value before adding, so NUM_FIELDS is 5, matching the five fields
     * above, while fieldIndex itself ends at 6.
     */
    private static final int NUM_FIELDS = fieldIndex++;

    private static final String[] KEYS = new String[NUM_FIELDS];
    private static final int[] TYPES = new int[NUM_FIELDS];

    static {
        KEYS[FIELD_ALWAYS_ZERO] = "always_zero";        TYPES[FIELD_ALWAYS_ZERO] = INTEGER;
        KEYS[FIELD_PASSWORD] = "password";              TYPES[FIELD_PASSWORD] = LONG_NUMBER;
        KEYS[FIELD_RESULT_CODE] = "result_code";        TYPES[FIELD_RESULT_CODE] = INTEGER;
        KEYS[FIELD_USER_ID] = "user_id";                TYPES[FIELD_USER_ID] = INTEGER;
        KEYS[FIELD_ERROR] = "error";                    TYPES[FIELD_ERROR] = STRING_ARRAY;
    }

    RegisterRequest request;

    public RegisterResult(RegisterRequest request) {
        super(KEYS, TYPES, new Object[NUM_FIELDS], "");
        this.request = request;
        this.addInfoPacket = request.addInfoPacket;
        this.secure = true;
    }

    @Override
    public void addInfoPacket(JsonInfoPacket infoPacket){
        request.setRequestInfoPacket(infoPacket);
    }

    @Override
    public byte[] getRequestPayload(){
        return request.pack();
    }


    /**
     * Each getter returns its zero or null default when the response left the field out, so an
     * absent value reads the same as an explicit 0.
     */
    public int getUserId() {
        int result = 0;
        if (values[FIELD_USER_ID] != null) {
            result = (Integer)values[FIELD_USER_ID];
        }
        return result;
    }

    public int getResultCode() {
        int result = 0;
        if (values[FIELD_RESULT_CODE] != null) {
            result = (Integer)values[FIELD_RESULT_CODE];
        }
        return result;
    }

    public long getPassword() {
        long result = 0L;
        if (values[FIELD_PASSWORD] != null) {
            result = (Long)values[FIELD_PASSWORD];
        }
        return result;
    }

    public int getAlwaysZero() {
        int result = 0;
        if (values[FIELD_ALWAYS_ZERO] != null) {
            result = (Integer)values[FIELD_ALWAYS_ZERO];
        }
        return result;
    }

    public String[] getError() {
        String[] result = null;
        if (values[FIELD_ERROR] != null) {
            result = (String[])values[FIELD_ERROR];
        }
        return result;
    }
    @Override
    public void process(){
        // A response with no result_code also reads as 0 here and takes this branch.
        if (getResultCode() == 0){
            int userId = getUserId();
            long userPass = getPassword();

            Cache.permaPut("userId", userId);
            Cache.permaPut("userPass", userPass);

            Cache.put("justRegistered", true);

            // save user id and pass into shared preferences
            SharedPreferences sharedPreferences = EsteeLauderApplication.getInstance().getSharedPreferences(EsteeLauderApplication.PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putInt("userId", userId);
            editor.putLong("userPass", userPass);

            // commit writes synchronously, so the id and password are stored on disk before
            // process returns.
            editor.commit();
        }
    }
}

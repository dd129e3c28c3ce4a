/*
 * Builds a device_session JSON request with one string field, device_id, held in slot 0 of the
 * values array given to the JsonRequest base class; setDeviceId fills that slot and getDeviceId
 * reads it back, returning null until it has been set.
 */
package com.welsavel.session;

import com.welsavel.core.comm.messages.json.JsonRequest;

public class DeviceSessionRequest extends JsonRequest {

    private static final String REQ_TYPE = "device_session";

    private static final int NUM_FIELDS = 1;
    private static final int FIELD_DEVICE_ID = 0;

    private static final String[] KEYS = new String[NUM_FIELDS];
    private static final int[] TYPES = new int[NUM_FIELDS];

    static {
        KEYS[FIELD_DEVICE_ID] = "device_id"; TYPES[FIELD_DEVICE_ID] = STRING;
    }

    public DeviceSessionRequest() {
        super(KEYS, TYPES, new Object[NUM_FIELDS], REQ_TYPE);
    }

    public void setDeviceId(String device_id) {
        values[FIELD_DEVICE_ID] = device_id;
    }
    public String getDeviceId() {
        String result = null;
        if (values[FIELD_DEVICE_ID] != null) {
            result = (String)values[FIELD_DEVICE_ID];
        }
        return result;
    }
}

/*
 * Builds a request of type "profile" that defines no data fields; the key, type and value arrays
 * given to the JsonRequest constructor all have length zero.
 */
package com.welsavel.profile;

import com.welsavel.core.comm.messages.json.JsonRequest;

public class ProfileRequest extends JsonRequest {

    public static final String REQ_TYPE = "profile";

    // data field keys, number and offsets
    public static final int NUM_FIELDS = 0;

    // request field definitions
    public static final String[] KEYS = new String[NUM_FIELDS];
    public static final int[] VAR_TYPES = new int[NUM_FIELDS];

    public ProfileRequest() {
        super(KEYS, VAR_TYPES, new Object[NUM_FIELDS], REQ_TYPE);
    }

}

/*
 * Builds a register JSON request with two string fields, phone_number and zipcode, which the
 * setters fill before the request is packed.
 */
package com.welsavel.session;

import com.welsavel.core.comm.messages.json.JsonRequest;

public class RegisterRequest extends JsonRequest {

    private static final String REQ_TYPE = "register";

    /**
     * Each fieldIndex++ hands out the next slot, giving phone number 0, zipcode 1 and a count of
     * 2; fieldIndex has to stay declared above the constants that read it, since static fields
     * initialise in textual order.
     */
    private static int fieldIndex = 0;
    private static final int FIELD_PHONE_NUMBER = fieldIndex++;
    private static final int FIELD_ZIPCODE = fieldIndex++;
    private static final int NUM_FIELDS = fieldIndex;

    private static final String[] KEYS = new String[NUM_FIELDS];
    private static final int[] TYPES = new int[NUM_FIELDS];

    static {
        KEYS[FIELD_PHONE_NUMBER] = "phone_number"; TYPES[FIELD_PHONE_NUMBER] = STRING;
        KEYS[FIELD_ZIPCODE] = "zipcode"; TYPES[FIELD_ZIPCODE] = STRING;
    }

    public RegisterRequest() {
        super(KEYS, TYPES, new Object[NUM_FIELDS], REQ_TYPE);
    }

    public void setPhoneNumber(String phone_number) {
        values[FIELD_PHONE_NUMBER] = phone_number;
    }

    public void setZipcode(String zipcode) {
        values[FIELD_ZIPCODE] = zipcode;
    }
}

/*
 * Reads the reply to a ProfileRequest into six fields indexed by the FIELD_ constants. When an
 * email is present, process saves the email, first name, country and phone to the permanent cache
 * and to the app's shared preferences. The result is paired with its request: the request supplies
 * the outgoing payload and receives the info packets. Country, phone and the default store id all
 * come from the supplemental_data dictionary.
 */
package com.welsavel.profile;

import android.content.Context;
import android.content.SharedPreferences;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.core.comm.messages.json.JsonInfoPacket;
import com.welsavel.core.comm.messages.json.JsonResult;
import com.welsavel.core.utils.Cache;

import java.util.Hashtable;

public class ProfileResult extends JsonResult {
    
    private static final String DEFAULT_STORE_ID = "default_store_id";

    // data field keys, number and offsets
    public static final int FIELD_FIRST_NAME = 0;
    public static final int FIELD_LAST_NAME = 1;
    public static final int FIELD_DEFAULT_ZIPCODE = 2;
    public static final int FIELD_EMAIL = 3;
    public static final int FIELD_MAX_DIST = 4;
    public static final int FIELD_SUPPLEMENTAL_DATA = 5;

    public static final int NUM_FIELDS = 6;

    // request field definitions
    private static final String[] KEYS = new String[] { "first_name", "last_name", "default_zipcode", "email", "max_dist", "supplemental_data" };
    /**
     * Position i of KEYS and VAR_TYPES describes values[i], so both arrays must follow the FIELD_
     * order; max_dist is the only INTEGER and supplemental_data the only JSON_DICT.
     */
    private static final int[] VAR_TYPES = new int[] { STRING, STRING, STRING, STRING,
                                                       INTEGER, JSON_DICT };

    private ProfileRequest _req;

    /**
     * The request must be non-null, because its addInfoPacket value is read here; the result
     * passes an empty request type and sets secure to true.
     */
    public ProfileResult(ProfileRequest request) {
        super(KEYS, VAR_TYPES, new Object[NUM_FIELDS], "");
        _req = request;
        this.addInfoPacket = _req.addInfoPacket;
        this.secure = true;
    }

    /**
     * Hands each info packet to the paired request instead of keeping it on the result.
     */
    @Override
    public void addInfoPacket(JsonInfoPacket infoPacket) {
        // This is a trick to pass the response data back to the request obj
        _req.setRequestInfoPacket(infoPacket);
    }

    /**
     * The body sent is the packed request, not anything held by this result.
     */
    @Override
    public byte[] getRequestPayload() {
        return _req.pack();
    }

    /**
     * @return the firstName
     */
    public String getFirstName() {
        return (values[ProfileResult.FIELD_FIRST_NAME] != null) ? (String)values[ProfileResult.FIELD_FIRST_NAME] : null;
    }

    /**
     * @return the lastName
     */
    public String getLastName() {
        return (values[ProfileResult.FIELD_LAST_NAME] != null) ? (String)values[ProfileResult.FIELD_LAST_NAME] : null;
    }

    /**
     * @return the defaultZipCode
     */
    public String getDefaultZipCode() {
        return (values[ProfileResult.FIELD_DEFAULT_ZIPCODE] != null) ? (String)values[ProfileResult.FIELD_DEFAULT_ZIPCODE] : null;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return (values[ProfileResult.FIELD_EMAIL] != null) ? (String)values[ProfileResult.FIELD_EMAIL] : null;
    }

    /**
     * @return the maxDist
     */
    public Integer getMaxDist() {
        return (values[ProfileResult.FIELD_MAX_DIST] != null) ? (Integer)values[ProfileResult.FIELD_MAX_DIST] : null;
    }
    
    /**
     * Returns the default_store_id entry of supplemental_data, or null when either the dictionary
     * or the entry is missing.
     */
    public String getDefaultStoreId() {
        String defaultStoreId = null;
        final Hashtable<String, ?> supData = getSupplementalData();
        
        if (supData != null) {
            defaultStoreId = (String) supData.get(DEFAULT_STORE_ID);
        }
        
        return defaultStoreId;
    }

    /**
     * @return the supplementalData
     */
    @SuppressWarnings("unchecked")
    public Hashtable<String, ?> getSupplementalData() {
        return (values[ProfileResult.FIELD_SUPPLEMENTAL_DATA] != null) ? (Hashtable<String, ?>)values[ProfileResult.FIELD_SUPPLEMENTAL_DATA] : null;
    }

    /**
     * Nothing is stored without an email. Country and phone stay empty strings when there is no
     * supplemental data, but become null when the dictionary exists and lacks that key.
     */
    @Override
    public void process() {
        final String email = getEmail();
        final String name = getFirstName();
        String country = "";
        String phone = "";
        if (getSupplementalData() != null){
            country = (String)getSupplementalData().get("country");
            phone = (String)getSupplementalData().get("phone");
        }
        
        if (email != null) {

            Cache.permaPut("userEmail", email);
            Cache.permaPut("userName", name);
            Cache.permaPut("userCountry", country);
            Cache.permaPut("userPhone", phone);

            final EsteeLauderApplication app = EsteeLauderApplication.getInstance();

            // The same four values are also written to the private preferences file; commit writes
            // them synchronously.
            final SharedPreferences sp = app.getSharedPreferences(EsteeLauderApplication.PREFS, Context.MODE_PRIVATE);
            final SharedPreferences.Editor spe = sp.edit();

            spe.putString("userEmail", email);
            spe.putString("userName", name);
            spe.putString("userCountry", country);
            spe.putString("userPhone", phone);
            spe.commit();
        }
    }

    /**
     * Uses the same test as process: a reply is valid only if it carries an email.
     */
    public boolean isValid() {
        return (getEmail() != null);
    }

}

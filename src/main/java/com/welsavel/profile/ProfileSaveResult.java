package com.welsavel.profile;

import android.content.Context;
import android.content.SharedPreferences;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.core.comm.messages.json.JsonInfoPacket;
import com.welsavel.core.comm.messages.json.JsonResult;
import com.welsavel.core.utils.Cache;

import java.util.Hashtable;

/**
 * Response to a ProfileSaveRequest. It uses the same field layout and key order as ProfileResult.
 */
public class ProfileSaveResult extends JsonResult {
    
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
    private static final int[] VAR_TYPES = new int[] { STRING, STRING, STRING, STRING,
                                                       INTEGER, JSON_DICT };

    private ProfileSaveRequest _req;

    public ProfileSaveResult(ProfileSaveRequest request) {
        super(KEYS, VAR_TYPES, new Object[NUM_FIELDS], "");
        _req = request;
        this.addInfoPacket = _req.addInfoPacket;
        this.secure = true;
    }

    @Override
    public void addInfoPacket(JsonInfoPacket infoPacket) {
        // This is a trick to pass the response data back to the request obj
        _req.setRequestInfoPacket(infoPacket);
    }

    @Override
    public byte[] getRequestPayload() {
        return _req.pack();
    }

    /**
     * @return the firstName
     */
    public String getFirstName() {
        return (values[ProfileSaveResult.FIELD_FIRST_NAME] != null) ? (String)values[ProfileSaveResult.FIELD_FIRST_NAME] : null;
    }

    /**
     * @return the lastName
     */
    public String getLastName() {
        return (values[ProfileSaveResult.FIELD_LAST_NAME] != null) ? (String)values[ProfileSaveResult.FIELD_LAST_NAME] : null;
    }

    /**
     * @return the defaultZipCode
     */
    public String getDefaultZipCode() {
        return (values[ProfileSaveResult.FIELD_DEFAULT_ZIPCODE] != null) ? (String)values[ProfileSaveResult.FIELD_DEFAULT_ZIPCODE] : null;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return (values[ProfileSaveResult.FIELD_EMAIL] != null) ? (String)values[ProfileSaveResult.FIELD_EMAIL] : null;
    }

    /**
     * @return the maxDist
     */
    public Integer getMaxDist() {
        return (values[ProfileSaveResult.FIELD_MAX_DIST] != null) ? (Integer)values[ProfileSaveResult.FIELD_MAX_DIST] : null;
    }
    
    public String getDefaultStoreId() {
        String defaultStoreId = null;
        final Hashtable<?, ?> supData = getSupplementalData();
        
        if (supData != null) {
            defaultStoreId = (String) supData.get(DEFAULT_STORE_ID);
        }
        
        return defaultStoreId;
    }

    /**
     * @return the supplementalData
     */
    @SuppressWarnings("rawtypes")
    public Hashtable getSupplementalData() {
        return (values[ProfileSaveResult.FIELD_SUPPLEMENTAL_DATA] != null) ? (Hashtable)values[ProfileSaveResult.FIELD_SUPPLEMENTAL_DATA] : null;
    }

    /**
     * Stores the email, name and country from the request that was sent, not from the response
     * fields, and the phone when the request set one. It runs even when the request email is null.
     */
    @Override
    public void process() {
        final String email = _req.getEmail();
        final String name = _req.getName();
        // Supplemental data is only present when a country or phone was set
        final Hashtable<String, Object> supData = _req.getSupplementalData();
        // Country is null when neither setCountry nor setPhone stored anything, or when only a
        // phone was set.
        final String country = supData != null ? (String) supData.get("country") : null;
        final String phone = supData != null ? (String) supData.get("phone") : null;

        Cache.permaPut("userEmail", email);
        Cache.permaPut("userName", name);
        Cache.permaPut("userCountry", country);

        final EsteeLauderApplication app = EsteeLauderApplication.getInstance();

        final SharedPreferences sp = app.getSharedPreferences(EsteeLauderApplication.PREFS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor spe = sp.edit();

        // A request without a phone leaves any earlier userPhone unchanged.
        spe.putString("userEmail", email);
        spe.putString("userName", name);
        spe.putString("userCountry", country);
        if (phone != null) {
            Cache.permaPut("userPhone", phone);
            spe.putString("userPhone", phone);
        }
        spe.commit();
    }

    /**
     * Checks the response email, while process() stores the request email.
     */
    public boolean isValid() {
        return (getEmail() != null);
    }

}

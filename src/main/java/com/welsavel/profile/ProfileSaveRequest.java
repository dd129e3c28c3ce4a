/*
 * Builds a "profile_save" request carrying an email, a first name and an optional
 * supplemental_data dictionary holding a country and a phone. The setters write straight into the
 * values array. setCountry and setPhone share one lazily created dictionary, so they can be called
 * in either order and both values end up under the single supplemental_data key.
 */
package com.welsavel.profile;

import com.welsavel.core.comm.messages.json.JsonRequest;

import java.util.Hashtable;

public class ProfileSaveRequest extends JsonRequest {
    public static final String REQ_TYPE = "profile_save";

    // data field keys, number and offsets
    private static int fieldIndex = 0;
    /**
     * The counter numbers the fields in declaration order (email 0, name 1, supplemental data 2)
     * and leaves NUM_FIELDS at 3; KEYS and VAR_TYPES must list them in that same order.
     */
    private static final int FIELD_EMAIL                = fieldIndex++;
    private static final int FIELD_NAME                 = fieldIndex++;
    private static final int FIELD_SUPPLEMENTAL_DATA    = fieldIndex++;
    public static final int NUM_FIELDS                  = fieldIndex;

    // request field definitions
    public static final String[] KEYS = new String[] {
        "email", "first_name", "supplemental_data",
    };
    public static final int[] VAR_TYPES = new int[] {
        STRING, STRING, JSON_DICT,
    };

    public ProfileSaveRequest(){
        super(KEYS, VAR_TYPES, new Object[NUM_FIELDS], REQ_TYPE);
    }

    /**
     * @return the supplementalData
     */
    @SuppressWarnings("unchecked")
    public Hashtable<String, Object> getSupplementalData() {
        return (values[ProfileSaveRequest.FIELD_SUPPLEMENTAL_DATA] != null) ?
            (Hashtable<String, Object>)values[ProfileSaveRequest.FIELD_SUPPLEMENTAL_DATA] : null;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return (values[ProfileSaveRequest.FIELD_EMAIL] != null) ?
            (String)values[ProfileSaveRequest.FIELD_EMAIL] : null;
    }

    /**
     * @param email the email to set
     */
    public void setEmail(String email) {
        values[ProfileSaveRequest.FIELD_EMAIL] = email;
    }

    /**
     * @return the name
     */
    public String getName() {
        return (values[ProfileSaveRequest.FIELD_NAME] != null) ?
            (String)values[ProfileSaveRequest.FIELD_NAME] : null;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        values[ProfileSaveRequest.FIELD_NAME] = name;
    }
    
    /**
     * A null or empty country is ignored, so this method never creates an empty dictionary; on
     * first use the dictionary is created and stored in values before the put.
     */
    public final void setCountry(String country){
        if (country != null && country.length() != 0) {
            Hashtable<String, Object> supData = getSupplementalData();
            if (supData == null) {
                supData = new Hashtable<String, Object>();
                values[ProfileSaveRequest.FIELD_SUPPLEMENTAL_DATA] = supData;
            }
            supData.put("country", country);
        }
    }
    
    /**
     * Follows the same rule as setCountry: a null or "" phone leaves the request unchanged, and
     * any other value is added beside a country already set.
     */
    public final void setPhone(String phone){
        if (phone != null && phone.length() != 0) {
            Hashtable<String, Object> supData = getSupplementalData();
            if (supData == null) {
                supData = new Hashtable<String, Object>();
                values[ProfileSaveRequest.FIELD_SUPPLEMENTAL_DATA] = supData;
            }
            supData.put("phone", phone);
        }
    }
}

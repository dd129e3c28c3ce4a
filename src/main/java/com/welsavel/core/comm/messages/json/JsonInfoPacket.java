/*
 * Builds an info request of packet type 9 as a fixed array of value slots, which the JsonRequest
 * superclass pairs with the names in REQ_KEYS and the types in VAR_TYPES. The constructor fills
 * defaults from static settings and AppConstants, including the saved username and password.
 * Callers then override single slots through the setters.
 */
package com.welsavel.core.comm.messages.json;

import com.welsavel.core.utils.AppConstants;

public class JsonInfoPacket extends JsonRequest {

	public static final int PacketType 					=  9;
	
    /**
     * Static initializers run in textual order, so each FIELD_ constant takes the next index from
     * this counter: FIELD_PACKET_TYPE is 0, FIELD_ENCRYPTED is 13, and NUM_FIELDS ends at 14.
     */
    private static int fieldIndex = 0;
    public static final int FIELD_PACKET_TYPE 			= fieldIndex++;		//0
    public static final int FIELD_CLIENT_TYPE_ID  		= fieldIndex++;		//1
    public static final int FIELD_SUBPACKET_TYPE		= fieldIndex++;		//2
    public static final int FIELD_PLATFORM_ID 			= fieldIndex++;		//3
    public static final int FIELD_RELEASE_ID 			= fieldIndex++;		//4
    public static final int FIELD_LATITUDE				= fieldIndex++;		//5
    public static final int FIELD_LONGITUDE 			= fieldIndex++;		//6
    public static final int FIELD_DEVICE_ID	 			= fieldIndex++;		//7
    public static final int FIELD_WC_PW					= fieldIndex++;		//8
    public static final int FIELD_USERNAME				= fieldIndex++;		//9
    public static final int FIELD_TRACKING_EVENTS 		= fieldIndex++;		//10
    public static final int FIELD_NUM_TRACKING_EVENTS 	= fieldIndex++;
    public static final int FIELD_REFSRC 	  		 	= fieldIndex++;
    public static final int FIELD_ENCRYPTED 	  		= fieldIndex++;		//13
    public static final int NUM_FIELDS 					= fieldIndex++;		//14
    
    /**
     * Entry i gives the type of slot i, so this array and REQ_KEYS must keep the same order as the
     * FIELD_ constants when a field is added.
     */
    public static final int[] VAR_TYPES = {
    	INTEGER,		//0 packet_type
    	INTEGER,		//1 client_type_id
        INTEGER,		//2 subpacket_type
        INTEGER,		//3 platform_id
        INTEGER,		//4 release_id
        STRING,		//5
        STRING,		//6
        STRING,		//7 device_id
        STRING, 		//8 wc_pw
        STRING,		//9 
        JSON_DICT,		//10 
        INTEGER,		//11
        STRING,		//12 refsrc
        STRING		//13
    };
    public static final String[] REQ_KEYS =	{
    	"packet_type", 		  //0 packet_type
    	"clienttype_id",  	  //1 client_type_id
    	"subpacket_type",     //2 subpacket_type
    	"platform_id", 		  //3 platform_id
    	"release_id",      	  //4 release_id
        "latitude", 		  //5
        "longitude", 		  //6
        "device_id", 		  //7 
        "wc_pw",   			  //8
        "username", 		  //9
        "tracking_events", 	  //10
        "num_tracking_events",//11
        "refsrc", 		  //12
        "encrypted",
    };
    
    public String lat;
    public String longit;
    public static String refsrc = "";
    
    /**
     * These are read each time a packet is built, so changing them affects only packets
     * constructed afterwards.
     */
    public static int PlatformID = 10;
    public static int ReleaseID = 2300;
    
    /**
     * The values array starts all null, so slots with no default here, such as client type and
     * device ID, stay null until their setters are called.
     */
    public JsonInfoPacket() {
        super(REQ_KEYS, VAR_TYPES, new Object[NUM_FIELDS], null);
        setLocalValues();
        setUsername(AppConstants.getString(AppConstants.SAVED_USERNAME));
        setPassword(AppConstants.getString(AppConstants.SAVED_PASSWORD));
    }
    
    private final void setLocalValues() {
        // Set default packet type
    	values[FIELD_PACKET_TYPE] = PacketType;
    	
    	// subpacket_type is always 1
    	values[FIELD_SUBPACKET_TYPE] = 1;
    	
    	values[FIELD_PLATFORM_ID] = PlatformID;
    	
    	// hard-code version
    	values[FIELD_RELEASE_ID] = ReleaseID;
    	
    	// Add location to packet
    	values[FIELD_LATITUDE] = AppConstants.getString(AppConstants.CURRENT_LATITUDE);
        values[FIELD_LONGITUDE] = AppConstants.getString(AppConstants.CURRENT_LONGITUDE);
        // Starts at zero tracking events, while the FIELD_TRACKING_EVENTS slot is left null.
        values[FIELD_NUM_TRACKING_EVENTS] = 0;
        values[FIELD_REFSRC] = "";
        // Stores the setting as the string "true" or "false", and a null setting becomes "null"
        // through string concatenation.
        values[FIELD_ENCRYPTED] = "" + (Boolean) AppConstants.get(AppConstants.USE_SECURE_URL);
    }

    public void setClientTypeID(int ClientTypeID) {
    	values[FIELD_CLIENT_TYPE_ID] = ClientTypeID;
    }

    public void setLatitude(String latitude) {
        // Copying with new String throws NullPointerException on a null argument, while the
        // username and password setters store null as given.
        values[FIELD_LATITUDE] = new String(latitude);
    }

    public void setLongitude(String longitude) {
        values[FIELD_LONGITUDE] = new String(longitude);
    }

    public void setDeviceId(String deviceId) {
    	values[FIELD_DEVICE_ID] = new String(deviceId);
    }
    
	public void setPassword(String password) {
		values[FIELD_WC_PW] = password;
	}
    
    public void setUsername(String username) {
    	values[FIELD_USERNAME] = username;
    }

    /**
     * Replaces the zero default set at construction.
     */
    public void setNumTrackingEvents(int num_tracking_events) {
    	values[FIELD_NUM_TRACKING_EVENTS] = num_tracking_events;
    }

    public void setRefSrc(String refsrc) {
    	values[FIELD_REFSRC] = refsrc;
    	
    }


}

/*
 * Builds an outgoing info request whose eleven fields Packet encodes by ptypes: header numbers,
 * location strings, a counted array of TrackingEvent subpackets and a CSRF token. Events queued
 * through the static addTrackingEvents go into the next packet constructed, and create_subpacket
 * lets the same layout decode that array.
 */
package com.welsavel.core.comm.messages;

import java.util.Vector;

public class InfoPacket extends Request{
	
	public static final int PacketType = 0x09;
	
	static private int fieldCounter = 0;
	public static final int FIELD_PACKET_TYPE = fieldCounter++;
	public static final int FIELD_CLIENT_TYPE_ID =fieldCounter++;
	public static final int FIELD_SUBPACKET_TYPE = fieldCounter++;
	public static final int FIELD_PLATFORM_ID = fieldCounter++;
	public static final int FIELD_RELEASE_ID = fieldCounter++;
	public static final int FIELD_LATITUDE = fieldCounter++;
	public static final int FIELD_LONGITUDE = fieldCounter++;
	public static final int FIELD_REFSRC = fieldCounter++;
	public static final int FIELD_NUM_TRACKING_EVENTS = fieldCounter++;
	public static final int FIELD_TRACKING_EVENTS = fieldCounter++;
	public static final int FIELD_CSRF_TOKEN = fieldCounter++;
	public static final int NUM_FIELDS = fieldCounter++;

	public static final String LOCAL_MAP_LATITUDE = "0";
	public static final String LOCAL_MAP_LONGITUDE = "0";

	/**
	 * The entry for field 9 has type bits 0 (SUBPACKET) and high bits 8, so its element count is
	 * read from field 8, which must come before it.
	 */
	public static final int ptypes[] = {
		UINT_8,		//Packet Type		(UINT_8)
		UINT_8,		//Client Type ID	(UINT_8)
		UINT_8,		//SubPacket Type 	(UINT_8)
		UINT_16,	//Platform ID	(UINT_16)
		UINT_16,	//Release ID	(UINT_16)
		SMALL_STRING, //Latitude (small string)
		SMALL_STRING, //Longitude(small string)
		SMALL_STRING, //RefSrc (small string)
		UINT_16, //Number of tracking events
		(FIELD_NUM_TRACKING_EVENTS << 16), //Tracking events, count read from the number of tracking events field
		MEDIUM_STRING,  //CSRF Token
	};			
 
			
	/**
	 * The constructor reads these statics, so changing them affects only packets built afterwards.
	 */
	public static String refsrc = ""; 
    public static int PlatformID = 10;
    public static int ReleaseID = 2301;
    		
	public String lat;
	public String longit;
	/**
	 * Shared pending queue; the constructor hands the whole vector to the new packet and replaces
	 * it with an empty one.
	 */
	static Vector<TrackingEvent> tracking_events = new Vector<TrackingEvent>();
	
    
    @Override
	protected Object create_subpacket(int field) {
		if ( field == FIELD_TRACKING_EVENTS ){
			return new TrackingEvent();
		}
		return null;
	}
    
    /**
     * Client type ID and CSRF token stay null here; pack unboxes the client type as an Integer, so
     * setClientTypeID must run first or pack returns null, while a null token packs as a
     * zero-length string.
     */
    public InfoPacket(){
   
    	super(ptypes, new Object[NUM_FIELDS]);
    	// Inside this class PacketType names the static 0x09, which hides the instance field of
    	// Request.
    	values[FIELD_PACKET_TYPE] = PacketType;
    	values[FIELD_SUBPACKET_TYPE] = 1;
    	values[FIELD_NUM_TRACKING_EVENTS] = tracking_events.size();
    	values[FIELD_TRACKING_EVENTS] = tracking_events;
    	tracking_events = new Vector<TrackingEvent>();
    	values[FIELD_LATITUDE] = LOCAL_MAP_LATITUDE.getBytes();
    	values[FIELD_LONGITUDE] = LOCAL_MAP_LONGITUDE.getBytes();
    	values[FIELD_REFSRC] = refsrc.getBytes();
    	values[FIELD_PLATFORM_ID] = PlatformID;
    	values[FIELD_RELEASE_ID] = ReleaseID;
	}
    
    public void setCSRFToken(String token){
    	values[FIELD_CSRF_TOKEN] = token.getBytes();
    }
	/**
	 * Counts the shared pending queue, not the events already held by this packet.
	 */
	public int getNumberOfTrackingEvents(){
		return tracking_events.size();
	}
	
	public static void addTrackingEvents(Vector<TrackingEvent> events){
		tracking_events.addAll(events);
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String latit) {
		lat = latit;
		values[FIELD_LATITUDE] = lat.getBytes();
	}
	public String getLongit() {
		return longit;
	}
	public void setLongit(String longitu) {
		longit = longitu;
		values[FIELD_LONGITUDE] = longit.getBytes();
	}

	public void setClientTypeID(int ClientTypeID) {
		
		values[FIELD_CLIENT_TYPE_ID] = ClientTypeID;
		
	}
	
}

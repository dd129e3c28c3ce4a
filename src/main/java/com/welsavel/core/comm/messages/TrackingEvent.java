/*
 * A fixed-size record of four numbers (actor, subject ID, state and timestamp), encoded big-endian
 * in 25 bytes (8 + 8 + 1 + 8) and used as the element type of the tracking-event array in
 * InfoPacket.
 */
package com.welsavel.core.comm.messages;

import java.util.Date;

public class TrackingEvent extends Packet {

	public static final int TRACKING_EVENT_TYPE_CLICK =0;
	public static final int TRACKING_EVENT_TYPE_IMPRESSION =0x80;
	public static final int TRACKING_EVENT_BANNER =1;
	public static final int FIELD_ACTOR = 0;
	public static final int FIELD_SUBJECT_ID = 1;
	public static final int FIELD_STATE = 2;
	public static final int FIELD_TIMESTAMP = 3;
	public static final int NUM_FIELDS = 4;
	
	public static final int ptypes[] = new int[] {
		UINT_64, //Actor
		UINT_64, //Subject ID
		UINT_8, //State
		UINT_64, //Timestamp
	};
 
	/**
	 * Puts state, objid and userId into the state, subject and actor fields; the timestamp is the
	 * current time in milliseconds since the epoch.
	 */
	public TrackingEvent(int state, long objid, long userId) {
		this();
		values[FIELD_ACTOR] = Long.valueOf(userId);
		values[FIELD_STATE] = Integer.valueOf(state);
		values[FIELD_SUBJECT_ID] = Long.valueOf(objid);
		values[FIELD_TIMESTAMP] = Long.valueOf(new Date().getTime());	
		
	}
	/**
	 * Leaves every value null for decoding, which fills the 64-bit fields with Long and the state
	 * with Integer, matching the getters' casts.
	 */
	public TrackingEvent() {
		super(ptypes, new Object[NUM_FIELDS]);
	}
	public Long getTimeStamp() {
		return (Long)values[FIELD_TIMESTAMP];
	}
	public Long getSubjectID() {
		return (Long)values[FIELD_SUBJECT_ID];
	}
	public Long getActor() {
		return (Long)values[FIELD_ACTOR];
	}
	private Integer getState() {
		return (Integer)values[FIELD_STATE];
	}
	public String toString(){
		return "TrackingEvent: actor :"+getActor()+" id: "+getSubjectID()+"state"+getState()+" stamp: "+getTimeStamp();
		
	}
	
}

/*
 * Builds the "banners" JSON request. The parallel KEYS and VAR_TYPES arrays describe two fields,
 * and the setters place the zip code string and the position subpackets into the inherited values
 * array at the matching indexes.
 */
package com.welsavel.banners;

import com.welsavel.core.comm.messages.json.JsonRequest;
import com.welsavel.core.comm.messages.json.packets.BannerPositionPacket;

public class BannersRequest extends JsonRequest {

	
	public static final String REQ_TYPE="banners";
	
	/**
	 * Static initialisers run in text order, so ZIPCODE gets 0, POSITIONS gets 1 and NUM_FIELDS
	 * gets 2. A new field needs a line here plus entries at the same place in both arrays.
	 */
	private static int counter = 0;
	private static final int FIELD_ZIPCODE = counter++;
	private static final int FIELD_POSITIONS = counter++;
	private static final int NUM_FIELDS = counter;
	
	public static final int[] VAR_TYPES = new int[] { STRING, JSON_SUBPACKETS };
	public static final String[] KEYS = new String[] {"zipcode", "positions"  };
	
	public BannersRequest() {
		super(KEYS, VAR_TYPES, new Object[NUM_FIELDS], REQ_TYPE);
	}

	
	public void setZipCode(final String zipCode) {
		this.values[FIELD_ZIPCODE] = zipCode;
	}
	
	
	public BannerPositionPacket[] getBannerPositions() {
		BannerPositionPacket[] bannerPositions = null;
		
		if (this.values[FIELD_POSITIONS] != null) {
			bannerPositions = (BannerPositionPacket[]) this.values[FIELD_POSITIONS];
		}
		return bannerPositions;
	}
	
	
	public void setBannerPosition(final BannerPositionPacket[] positions) {
		// A null argument is ignored and any earlier positions stay. getBannerPositions returns
		// null until positions have been set.
		if (positions != null) {
			this.values[FIELD_POSITIONS] = positions;
		}
	}

}

/*
 * Describes a retrieve_pi request as a keyed set of fields. The caller fills in ids, zip code,
 * distance limit, hit context and the lists of requested fields through setters. Each setter
 * stores into the inherited values array at the index whose key and type share that position in
 * KEYS and VAR_TYPES. The string constants give values a caller can pass in the field-list arrays
 * and the lookup strategy.
 */
package com.welsavel.products;

import com.welsavel.core.comm.messages.json.JsonRequest;

public class ProductRequest extends JsonRequest {
	private static final String REQ_TYPE="retrieve_pi";
			int cachetimes=10;
	public final static int MAX_DISTANCE = 2500;

	// Fields that can be requested for the product record
	public final static String RI_FIELD_NAME         = "name";
	public final static String RI_FIELD_SUPPLEMENTAL_DATA = "supplemental_data";
	public final static String RI_FIELD_UPC          = "upc";
	public final static String RI_FIELD_SKU          = "sku";
	
	public final static String LOOKUP_STRATEGY_ONLINE = "online";
		
	// Alternate store fields
	public final static String ALT_STORE_FIELD_MESSAGE   = "store_message";
	public final static String ALT_STORE_FIELD_STREET_ADDR = "store_street_addr";
	public final static String ALT_STORE_FIELD_CITY      = "store_city";
	public final static String ALT_STORE_FIELD_STATE     = "store_state";
	public final static String ALT_STORE_FIELD_ZIPCODE   = "store_zipcode";
	public final static String ALT_STORE_FIELD_HOURS     = "store_hours";
	public final static String ALT_STORE_FIELD_LONGITUDE = "store_longitude";
	public final static String ALT_STORE_FIELD_LATITUDE  = "store_latitude";
    public final static String ALT_STORE_FIELD_PHONE     = "store_phone";

	 /**
	  * Numbers the FIELD constants 0 through 8. NUM_FIELDS takes the counter without incrementing,
	  * which gives 9 slots, and KEYS and VAR_TYPES must keep that same order.
	  */
	 private static int fieldIndex=0;
	public final static int IMAGE_SIZE_TINY   = 1;
	public final static int IMAGE_SIZE_SMALL  = 2;
	public final static int IMAGE_SIZE_MEDIUM = 3;
	public final static int IMAGE_SIZE_LARGE  = 4;
	
	// Hit contexts
	public final static int HITCONTEXT_UNKNOWN = 0;
	public final static int HITCONTEXT_SEARCH = 10;
	public final static int HITCONTEXT_HOTDEAL = 14;
	public final static int HITCONTEXT_GG = 18;
	public final static int HITCONTEXT_MSL = 20;
	public final static int HITCONTEXT_FEATURED = 24;
	public final static int HITCONTEXT_BANNER = 26;
	public final static int HITCONTEXT_SPECIAL_OFFERS_GG = 27;
	public final static int HITCONTEXT_STORE = 29;
	public final static int HITCONTEXT_PROX_PERKS = 30;
	/**
	 * Channel aliases that reuse hit-context values: CH_SHOPPING_LIST equals HITCONTEXT_MSL at 20,
	 * and the other three match SEARCH, HOTDEAL and GG.
	 */
	public final static int CH_SHOPPING_LIST=20;
	public final static int CH_HOTDEAL = 14;
	public final static int CH_SEARCH = 10;
	public final static int CH_GIFTGUIDE = 18;

	public final static int FIELD_PIID      = fieldIndex++;
	public final static int FIELD_IMAGE_SIZE= fieldIndex++;
	public final static int FIELD_GRPID     = fieldIndex++;
	public final static int FIELD_ZIPCODE   = fieldIndex++;
	public final static int FIELD_HITCONTEXT= fieldIndex++;
	public final static int FIELD_MAX_DIST    = fieldIndex++;
	public final static int FIELD_ALTERNATE_STORE_FIELDS = fieldIndex++;
	public final static int FIELD_LOOKUP_STRATEGY = fieldIndex++;
	public final static int FIELD_RI_FIELDS = fieldIndex++;
	public final static int NUM_FIELDS = fieldIndex;

	private final static String KEYS[]     = { "piid", "image_size", "grpid",  "zipcode",  "hit_context", "max_dist", "alternate_store_fields" , "lookup_strategy", "ri_fields"};
	private final static int    VAR_TYPES[]= { LONG_NUMBER, INTEGER, LONG_NUMBER, STRING, INTEGER, INTEGER, STRING_ARRAY, STRING, STRING_ARRAY};
	
	public ProductRequest(){
		super(KEYS, VAR_TYPES,new Object[NUM_FIELDS],REQ_TYPE);
	}

	/**
	 * The setters box primitives into Long or Integer to match the type code at that index; any
	 * field not set stays null.
	 */
	public void setProductInstanceID(long piid) { values[FIELD_PIID] = new Long(piid); }
	public void setImageSize(int image_size) { values[FIELD_IMAGE_SIZE] = new Integer(image_size); }
	public void setGRPID(long grpid) { values[FIELD_GRPID] = new Long(grpid); }
	public void setZipCode(String ZipCode) { values[FIELD_ZIPCODE] = ZipCode; }
	public void setHitContext(int hitcontext) { values[FIELD_HITCONTEXT] = new Integer(hitcontext); }
	public void setMaxDistance(int maxdist) { values[FIELD_MAX_DIST] = new Integer(maxdist); }
	/**
	 * Returns null when no hit context has been set.
	 */
	public Integer getHitContext(){ return (Integer)values[FIELD_HITCONTEXT];}
	public void setAltStoreFields(String[] altStoreFields) { values[FIELD_ALTERNATE_STORE_FIELDS] = altStoreFields; }
	/**
	 * Null or empty input is ignored, which leaves any earlier strategy in place.
	 */
	public void setLookupStrategy(String strategy) { if(strategy != null && strategy.length() > 0) values[FIELD_LOOKUP_STRATEGY] = strategy;}
	public void setRiFields(String[] riFields) { values[FIELD_RI_FIELDS] = riFields; }
	

}

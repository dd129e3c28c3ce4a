package com.welsavel.search;

import com.welsavel.core.comm.messages.json.JsonRequest;

/**
 * Request of type "search". Each FIELD_ constant is an index into the values array and into KEYS
 * and TYPES, so all three must stay in the same order.
 */
public class SearchRequest extends JsonRequest
{
	private static final String REQ_TYPE	= "search";
	/**
	 * Static initializers run top to bottom, so each FIELD_ takes the next number: FIELD_QUERY is
	 * 0 and FIELD_STORE_FIELDS is 9. A new field added between two others shifts every later
	 * index, so KEYS and TYPES need an entry at the same position.
	 */
	private static int fieldIndex			= 0;
	public static final int FIELD_QUERY			= fieldIndex++;
	public static final int FIELD_ZIPCODE			= fieldIndex++;
	public static final int FIELD_ITEMS_PER_PAGE	= fieldIndex++;
	
	public static final int FIELD_IMAGE_SIZES		= fieldIndex++;
	public static final int FIELD_MAX_INSTANCES	= fieldIndex++;
	public static final int FIELD_FEATURES		= fieldIndex++;
	public static final int FIELD_MAX_DISTANCE	= fieldIndex++;
	public static final int FIELD_MAX_RESULTS		= fieldIndex++;
	public static final int FIELD_RI_FIELDS		= fieldIndex++;
	public static final int FIELD_STORE_FIELDS	= fieldIndex++;
	
	/**
	 * Read after the last increment, so it is 10. It sizes the values array built in the
	 * constructor.
	 */
	public static final int NUM_FIELDS			= fieldIndex;
	
	/**
	 * One key per FIELD_ index, in the same order. For example, KEYS[FIELD_MAX_DISTANCE] is
	 * "max_dist".
	 */
	public static final String[] KEYS = 
	{
		"query",
		"zipcode",
		"items_per_page",
		"image_sizes",
		"max_instances",
		"features",
		"max_dist",
		"max_results",
		"ri_fields",
		"store_fields"
	};
	
	/**
	 * One type code per field, in field order: STRING for query and zipcode, INTEGER for the int
	 * fields and STRING_ARRAY for ri_fields and store_fields, matching what the setters store.
	 */
	public static final int[] TYPES = 
	{
		STRING, 
		STRING,
		INTEGER,
		INTEGER,
		INTEGER,
		INTEGER,
		INTEGER,
		INTEGER,
		STRING_ARRAY,
		STRING_ARRAY
	};
	
	public static final int DEF_MAX_ITEMS_PER_PAGE	= 100;
	
	public static final int MAX_DISTANCE		= 2500;

	// Feature flags
	public static final int FEATURE_RI_UPC		= 0x00000001;	 // Request UPCs from the product records
	public static final int FEATURE_RI_MPN		= 0x00000002;	 // Request MPNs from the product records
	public static final int FEATURE_RI_SHORTDESCR	= 0x00000004;	 // Request Short Description
	public static final int FEATURE_PI_BIDBOOST	= 0x00000008;	 // Request Bidboost Field in PIs
	public static final int FEATURE_PI_STARTDATE	= 0x00000010;	 // Request Startdate Field in PIs
	public static final int FEATURE_PI_ENDDATE	= 0x00000020;	 // Request Enddate Field in PIs
	public static final int FEATURE_RI_SCORE		= 0x00000040;	 // Request Score Field in RI
	public static final int FEATURE_RI_BIDBOOST	= 0x00000080;	 // Request Bidboost Field in RI
	public static final int FEATURE_STORE_INFO	= 0x00000100;	 // Request store records 
	public static final int FEATURE_HOTDEALS_SEARCH = 0x00000200;  // Enable HotDeals search in conjunction with main search
	public static final int FEATURE_INTERLEAVE_SPONSORED	= 0x00000400;	 // Request sponsored products to be interleaved with other products in results
	public static final int FEATURE_FILTER_BUCKETS = 0x00000800;		// Request category filter buckets

	public static final int FEATURE_RI_MANUFACTOURE	= 0x00001000;	// Request manufacturer Field in RI
	public static final int FEATURE_RI_REGULARPRICE = 0x00002000;	 // Request Regular Price Field in RI
	public static final int FEATURE_RI_FLAG_HIDEPRICE = 0x00004000;	 // Request Flag Hide Field in RI

	private int hitContext; // hit context value
	int cachetimes = 1;
	
	public static final int MAX_STORE_DISTANCE = 6000;
	public static final int MAX_STORE_ITEMS = 100;

	public static final String RI_FIELD_NAME = "name";
	public static final String RI_FIELD_SKU = "sku";
	public static final String RI_FIELD_SHORT_DESCR = "short_descr";
	
	// supplemental_data is a special field which contains an object for each language
	public static final String RI_FIELD_SUPPLEMENTAL_DATA = "supplemental_data";
	
	//store requests
	public static final String STORE_FIELD_NAME = "store_name";
	public static final String STORE_FIELD_ZIPCODE = "store_zipcode";
	public static final String STORE_FIELD_CITY = "store_city";
	public static final String STORE_FIELD_STATE = "store_state";
	public static final String STORE_FIELD_LATITUDE = "store_latitude";
	public static final String STORE_FIELD_LONGITUDE = "store_longitude";
	public static final String STORE_FIELD_STREET_ADDR = "store_street_addr";
	public static final String STORE_FIELD_PHONE = "store_phone";
	public static final String STORE_FIELD_HOURS = "store_hours";
	public static final String STORE_FIELD_MESSAGE = "store_message";
	public static final String STORE_FIELD_SUPP = "store_supplemental";
		
	public SearchRequest()
	{
		// A fresh array starts all null, so any field no setter touches stays null.
		super(KEYS, TYPES, new Object[NUM_FIELDS], REQ_TYPE);
		
		// Defaults: max_results 100 and max_instances 30. Calling the setters later overwrites
		// them.
		this.values[FIELD_MAX_RESULTS] = 100;
		this.values[FIELD_MAX_INSTANCES] = 30;
	}
	
	public void setZipCode(String ZipCode)
	{
		values[FIELD_ZIPCODE] = ZipCode;
	}

	public void setMaxDist(int max_dist)
	{
		values[FIELD_MAX_DISTANCE] = max_dist;
	}

	public void setKeywordData(String query)
	{
		values[FIELD_QUERY] = query;
	}

	public String getKeyword()
	{
		// Returns "" rather than null when no query was set.
		return (values[FIELD_QUERY] != null ? (String) values[FIELD_QUERY] : "");
	}

	public String getZipCode()
	{
		return (values[FIELD_ZIPCODE] != null ? (String) values[FIELD_ZIPCODE] : "");
	}

	public void setFeatures(int features)
	{
		values[FIELD_FEATURES] = features;
	}
	
	public void setImageSizes(int imagesizes)
	{
		values[FIELD_IMAGE_SIZES] = imagesizes;
	}
	
	public void setItemsPerPage(int itemsPerPage)
	{
		values[FIELD_ITEMS_PER_PAGE] = itemsPerPage;
	}
	
	public void setMaxProductInstances(int maxPis)
	{
		values[FIELD_MAX_INSTANCES] = maxPis;
	}
	
	public void setMaxResults(int maxResults)
	{
		values[FIELD_MAX_RESULTS] = maxResults;
	}
	
	public void setRiFields(String[] riFields)
	{
		values[FIELD_RI_FIELDS] = riFields;
	}
	
	public void setStoreFields(String[] storeFields)
	{
		values[FIELD_STORE_FIELDS] = storeFields;
	}
	
	/**
	 * Kept outside values, with no entry in KEYS.
	 */
	public void setHitContext(int hitContext)
	{
		this.hitContext = hitContext;
	}
	
	public int getHitContext()
	{
		return hitContext;
	}
	
	/**
	 * Null when setFeatures was never called, so toString then prints "null".
	 */
	private Integer getFeatures()
	{
		return (Integer)values[FIELD_FEATURES];
	}
	
	@Override
	public String toString()
	{
		return "SearchRequest: " + getKeyword() + " at " + getZipCode() + " .. " + getFeatures();
	}
	
	
}

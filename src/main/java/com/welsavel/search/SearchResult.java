/*
 * Holds the parsed reply to a SearchRequest and turns it into indexed product data and a cached
 * list of display items. The base class fills values by KEYS and VAR_TYPES, asking
 * create_subpacket for an object per list element. When data ends, populateData indexes product
 * records by group id, and instances by id and by store. It then applies the scalar and image
 * records to those entries. process then reads each product's supplemental data through a chain of
 * language fallbacks. It builds SearchResultItem objects from it and stores the list in Cache, so
 * it needs dataEnds to have run first for image URLs to be set.
 */
package com.welsavel.search;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.LanguageToSecondaryLanguageCode;
import com.welsavel.core.comm.messages.json.JsonInfoPacket;
import com.welsavel.core.comm.messages.json.JsonResult;
import com.welsavel.core.utils.AppConstants;
import com.welsavel.core.utils.Cache;
import com.welsavel.products.ImageRecord;
import com.welsavel.products.ProductInstance;
import com.welsavel.products.ProductRecord;
import com.welsavel.products.ScalarRecord;
import com.welsavel.products.TextRecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class SearchResult extends JsonResult
{
	/**
	 * The counter hands out consecutive indexes 0 to 6, and NUM_FIELDS ends as 7. The order of
	 * these constants must match KEYS and VAR_TYPES entry for entry.
	 */
	static private int _index = 0;	
	
	private static final int FIELD_PRODUCTS			= _index++;
	private static final int FIELD_NUM_PRODUCTS		= _index++;
	private static final int FIELD_FILTER_BUCKETS	= _index++;
	private static final int FIELD_SCALAR_RECS		= _index++;
	private static final int FIELD_IMAGE_RECS		= _index++;
	private static final int FIELD_STORES			= _index++;
	private static final int FIELD_TEXT_RECS		= _index++;
	private static final int NUM_FIELDS				= _index;
	

	/**
	 * Only num_products is read as a plain integer. Every other key is parsed as a list of
	 * subpackets built by create_subpacket.
	 */
	private static final int[] VAR_TYPES =
	{ 
		JSON_SUBPACKETS, 
		INTEGER,
		JSON_SUBPACKETS,
		JSON_SUBPACKETS,
		JSON_SUBPACKETS,
		JSON_SUBPACKETS,
		JSON_SUBPACKETS
	};	

	private static final String[] KEYS = 
	{ 
		"products", 
		"num_products",
		"filter_buckets",
		"scalar_recs",
		"image_recs",
		"stores",
		"text_recs",
	};
	
	/**
	 * Keyed by each product's GRPID and filled in populateData. Scalar and image records find
	 * their product through this key.
	 */
	public Hashtable<Long, ProductRecord> product_recs = new Hashtable<Long, ProductRecord>();
	Hashtable<Long, ProductInstance> product_instances = new Hashtable<Long, ProductInstance>();
	/**
	 * Only instances with a non-null store id are grouped here. All instances, grouped or not,
	 * also go into product_instances.
	 */
	Hashtable<Integer, Vector<ProductInstance>> stores_to_pis = new Hashtable<Integer, Vector<ProductInstance>>();
	Hashtable<?, ?> retailers_to_stores = new Hashtable<Object, Object>();
	public Filters filters = new Filters();
	/**
	 * The request this result answers. The constructor dereferences it, so a null request throws
	 * there, and the delegating getters read their values from it.
	 */
	private SearchRequest _req;
	
	
	public int getHitContext()
	{
		return _req.getHitContext();
	}
	
	public String getZipcode()
	{
		return _req.getZipCode();
	}

	public String getQuery()
	{
		return _req.getKeyword();
	}
	
	/**
	 * The bytes sent are the packed request, so the result object carries its own request over the
	 * connection.
	 */
	@Override
	public byte[] getRequestPayload()
	{
		return _req.pack();
	}
	@Override
	public void addInfoPacket(JsonInfoPacket infoPacket)
	{
		this._req.setRequestInfoPacket(infoPacket);
	}

	public SearchResult(SearchRequest request)
	{
		// The request type is the empty string, and every field starts as null until parsed.
		super(KEYS, VAR_TYPES, new Object[NUM_FIELDS], "");
		this._req = request;
		// Copies the request's addInfoPacket setting, so the result follows the choice made on the
		// request.
		this.addInfoPacket = _req.addInfoPacket;
	}
	
	/**
	 * Empties only the four lookup tables; values and filters keep their contents.
	 */
	public final void clear()
	{
		product_recs.clear();
		product_instances.clear();
		stores_to_pis.clear();
		retailers_to_stores.clear();
	}

	
	public Hashtable<Long, ProductRecord> getProduct_recs()
	{
		return product_recs;
	}
	public void setProduct_recs(Hashtable<Long, ProductRecord> product_recs)
	{
		this.product_recs = product_recs;
	}
	public Hashtable<Integer, Vector<ProductInstance>> getStores_to_pis()
	{
		return stores_to_pis;
	}
	public void setStores_to_pis(Hashtable<Integer, Vector<ProductInstance>> stores_to_pis)
	{
		this.stores_to_pis = stores_to_pis;
	}
	public Hashtable<?, ?> getRetailers_to_stores()
	{
		return retailers_to_stores;
	}
	public void setRetailers_to_stores(Hashtable<?, ?> retailers_to_stores)
	{
		this.retailers_to_stores = retailers_to_stores;
	}
	public Filters getFilters()
	{
		return filters;
	}
	
	
	public class Filters 
	{
		public Vector<?> filters_category = new Vector();
		public Vector<?> filters_price = new Vector();
		public Vector<?> filters_manufacturer = new Vector();
		public Vector<?> filters_distance = new Vector();
		public Vector<?> filters_retailer = new Vector();
		public Vector<?> filters_category_friendly = new Vector();
		public Vector<?> filters_category_element = new Vector();
		public Vector<?> filters_category_catcode = new Vector();
		public Object[] getCategoryChoices()
		{
			return getChoices(filters_category_friendly, "All Categories");
		}
		/**
		 * Puts the label at index 0 and then the vector's elements in order. For example, two
		 * retailers r1 and r2 give ["All Retailers", r1, r2], and an empty vector gives just the
		 * label.
		 */
		private Object[] getChoices(Vector<?> v, String s) 
		{
			Object[] c = new Object[v.size() + 1];
			c[0] = s;
			for (int i = 1; i <= v.size(); i++) 
			{
				Object fb = v.elementAt(i - 1);
				c[i] = fb;
			}
			return c;
		}
		public Object[] getRetailerChoices() 
		{
			return getChoices(filters_retailer, "All Retailers");
		}
		public Object[] getPriceChoices() {
			return getChoices(filters_price, "All Prices");
		}
		public Object[] getBrandChoices() {
			return getChoices(filters_manufacturer, "All Brands");
		}
	}

	/**
	 * Copies the parsed products into a new list, so callers can change it without touching
	 * values. A missing field or a failed cast yields an empty list.
	 */
	public List<ProductRecord> getProductRecords()
	{
		List<ProductRecord> list;
		try
		{
			if(values[FIELD_PRODUCTS] == null)
			{
				list = new ArrayList<ProductRecord>();
			}
			else
			{
				Vector<ProductRecord> v = (Vector<ProductRecord>)values[FIELD_PRODUCTS];
				list = new ArrayList<ProductRecord>(v.size());
				for(ProductRecord pRec : v)
				{
					list.add(pRec);
				}
			}
		}
		catch(Exception e)
		{
			list = new ArrayList<ProductRecord>();
		}
		return list;
	}

	/**
	 * Returns the first product whose name matches ignoring case, or null if none matches. A null
	 * productName throws on the first record.
	 */
	public ProductRecord getProductByName(String productName)
	{
		List<ProductRecord> prs = getProductRecords();
		String thisProductName;
		for(ProductRecord r : prs)
		{
			thisProductName = r.getName();
			if(productName.equalsIgnoreCase(thisProductName))
			{
				return r;
			}
		}
		return null;
	}
	
	/**
	 * Reads the num_products count sent in the reply, not the size of the product list, and gives
	 * 0 when it is absent.
	 */
	public int getTotalP()
	{
		return (values[FIELD_NUM_PRODUCTS] == null ? 0 : (Integer)values[FIELD_NUM_PRODUCTS]);
	}
	
	public Hashtable<Long, ProductInstance> getProduct_instances()
	{
		return product_instances;
	}
	public void setProduct_instances(Hashtable<Long, ProductInstance> product_instances)
	{
		this.product_instances = product_instances;

	}
	
	/**
	 * Indexing runs before super.dataEnds, so the tables are filled by the time the base class
	 * finishes handling the reply.
	 */
	@Override
	public synchronized void dataEnds() 
	{
		populateData();
		super.dataEnds();
	}
	private void populateData() 
	{
		// Populates the Product_Records, Product_instances and scalar/image data
		int i;
		
		Vector<?> prodRecs = (Vector<?>)values[FIELD_PRODUCTS];
		if (prodRecs != null && prodRecs.size() > 0) 
		{
			for (i = 0; i < prodRecs.size(); i++) 
			{
				ProductRecord prodRec = (ProductRecord) prodRecs.elementAt(i);
				// Supplemental prices are used only when the regular price is missing or zero.
				// They are in whole currency units and stored as hundredths: "12.50" becomes 1250
				// and "19.99" 1999, with any finer fraction truncated. An unparsable string is
				// logged and leaves the price unchanged.
				if ( (	(prodRec.getRegPrice()) == null)
					||
					((prodRec.getRegPrice()) != null && (prodRec.getRegPrice().intValue() == 0))
				   )
				{
					// Reached only when the regular price is null or zero.
					if (prodRec.getSupplementalData() != null) 
					{
						Hashtable<?, ?> suppData = prodRec.getSupplementalData();
						String regPriceStr = (String) suppData.get(ProductRecord.SUP_DATA_REG_PRICE);
						String salePriceStr = (String) suppData.get(ProductRecord.SUP_DATA_SALE_PRICE);
						String priceRangeStr = (String) suppData.get(ProductRecord.SUP_DATA_PRICE_RANGE);
						if (regPriceStr != null && regPriceStr.length() > 0) 
						{
							try 
							{
								BigDecimal formattedPrice = BigDecimal.valueOf(Double.valueOf(regPriceStr)).movePointRight(2);
								Long regPrice = formattedPrice.longValue();
								prodRec.setRegPrice(regPrice);
							} 
							catch (NumberFormatException e) 
							{
								e.printStackTrace();
							}
						}
						if (salePriceStr != null && salePriceStr.length() > 0) 
						{
							try 
							{
								BigDecimal formattedPrice = BigDecimal.valueOf(Double.valueOf(salePriceStr)).movePointRight(2);
								Long salePrice = formattedPrice.longValue();
								prodRec.setSalePrice(salePrice);
							} 
							catch (NumberFormatException e) 
							{
								e.printStackTrace();
							}
						}
			
						if (priceRangeStr != null && priceRangeStr.length() > 0) 
						{
							// The price range is kept as the raw string, with no parsing.
							prodRec.setPriceRange(priceRangeStr);
						}
					}
				}
	
				// Check for the score and review count
				prodRec.getRatingScore();
				prodRec.getReviewCount();
				prodRec.populateSupDataMembers();
				// A later record with the same GRPID replaces the earlier one in the table.
				product_recs.put(prodRec.getGRPID(), prodRec);
				
				ProductInstance[] pis = prodRec.getPIs();
				for (int j = 0; j < pis.length; j++) 
				{
					// Instances are indexed by id across all products, and a repeated id keeps the
					// last instance.
					product_instances.put(pis[j].getProductInstanceID(), pis[j]);
					// Group the product instances by store
					Integer store_id = pis[j].getStoreID();
					if(store_id != null)
					{
						Vector<ProductInstance> store_to_pis = stores_to_pis.get(store_id);
						if (store_to_pis == null)
						{
							store_to_pis = new Vector<ProductInstance>();
							stores_to_pis.put(store_id, store_to_pis);
						}
						store_to_pis.addElement(pis[j]);
					}
				}
	
				prodRec.getLowestPrice();
			}
		}
		
		// Extract scalar fields
		Vector<?> scalarRecs = (Vector<?>)values[FIELD_SCALAR_RECS];
		// Scalar records are applied only after every product has been indexed, so their order in
		// the reply does not matter. Records whose object id matches nothing, and types not listed
		// below, are skipped.
		if (scalarRecs != null && scalarRecs.size() > 0)
		{
			for (i = 0; i < scalarRecs.size(); i++)
			{
				ScalarRecord rs = (ScalarRecord) scalarRecs.elementAt(i);
	
				switch (rs.getScalarType()) 
				{
				case ScalarRecord.SCALAR_TYPE_PI_BIDBOOST:
				{
					ProductInstance pi = product_instances.get(rs.getObjectID());
					if (pi != null)
						pi.bidboost = rs.getValue();
					break;
				}
				case ScalarRecord.SCALAR_TYPE_PI_STARTDATE:
				{
					ProductInstance pi = product_instances.get(rs.getObjectID());
					if (pi != null)
						pi.startdate = rs.getValue();
					break;
				}
				case ScalarRecord.SCALAR_TYPE_PI_ENDDATE:
				{
					ProductInstance pi = product_instances.get(rs.getObjectID());
					if (pi != null)
						pi.enddate = rs.getValue();
					break;
				}
				case ScalarRecord.SCALAR_TYPE_RI_SCORE:
				{
					ProductRecord ri = product_recs.get(rs.getObjectID());
					if (ri != null)
					{
						// The value is truncated to an int before being stored as the score.
						Integer score = rs.getValue().intValue();
						ri.setScore(score);
					}
					break;
				}
				case ScalarRecord.SCALAR_TYPE_RI_BIDBOOST:
				{
					ProductRecord ri = product_recs.get(rs.getObjectID());
					if (ri != null)
					{
						ri.setBidboost(rs.getValue());
					}
					break;
				}
				case ScalarRecord.SCALAR_TYPE_RI_REGULARPRICE:
				{
					ProductRecord pr = product_recs.get(rs.getObjectID());
					if (pr != null)
					{
						// This runs after the supplemental price step, so a regular-price scalar
						// overwrites any price derived there. The value goes through intValue
						// before being widened to long.
						pr.setRegPrice((long) rs.getValue().intValue());
					}
					break;
				}
				case ScalarRecord.SCALAR_TYPE_RI_FLAGS:
				{
					ProductRecord pr = product_recs.get(rs.getObjectID());
					if (pr != null)
					{
						Integer flags = rs.getValue().intValue();
						pr.setFlags(flags);
					}
					break;
				}
			}
		}
	}

	Vector<?> imageRecords = (Vector<?>)values[FIELD_IMAGE_RECS];

	if (imageRecords != null && imageRecords.size() > 0) 
	{
		for (i = 0; i < imageRecords.size(); i++) 
		{
			ImageRecord ir = (ImageRecord) imageRecords.elementAt(i);
			// The image type is narrowed to int before its bits are tested.
			int image_type = (int) (long) (ir.getImageType());
	
			// An image is attached only when the low four bits are clear and at least one of the
			// next four bits is set. For example, 0x10 passes, while 0x11 and 0x01 do not.
			if (!((image_type & 0x0F) != 0)) 
			{
				if ((image_type & 0xF0) != 0) 
				{
					ProductRecord pr = product_recs.get(ir.getObjectID());
					if (pr != null)
					{
						pr.setImageRecord(ir);
					}
				}
			}
		}
	}
	}
	
	@Override
	protected Object create_subpacket(int field)
	{
		// Products, scalar records, text records and image records get fresh objects. Filter
		// buckets, stores and any other field get null.
		return ( field == FIELD_PRODUCTS	)? new ProductRecord() :
			 ( field == FIELD_SCALAR_RECS	)? new ScalarRecord() :
			 ( field == FIELD_TEXT_RECS		)? new TextRecord()  :
			 ( field == FIELD_IMAGE_RECS	)? new ImageRecord() : null;
	}

	@Override
	public void process() 
	{
		// Two language codes are read from the application. The first one tried is derived from
		// the primary language.
		String secLangFromPrim = EsteeLauderApplication.getInstance().getSecondaryLanguageFromPrimary();
		String secLang = EsteeLauderApplication.getInstance().getSecondaryLanguage();
		List<ProductRecord> productRecs = this.getProductRecords();
        List<SearchResultItem> results = new ArrayList<SearchResultItem>();
        
        for(ProductRecord rec: productRecs)
        {
         // Supplemental data
            JSONObject suppJson = null;
            Hashtable<?,?> langs = rec.getSupplementalData();
            if(langs != null)
            {
            	// Tries the derived code, then the secondary language, then English, "ENG",
            	// simplified Chinese and Spanish, and keeps the first entry found.
            	suppJson = (JSONObject)langs.get(secLangFromPrim);
            	if(suppJson == null)
            	{
            		suppJson = (JSONObject)langs.get(secLang);
            	}
            	if(suppJson == null)
            	{
            		suppJson = (JSONObject)langs.get(LanguageToSecondaryLanguageCode.ENGLISH_CODE);
            	}
            	if(suppJson == null)
            	{
            		suppJson = (JSONObject)langs.get("ENG");
            	}
            	if(suppJson == null)
            	{
            		suppJson = (JSONObject)langs.get(LanguageToSecondaryLanguageCode.SIMPLIFIED_CHINESE_CODE);
            	}
            	if(suppJson == null)
            	{
            		suppJson = (JSONObject)langs.get(LanguageToSecondaryLanguageCode.SPANISH_CODE);
            	}
            	
            	// A product with no supplemental data, or no entry under any tried code, adds no
            	// item.
            	if(suppJson != null)
            	{
            		long grpId = rec.getGRPID();
            		String name = rec.getName();
            		String secondaryName = "";
            		String imageUrl = "";

            		// optInt gives 0 and optString gives "" for a missing key. So an absent
            		// SUB_LINE falls through to PROD_RGN_SUBHEADING, and missing counts or order
            		// become 0.
            		int displayOrder = suppJson.optInt("PROD_CAT_DISPLAY_ORDER");    // used for sorting
            		String regionalName = suppJson.optString("PROD_RGN_NAME");
            		String subheading = suppJson.optString("SUB_LINE");
            		if(subheading == null || subheading.equals(""))
            		{
            			subheading = suppJson.optString("PROD_RGN_SUBHEADING");
            		}
            		
            		int colorCount = suppJson.optInt("total_shades");
            		int sizeCount = suppJson.optInt("total_sizes");
            		
            		if(rec != null && rec.getImageRecord() != null)
            		{
            			// The image record is set only by populateData. If dataEnds has not run,
            			// imageUrl stays empty.
            			imageUrl = AppConstants.getString(AppConstants.SLIFTER_IMAGE_CACHE_URL) + rec.getImageRecord().getImage();
            		}
            		
            		// The secondary name always comes from the secondary-language entry, not from
            		// the fallback chosen above. It stays empty when that entry is missing.
            		JSONObject secLangJson = (JSONObject)langs.get(secLang);
            		if(secLangJson != null)
            		{
            			secondaryName = secLangJson.optString("SUB_LINE");
            			if(secondaryName == null || secondaryName.equals(""))
        				{
            				secondaryName = secLangJson.optString("PROD_RGN_SUBHEADING");
        				}
            		}
            		
            		// The regional name fills the item's name slot. Items are added in product
            		// order and are not sorted here.
            		results.add(new SearchResultItem(displayOrder, grpId, regionalName, subheading, imageUrl, secondaryName, colorCount, sizeCount));
            	}
            }
            
        }
        
		
		// For a keyword "abc" and secondary language "xx", the key is "search: abc xx". A later
		// search with the same keyword and language replaces the list.
		Cache.put("search: " + _req.getKeyword() + " " + secLang, results);
	}
	
	 
}

/*
 * Parses one product lookup response into typed fields and turns it into a cached Product for
 * display. The base JSON result fills the values array slot by slot using KEYS and VAR_TYPES, and
 * create_subpacket supplies the ChildProduct and PositionAttribute sub-packets. dataEnds then
 * indexes the position attributes by number and by label and copies selected supplemental-data
 * entries into members. process reads the language-keyed supplemental JSON and matches shades and
 * sizes to child products by SKU, or by size and skin type. It stores a Product in Cache under
 * "pdp: <grpid> <language>", or an empty placeholder when the data is missing. The many simple
 * getters expose raw fields with empty-string, zero or null defaults.
 */
package com.welsavel.products;

import android.util.Log;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.LanguageToSecondaryLanguageCode;
import com.welsavel.core.comm.messages.json.JsonInfoPacket;
import com.welsavel.core.comm.messages.json.JsonPacket;
import com.welsavel.core.comm.messages.json.JsonResult;
import com.welsavel.core.utils.Cache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The parsed response fields live in the inherited values array, indexed by the FIELD_ constants.
 * Members derived from them are filled only when dataEnds runs, so getters that read the position
 * or supplemental members return defaults before that.
 */
public class ProductResult extends JsonResult {
	/**
	 * Response keys in the same order as the FIELD_ indexes and VAR_TYPES, because entry i is
	 * parsed into values[i]. Adding or reordering a key means updating all three and NUM_FIELDS
	 * together; for example "supplemental_data" sits at 44 to match FIELD_SUPPLEMENTAL_DATA.
	 */
	public static final String[] KEYS = new String[] { "alternate_stores", "brand", "child_products", "current_piid_avail", "date", "dist", "error_message", "grpid", "image_data", "image_url", "in_stock", "long_descr", "manufacturer", "message", "mpn", "name", "piid", "position_attrs", "price", "product_num_ratings", "product_rating_score", "product_url", "product_url_label", "promo", "promo_type", "pxl_tracking_url", "retailer_id", "return_policy", "short_descr", "sku", "store", "store_city", "store_country", "store_hours", "store_id", "store_label", "store_latitude", "store_longitude", "store_map", "store_phone", "store_state", "store_street_addr", "store_super_label", "store_zipcode", "supplemental_data", "upc", "wap_url", "wap_url_label", };

	/**
	 * Slot indexes into values; each one equals the position of its key in KEYS.
	 */
	private final static int FIELD_ALTERNATE_STORES = 0;
	private final static int FIELD_BRAND = 1;
	private final static int FIELD_CHILD_PRODUCTS = 2;
	private final static int FIELD_CURRENT_PIID_AVAIL = 3;
	private final static int FIELD_DATE = 4;
	private final static int FIELD_DIST = 5;
	private final static int FIELD_ERROR_MESSAGE = 6;
	private final static int FIELD_GRPID = 7;
	private final static int FIELD_IMAGE_DATA = 8;
	private final static int FIELD_IMAGE_URL = 9;
	private final static int FIELD_IN_STOCK = 10;
	private final static int FIELD_LONG_DESCR = 11;
	private final static int FIELD_MANUFACTURER = 12;
	private final static int FIELD_MESSAGE = 13;
	private final static int FIELD_MPN = 14;
	private final static int FIELD_NAME = 15;
	private final static int FIELD_PIID = 16;
	private final static int FIELD_POSITION_ATTRS = 17;
	private final static int FIELD_PRICE = 18;
	private final static int FIELD_PRODUCT_NUM_RATINGS = 19;
	private final static int FIELD_PRODUCT_RATING_SCORE = 20;
	private final static int FIELD_PRODUCT_URL = 21;
	private final static int FIELD_PRODUCT_URL_LABEL = 22;
	private final static int FIELD_PROMO = 23;
	private final static int FIELD_PROMO_TYPE = 24;
	private final static int FIELD_PXL_TRACKING_URL = 25;
	private final static int FIELD_RETAILER_ID = 26;
	private final static int FIELD_RETURN_POLICY = 27;
	private final static int FIELD_SHORT_DESCR = 28;
	private final static int FIELD_SKU = 29;
	private final static int FIELD_STORE = 30;
	private final static int FIELD_STORE_CITY = 31;
	private final static int FIELD_STORE_COUNTRY = 32;
	private final static int FIELD_STORE_HOURS = 33;
	private final static int FIELD_STORE_ID = 34;
	private final static int FIELD_STORE_LABEL = 35;
	private final static int FIELD_STORE_LATITUDE = 36;
	private final static int FIELD_STORE_LONGITUDE = 37;
	private final static int FIELD_STORE_MAP = 38;
	private final static int FIELD_STORE_PHONE = 39;
	private final static int FIELD_STORE_STATE = 40;
	private final static int FIELD_STORE_STREET_ADDR = 41;
	private final static int FIELD_STORE_SUPER_LABEL = 42;
	private final static int FIELD_STORE_ZIPCODE = 43;
	private final static int FIELD_SUPPLEMENTAL_DATA = 44;
	private final static int FIELD_UPC = 45;
	private final static int FIELD_WAP_URL = 46;
	private final static int FIELD_WAP_URL_LABEL = 47;
	/**
	 * Length of KEYS and of VAR_TYPES, and the size of the values array made in the constructor.
	 */
	private final static int NUM_FIELDS = 48;

	/**
	 * Key names looked up in supplemental data. In this file only the rating, review count,
	 * regular price, sizing URL, ASIN, high-res image, size, color and display price keys are
	 * actually read.
	 */
	public static final String SUP_DATA_GRPID = "grpid";
	public static final String SUP_DATA_COLOR = "Color";
	public static final String SUP_DATA_SIZE = "size";
	public static final String SUP_DATA_IMG = "image";
	private static final String SUP_DATA_SIZING_URL = "sizing_url";
	public static final String SUP_DATA_DISPLAYPRICE = "display_price";
	public static final String SUP_DATA_REGPRICE = "regular_price";
	public static final String SUP_DATA_ISSALE = "is_sale";
	public static final String SUP_DATA_SALESTART = "start_date";
	public static final String SUP_DATA_SALEEND = "end_date";
	public static final String SUP_DATA_ISBOGO = "is_bogo";
	public static final String SUP_DATA_ISHUGEDEAL = "is_circular_huge_deal";
	public static final String SUP_DATA_SALE = "sale_label";
	public static final String SUP_DATA_DISPLAYSAVINGS = "display_savings";
	public static final String SUP_DATA_SAVINGS = "savings";
	public static final String SUP_DATA_CIRCULARAMOUNT = "circular_feature_amount";
	public static final String SUP_DATA_CIRCULARPRICE = "circular_feature_price";
	public static final String SUP_DATA_CIRCULARQUANTITY = "circular_quantity";
	public static final String SUP_DATA_CIRCULARSAVINGS = "circular_savings";
	public static final String SUP_DATA_CIRCULARSTART = "circular_start_date";
	public static final String SUP_DATA_CIRCULAREND = "circular_end_date";
	public static final String SUP_DATA_FIRST_IMG_URL = "LargeImageUrl1";
	public static final String SUP_DATA_REG_PRICE = "RegularPrice";
	public static final String SUP_DATA_AVG_RATING = "customerReviewAverage";
	public static final String SUP_DATA_REVIEW_COUNT = "customerReviewCount";
	public static final String SUP_DATA_HIGH_RES_IMAGE = "high_res_image";
	public static final String SUP_DATA_CAT = "filter_category";
	public static final String SUP_DATA_PROD_FEATURES = "productFeatures";
	public static final String SUP_DATA_ASIN = "ASIN";

	/**
	 * Position numbers used as keys into position_attribute_map by canShowPrice and
	 * getRegularPrice.
	 */
	private final static int CAN_SHOW_PRICE = 1001;
	private final static int REGULAR_PRICE = 1002;

	/**
	 * Request this result answers; it supplies the info-packet flag and the payload bytes.
	 */
	private ProductRequest _req;

	/**
	 * Set from the sizing_url supplemental entry by populateSupDataMembers; stays empty when that
	 * key is absent.
	 */
	private String sizingUrl = "";

	private Vector<String> parent_img_url = new Vector<String>();

	/**
	 * Maps position number to attribute value and is filled by initPositionAttrs. A later
	 * attribute with the same position replaces the earlier value.
	 */
	private Hashtable<Integer, String> position_attribute_map = new Hashtable<Integer, String>();

	/**
	 * Label-to-value map read by isStandardCoupon, isUniqueCoupon and isOffer, keyed by attribute
	 * labels such as enableCoupon.
	 */
	private Hashtable<String, String> offer_and_coupon_map = new Hashtable<String, String>();

	/**
	 * Indexed directly by position number, so only positions 0 to 99 fit. Unused slots stay null,
	 * and a later duplicate position overwrites the earlier one.
	 */
	private PositionAttribute[] zone1_attrs = new PositionAttribute[100]; // store
																			// the
																			// zone
																			// 1
																			// attributes

	private Double prodRating;

	/**
	 * Regular price in cents from the RegularPrice supplemental entry. It stays null when that
	 * entry is missing or not a whole number: "1999" parses, but "19.99" does not.
	 */
	private Integer supDataRegPrice;

	/**
	 * Maps each size name to the set of skin types offered in that size. addTypeAndSize fills it
	 * during process, and it is handed to every Product built here, the failure placeholder
	 * included.
	 */
	final HashMap<String, HashSet<String>> skinTypesForSizes = new HashMap<String, HashSet<String>>();

	/**
	 * Backs the size, dimension, feature, swatch and related-product getters that delegate to it;
	 * it is created empty in the constructor.
	 */
	private final ParsedSupplementalData parsedSupplementalData;
	/**
	 * Labels looked up in offer_and_coupon_map; matching is by exact key.
	 */
	private final static String ENABLE_COUPON = "enableCoupon";
	private final static String ENABLE_UNIQUE_COUPON = "enableUniqueCoupon";
	private final static String ENABLE_OFFER = "enableOffer";

	/**
	 * Hands the base class the key table, the per-key types and a fresh NUM_FIELDS-slot values
	 * array. It also copies the request's addInfoPacket flag into the inherited field.
	 */
	public ProductResult(ProductRequest req) {
		super(KEYS, VAR_TYPES, new Object[NUM_FIELDS], "");

		_req = req;
		this.addInfoPacket = _req.addInfoPacket;
		parsedSupplementalData = new ParsedSupplementalData();
	}

	/**
	 * Stores the info packet on the request rather than on this result.
	 */
	public void addInfoPacket(JsonInfoPacket pack) {
		_req.setRequestInfoPacket(pack);
	}

	/**
	 * The payload bytes come from the request's own pack(), so this result adds nothing to what is
	 * sent.
	 */
	public byte[] getRequestPayload() {
		return _req.pack();
	}
	
	/**
	 * Parse type for each key, index-aligned with KEYS. For example, slot 7 (grpid) is
	 * LONG_NUMBER, which is why getGRPID casts to Long, and slot 44 (supplemental_data) is
	 * JSON_DICT, which is read back as a Hashtable.
	 */
	private static final int[] VAR_TYPES = 
			new int[] {
			JSON_SUBPACKETS, STRING, JSON_SUBPACKETS, INTEGER, INTEGER, INTEGER, STRING, LONG_NUMBER,
			STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING,
			LONG_NUMBER, JSON_SUBPACKETS, INTEGER, INTEGER, INTEGER, STRING, STRING, STRING,
			STRING, STRING, INTEGER, STRING, STRING, STRING, STRING, STRING,
			STRING, STRING, INTEGER, STRING, STRING, STRING, STRING, STRING,
			STRING, STRING, STRING, STRING, JSON_DICT, STRING, STRING, STRING,
			};

	/**
	 * Makes an empty packet for each array element of a sub-packet field. child_products gets a
	 * ChildProduct and position_attrs gets a PositionAttribute; any other field, including
	 * alternate_stores, gets null.
	 */
	public Object create_subpacket(int field) {
		JsonPacket pkt = null;

		switch (field) {
		case FIELD_CHILD_PRODUCTS:
			pkt = new ChildProduct();
			break;

		case FIELD_POSITION_ATTRS:
			pkt = new PositionAttribute();
			break;
		}

		return pkt;
	}

	/**
	 * initialize table of position attributes and the supplemental data members
	 */
	public void dataEnds() {
		// Position attributes are indexed first and supplemental members second, both before the
		// base class's own end step, so those members are ready by the time that step completes.
		initPositionAttrs();
		populateSupDataMembers();
		super.dataEnds();
	}

	/**
	 * Null until populateSupDataMembers finds a numeric customerReviewAverage; a non-numeric value
	 * resets it to null.
	 */
	public Double getRatingScore() {
		return prodRating;
	}

	public String getSizingUrl() {
		return sizingUrl;
	}

	/**
	 * return the regular price as a formatted string, or null if not present
	 */
	public String getSupDataRegPrice() {
		// The cents value goes through getPriceString, so 1999 becomes "$19.99".
		return (supDataRegPrice != null) ? getPriceString(supDataRegPrice)
				: null;
	}

	private String asin;

	public String getAsin() {
		// Returns an empty string instead of null when no non-empty ASIN was found.
		return asin != null ? asin : "";
	}

	private String highResImgUrls[];

	/**
	 * Returns the stored array itself, or null when high_res_image was absent or empty.
	 */
	public String[] getHighResImgUrls() {
		return this.highResImgUrls;
	}

	/**
	 * Splits on a literal delimiter, not a regex, and keeps empty pieces. "a,,b" gives
	 * ["a","","b"], "a," gives ["a",""], and text without the delimiter gives one element, so the
	 * result is never empty.
	 */
	private String[] split(String sItem, String sBreak) {
		Vector vec = new Vector();

		int iPos = sItem.indexOf(sBreak);
		while (iPos >= 0) {
			String sTemp = sItem.substring(0, iPos);
			vec.addElement(sTemp);
			sItem = sItem.substring(iPos + sBreak.length());
			iPos = sItem.indexOf(sBreak);
		}
		vec.addElement(sItem);

		String[] sReturn = new String[vec.size()];
		if (vec.size() > 0) {
			for (int i = 0; i < vec.size(); i++) {
				sReturn[i] = (String) vec.elementAt(i);
			}
			return sReturn;
		} else
			return sReturn;
	}

	/**
	 * Walks every supplemental key once and acts only on the rating, review count, regular price,
	 * sizing URL, ASIN and high-res image keys, ignoring the rest. A parse failure leaves the
	 * member at its previous value, except the rating, which becomes null.
	 */
	private void populateSupDataMembers() {
		String currentKey = "";
		Hashtable supData = getSupplementalData();
		// With no supplemental data, every derived member keeps its default.
		if (supData != null) {
			Collection supDatakeys = supData.keySet();
			Iterator iter = supDatakeys.iterator();
			while (iter.hasNext()) {
				currentKey = (String) iter.next();
				if (currentKey.equals(SUP_DATA_AVG_RATING)) {
					String ratingStr = (String) supData.get(SUP_DATA_AVG_RATING);
					// the rating comes as a string; make sure it's a double
					if (ratingStr != null && ratingStr.length() > 0) {
						try {
							prodRating = Double.valueOf(ratingStr);
						} catch (NumberFormatException nfe) {
							prodRating = null;
						}
					}
				} else if (currentKey.equals(SUP_DATA_REVIEW_COUNT)) {
					String reviewCount = (String) supData.get(SUP_DATA_REVIEW_COUNT);
					if (reviewCount != null && reviewCount.length() > 0) {
						// Like rating and price, a non-numeric count is skipped.
						try {
							// Overwrites the product_num_ratings field parsed from the response,
							// so getRatingCount reports the supplemental count whenever one
							// parses.
							values[FIELD_PRODUCT_NUM_RATINGS] = Integer.parseInt(reviewCount);
						} catch (NumberFormatException nfe) {
							nfe.printStackTrace();
						}
					}
				} else if (currentKey.equals(SUP_DATA_REG_PRICE)) {
					String priceStr = (String) supData.get(SUP_DATA_REG_PRICE);
					// the price comes as a string; convert it to an integer
					if (priceStr != null && priceStr.length() > 0) {
						try {
							supDataRegPrice = Integer.valueOf(priceStr);
						} catch (NumberFormatException nfe) {
							nfe.printStackTrace();
						}
					}
				} else if (currentKey.equals(SUP_DATA_SIZING_URL)) {
					sizingUrl = (String) supData.get(SUP_DATA_SIZING_URL);
				} else if (currentKey.equals(SUP_DATA_ASIN)) {
					String asin = (String) supData.get(SUP_DATA_ASIN);
					if (asin != null && asin.length() > 0) {
						this.asin = asin;
					}
				} else if (currentKey.equals(SUP_DATA_HIGH_RES_IMAGE)) {
					String highResImgs = (String) supData.get(SUP_DATA_HIGH_RES_IMAGE);
					if (highResImgs != null && highResImgs.length() > 0) {
						// Comma-separated list: "a.jpg,b.jpg" becomes two URLs, and spaces around
						// the commas are kept.
						highResImgUrls = split(highResImgs, ",");
					}
				}
			}
		}
	}

	/**
	 * Returns null, not an empty array, when there are no parent image URLs.
	 */
	public String[] getParentImgUrls() {
		String ret_val[] = null;
		if (parent_img_url.size() > 0) {
			ret_val = new String[parent_img_url.size()];
			for (int i = 0; i < parent_img_url.size(); i++) {
				ret_val[i] = (String) parent_img_url.elementAt(i);
			}
			return ret_val;
		} else {
			return ret_val;
		}
	}

	public String[] getAvailableSizesForColor(final String color) {
		Log.d("--> ProductResult", "getAvailableSizesForColor: " + color);
		final List<String> returnList = parsedSupplementalData.getSizes();
		return returnList.toArray(new String[returnList.size()]);
	}

	public String[] getDimensions() {
		final List<String> returnList = parsedSupplementalData.getDimensions();
		return returnList.toArray(new String[returnList.size()]);
	}

	public List<String> getFeatures() {
		return parsedSupplementalData.getFeatures();
	}

	public List<String> getSpecifications() {
		return parsedSupplementalData.getSpecifications();
	}

	public List<String> getTechnology() {
		return parsedSupplementalData.getTechnology();
	}

	/**
	 * Pairs grpids and image URLs by index. It returns null when either list is missing or their
	 * lengths differ, so three URLs with two grpids give null rather than a partial list.
	 */
	public List<RelatedProduct> getRelatedProducts() {
		List<RelatedProduct> result = null;
		final List<String> relatedImageUrls = parsedSupplementalData
				.getRelatedImageUrls();
		final List<Long> relatedGrpids = parsedSupplementalData
				.getRelatedGrpids();
		if (relatedGrpids == null || relatedImageUrls == null
				|| relatedGrpids.size() != relatedImageUrls.size()) {
			return result;
		}
		result = new ArrayList<RelatedProduct>(relatedImageUrls.size());
		for (int i = 0; i < relatedImageUrls.size(); i++) {
			RelatedProduct product = new RelatedProduct();
			product.setGrpId(relatedGrpids.get(i));
			product.setImageUrl(relatedImageUrls.get(i));
			result.add(product);
		}
		return result;
	}

	public String getColorNameForIndexKey(final String index) {
		return parsedSupplementalData.getColorNameForIndexKey(index);
	}

	public String getColorIndexKeyForColorName(final String color) {
		return parsedSupplementalData.getColorIndexKeyForColorName(color);
	}

	/**
	 * Returns the trimmed size of the first child whose grpid matches and whose size is non-blank.
	 * A matching child with a blank or missing size is passed over and later children are still
	 * tried; the result is null when none qualify.
	 */
	public String getSizeForChildGrpId(final long childGrpId) {
		String result = null;
		List<ChildProduct> childProducts = getChildProductsList();
		if (childProducts == null || childProducts.size() <= 0) {
			return result;
		}
		for (int i = 0; i < childProducts.size(); i++) {
			ChildProduct child = childProducts.get(i);
			if (child.getGRPID() == null
					|| child.getGRPID().longValue() != childGrpId) {
				continue;
			}
			Hashtable childSupData = child.getSupplementalData();
			if (childSupData == null || childSupData.size() <= 0) {
				continue;
			}
			String childSize = (String) childSupData.get(SUP_DATA_SIZE);
			childSize = childSize != null ? childSize.trim() : null;
			if (childSize == null || childSize.length() <= 0) {
				continue;
			}
			result = childSize;
			break;
		}
		return result;
	}

	/**
	 * Same search as getSizeForChildGrpId, but it reads the Color key, which is capitalised,
	 * unlike size.
	 */
	public String getColorForChildGrpId(final long childGrpId) {
		String result = null;
		List<ChildProduct> childProducts = getChildProductsList();
		if (childProducts == null || childProducts.size() <= 0) {
			return result;
		}
		for (int i = 0; i < childProducts.size(); i++) {
			ChildProduct child = childProducts.get(i);
			if (child.getGRPID() == null
					|| child.getGRPID().longValue() != childGrpId) {
				continue;
			}
			Hashtable childSupData = child.getSupplementalData();
			if (childSupData == null || childSupData.size() <= 0) {
				continue;
			}
			String childColor = (String) childSupData.get(SUP_DATA_COLOR);
			childColor = childColor != null ? childColor.trim() : null;
			if (childColor == null || childColor.length() <= 0) {
				continue;
			}
			result = childColor;
			break;
		}
		return result;
	}

	/**
	 * Builds three lookups from the parsed attributes, skipping any with a null position or value.
	 * Every attribute goes into position_attribute_map, those with positions under 100 also go
	 * into zone1_attrs, and those at the offer and coupon position go into offer_and_coupon_map
	 * keyed by label. It only adds entries, so calling it twice leaves the same contents.
	 */
	private void initPositionAttrs() {
		PositionAttribute[] pat = getPositionAttrs();
		if (pat != null && pat.length > 0) {
			for (int i = 0; i < pat.length; i++) {
				if (pat[i] != null && pat[i].getPosition() != null
						&& pat[i].getValue() != null) {
					position_attribute_map.put(pat[i].getPosition(),
							pat[i].getValue());

					if (pat[i].getPosition().intValue() < 100) {
						zone1_attrs[pat[i].getPosition().intValue()] = pat[i];
					}

					// position 65535 carries the offer and coupon flags
					if (pat[i].getPosition().intValue() == 65535) {
						offer_and_coupon_map.put(pat[i].getLabel(), pat[i]
								.getValue());
					}

				}
			}
		}
	}

	/**
	 * Slot 44 holds the JSON_DICT field as a Hashtable; the result is null when the response had
	 * no supplemental_data.
	 */
	public Hashtable<?, ?> getSupplementalData() {
		return (values[FIELD_SUPPLEMENTAL_DATA] != null) ? (Hashtable) values[FIELD_SUPPLEMENTAL_DATA]
				: null;
	}

	/**
	 * Returns null when the response had no child_products, and otherwise a new array in response
	 * order.
	 */
	public ChildProduct[] getChildProducts() {
		Vector v = (Vector) values[FIELD_CHILD_PRODUCTS];
		ChildProduct[] car;

		if (v == null)
			car = null;
		else {
			car = new ChildProduct[v.size()];

			for (int i = 0; i < car.length; i++) {
				car[i] = (ChildProduct) v.elementAt(i);
			}
		}
		return car;
	}

	/**
	 * same as {@link #getChildProducts} but returns a list, empty if there
	 * are no child products
	 */
	public List<ChildProduct> getChildProductsList() {
		// The returned list is a new ArrayList, so changes to it do not affect the stored Vector.
		@SuppressWarnings("unchecked")
		final Vector<ChildProduct> v = (Vector) values[FIELD_CHILD_PRODUCTS];
		return v == null ? new ArrayList<ChildProduct>() : new ArrayList<ChildProduct>(
				v);
	}

	/**
	 * Returns the string stored under the key in this product's own supplemental data. The result
	 * is null for a null or empty key, missing data or a missing entry. Entries are cast to
	 * String, so the key must name a string value, not one of the language JSON objects.
	 */
	public String getValueFromParentSupplemental(String key) {
		String value = null;
		if (key != null && key.length() > 0) {
			Hashtable supData = getSupplementalData();
			if (supData != null && supData.size() > 0) {
				value = (String) supData.get(key);
				if (value != null && values.length > 0) {
					return value;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public Integer getDist() {
		return (values[FIELD_DIST] != null) ? (Integer) values[FIELD_DIST]
				: null;
	}

	public String getImageUrl() {
		return (values[FIELD_IMAGE_URL] != null) ? (String) values[FIELD_IMAGE_URL]
				: null;
	}

	public String getStoreNumber() {
		return (values[FIELD_STORE_PHONE] != null) ? (String) values[FIELD_STORE_PHONE]
				: null;
	}

	/**
	 * Defaults to 0 rather than null, so callers and the cache key always get a number; a response
	 * without a grpid is cached under "pdp: 0 ...".
	 */
	public Long getGRPID() {
		return (values[FIELD_GRPID] != null) ? (Long) values[FIELD_GRPID]
				: Long.valueOf(0L);
	}

	public Integer getFIELD_STORE_ID() {
		return (values[FIELD_STORE_ID] != null) ? (Integer) values[FIELD_STORE_ID]
				: Integer.valueOf(0);
	}

	public Integer getFIELD_RETAILER_ID() {
		return (values[FIELD_RETAILER_ID] != null) ? (Integer) values[FIELD_RETAILER_ID]
				: Integer.valueOf(0);
	}

	// <date> Date as a 32 bit integer in milli-seconds since 1/1/1970
	public String getFIELD_DATE() {
		// Formats the date as "EXP: MM/DD/YYYY" in the device's default time zone; 86400000 ms is
		// 2 January 1970 in UTC and gives "EXP: 01/02/1970". Zero, negative or missing values give
		// an empty string.
		int p = (values[FIELD_DATE] != null) ? (Integer) values[FIELD_DATE] : 0;

		String exp_date = "";

		if (p > 0) {
			Calendar c = Calendar.getInstance();
			c.setTime(new Date(p));
			exp_date = "EXP: " + ((c.get(Calendar.MONTH) + 1) < 10 ? "0" : "")
					+ (c.get(Calendar.MONTH) + 1) + "/"
					+ (c.get(Calendar.DATE) < 10 ? "0" : "") + c.get(Calendar.DATE) + "/"
					+ (c.get(Calendar.YEAR) < 10 ? "0" : "") + c.get(Calendar.YEAR);
		}

		return exp_date;

	}

	/**
	 * Falls back to "No message" rather than to an empty string, unlike most string getters here.
	 */
	public String getErrorMessage() {
		return (values[FIELD_ERROR_MESSAGE] != null) ? (String) values[FIELD_ERROR_MESSAGE]
				: "No message";
	}

	public Long getPIID() {
		return (values[FIELD_PIID] != null) ? (Long) values[FIELD_PIID]
				: Long.valueOf(0L);
	}

	public String getName() {
		return (values[FIELD_NAME] != null) ? (String) values[FIELD_NAME] : null;
	}

	public String getStore() {
		return (values[FIELD_STORE] != null) ? (String) values[FIELD_STORE] : "";
	}

	/**
	 * Price in cents as an int. It is 0 when absent, which getPriceString formats as "$0.00".
	 */
	public int getPrice() {
		return values[FIELD_PRICE] != null ? ((Integer) values[FIELD_PRICE])
				.intValue() : 0;
	}

	/**
	 * Prefers the server-formatted display_price text from supplemental data and formats the cents
	 * field only when that text is missing or empty.
	 */
	public String getPriceString() {
		Hashtable<?, ?> supData = getSupplementalData();
		String priceStr = supData != null ? (String) supData.get(
				ProductResult.SUP_DATA_DISPLAYPRICE) : null;
		if (priceStr == null || priceStr.length() <= 0) {
			priceStr = getPriceString(getPrice());
		}
		return priceStr;
	}

	/**
	 * Formats cents as dollars with two decimals: 1234 gives "$12.34". 705 gives "$7.05", with a
	 * zero added because the remainder 5 is under 10.
	 */
	public String getPriceString(int nPrice) {
		StringBuffer pricebuf = new StringBuffer();

		pricebuf.append('$');

		pricebuf.append(nPrice / 100);
		pricebuf.append('.');
		long change = Math.abs(nPrice) % 100;
		if (change < 10) {
			pricebuf.append('0');
		}
		pricebuf.append(change);
		return pricebuf.toString();
	}

	/**
	 * Like the store, address and description getters below, this returns an empty string rather
	 * than null for a missing field.
	 */
	public String getInStock() {
		return (values[FIELD_IN_STOCK] != null) ? (String) values[FIELD_IN_STOCK]
				: "";
	}

	public String getPromoType() {
		return (values[FIELD_PROMO_TYPE] != null) ? (String) values[FIELD_PROMO_TYPE]
				: "";
	}

	public String getPromo() {
		return (values[FIELD_PROMO] != null) ? (String) values[FIELD_PROMO] : "";
	}

	public String getMessage() {
		return (values[FIELD_MESSAGE] != null) ? (String) values[FIELD_MESSAGE]
				: "";
	}

	public String getPxlTrackingURL() {
		return (values[FIELD_PXL_TRACKING_URL] != null) ? (String) values[FIELD_PXL_TRACKING_URL]
				: "";
	}

	public String getStoreLabel() {
		return (values[FIELD_STORE_LABEL] != null) ? (String) values[FIELD_STORE_LABEL]
				: "";
	}

	public String getStoreSuperLabel() {
		return (values[FIELD_STORE_SUPER_LABEL] != null) ? (String) values[FIELD_STORE_SUPER_LABEL]
				: "";
	}

	public String getStoreStreetAddr() {
		return (values[FIELD_STORE_STREET_ADDR] != null) ? (String) values[FIELD_STORE_STREET_ADDR]
				: "";
	}

	public String getStoreCity() {
		return (values[FIELD_STORE_CITY] != null) ? (String) values[FIELD_STORE_CITY]
				: "";
	}

	public String getStorePhone() {
		return (values[FIELD_STORE_PHONE] != null) ? (String) values[FIELD_STORE_PHONE]
				: "";
	}

	public String getStoreState() {
		return (values[FIELD_STORE_STATE] != null) ? (String) values[FIELD_STORE_STATE]
				: "";
	}

	public String getStoreCountry() {
		return (values[FIELD_STORE_COUNTRY] != null) ? (String) values[FIELD_STORE_COUNTRY]
				: "";
	}

	public String getStoreZipCode() {
		return (values[FIELD_STORE_ZIPCODE] != null) ? (String) values[FIELD_STORE_ZIPCODE]
				: "";
	}

	public String getStoreHours() {
		return (values[FIELD_STORE_HOURS] != null) ? (String) values[FIELD_STORE_HOURS]
				: "";
	}

	public String getManufacturer() {
		return (values[FIELD_MANUFACTURER] != null) ? (String) values[FIELD_MANUFACTURER]
				: "";
	}

	public String getMPN() {
		return (values[FIELD_MPN] != null) ? (String) values[FIELD_MPN] : "";
	}

	public String getBrand() {
		return (values[FIELD_BRAND] != null) ? (String) values[FIELD_BRAND] : "";
	}

	public String getUPC() {
		return (values[FIELD_UPC] != null) ? (String) values[FIELD_UPC] : "";
	}

	public String getSKU() {
		return (values[FIELD_SKU] != null) ? (String) values[FIELD_SKU] : "";
	}

	public String getShortDesc() {
		return (values[FIELD_SHORT_DESCR] != null) ? (String) values[FIELD_SHORT_DESCR]
				: "";
	}

	public String getLongDesc() {
		return (values[FIELD_LONG_DESCR] != null) ? (String) values[FIELD_LONG_DESCR]
				: "";
	}

	public String getReturnPolicy() {
		return (values[FIELD_RETURN_POLICY] != null) ? (String) values[FIELD_RETURN_POLICY]
				: "";
	}

	public String getStoreLat() {
		return (values[FIELD_STORE_LATITUDE] != null) ? (String) values[FIELD_STORE_LATITUDE]
				: "";
	}

	public String getStoreLon() {
		return (values[FIELD_STORE_LONGITUDE] != null) ? (String) values[FIELD_STORE_LONGITUDE]
				: "";
	}

	/**
	 * Zero when absent. It may have been replaced by the supplemental review count in
	 * populateSupDataMembers.
	 */
	public Integer getRatingCount() {
		return (values[FIELD_PRODUCT_NUM_RATINGS] != null) ? (Integer) values[FIELD_PRODUCT_NUM_RATINGS]
				: Integer.valueOf(0);
	}

	public String getProductURL() {
		return (values[FIELD_PRODUCT_URL] != null) ? (String) values[FIELD_PRODUCT_URL]
				: "";
	}

	public String getWAPLabel() {
		return (values[FIELD_WAP_URL_LABEL] != null) ? (String) values[FIELD_WAP_URL_LABEL]
				: "";
	}

	public String getWAP_URL() {
		return (values[FIELD_WAP_URL] != null) ? (String) values[FIELD_WAP_URL]
				: "";
	}

	public String getImage() {
		return (values[FIELD_IMAGE_DATA] != null) ? (String) values[FIELD_IMAGE_DATA]
				: "";
	}

	/**
	 * same as getImage() but returns null when there is no image
	 */
	public String getProductImage() {
		return (values[FIELD_IMAGE_DATA] != null) ? (String) values[FIELD_IMAGE_DATA]
				: null;
	}

	public Integer getPIID_Avail() {
		return (values[FIELD_CURRENT_PIID_AVAIL] != null) ? (Integer) values[FIELD_CURRENT_PIID_AVAIL]
				: Integer.valueOf(0);
	}

	/**
	 * True only when the enableCoupon label maps to "true" after trimming. The comparison is
	 * case-sensitive, so " true " gives true but "TRUE" gives false.
	 */
	public boolean isStandardCoupon() {
		boolean retVal = false;
		if (offer_and_coupon_map != null
				&& offer_and_coupon_map.containsKey(ENABLE_COUPON) == true) {
			String coupon = offer_and_coupon_map.get(ENABLE_COUPON);
			if (coupon.trim().equals("true")) {
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * Same trimmed, case-sensitive test as isStandardCoupon, against the enableUniqueCoupon label.
	 */
	public boolean isUniqueCoupon() {
		boolean retVal = false;
			if (offer_and_coupon_map != null
					&& offer_and_coupon_map.containsKey(ENABLE_UNIQUE_COUPON) == true) {
				String uniquecoupon = offer_and_coupon_map.get(ENABLE_UNIQUE_COUPON);
				if (uniquecoupon.trim().equals("true")) {
					retVal = true;
				}
			}
		return retVal;
	}

	/**
	 * Same trimmed, case-sensitive test as isStandardCoupon, against the enableOffer label.
	 */
	public boolean isOffer() {

		boolean retVal = false;

			if (offer_and_coupon_map != null
					&& offer_and_coupon_map.containsKey(ENABLE_OFFER) == true) {
				String offer = offer_and_coupon_map.get(ENABLE_OFFER);
				if (offer.trim().equals("true")) {
					retVal = true;
				}
			
		}
		return retVal;
	}

	/**
	 * Returns null before dataEnds has built the map, and also for positions with no attribute.
	 */
	public String getAttributeByPosition(Integer position) {
		if (position_attribute_map != null
				&& position_attribute_map.containsKey(position)) {
			return position_attribute_map.get(position);
		} else {
			return null;
		}
	}

	/**
	 * look up the position attribute that tells whether we're allowed to show
	 * the price.
	 */
	public boolean canShowPrice() {
		// Returns true only when attribute 1001 is exactly "true". A missing or any other value
		// returns false.
		String retVal = getAttributeByPosition(CAN_SHOW_PRICE);
		if (retVal != null && retVal.equals("true"))
			return true;
		else
			return false;
	}

	/**
	 * Raw decimal text of the REGULAR_PRICE attribute, which OnSale multiplies by 100 to compare
	 * with the cents price.
	 */
	public String getRegularPrice() {
		String retVal = getAttributeByPosition(REGULAR_PRICE);
		return retVal;
	}

	/**
	 * Converts the regular-price text to cents and compares it with the current price: "10.50"
	 * becomes 1050, so a current price of 999 counts as on sale and 1050 does not. A missing or
	 * empty value gives false. A non-numeric value makes Float.valueOf throw
	 * NumberFormatException.
	 */
	public boolean OnSale() {
		boolean onsale = false;
		String regularPrice = getRegularPrice();
		if (regularPrice != null && regularPrice.length() > 0) {
			float f = Float.valueOf(regularPrice) * 100;
			int regPriceInt = Float.valueOf(f).intValue();
			if (regPriceInt > getPrice()) {
				onsale = true;
			}
		}
		return onsale;
	}

	/**
	 * Returns the internal 100-slot array itself, with nulls where no attribute had that position.
	 */
	public PositionAttribute[] getZone1Attributes() {
		return this.zone1_attrs;
	}

	/**
	 * Copies the parsed Vector into a new array; the result is null when the response had no
	 * position_attrs.
	 */
	public PositionAttribute[] getPositionAttrs() {
		@SuppressWarnings("unchecked")
		final Vector<PositionAttribute> v = (Vector) values[FIELD_POSITION_ATTRS];
		PositionAttribute[] parr;
		if (v == null)
			parr = null;
		else {
			parr = new PositionAttribute[v.size()];

			for (int i = 0; i < v.size(); i++)
				parr[i] = (PositionAttribute) v.elementAt(i);
		}
		return parr;
	}

	/**
	 * Returns the value of the first attribute whose getString() text contains the label as a
	 * substring, so a short label can match a longer one. The result is null for a null or empty
	 * label, or when nothing matches.
	 */
	public String getPositionValueForLabel(String label) {
		String ret = null;
		if (label != null && label.length() > 0) {
			PositionAttribute[] posAttrs = getPositionAttrs();
			if (posAttrs != null && posAttrs.length > 0) {
				for (int i = 0; i < posAttrs.length; i++) {
					PositionAttribute pa = posAttrs[i];

					String s = pa.getString();

					if (s.contains(label)) {
						ret = pa.getValue();
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Quoting the values shows empty stock or zip fields as ''.
	 */
	public String toString() {
		return ("ProductResult: " + getName() + " '" + getInStock()
				+ "' zip: '" + getStoreZipCode() + "'");
	}

	public Collection<String> getColorToSwatchKeys() {
		return parsedSupplementalData.getColorToSwatchKeys();
	}

	public String colorToSwatchUrl(final String colorKey) {
		return parsedSupplementalData.colorToSwatchUrl(colorKey);
	}

	public List<String> getImageUrlsForColor() {
		return parsedSupplementalData.getImageUrlsForColor();
	}

	public String getMarketingFlags() {
		return parsedSupplementalData.getMarketingFlag();
	}

	public String getParentId() {
		return parsedSupplementalData.getParentId();
	}

	/**
	 * Builds a display Product from the language-specific supplemental JSON and stores it in Cache
	 * under "pdp: <grpid> <selected language>". If the supplemental data or every language entry
	 * is missing, an empty placeholder Product is cached under the same key.
	 */
	@Override
	public void process() {
		// Two language codes come from the application singleton. The primary-derived code is
		// tried first in the supplemental lookups below; the selected code is the fallback and is
		// also part of the cache key.
		String primLang = EsteeLauderApplication.getInstance()
				.getSecondaryLanguageFromPrimary();
		String selLang = EsteeLauderApplication.getInstance()
				.getSecondaryLanguage();

		boolean inSelectMarkets;
		
		Hashtable<?, ?> suppData = getSupplementalData();
		if(suppData != null) {
			// The product counts as outside the select markets only when entries exist for all
			// three of the English, simplified Chinese and Spanish codes; missing any one of them
			// sets the flag true.
			if ((suppData.get(LanguageToSecondaryLanguageCode.ENGLISH_CODE) != null) && (suppData.get(LanguageToSecondaryLanguageCode.SIMPLIFIED_CHINESE_CODE) != null) && (suppData.get(LanguageToSecondaryLanguageCode.SPANISH_CODE) != null)) {
				inSelectMarkets = false;
			}
			else {
				inSelectMarkets = true;
			}
		}
		else {
			processFailure(selLang);
			return;
		}

		// Must follow the null check above, because the helper reads the supplemental data without
		// checking it.
		JSONObject suppJson = getSuppJsonFromSupData(primLang, selLang);
		if (suppJson != null) {
			long grpId = getGRPID();
			// optString returns an empty string for absent keys, so these strings are never null
			// and the checks below only matter for empty text.
			String prodUrl = suppJson.optString("product_url");

			String name = suppJson.optString("PROD_RGN_NAME");
			String desc = suppJson.optString("SUB_LINE");
			// SUB_LINE wins; PROD_RGN_SUBHEADING is used only when SUB_LINE is empty.
			if ((desc == null) || (desc.equals(""))) {
				desc = suppJson.optString("PROD_RGN_SUBHEADING");
			}
			String nameTrans = "";

			JSONArray imgUrls = null;
			// The meta entry's large_images list becomes the image gallery, and its prefix and
			// flags feed the fields below.
			JSONObject meta = (JSONObject) getSupplementalData().get("meta");
			String hiResImg = "";
			String miscFlag = "";
			if (meta != null) {
				imgUrls = meta.optJSONArray("large_images");
				String urlPre = meta.optString("url_prefix",
						"http://www.brand-shop.example/");
				// Every occurrence of the prefix is removed from the image value before one prefix
				// is prepended, so absolute and relative values both end up with a single prefix.
				// With prefix P, both "P/a.jpg" and "/a.jpg" give "P/a.jpg"; with no
				// HIGH_RESOLUTION_IMAGE the result is just the prefix.
				hiResImg = (new StringBuilder(String.valueOf(urlPre)))
						.append(
								meta
										.optString("HIGH_RESOLUTION_IMAGE").replace(
												urlPre, "")).toString();
				miscFlag = meta.optString("MISC_FLAG");
			}

			JSONArray shadesJson = suppJson.optJSONArray("product_shades");
			JSONArray sizesJson = suppJson.optJSONArray("product_sizes");
			// optDouble gives NaN when AVERAGE_RATING is missing, and optInt gives 0 for a missing
			// review count.
			float rating = (float) suppJson.optDouble("AVERAGE_RATING");
			int numReviews = suppJson.optInt("TOTAL_REVIEW_COUNT");
			String longDesc = "";
			// For an English primary code, SHORT_DESC is preferred with TAB_DESC_1 as the
			// fallback; every other language uses TAB_DESC_1 only.
			if (primLang.equals(LanguageToSecondaryLanguageCode.ENGLISH_CODE)) {
				longDesc = suppJson.optString("SHORT_DESC");
				if (longDesc == null || longDesc.length() < 1)
					longDesc = suppJson.optString("TAB_DESC_1");
			} else
				longDesc = suppJson.optString("TAB_DESC_1");

			List<String> images = new ArrayList<String>();
			if (imgUrls != null) {
				for (int i = 0; i < imgUrls.length(); i++) {
					images.add(imgUrls.optString(i));
				}
			}

			// Non-object shade entries are skipped. Each kept shade becomes a ProductColor, with
			// piId 0 and an empty background when no child SKU matches.
			List<Product.ProductColor> colors = new ArrayList<Product.ProductColor>();
			if (shadesJson != null) {
				for (int i = 0; i < shadesJson.length(); i++) {
					JSONObject jobj = shadesJson.optJSONObject(i);
					if (jobj != null) {
						String sku = jobj.optString("sku");
						long piId = 0L;
						String bgImage = "";
						String childMiscFlag = "";
						// Every child is checked without stopping. When several child SKUs match,
						// for example both "123" and "A123" for shade sku "123", the last one's
						// instance id, background image and flag win. Child data comes from the
						// primary code, then from the selected one.
						for (ChildProduct child : getChildProductsList()) {
							String childSku = child.getSKU();
							if ((childSku != null)
									&& (childSku.equalsIgnoreCase(sku) || childSku
											.endsWith(sku))) {
								piId = child.getProductInstanceID();

								JSONObject childSupData = null;
								Hashtable<?, ?> supData = child
										.getSupplementalData();
								if (supData != null) {
									childSupData = (JSONObject) supData
											.get(primLang);
									if (childSupData == null) {
										childSupData = (JSONObject) supData
												.get(selLang);
									}
									if (childSupData != null) {
										bgImage = childSupData
												.optString("background_image");
										childMiscFlag = childSupData
												.optString("MISC_FLAG");
									}
								}
							}
						}
						Product.ProductColor color = new Product.ProductColor(jobj
								.optInt("display_order"), sku, jobj
								.optString("shade_number"), jobj
								.optString("shade_name"), jobj
								.optString("shade_hex"), jobj
								.optString("shade_swatch"), piId, bgImage);
						// Only the exact "Limited Edition" flag is copied onto the color; other
						// flag values are dropped.
						if (childMiscFlag.equals("Limited Edition"))
							color.setMiscFlag(childMiscFlag);
						colors.add(color);
					}
				}
			}

			List<Product.ProductSize> sizes = new ArrayList<Product.ProductSize>();
			if (sizesJson != null) {
				for (int i = 0; i < sizesJson.length(); i++) {
					JSONObject jobj = sizesJson.optJSONObject(i);
					if (jobj != null) {
						String sku = jobj.optString("sku");
						String size = jobj.optString("size");
						String skinType = jobj.optString("skin_type");
						// The size name is the plain size text; the skin type is kept separately
						// in skinTypesForSizes.
						String sizeWithSkinType = size;
						long piId = 0L;
						String childMiscFlag = "";

						for (ChildProduct child : getChildProductsList()) {
							JSONObject obj = (JSONObject) child
									.getSupplementalData().get(primLang);
							if (obj == null)
								continue;
							// Children are matched on both PRODUCT_SIZE and SKIN_TYPE_TEXT in the
							// primary-language data, so one size offered for two skin types maps
							// to two different children. As with shades, the last match wins.
							if (obj.optString("PRODUCT_SIZE").equals(size)
									&& obj.optString("SKIN_TYPE_TEXT").equals(
											skinType)) {
								piId = child.getProductInstanceID();

								JSONObject childSupData = null;
								Hashtable<?, ?> supData = child
										.getSupplementalData();
								if (supData != null) {
									childSupData = (JSONObject) supData
											.get(primLang);
									if (childSupData == null) {
										childSupData = (JSONObject) supData
												.get(selLang);
									}
									if (childSupData != null) {
										childMiscFlag = childSupData
												.optString("MISC_FLAG");
									}
								}
							}
						}
						Product.ProductSize productSize = new Product.ProductSize(jobj
								.optInt("display_order"), sku, sizeWithSkinType,
								piId);
						if (childMiscFlag.equals("Limited Edition"))
							productSize.setMiscFlag(childMiscFlag);
						sizes.add(productSize);
						// Records the skin type under this size name; for example, two "50ml" rows
						// with skin types "Dry" and "Oily" give one set holding both.
						addTypeAndSize(productSize, skinType);
					}
				}
			}

			List<ChildProduct> children = getChildProductsList();
			Map<String, List<RelatedProduct>> attMap = new HashMap<String, List<RelatedProduct>>();
			Map<String, String> langskuMap = new HashMap<String, String>();
			// Only children with primary-language data contribute. Each one maps its SKU to its
			// related products, and a later child with the same SKU replaces the earlier list.
			for (ChildProduct child : children) {
				JSONObject obj = (JSONObject) child.getSupplementalData().get(
						primLang);
				if (obj != null) {
					JSONArray relArray = obj.optJSONArray("related_products");
					List<RelatedProduct> relatedProds = new ArrayList<RelatedProduct>();
					if (relArray != null) {
						for (int j = 0; j < relArray.length(); j++) {
							obj = relArray.optJSONObject(j);
							if (obj != null) {
								String relGrpId = obj.optString("grpid");
								// A missing grpid gives an empty string, which Long.valueOf
								// rejects with a NumberFormatException that is not caught in this
								// method.
								RelatedProduct r = new RelatedProduct(Long
										.valueOf(relGrpId).longValue(), obj
										.optString("image_url"));
								relatedProds.add(r);
							}
						}
					}
					String sku = child.getSKU();
					attMap.put(sku, relatedProds);
					// Every child puts its SKU under the same primary-code key, so the map ends up
					// holding only the last contributing child's SKU.
					langskuMap.put(primLang, sku);
				}
			}

			long piId = getPIID();
			// The translated name comes from the selected language only, with the same
			// SUB_LINE-then-PROD_RGN_SUBHEADING preference as the primary name. It stays empty
			// when that language has no entry.
			JSONObject selLangObj = (JSONObject) getSupplementalData().get(
					selLang);
			if (selLangObj != null) {
				nameTrans = selLangObj.optString("SUB_LINE");
				if ((nameTrans == null) || (nameTrans.equals(""))) {
					nameTrans = selLangObj.optString("PROD_RGN_SUBHEADING");
				}
			}
			// The product number is the SKU with every "PROD" removed; for example, "PROD1234"
			// becomes "1234".
			Product product = new Product(grpId, getSKU().replace("PROD", ""),
					name, desc, images, hiResImg, nameTrans, colors, sizes,
					rating, numReviews, longDesc, new ArrayList<>(),
					attMap, piId, prodUrl, skinTypesForSizes, langskuMap);
			if (!miscFlag.equals(""))
				product.setMiscFlag(miscFlag);

			product.setInSelectMarkets(inSelectMarkets);

			// The key uses the selected language: grpid 42 with selected code "en" gives "pdp: 42
			// en", the same key that processFailure writes.
			Cache.put("pdp: " + getGRPID() + " " + selLang, product);
		} else {
			processFailure(selLang);
		}
	}

	/**
	 * Caches a Product with zero ids, empty text, empty lists and a null product URL under the
	 * same key that a successful run uses. It still shares this result's skinTypesForSizes map.
	 */
	private void processFailure(String selLang) {
		Cache.put("pdp: " + getGRPID() + " " + selLang, new Product(0L,
				"", "", "", new ArrayList<String>(), "", "",
				new ArrayList<Product.ProductColor>(),
				new ArrayList<Product.ProductSize>(), 0.0F, 0, "",
				new ArrayList<>(), new HashMap<String, List<RelatedProduct>>(),
				0L, null, skinTypesForSizes, new HashMap<String, String>()));
	}

	// falls back from the primary to the selected language, then to any known
	// language code
	private final JSONObject getSuppJsonFromSupData(String primLang, String selLang) {
		// The first known code with an entry wins, in the order getLanguageCodesArray returns
		// them. The result is null when no code has an entry, which sends process to
		// processFailure.
		Hashtable<?, ?> suppData = getSupplementalData();
		JSONObject suppJson = (JSONObject) suppData.get(primLang);
		if (suppJson == null)
			suppJson = (JSONObject) suppData.get(selLang);
		if (suppJson == null) {
			String codesArr[] = LanguageToSecondaryLanguageCode
					.getLanguageCodesArray();
			if (codesArr != null && codesArr.length != 0) {
				for (String code : codesArr) {
					suppJson = (JSONObject) suppData.get(code);
					if (suppJson != null)
						break;
				}

			} else {
				return suppJson;
			}
		}
		return suppJson;
	}

	private final void addTypeAndSize(final Product.ProductSize productSize,
			final String type) {
		// Creates the set the first time a size name is seen; the set ignores duplicate skin
		// types.
		HashSet<String> set = skinTypesForSizes.get(productSize.getName());
		if (set == null) {
			set = new HashSet<String>();
			skinTypesForSizes.put(productSize.getName(), set);
		}
		set.add(type);
	}

}

/*
 * Turns the secure shopping-list fetch response into ShoppingList objects grouped by list name,
 * then stores them in the Cache. The wrapped request supplies the payload and receives any info
 * packet. The constructor passes KEYS, TYPES and a NUM_FIELDS-slot values array to JsonResult.
 * create_subpacket supplies ShoppingListJsonPacket objects for the "msl_recs" field, and
 * getShoppingListItems reads that slot back as a Vector. process() then builds one
 * ShoppingListItem per packet from its localized supplemental data and its list supplemental data.
 */
package com.welsavel.shoppinglists.messages;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.LanguageToSecondaryLanguageCode;
import com.welsavel.core.comm.messages.json.JsonInfoPacket;
import com.welsavel.core.comm.messages.json.JsonResult;
import com.welsavel.core.utils.AppLog;
import com.welsavel.core.utils.Cache;
import com.welsavel.products.Product;
import com.welsavel.shoppinglists.ShoppingList;
import com.welsavel.shoppinglists.ShoppingListItem;
import com.welsavel.shoppinglists.ShoppingListJsonPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class ShoppingListFetchResult extends JsonResult
{
	private ShoppingListFetchRequest request;
	/**
	 * Counter that numbers the fields in declaration order during static initialization, so
	 * FIELD_MSL_RECS becomes 0 and NUM_FIELDS becomes 1.
	 */
	static private int i = 0;

	private static final int FIELD_MSL_RECS = i++;
	private static final int NUM_FIELDS = i++;

	/**
	 * KEYS and TYPES are indexed by field index: slot 0 (FIELD_MSL_RECS) is the key "msl_recs"
	 * with type JSON_SUBPACKETS.
	 */
	private static final String[] KEYS =
	{
		"msl_recs",
	};

	private static final int[] TYPES =
	{
		JSON_SUBPACKETS,
	};

	private final static String TAG = ShoppingListFetchResult.class.getSimpleName();

	public ShoppingListFetchResult(ShoppingListFetchRequest request)
	{
		super(KEYS, TYPES, new Object[NUM_FIELDS], "");
		this.request = request;
		// Copies the request's addInfoPacket flag and marks the result secure.
		addInfoPacket = request.addInfoPacket;
		secure = true;
	}

	@Override
	public void addInfoPacket(JsonInfoPacket infoPacket)
	{
		// The packet is stored on the request, the same object whose pack() produces the payload
		// below.
		request.setRequestInfoPacket(infoPacket);
	}

	@Override
	public byte[] getRequestPayload()
	{
		return request.pack();
	}

	@Override
	public Object create_subpacket(int field_index)
	{
		// Any field index other than FIELD_MSL_RECS yields null.
		if (FIELD_MSL_RECS == field_index)
		{
			return new ShoppingListJsonPacket();
		}
		return null;
	}

	/**
	 * Get a list containing all the shopping list items in the result
	 */
	public List<ShoppingListJsonPacket> getShoppingListItems()
	{
		List<ShoppingListJsonPacket> shoppingList = new ArrayList<ShoppingListJsonPacket>();

		// The slot holds null when no records were parsed, and the method then returns an empty
		// list rather than null; records are copied into a new ArrayList.
		Vector<ShoppingListJsonPacket> items = (Vector<ShoppingListJsonPacket>) values[FIELD_MSL_RECS];
		if (null != items)
		{
			for (ShoppingListJsonPacket item : items)
			{
				shoppingList.add(item);
			}
			return shoppingList;
		}
		return shoppingList;
	}

	@Override
	public void process()
	{
		List<ShoppingListJsonPacket> shoppingListItems = getShoppingListItems();
		Map<String, ShoppingList> shoppingLists = new HashMap<String, ShoppingList>();

		// secondaryLanguage is used twice: as the last lookup fallback and as part of the cache
		// key.
		String languageFromPrimary = EsteeLauderApplication.getInstance().getSecondaryLanguageFromPrimary();
		String secondaryLanguage = EsteeLauderApplication.getInstance().getSecondaryLanguage();

		if (shoppingListItems != null)
		{
			for (ShoppingListJsonPacket item : shoppingListItems)
			{
				int sliId = item.getSliid();
				long grpId = item.getParentGrpId();
				String sku = item.getSku();
				int displayOrder = 0;
				String name = "";
				String subheading = "";
				String imageUrl = "";
				String secondaryName = "";
				Product.ProductColor productColor = null;
				String productSize = "";
				String skuURL = "";
				String categoryName = item.getCategoryName();

				// Fall back through the known language keys until supplemental data is found
				JSONObject country_data = (JSONObject)item.getSupplementalData().get(languageFromPrimary);

				if (country_data == null)
					country_data = (JSONObject)item.getSupplementalData().get(LanguageToSecondaryLanguageCode.ENGLISH_CODE);

				if (country_data == null)
					country_data = (JSONObject)item.getSupplementalData().get("ENG");

				if (country_data == null)
					country_data = (JSONObject)item.getSupplementalData().get(LanguageToSecondaryLanguageCode.SIMPLIFIED_CHINESE_CODE);

				if (country_data == null)
					country_data = (JSONObject)item.getSupplementalData().get(LanguageToSecondaryLanguageCode.SPANISH_CODE);

				if (country_data == null)
					country_data = (JSONObject)item.getSupplementalData().get(secondaryLanguage);

				// When no language key matched, the item keeps its defaults: display order 0,
				// empty strings and a null color.
				if (country_data != null)
				{
					displayOrder = country_data.optInt("PROD_CAT_DISPLAY_ORDER");
					name = country_data.optString("PROD_RGN_NAME");
					subheading = country_data.optString("SUB_LINE");
					// optString gives "" for a missing key, so PROD_RGN_SUBHEADING is used
					// whenever SUB_LINE is absent or empty.
					if (subheading == null || subheading.equals(""))
					{
						subheading = country_data.optString("PROD_RGN_SUBHEADING");
					}
					// The thumbnail comes from the language-independent "meta" entry, but it is
					// read only when some language entry was found.
					JSONObject metaObj = (JSONObject) item.getSupplementalData().get("meta");
					if (metaObj != null)
					{
						imageUrl = metaObj.optString("THUMBNAIL_IMAGE");
					}

					// A color is built only for shaded products, those with a non-empty SHADENAME,
					// and its first argument is always 0.
					if (!country_data.optString("SHADENAME").equals(""))
					{
						productColor = new Product.ProductColor
								(
										0,
										country_data.optString("SKU_BASE_ID"),
										country_data.optString("SHADE_NUMBER"),
										country_data.optString("SHADENAME"),
										country_data.optString("HEX_VALUE"),
										country_data.optString("SMOOSH_PATH_STRING"),
										item.getPiid(),
										country_data.optString("background_image")
								);
					}

					productSize = country_data.optString("PRODUCT_SIZE");
					skuURL = country_data.optString("product_url");
				}
				int quantity = 0;
				// Quantity arrives as a string and defaults to 0 when absent; a non-numeric value
				// makes Integer.valueOf throw NumberFormatException.
				if (item.getMslSupplemental().get(ShoppingListJsonPacket.QUANTITY) != null)
				{
					quantity = Integer.valueOf((String) item.getMslSupplemental().get(ShoppingListJsonPacket.QUANTITY));
				}

				String price = (String) item.getMslSupplemental().get(ShoppingListJsonPacket.PRICE);
				String note = (String) item.getMslSupplemental().get(ShoppingListJsonPacket.NOTE);

				boolean checkedValue = false;

				String checked = (String) item.getMslSupplemental().get(ShoppingListJsonPacket.CHECKED);

				// Only the exact string "true" checks the item, so "TRUE" or null leaves it
				// unchecked.
				if (checked != null && checked.equals("true"))
				{
					checkedValue = true;
				}


				ShoppingListItem slItem = new ShoppingListItem(displayOrder, categoryName, sliId, grpId, sku, name, subheading, imageUrl, secondaryName, productColor, productSize, skuURL);
				slItem.setQuantity(quantity);

				slItem.setPrice(price);
				slItem.setNote(note);

				slItem.setIsChecked(checkedValue);


				String currList = (String) item.getMslSupplemental().get(ShoppingListJsonPacket.LIST_NAME);

				// Items without a LIST_NAME are built but never added to any list, so they are
				// dropped from the cached result.
				if (currList != null)
				{
					AppLog.d(TAG, "adding " + slItem.getName() + "  to  " + currList);

					ShoppingList list = shoppingLists.get(currList);

					// The first item seen for a name creates the list, and that item's sliid
					// becomes the list id. For example, items 7 and 9 both in "Weekly" give one
					// list with id 7 holding both items.
					if (list == null)
					{
						list = new ShoppingList(item.getSliid(), currList);
						shoppingLists.put(currList, list);
						AppLog.d(TAG, "ShoppingListFetchResult  created new List:  " + name);
					}

					if (list != null)
					{
						list.addItem(slItem);
					}
					else
					{
						AppLog.d(TAG, "ShoppingListFetchResult  adding - NULL List!!!!  " + slItem.getName() + "  to  " + currList);
					}
				}
			}
		}
		/*
		Store the shopping lists in a Map object in the cache, so it can
		 be used by the views that need it
		 */
		Cache.put("sl " + secondaryLanguage, shoppingLists);
	}
}

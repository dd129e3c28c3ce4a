/*
 * Shows one item of a named shopping list so the user can edit its quantity, price and note.
 * onCreateView reads the cached lists map, finds the list by name and the item by id from the
 * arguments, and fills the views; an item with a color gets one swatch and a background image
 * load. Save sends a single add request with the edited values, updates the cached item, writes
 * the map back, shows a confirmation and pops the fragment. When the cache holds no map, the
 * inflated layout is returned unfilled and without a save handler.
 */
package com.welsavel.shoppinglists;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.MainActivity;
import com.welsavel.core.tasks.AppTask;
import com.welsavel.core.tasks.GenericJsonAppTask;
import com.welsavel.core.utils.AndroidUtils;
import com.welsavel.core.utils.Cache;
import com.welsavel.core.utils.Utils;
import com.welsavel.esteelauder.R;
import com.welsavel.products.Product;
import com.welsavel.shoppinglists.messages.ShoppingListAddRequest;
import com.welsavel.shoppinglists.messages.ShoppingListAddResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class SLItemFragment extends Fragment {

	// Data
	private Map<String, ShoppingList> listsMap;
	private String listName;
	/**
	 * The item's id, used both to find the item in the list and as slid in the save packet.
	 */
	private int itemSlId;
	private ShoppingList list;
	/**
	 * The cached item object; the save handler changes it directly before writing the map back.
	 */
	private ShoppingListItem item;
	
	// Views
	private ImageView image;
	private TextView nameText;
	private TextView subheadingText;
	private TextView secondaryNameText;
	private LinearLayout colorContainer;
	private TextView colorText;
	private TextView sizeText;
	private Spinner quantitySpinner;
	private EditText priceText;
	private EditText noteText;
	private Button saveButton;
	/**
	 * Shared loader instance used for the swatch, background and foreground images.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.shopping_list_item, container, false);
		
		listName = getArguments().getString("listName");
		itemSlId = getArguments().getInt("itemSlId");
		listsMap = (Map<String, ShoppingList>) Cache.get("sl " + EsteeLauderApplication.getInstance().getSecondaryLanguage());
		
		// The code below expects the map to hold listName and that list to hold itemSlId.
		if ( listsMap != null ) {
			list = listsMap.get(listName);
			item = list.getItem(itemSlId);
			
			image = (ImageView) view.findViewById(R.id.shopping_list_item_image);
			nameText = (TextView) view.findViewById(R.id.shopping_list_item_name_text);
			
			subheadingText = (TextView) view.findViewById(R.id.shopping_list_item_subheading_text);
			secondaryNameText = (TextView) view.findViewById(R.id.shopping_list_item_secondary_name_text);
			
			colorContainer = (LinearLayout) view.findViewById(R.id.shopping_list_item_color);
			colorText = (TextView) view.findViewById(R.id.shopping_list_item_color_text);
			sizeText = (TextView) view.findViewById(R.id.shopping_list_item_size_text);
			quantitySpinner = (Spinner) view.findViewById(R.id.shopping_list_item_quantity);
			priceText = (EditText) view.findViewById(R.id.shopping_list_item_price);
			noteText = (EditText) view.findViewById(R.id.shopping_list_item_note);
			saveButton = (Button) view.findViewById(R.id.shopping_list_item_save_button);
			
			String name = item.getName();
			String productImageUrl = item.getImageUrl();
			String subheading = item.getSubheading();
			String secondaryName = item.getSecondaryName();
			Product.ProductColor color = item.getColor();
			String size = item.getSize();
			int quantity = item.getQuantity();
			String price = item.getPrice();
			String note = item.getNote();
			
			nameText.setText(name);
			
			if ( subheading == null || subheading.equals("") )
			{
				subheadingText.setVisibility(View.GONE);
			}
			else
			{
				subheadingText.setText(subheading);
			}
			
			// The secondary name is hidden when the app's two languages match, as well as when it
			// is empty.
			if ( secondaryName == null || secondaryName.equals("") || EsteeLauderApplication.getInstance().doLanguagesMatch())
			{
				secondaryNameText.setVisibility(View.GONE);
			}
			else
			{
				secondaryNameText.setText(item.getSecondaryName());
			}
			
			if( color != null )
			{
				final Context context = getActivity();
				colorText.setText(color.getName());
				
				// The hex field can hold several comma-separated colors; "#FF0000,#00FF00" becomes
				// ["FF0000", "00FF00"].
				String rawHex = color.getHex();
				String correctedHex = rawHex.replace("#", "");
				String[] hexArr = correctedHex.split(",");
				ArrayList<String> hexList = new ArrayList<String>();
				Collections.addAll(hexList, hexArr);
				
				String imageUrl = item.getImageUrl();
				// An empty image URL falls back to filling the image with the first color;
				// otherwise the URL is loaded as a background first.
				if ( imageUrl.equals("") )
				{
					image.setBackgroundColor(Utils.getColorValue(hexList.get(0)));
				}
				else
				{
					setProductImage(imageUrl, productImageUrl, context);
				}

				// Only the first color gets a swatch.
				Iterator<String> hexIterator = hexList.iterator();
				if( hexIterator.hasNext() )
				{
					String hexVal = hexIterator.next();
					// The swatch is sized from dimension resources, painted with the first color,
					// then has the color's swatch image loaded over it.
					ImageView colorDisplay = new ImageView( context );
					int w = context.getResources().getDimensionPixelSize(R.dimen.nav_dropdown_image_width);
					int h = context.getResources().getDimensionPixelSize(R.dimen.nav_dropdown_image_height);
					LayoutParams layoutParams = new LayoutParams(w, h);
					colorDisplay.setLayoutParams(layoutParams);
					int colorVal = Utils.getColorValue(hexVal);
					colorDisplay.setBackgroundColor(colorVal);

					imageLoader.displayImage(color.getSwatchUrl(), colorDisplay);

					// Insert before the container's last child.
					colorContainer.addView(colorDisplay, colorContainer.getChildCount() - 1);
				}
				
				// The color row is made visible only in this branch.
				view.findViewById(R.id.shopping_list_item_color).setVisibility(View.VISIBLE);
			}
			else
			{
				// No color, just set image...
				Context context = getActivity();
				// Without a color there is no solid-color fallback; the image URL is loaded even
				// when empty.
				String imageUrl = item.getImageUrl();
				setProductImage(imageUrl, productImageUrl, context);
			}
			
			if ( size != null && size.length() > 0 )
			{
				// Size is shown only when non-empty; otherwise the layout's own visibility stands.
				sizeText.setVisibility(View.VISIBLE);
				sizeText.setText(size);
			}
			
			// A stored quantity above 6 gets its own last entry, so saving keeps it.
			ArrayList<String> quantities = new ArrayList<String>(Arrays.asList("1", "2", "3", "4", "5", "6"));
			if ( quantity > 6 ) quantities.add(String.valueOf(quantity));
			ArrayAdapter<String> quantityAdapter = new ArrayAdapter<String>(
					  getActivity(),
					  R.layout.nav_dropdown,
					  R.id.nav_dropdown_text,
					  quantities);
			quantityAdapter.setDropDownViewResource(R.layout.nav_dropdown_row);
			quantitySpinner.setAdapter(quantityAdapter);
			// Spinner position is quantity minus 1, so quantity 3 selects "3" at position 2; a
			// quantity above 6 selects its own entry. Values below 1 keep the first entry selected.
			if ( quantity > 0 )
			{
				quantitySpinner.setSelection(Math.min(quantity, 7) - 1);
			}
			
			priceText.setText(price);
			noteText.setText(note);
			
			// Update a product call
			saveButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Generate the JS packet for encoding...
					ShoppingListJsonPacket[] items = new ShoppingListJsonPacket[1];
					items[0] = new ShoppingListJsonPacket();
					// Here slid is the item id, whereas the rename packet in SLFragment uses the
					// list id.
					items[0].setSlid(itemSlId);
					items[0].setState(1);
					items[0].setShoppingListName(listName);
					
					// Sends the selected string, and the cached item gets the same number.
					items[0].setQuantity((String) quantitySpinner.getSelectedItem());
					// Price and note are sent as typed, including empty strings, unlike the rename
					// path, which omits them.
					items[0].setPrice(priceText.getText().toString());
					items[0].setNote(noteText.getText().toString());
					
					ShoppingListAddRequest req = new ShoppingListAddRequest();
					req.setAddedItems(items);
					GenericJsonAppTask task = new GenericJsonAppTask(getActivity());
					AppTask.Payload p = new AppTask.Payload(new Object[]{new ShoppingListAddResult(req)});
					task.execute(p);
					
					// The dialog is shown before the cache update and the pop, all in the same
					// click.
					AndroidUtils.showSimpleAlertDialog(getActivity(),
							getString(R.string.thanks),
							getString(R.string.sl_update_confirm),
							false);
					
					// The parse cannot fail because every spinner entry is a digit string built in
					// onCreateView.
					item.setQuantity(Integer.parseInt((String) quantitySpinner.getSelectedItem()));
					item.setPrice(priceText.getText().toString());
					item.setNote(noteText.getText().toString());
					// Writing the edited map back lets SLFragment's checkCache read the new
					// values.
					Cache.put("sl " + EsteeLauderApplication.getInstance().getSecondaryLanguage(), listsMap);
					((MainActivity) getActivity()).popFragment();
				}
			});
		}
		return view;
	}

	/**
	 * bg is never added to a layout and serves only as a load target. On success its bitmap
	 * becomes the background of image; on failure only the foreground is loaded. foregroundUrl is
	 * loaded into image in either case.
	 */
	private final void setProductImage(final String backgroundUrl, final String foregroundUrl, final Context context) {
		// bg gets the image's context and full-size params but is never attached, so it only
		// receives the loaded bitmap.
		final ImageView bg = new ImageView(image.getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bg.setLayoutParams(layoutParams);
		imageLoader.displayImage(backgroundUrl, bg, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View loadingView) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View loadingView, FailReason failReason) {
				// Oh well, won't have a background...
				imageLoader.displayImage(foregroundUrl, image);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View loadingView, Bitmap loadedImage) {
				// Wrapping the bitmap with the context's resources gives the drawable the screen's
				// density.
				image.setBackgroundDrawable(new BitmapDrawable(context.getResources(), loadedImage));
				image.invalidate();
				// The foreground is loaded after the background is set, so it draws over it.
				imageLoader.displayImage(foregroundUrl, image);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View loadingView) {
			}
		});
	}
	
}

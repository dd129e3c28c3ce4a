/*
 * Binds the items of one cached shopping list to list rows, each showing either a section header
 * or a product row with image, names, color swatch, size, quantity or note details and a checkbox.
 * The constructor reads a map of lists from Cache under "sl " plus the secondary language, takes
 * the named list's items and sorts them, and getView fills recycled rows through a ViewHolder kept
 * as the row's tag. A static holder reference records the single row whose delete button is shown,
 * so showing one row's button hides the previous one. Checkbox changes update the cached item and
 * send an add request, and deletions call the fragment's removeItem before sending a delete
 * request, each through GenericJsonAppTask. Edit mode, set by setDeleteItemShowing, decides in
 * getView whether the minus button appears and gets its click listener, so it affects only rows
 * bound after it changes.
 */
package com.welsavel.shoppinglists;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.MainActivity;
import com.welsavel.core.tasks.AppTask;
import com.welsavel.core.tasks.GenericJsonAppTask;
import com.welsavel.core.utils.Cache;
import com.welsavel.core.utils.Utils;
import com.welsavel.esteelauder.R;
import com.welsavel.products.PDPFragment;
import com.welsavel.products.Product;
import com.welsavel.shoppinglists.messages.ShoppingListAddRequest;
import com.welsavel.shoppinglists.messages.ShoppingListAddResult;
import com.welsavel.shoppinglists.messages.ShoppingListDeleteRequest;
import com.welsavel.shoppinglists.messages.ShoppingListDeleteResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements OnTouchListener so that each inflated row forwards its touch events to the gesture
 * detector built around this adapter.
 */
public class ShoppingListItemAdapter extends BaseAdapter implements View.OnTouchListener {

    /**
     * The map read from Cache in the constructor; the checkbox listener changes an item reachable
     * from it and puts the same map back under the same key.
     */
    private Map<String, ShoppingList> listsMap;
    private Context context;
    /**
     * Sorted in place by the constructor; every position passed to getCount, getItem and getView
     * indexes into this sorted order.
     */
    private List<ShoppingListItem> items;
    private LayoutInflater inflater = null;
    /**
     * Receives the touched row view in onTouch before each event is handed to gd, so its callbacks
     * know which row the gesture is on.
     */
    private ShoppingListGestureDetector listDetector;
    private GestureDetector gd;
    private String listName;
    /**
     * Static, so the bitmaps are shared by every adapter instance and decoded only by the first
     * adapter constructed; minusSignDown is the drawable unrotated, minusSignUp is it turned 90
     * degrees.
     */
    protected static Bitmap minusSignDown = null;
    protected static Bitmap minusSignUp = null;
    /**
     * Holds the holder of the row most recently bound by getView, and the minus button listener
     * also overwrites it, so code reading it later sees whichever row was touched last.
     */
    private ViewHolder holder;
    private SLFragment fragment;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Read in getView to decide the minus button's visibility and listener and the checkbox's
     * visibility.
     */
    public boolean isInEditMode = false;

    /**
     * Caches one row's child views plus the item currently bound to it; getView stores it as the
     * row view's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView name;
        TextView subheading;
        TextView secondaryName;
        TextView colorText;
        TextView sizeText;
        TextView sectionHeaderFiller;
        TextView sectionHeader;
        LinearLayout color;
        LinearLayout colorSwatch;
        ImageView image;
        CheckBox checkbox;
        Button detailsButton;
        Button deleteButton;
        ImageButton minusSignButton;
        ShoppingListItem item;

        protected static Button showingDeleteButton = null;
        protected static ImageButton showingMinusSignButton = null;
        /**
         * Static across all adapters: at most one holder is recorded here at a time, or null when
         * no delete button is shown.
         */
        protected static ViewHolder holderShowingDeleteButton = null;

        public static final ViewHolder holderShowingDeleteButton() {
            return holderShowingDeleteButton;
        }

        /**
         * Hides the delete button and restores the unrotated minus icon; the static record is
         * cleared only when it points at this holder, so hiding some other row leaves the current
         * record intact.
         */
        public void hideDeleteButton() {
            if (deleteButton != null) {
                deleteButton.setVisibility(View.INVISIBLE);
            }
            if (minusSignButton != null) {
                minusSignButton.setImageBitmap(ShoppingListItemAdapter.minusSignDown);
            }
            if (holderShowingDeleteButton == this) {
                holderShowingDeleteButton = null;
            }
        }

        /**
         * Hides the previously recorded row first, which also clears the record, then shows this
         * row's delete button and rotated minus icon.
         */
        public void showDeleteButton() {
            if (holderShowingDeleteButton != null) {
                holderShowingDeleteButton.hideDeleteButton();
            }
            deleteButton.setVisibility(View.VISIBLE);
            if (ViewHolder.holderShowingDeleteButton != null) {
                ViewHolder.holderShowingDeleteButton.deleteButton.setVisibility(View.INVISIBLE);
                ViewHolder.holderShowingDeleteButton.minusSignButton.setImageBitmap(ShoppingListItemAdapter.minusSignDown);
            }
            // From here on this row is the recorded one, and the next showDeleteButton call on any
            // row hides it.
            ViewHolder.holderShowingDeleteButton = this;
            if (minusSignButton != null) {
                minusSignButton.setImageBitmap(ShoppingListItemAdapter.minusSignUp);
            }
        }
    }

    /**
     * Expects the cache to hold a map for the language key with an entry named listName; if
     * Cache.get returns null or the name is missing, the chained lookups throw
     * NullPointerException.
     */
    public ShoppingListItemAdapter(Context c, SLFragment fragment, String listName) {
        context = c;
        this.fragment = fragment;
        this.listName = listName;
        listDetector = new ShoppingListGestureDetector(c, this);
        gd = new GestureDetector(listDetector);
        listsMap = (Map<String, ShoppingList>) Cache.get("sl " + EsteeLauderApplication.getInstance().getSecondaryLanguage());
        items = listsMap.get(listName).getItems();
        // Requires ShoppingListItem to be Comparable; the sort reorders the list object returned
        // by getItems.
        Collections.sort(items);
        initializeMinusBitmaps();

    }

    /**
     * Decodes each bitmap only while its static field is null, so the first adapter's context
     * builds them and later adapters reuse them.
     */
    private final void initializeMinusBitmaps() {
        if (minusSignDown == null) {
            minusSignDown = rotateMinusSignDown();
        }
        if (minusSignUp == null) {
            minusSignUp = rotateMinusSign();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ShoppingListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever an item before a row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is passed in; the touch listener and a
        // fresh holder are attached once per row view.
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.shopping_list_row, null);
            convertView.setOnTouchListener(this);
            holder = new ViewHolder();
            holder.deleteButton = (Button) convertView.findViewById(R.id.shopping_list_row_delete_item_button);
            holder.checkbox = (CheckBox) convertView
                    .findViewById(R.id.shopping_list_row_checkbox);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.shopping_list_row_image);
            holder.name = (TextView) convertView
                    .findViewById(R.id.shopping_list_row_name_text);
            holder.subheading = (TextView) convertView.findViewById(R.id.shopping_list_row_subheading_text);
            holder.secondaryName = (TextView) convertView.findViewById(R.id.shopping_list_row_secondary_name_text);
            holder.color = (LinearLayout) convertView.findViewById(R.id.shopping_list_row_color);
            holder.colorSwatch = (LinearLayout) convertView.findViewById(R.id.shopping_list_row_color_swatch);
            holder.colorText = (TextView) convertView.findViewById(R.id.shopping_list_row_color_text);
            holder.sizeText = (TextView) convertView.findViewById(R.id.shopping_list_row_size_text);
            holder.detailsButton = (Button) convertView.findViewById(R.id.shopping_list_row_details_button);
            holder.minusSignButton = (ImageButton) convertView.findViewById(R.id.shopping_list_row_delete_button);
            holder.minusSignButton.setBackgroundColor(Color.TRANSPARENT);
            holder.sectionHeaderFiller = (TextView) convertView.findViewById(R.id.sectionHeaderFiller);
            holder.sectionHeader = (TextView) convertView.findViewById(R.id.sectionHeader);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Header views are reset on every bind so that a recycled view that last showed a header
        // does not keep it on a product row.
        holder.sectionHeader.setVisibility(View.GONE);
        holder.sectionHeaderFiller.setVisibility(View.GONE);

        final ShoppingListItem item = getItem(position);
        if (item != null) {
            final int itemSlId = item.getId();
            final String name = item.getName();
            final String subheading = item.getSubheading();
            final String imageUrl = item.getImageUrl();
            final String secondaryName = item.getSecondaryName();
            final Product.ProductColor color = item.getColor();
            final String size = item.getSize();
            final int quantity = item.getQuantity();
            final String note = item.getNote();
            final boolean isItemChecked = item.getIsChecked();

            // A header row hides every product view and control and shows only the header text and
            // its filler.
            if (item.displaySectionHeader()) {
                String sectionHeader = item.getSectionHeaderText();
                holder.sectionHeaderFiller.setVisibility(View.VISIBLE);
                holder.sectionHeader.setVisibility(View.VISIBLE);
                holder.sectionHeader.setText(sectionHeader);

                holder.image.setVisibility(View.GONE);
                holder.name.setVisibility(View.GONE);
                holder.subheading.setVisibility(View.GONE);
                holder.secondaryName.setVisibility(View.GONE);
                holder.color.setVisibility(View.GONE);
                holder.colorSwatch.setVisibility(View.GONE);
                holder.colorText.setVisibility(View.GONE);
                holder.sizeText.setVisibility(View.GONE);

                holder.detailsButton.setVisibility(View.GONE);

                holder.checkbox.setVisibility(View.GONE);
                holder.minusSignButton.setVisibility(View.GONE);

                holder.deleteButton.setVisibility(View.GONE);

            } else {
                holder.image.setVisibility(View.VISIBLE);
                holder.name.setVisibility(View.VISIBLE);
                holder.subheading.setVisibility(View.VISIBLE);
                holder.secondaryName.setVisibility(View.VISIBLE);
                holder.color.setVisibility(View.VISIBLE);
                holder.colorSwatch.setVisibility(View.VISIBLE);
                holder.colorText.setVisibility(View.VISIBLE);
                holder.sizeText.setVisibility(View.VISIBLE);

                holder.detailsButton.setVisibility(View.VISIBLE);

                holder.checkbox.setVisibility(View.VISIBLE);
                holder.minusSignButton.setVisibility(View.VISIBLE);

                holder.sectionHeaderFiller.setVisibility(View.GONE);
                holder.sectionHeader.setVisibility(View.GONE);
            }

            // Styles the delete button and attaches its click listener through the holder field,
            // which at this point is this row's holder.
            setDeleteItemButton(item, itemSlId);

            // Re-reads the holder from the row's tag; this is the same holder assigned above for
            // this row.
            holder = (ViewHolder) convertView.getTag();
            // A row view reused for another item does not keep the delete button shown for the
            // item it showed before.
            final boolean sameItem = holder.item == item;
            // Recording the bound item lets the next bind of this row view compare items to detect
            // reuse.
            holder.item = item;
            // The minus button's listener reads the row's holder from this tag instead of from the
            // shared holder field.
            holder.minusSignButton.setTag(holder);
            // The delete button's listener in setDeleteItemButton resolves the id to delete from
            // this tag.
            holder.deleteButton.setTag(item);

            // set list item toolbar states
            boolean deleteButtonShowing = (ViewHolder.holderShowingDeleteButton() == holder) && sameItem;
            // Example: row view V showed item A's delete button, scrolled off and is rebound to
            // item B; sameItem is false, so hideDeleteButton runs and clears the record because it
            // pointed at V's holder.
            if (deleteButtonShowing) {
                holder.showDeleteButton();
            } else {
                holder.hideDeleteButton();
            }

            // This runs after the header and item branches above and decides the minus button's
            // final visibility for the row; a header row keeps it hidden.
            if (isInEditMode && !item.displaySectionHeader()) {
                holder.minusSignButton.setVisibility(View.VISIBLE);
            } else {
                holder.minusSignButton.setVisibility(View.GONE);
            }

            // the swatch background is shown behind the product image once it has loaded
            imageLoader.displayImage(imageUrl, holder.image);

            // The name is parsed as HTML, so markup and entities in it render instead of showing
            // literally.
            holder.name.setText(Html.fromHtml(name));

            if (subheading != null && !subheading.equals("")) {
                holder.subheading.setText(Html.fromHtml(subheading));
                holder.subheading.setVisibility(View.VISIBLE);
            } else {
                holder.subheading.setVisibility(View.GONE);
            }

            // The secondary name appears only when it is non-empty, differs from both subheading
            // and name, and the application reports that the languages do not match.
            if (secondaryName != null && !secondaryName.equals("") && !secondaryName.equals(subheading) && !secondaryName.equals(name)
                    && !EsteeLauderApplication.getInstance().doLanguagesMatch()) {
                holder.secondaryName.setText(Html.fromHtml(secondaryName));
                holder.secondaryName.setVisibility(View.VISIBLE);
            } else {
                holder.secondaryName.setVisibility(View.GONE);
            }

            if (color != null) {
                holder.colorText.setText(color.getName());
                // Any "#" is removed and the value is split on commas; for example
                // "#FF0000,#00FF00" gives ["FF0000", "00FF00"], and only the first entry is used
                // below.
                String hex = color.getHex().replace("#", "");

                List<String> hexList = new ArrayList<String>();
                for (String hexVal : hex.split(",")) {
                    hexList.add(hexVal);
                }

                String bgUrl = color.getBgUrl();
                // An empty background URL gives the product image a flat background of the first
                // color.
                if (bgUrl.equals("")) {
                    holder.image.setBackgroundColor(Utils.getColorValue(hexList.get(0)));
                } else if (bgUrl != null) {
                    // This ImageView is never added to the layout. It serves only as the loader's
                    // target, and the loaded bitmap becomes the background of this row's product
                    // image, kept here because the holder field moves on to later rows.
                    final ImageView rowImage = holder.image;
                    ImageView bg = new ImageView(holder.image.getContext());
                    bg.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT));
                    // When the background loads it is set as the row image's background and the
                    // product image is requested again on top of it; when it fails only the
                    // product image is loaded.
                    imageLoader.displayImage(bgUrl, bg, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            imageLoader.displayImage(imageUrl, rowImage);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            rowImage.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
                            rowImage.invalidate();
                            imageLoader.displayImage(imageUrl, rowImage);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });

                }

                // add a swatch for the first color value
                holder.colorSwatch.removeAllViews();
                // The iterator advances once, so only the first color value gets a swatch view;
                // the container is emptied first because recycled rows keep their earlier
                // swatches.
                Iterator<String> iterator = hexList.iterator();
                if (iterator.hasNext()) {
                    String hexVal = iterator.next();
                    ImageView swatch = new ImageView(context);

                    // The swatch size comes from the two dimension resources, converted to pixels.
                    int width = context.getResources().getDimensionPixelSize(R.dimen.nav_dropdown_image_width);
                    int height = context.getResources().getDimensionPixelSize(R.dimen.nav_dropdown_image_height);
                    swatch.setLayoutParams(new ViewGroup.LayoutParams(width, height));

                    int colorVal = Utils.getColorValue(hexVal);

                    // The solid color is the swatch's background, drawn beneath whatever image the
                    // loader sets from the swatch URL.
                    swatch.setBackgroundColor(colorVal);

                    imageLoader.displayImage(color.getSwatchUrl(), swatch);

                    holder.colorSwatch.addView(swatch);
                }

                holder.color.setVisibility(View.VISIBLE);
            } else {
                holder.color.setVisibility(View.GONE);
                // With no color the row hides its color section and gives the product image a
                // white background.
                holder.image.setBackgroundColor(Utils.getColorValue("#FFFFFF"));
            }

            if (size != null && !size.equals("")) {
                holder.sizeText.setText(size);
                holder.sizeText.setVisibility(View.VISIBLE);
            } else {
                holder.sizeText.setVisibility(View.GONE);
            }

            // Example: quantity 3 with an empty note shows el_sl_item_qty_x with 3; quantity 1
            // with note "gift" shows el_sl_item_qty_x_y; quantity 1 with an empty note shows
            // sl_notes_add. Calling length requires a non-null note.
            if (quantity > 1 || note.length() > 0) {
                if (note.length() > 0) {
                    holder.detailsButton.setText(Html.fromHtml(context.getString(R.string.el_sl_item_qty_x_y,quantity,note)));
                } else {
                    holder.detailsButton.setText(Html.fromHtml(context.getString(R.string.el_sl_item_qty_x,quantity)));
                }
            } else {
                holder.detailsButton.setText(context.getString(R.string.sl_notes_add));
            }

            // The old listener is removed before setChecked so that restoring a recycled row's
            // state does not run the listener of the item the row showed before and send a
            // request.
            holder.checkbox.setOnCheckedChangeListener(null);
            holder.checkbox.setChecked(isItemChecked);
            holder.checkbox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // A request is sent only when the new state differs from the item's
                            // current state.
                            if (item.getIsChecked() != isChecked) {
                                // One packet carrying the item's slid, state 1, the list name and
                                // the new checked flag is wrapped in an add request.
                                ShoppingListJsonPacket[] items = {new ShoppingListJsonPacket()};
                                items[0].setSlid(itemSlId);
                                items[0].setState(1);
                                items[0].setShoppingListName(listName);

                                items[0].setChecked(isChecked);

                                ShoppingListAddRequest req = new ShoppingListAddRequest();
                                req.setAddedItems(items);


                                GenericJsonAppTask jsonTask = new GenericJsonAppTask(context);
                                // The request is started before the local update, and the local
                                // item and cache are updated regardless of how the request ends.
                                jsonTask.execute(new AppTask.Payload(new ShoppingListAddResult(req)));

                                // updating the local shopping lists accordingly
                                item.setIsChecked(isChecked);
                                Cache.put("sl " + EsteeLauderApplication.getInstance().getSecondaryLanguage(), listsMap);
                            }

                        }

                    });

            // Builds a dialog listener that logs a removal metric, removes the item from the
            // fragment right away and then sends a one-id delete request.
            DialogInterface.OnClickListener deleteButtonClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    ShoppingListIdPacket[] items = {new ShoppingListIdPacket()};
                    items[0].setShoppingListId(itemSlId);

                    Map<String, String> metricsArgs = new HashMap<String, String>();
                    metricsArgs.put("action", "Remove from List");
                    metricsArgs.put("itemSku", item.getSku());
                    metricsArgs.put("itemName", item.getName());
                    metricsArgs.put("listName", listName);
                    ((MainActivity) context).sendMetrics("shoppingLists", metricsArgs);

                    fragment.removeItem(itemSlId);   //deleting the item right away from the list view

                    ShoppingListDeleteRequest req = new ShoppingListDeleteRequest();
                    req.setShoppingListIds(items);
                    GenericJsonAppTask jsonTask = new GenericJsonAppTask(context);
                    jsonTask.execute(new AppTask.Payload(new ShoppingListDeleteResult(req)));
                }
            };
            // The minus click listener is attached only in edit mode. Outside edit mode the button
            // is gone. The checkbox is hidden while editing, and on header rows.
            if (isInEditMode) {
                // On click this hides whichever row currently shows its delete button, then reads
                // this row's holder from the button's tag, assigns it to the shared holder field
                // and shows its delete button.
                holder.minusSignButton
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ShoppingListItemAdapter.ViewHolder curShowingDeleteButtonHolder = ViewHolder.holderShowingDeleteButton();
                                if (curShowingDeleteButtonHolder != null) {
                                    curShowingDeleteButtonHolder.hideDeleteButton();
                                }
                                holder = (ViewHolder) v.getTag();
                                holder.showDeleteButton();
                            }
                        });
                holder.checkbox.setVisibility(View.GONE);

            } else if (!item.displaySectionHeader()) {
                holder.checkbox.setVisibility(View.VISIBLE);
            }
        }
        // Attached on every bind; the captured position is looked up again through getItem when
        // clicked, so it uses the item at that position at click time.
        convertView.findViewById(R.id.shopping_list_row_details_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShoppingListItem item = getItem(position);
                showDetails(v, item.getId());
            }
        });
        // The image's click listener reads the item from this tag, so a recycled row opens the
        // item it is currently bound to.
        holder.image.setTag(item);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object o = view.getTag();
                if (o instanceof ShoppingListItem) {
                    ShoppingListItem item = (ShoppingListItem) o;
                    Map<String, String> metricsArgs = new HashMap<String, String>();
                    metricsArgs.put("productName", item.getName());
                    // The item's group id is both the productId metric value and the grpId
                    // argument for the product detail fragment.
                    metricsArgs.put("productId", String.valueOf(item.getGrpId()));
                    ((MainActivity) fragment.getActivity()).sendMetrics("productView", metricsArgs);

                    Bundle args = new Bundle();
                    args.putLong("grpId", item.getGrpId());
                    args.putString("catTitle", item.getCategoryName());

                    // Opens PDPFragment with the group id and category name through the host
                    // activity, which must be a MainActivity.
                    Fragment f = Fragment.instantiate(fragment.getActivity(), PDPFragment.class.getName(), args);
                    ((MainActivity)fragment.getActivity()).pushFragment(null, f, true);

                }
            }
        });
        return convertView;
    }

    /**
     * Gives the delete button a red gradient shape and bold white 12 text, and on click resolves
     * the id from its tag (an Integer or a ShoppingListItem, otherwise it returns), removes the
     * item from the fragment, logs a metric from the item captured at bind time and sends a delete
     * request.
     */
    private void setDeleteItemButton(final ShoppingListItem item, final int itemSlId) {
        holder.deleteButton
                .setBackgroundDrawable(getButtonShape());
        holder.deleteButton.setTextColor(Color.WHITE);
        holder.deleteButton.setTextSize(12);
        holder.deleteButton.setTypeface(null, Typeface.BOLD);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Object shoppingListItemId = v.getTag();
                Integer id;
                if (shoppingListItemId instanceof Integer) {
                    id = (Integer) shoppingListItemId;
                } else if (shoppingListItemId instanceof ShoppingListItem) {
                    ShoppingListItem sli = (ShoppingListItem) shoppingListItemId;
                    id = sli.getId();
                } else {
                    return;
                }

                fragment.removeItem(id);

                ShoppingListIdPacket[] items = {new ShoppingListIdPacket()};
                items[0].setShoppingListId(id);

                Map<String, String> metricsArgs = new HashMap<String, String>();
                metricsArgs.put("action", "Remove from List");
                metricsArgs.put("itemSku", item.getSku());
                metricsArgs.put("itemName", item.getName());
                metricsArgs.put("listName", listName);
                ((MainActivity) context).sendMetrics("shoppingLists", metricsArgs);

                ShoppingListDeleteRequest req = new ShoppingListDeleteRequest();
                req.setShoppingListIds(items);
                GenericJsonAppTask jsonTask = new GenericJsonAppTask(context);
                jsonTask.execute(new AppTask.Payload(new ShoppingListDeleteResult(req)));

            }
        });
    }
    /**
     * Opens SLItemFragment for one item with the list name and item id as arguments; the context
     * must be a MainActivity for the cast.
     */
    public void showDetails(final View v, int id){
        Bundle args = new Bundle();
        args.putString("listName",listName);
        args.putInt("itemSlId",id);

        Fragment f = Fragment.instantiate(context, SLItemFragment.class.getName(), args);
        ((MainActivity) context).pushFragment(null, f, true);
    }
    /**
     * The touched view is handed to listDetector before forwarding so its callbacks act on the
     * right row; the detector's return value decides whether the touch is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        listDetector.setView(v);
        return gd.onTouchEvent(event);
    }

    /**
     * Parses two six-digit hex strings and ORs in 0xff000000 to make them opaque; for example
     * "F62817" parses to 0xF62817 and becomes 0xFFF62817. Each call returns a new drawable with
     * corner radius 8, and null only when parsing fails.
     */
    public static GradientDrawable getButtonShape() {
        try {
            String topValueGradient = "F62817";
            String bottomValueGradient = "C11B17";
            if (topValueGradient != null && bottomValueGradient != null) {
                topValueGradient = topValueGradient.replaceAll("#", "");
                bottomValueGradient = bottomValueGradient.replaceAll("#", "");

                int topColorValue = Integer.parseInt(topValueGradient, 16);
                int bottomColorValue = Integer.parseInt(bottomValueGradient, 16);

                GradientDrawable drawable = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                        0xff000000 | topColorValue,
                        0xff000000 | bottomColorValue });
                drawable.setCornerRadius(8);
                return drawable;
            }
        } catch (NumberFormatException e) {
        }
        return null;
    }

    /**
     * Draws the minus drawable rotated 90 degrees about its center onto a same-sized ARGB bitmap;
     * in a non-square source the parts that rotate outside the bounds are clipped.
     */
    private Bitmap rotateMinusSign() {
        Bitmap bmpOriginal = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.minus);
        Bitmap bmResult = Bitmap.createBitmap(bmpOriginal.getWidth(),
                bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(bmResult);
        tempCanvas.rotate(90, bmpOriginal.getWidth() / 2,
                bmpOriginal.getHeight() / 2);
        tempCanvas.drawBitmap(bmpOriginal, 0, 0, null);

        return bmResult;
    }

    /**
     * Draws the same drawable with a rotation of 0, giving an unrotated copy at the same size.
     */
    private Bitmap rotateMinusSignDown() {
        Bitmap bmpOriginal = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.minus);
        Bitmap bmResult = Bitmap.createBitmap(bmpOriginal.getWidth(),
                bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(bmResult);
        tempCanvas.rotate(0, bmpOriginal.getWidth() / 2,
                bmpOriginal.getHeight() / 2);
        tempCanvas.drawBitmap(bmpOriginal, 0, 0, null);

        return bmResult;
    }

    /**
     * Sets edit mode only; rows already on screen change once getView binds them again.
     */
    public void setDeleteItemShowing(final boolean isShowing) {
        this.isInEditMode = isShowing;
    }
}

/*
 * Shows a product detail screen for the group id passed in the fragment arguments. checkCache
 * looks up the product in Cache under a key built from that id and the app's secondary language.
 * If the product is absent, checkCache hides the details, shows a progress bar and starts a
 * product fetch. Otherwise it binds the views and wires the color, size and type spinners, which
 * update the misc flag, related products and type choices. The add-to-list button branches on the
 * cached user id and on whether shopping lists are loaded. When the lists are missing, it waits on
 * a progress dialog that checkCache dismisses once the lists appear in Cache; checkCache also
 * shows one-shot "added to list" confirmations left in Cache.
 */
package com.welsavel.products;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.MainActivity;
import com.welsavel.core.tasks.AppTask;
import com.welsavel.core.tasks.GenericJsonAppTask;
import com.welsavel.core.utils.AlphanumComparator;
import com.welsavel.core.utils.AndroidUtils;
import com.welsavel.core.utils.AppConstants;
import com.welsavel.core.utils.AppLog;
import com.welsavel.core.utils.Cache;
import com.welsavel.core.utils.CacheListener;
import com.welsavel.core.utils.Utils;
import com.welsavel.core.utils.widgets.ExpandableTextView;
import com.welsavel.core.utils.widgets.SmoothProgressBar;
import com.welsavel.core.views.CustomHorizontalViewPager;
import com.welsavel.esteelauder.R;
import com.welsavel.moremenu.RegistrationFragment;
import com.welsavel.products.Product.ProductColor;
import com.welsavel.products.Product.ProductSize;
import com.welsavel.shoppinglists.AddToListDialogFragment;
import com.welsavel.shoppinglists.CreateNewListDialogFragment;
import com.welsavel.shoppinglists.SLFragment;
import com.welsavel.shoppinglists.SLManagerFragment;
import com.welsavel.shoppinglists.ShoppingList;
import com.welsavel.shoppinglists.messages.ShoppingListFetchRequest;
import com.welsavel.shoppinglists.messages.ShoppingListFetchResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Expects arguments "grpId" (long) and "catTitle" (string). Most state lives in Cache rather than
 * in this instance, so a later call to checkCache rebuilds the screen from whatever Cache holds at
 * that moment.
 */
public class PDPFragment extends Fragment implements CacheListener {

    private static final String TAG = PDPFragment.class.getSimpleName();

    /**
     * Null until Cache holds the product for grpId. It is replaced on every checkCache call.
     */
    private Product product;
    /**
     * Read from the arguments in onCreateView, defaulting to 0 when the argument is missing, and
     * used in both the cache key and the fetch request.
     */
    private long grpId;

    /**
     * Shopping lists keyed by list name, read from Cache in checkCache. Null means the lists are
     * not loaded yet, which makes the add button fetch them first.
     */
    private Map<String, ShoppingList> listsMap;

    private Spinner colorSpinner;
    private Spinner sizeSpinner;
    private Spinner typeSpinner;

    private TextView nameText;
    private TextView subheadingText;
    private TextView secondaryNameText;
    private LinearLayout flags;
    private TextView miscFlagText;
    private RelativeLayout reviews;
    private ImageButton shareButton;
    private ImageButton addToShoppingListButton;
    private RatingBar ratingBar;
    private Button reviewsCountText;
    private LinearLayout color;
    private TextView relatedLabel;
    private LinearLayout relatedContainer;
    private ExpandableTextView descriptionText;
    private SmoothProgressBar progress;
    private ViewPager imagesPager;
    private CirclePageIndicator indicator;

    /**
     * Created only on the fetch-lists path of the add button. Its dismiss listener opens the next
     * dialog, and checkCache dismisses it once the lists appear in Cache.
     */
    private ProgressDialog listsProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.product, container, false);

        // A missing argument yields 0, which still produces a valid cache key and request id.
        grpId = getArguments().getLong("grpId", 0);

        TextView category = (TextView) view.findViewById(R.id.pdp_category_text);
        // Related-product clicks push this fragment with an empty title, so the label may be
        // blank.
        category.setText(getArguments().getString("catTitle"));

        progress = (SmoothProgressBar) view.findViewById(R.id.pdp_progress);
        imagesPager = (CustomHorizontalViewPager) view.findViewById(R.id.pdp_images_pager);
        indicator = (CirclePageIndicator) view.findViewById(R.id.pdp_images_page_indicator);

        nameText = (TextView) view.findViewById(R.id.pdp_name_text);
        subheadingText = (TextView) view.findViewById(R.id.pdp_subheading_text);
        secondaryNameText = (TextView) view.findViewById(R.id.pdp_secondary_name_text);
        flags = (LinearLayout) view.findViewById(R.id.pdp_flags);
        miscFlagText = (TextView) view.findViewById(R.id.pdp_flags_misc);
        reviews = (RelativeLayout) view.findViewById(R.id.pdp_reviews);
        ratingBar = (RatingBar) view.findViewById(R.id.pdp_reviews_rating);
        reviewsCountText = (Button) view.findViewById(R.id.pdp_reviews_count);
        color = (LinearLayout) view.findViewById(R.id.pdp_color);
        colorSpinner = (Spinner) view.findViewById(R.id.pdp_color_spinner);
        sizeSpinner = (Spinner) view.findViewById(R.id.pdp_size_spinner);
        typeSpinner = (Spinner) view.findViewById(R.id.pdp_type_spinner);
        descriptionText = (ExpandableTextView) view.findViewById(R.id.pdp_description_text);
        relatedLabel = (TextView) view.findViewById(R.id.pdp_related_label);
        relatedContainer = (LinearLayout) view.findViewById(R.id.pdp_related);

        addToShoppingListButton = (ImageButton) view.findViewById(R.id.pdp_toolbar_add_to_list_button);
        shareButton = (ImageButton) view.findViewById(R.id.pdp_toolbar_share_button);

        // Works out which product instance (piId) and sku to add, then picks the list dialog or
        // the registration flow depending on whether a user id is cached.
        addToShoppingListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults used when no color or size matches: piId 0 and an empty sku.
                long piId = 0;
                String sku = "";
                if(product.getColors().size() > 0) {
                    // Colors take priority over sizes. The spinner's items are the ProductColor
                    // objects given to ProductColorAdapter in checkCache, so the cast matches that
                    // adapter.
                    piId = ((Product.ProductColor) colorSpinner.getSelectedItem()).getPiId();
                    sku = ((Product.ProductColor) colorSpinner.getSelectedItem()).getSku();
                } else if(product.getSizes().size() > 0) {
                    List<Product.ProductSize> sizes = product.getSizes();
                    String selectedSize = (String) sizeSpinner.getSelectedItem();
                    // The size spinner holds distinct names only, so several ProductSize entries
                    // can share a name. The loop keeps the last match. If nothing matches, piId
                    // stays 0 and sku stays empty.
                    for(Product.ProductSize size : sizes) {
                        if(size.getName().equals(selectedSize)) {
                            piId = size.getPiId();
                            sku = size.getSku();
                        }
                    }
                } else
                {
                    // With neither colors nor sizes, the parent instance id is used and sku stays
                    // the empty string.
                    piId = product.getParentPiId();
                }

                // If we are registered, add to list
                Integer userId = (Integer) Cache.get("userId");
                // A missing user id or -1 is treated as "not registered" and goes to the
                // registration branch below.
                if (userId != null && userId != -1) {
                    // Lists not loaded yet: start the fetch and block on a progress dialog. The
                    // choice of dialog is made in its dismiss listener once the outcome is known.
                    if (listsMap == null) {
                        ShoppingListFetchRequest req = new ShoppingListFetchRequest();
                        GenericJsonAppTask jsonTask = new GenericJsonAppTask(getActivity());
                        // Runs asynchronously. When checkCache later finds the lists under the
                        // "sl" key, it dismisses listsProgressDialog, which runs the dismiss
                        // listener below.
                        jsonTask.execute(new AppTask.Payload(new Object[]{new ShoppingListFetchResult(req)}));
                        // Copied into final locals so the anonymous dismiss listener can capture
                        // them.
                        final long piIdToAdd = piId;
                        final String skuToAdd = sku;
                        final String nameToAdd = product.getName();

                        listsProgressDialog = new ProgressDialog(getActivity());
                        // Cancelable, so pressing back also dismisses it and runs the listener.
                        // With listsMap still null, that path opens the create-new-list dialog.
                        listsProgressDialog.setCancelable(true);
                        listsProgressDialog.setMessage(getString(R.string.loading));
                        listsProgressDialog.setIndeterminate(true);
                        listsProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // No lists, or an empty map, means there is nothing to pick from,
                                // so the user is asked to create a list with this product.
                                // Otherwise the user chooses among the existing lists.
                                if (listsMap == null || listsMap.size() == 0) {
                                    CreateNewListDialogFragment createListDialog = new CreateNewListDialogFragment();
                                    createListDialog.setProductToAdd(piIdToAdd, skuToAdd, nameToAdd);
                                    createListDialog.setNewRegistration();
                                    createListDialog.show(getActivity().getSupportFragmentManager(), "createListDialog");
                                } else {
                                    AddToListDialogFragment addDialog = new AddToListDialogFragment();
                                    Bundle args = new Bundle();
                                    args.putLong("piId", piIdToAdd);
                                    args.putString("sku", skuToAdd);
                                    args.putString("name", nameToAdd);
                                    addDialog.setArguments(args);
                                    addDialog.show(getActivity().getSupportFragmentManager(), "addDialog");
                                }
                            }
                        });

                        listsProgressDialog.show();
                    } else {
                        // Lists were already loaded in an earlier checkCache, so the choose-list
                        // dialog opens at once with the same three arguments.
                        AddToListDialogFragment addDialog = new AddToListDialogFragment();
                        Bundle args = new Bundle();
                        args.putLong("piId", piId);
                        args.putString("sku", sku);
                        args.putString("name", product.getName());
                        addDialog.setArguments(args);
                        addDialog.show(getActivity().getSupportFragmentManager(), "addDialog");
                    }

                    // If we are not registered, start registration flow
                } else {
                    // Unregistered users go to registration carrying the product.
                    // "shouldGoBackAfterRegistering" asks that fragment to return here afterwards.
                    Bundle args = new Bundle();
                    args.putLong("piId", piId);
                    args.putString("sku", sku);
                    args.putString("name", product.getName());
                    args.putBoolean("shouldGoBackAfterRegistering", true);
                    Fragment f = Fragment.instantiate(getActivity(), RegistrationFragment.class.getName(), args);
                    ((MainActivity) getActivity()).pushFragment(null, f, true);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onCreateView has returned by now, so getView() in checkCache is non-null.
        super.onActivityCreated(savedInstanceState);

        checkCache();

        // Uses the same cache key as checkCache: the progress bar shows only while the product is
        // still missing.
        if (Cache.get("pdp: " + grpId + " " + EsteeLauderApplication.getInstance().getSecondaryLanguage()) == null) {
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Public so it can be run again after Cache changes. It is safe to repeat: it rebinds the
     * adapters and listeners and re-reads the lists and the one-shot flags on every call.
     */
    public void checkCache() {

        View view = getView();

        // Key format is "pdp: " + grpId + " " + secondary language; for grpId 42 and language "fr"
        // the key is "pdp: 42 fr".
        product = (Product) Cache.get("pdp: " + grpId + " " + EsteeLauderApplication.getInstance().getSecondaryLanguage());

        if (product == null) {
            progress.startAnim();
            progress.setVisibility(View.VISIBLE);
            view.findViewById(R.id.pdp_details).setVisibility(View.GONE);
            view.findViewById(R.id.pdp_toolbar).setVisibility(View.GONE);

            // Not cached: build a request for this group id, with zip code "online" and the
            // maximum distance.
            ProductRequest req = new ProductRequest();
            req.setGRPID(grpId);
            req.setZipCode("online");
            req.setMaxDistance(ProductRequest.MAX_DISTANCE);
            // The image size is a bit mask; OR-ing the two flags asks for both the URL-only form
            // and the large thumbnail.
            req.setImageSize(ImageRecord.IMAGE_TYPE_URL_ONLY | ImageRecord.IMAGE_TYPE_RI_THUMBNAIL_LARGE);
            req.setHitContext(ProductRequest.HITCONTEXT_UNKNOWN);
            req.setProductInstanceID(0L);
            req.setRiFields(new String[]{ProductRequest.RI_FIELD_NAME, ProductRequest.RI_FIELD_SKU, ProductRequest.RI_FIELD_UPC, ProductRequest.RI_FIELD_SUPPLEMENTAL_DATA});

            GenericJsonAppTask productTask = new GenericJsonAppTask(getActivity());

            // Nothing here handles the result. The screen stays in its loading state until
            // checkCache runs again with the product cached, or handleError shows the error view.
            productTask.execute(new AppTask.Payload(new Object[]{new ProductResult(req)}));

        } else {
            progress.stopAnim();
            progress.setVisibility(View.GONE);
            view.findViewById(R.id.pdp_details).setVisibility(View.VISIBLE);
            view.findViewById(R.id.pdp_toolbar).setVisibility(View.VISIBLE);

            String hiResImgUrl = product.getHiResImgUrl();
            // imageAdapter is also refreshed with notifyDataSetChanged whenever the color
            // selection changes, below.
            final ProductImagePagerAdapter imageAdapter = new ProductImagePagerAdapter(getActivity(), this, product.getImageUrls(), hiResImgUrl);
            imagesPager.setAdapter(imageAdapter);

            // Fixed size in raw pixels, not density-independent units, so the on-screen size
            // varies with screen density.
            imagesPager.getLayoutParams().width = 311;
            imagesPager.getLayoutParams().height = 311;

            // The page indicator is attached only when there are at least two images. Otherwise it
            // keeps the visibility set in the layout.
            if(product.getImageUrls().size() > 1) {
                indicator.setViewPager(imagesPager);
                indicator.setVisibility(View.VISIBLE);
            }

            nameText.setText(product.getName());

            // A null or empty subheading hides the view instead of leaving a blank line.
            if(product.getSubheading() == null || product.getSubheading().length() < 1) {
                subheadingText.setVisibility(View.GONE);
            } else {
                subheadingText.setText(product.getSubheading());
                subheadingText.setVisibility(View.VISIBLE);
            }

            // The secondary name is hidden when it is empty, repeats the subheading or the name,
            // or when the app's two languages match.
            if(product.getSecondaryName() == null || product.getSecondaryName().equals("") || product.getSecondaryName().equals(product.getSubheading()) || product.getSecondaryName().equals(product.getName()) || EsteeLauderApplication.getInstance().doLanguagesMatch()) {
                secondaryNameText.setVisibility(View.GONE);
            } else {
                secondaryNameText.setText(product.getSecondaryName());
                secondaryNameText.setVisibility(View.VISIBLE);
            }

            // The flags row appears if either flag applies. getMiscFlag() is compared with equals,
            // so it must not be null here.
            if (product.getMiscFlag().equals("Limited Edition") || product.isInSelectMarkets()) {

                if (product.getMiscFlag().equals("Limited Edition")) {
                    // This local shadows the miscFlagText field; both come from the same view id.
                    TextView miscFlagText = (TextView) view.findViewById(R.id.pdp_flags_misc);
                    miscFlagText.setVisibility(View.VISIBLE);
                }

                if (product.isInSelectMarkets()) {
                    view.findViewById(R.id.pdp_flags_select_markets).setVisibility(View.VISIBLE);
                }

                flags.setVisibility(View.VISIBLE);
            }

            // With no reviews the whole reviews row is hidden. The count text comes from a fixed
            // string resource, not from the actual count.
            if (product.getReviewsCount() == 0) {
                reviews.setVisibility(View.GONE);
            } else {
                ratingBar.setRating(product.getRating());
                reviewsCountText.setText(getString(R.string.pdp_x_reviews));
                reviewsCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> metricsArgs = new HashMap<String, String>();
                        metricsArgs.put("section", "Reviews");
                        metricsArgs.put("productName", product.getName());
                        metricsArgs.put("productId", String.valueOf(product.getGrpId()));
                        ((MainActivity) getActivity()).sendMetrics("productView", metricsArgs);
                        displayReviews();
                    }
                });
                reviews.setVisibility(View.VISIBLE);
            }

            // Related products are keyed by sku. The color and size listeners look them up with
            // the selected item's sku.
            final Map<String, List<RelatedProduct>> relatedProducts = product.getRelatedProducts();
            List<ProductColor> colors = product.getColors();
            // Sorted by ProductColor's natural order, so the adapter and spinner show colors in
            // that order.
            Collections.sort(colors);
            if (colors == null || colors.size() == 0) {
                colorSpinner.setVisibility(View.GONE);
            } else {
                ProductColorAdapter colorAdapter = new ProductColorAdapter(getActivity(), colors);
                colorSpinner.setAdapter(colorAdapter);
                // A Spinner reports its initial selection through onItemSelected after the adapter
                // is set and laid out. That is how the misc flag and related products get their
                // first values.
                colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        imageAdapter.notifyDataSetChanged();
                        ProductColor prodColor = (ProductColor) colorSpinner.getSelectedItem();
                        setMiscFlag(prodColor.getMiscFlag());
                        populateRelatedProducts(relatedProducts, prodColor.getSku());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                color.setVisibility(View.VISIBLE);
                imageAdapter.notifyDataSetChanged();
                // A single color leaves nothing to choose, so the spinner is disabled but still
                // shows the color.
                if (colors.size() == 1)
                    disableSpinner(colorSpinner);
            }

            // Final so the size listener below can search it by name.
            final List<ProductSize> sizes = product.getSizes();
            Collections.sort(sizes);
            if (sizes == null || sizes.size() == 0) {
                sizeSpinner.setVisibility(View.GONE);
            } else {
                // Duplicate names collapse into one spinner entry: two ProductSize entries named
                // the same show once, and the type spinner tells them apart.
                Set<String> sizeNamesSet = new HashSet<String>();
                for(ProductSize size : sizes) {
                    sizeNamesSet.add(size.getName());
                }
                List<String> sizeNames = new ArrayList<String>(sizeNamesSet);
                // The names are sorted separately with AlphanumComparator, so the spinner order
                // can differ from the sorted ProductSize list.
                Collections.sort(sizeNames, new AlphanumComparator());
                ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.nav_dropdown, R.id.nav_dropdown_text, sizeNames) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View spinnerView = super.getView(position, convertView, parent);
                        // With fewer than two entries there is nothing to open, so the dropdown
                        // arrow is hidden while the text stays.
                        if (this.getCount() < 2) {
                            View indicator = spinnerView.findViewById(R.id.nav_dropdown_indicator);
                            if (indicator != null)
                                indicator.setVisibility(View.INVISIBLE);
                        }
                        return spinnerView;
                    }
                };
                sizeAdapter.setDropDownViewResource(R.layout.nav_dropdown_row);
                sizeSpinner.setAdapter(sizeAdapter);
                sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The spinner lists the distinct names, so the size is found by its name.
                        ProductSize prodSize = null;
                        // Same name lookup as the add button: the last entry with the selected
                        // name supplies the flag and sku.
                        for(ProductSize size : sizes) {
                            if(size.getName().equals(sizeSpinner.getSelectedItem())) {
                                prodSize = size;
                            }
                        }
                        setMiscFlag(prodSize.getMiscFlag());
                        populateRelatedProducts(relatedProducts, prodSize.getSku());
                        // Types depend on the chosen size, so the type spinner is rebuilt on every
                        // size change.
                        setTypesDropdown();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // Must run before setTypesDropdown, which returns early unless the size label is
                // visible.
                showSizeControls();
                // The count is of ProductSize entries, not of distinct names.
                if(sizes.size() == 1)
                    disableSpinner(sizeSpinner);
                else
                    enableSpinner(sizeSpinner);
            }

            // Also called here so the type controls are set before any size selection event fires.
            setTypesDropdown();

            setProductDescription();

            // Two-button dialog: the positive button shares by text message, the negative one by
            // email. Each logs a metrics event first.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    String title = PDPFragment.this.getString(R.string.pdp_share);
                    String shareByText = PDPFragment.this.getString(R.string.pdp_share_by_text);
                    String shareByEmail = PDPFragment.this.getString(R.string.pdp_share_by_email);

                    builder.setMessage(title)
                            .setPositiveButton(shareByText, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Map<String, String> metricsArgs = new HashMap<String, String>();
                                    metricsArgs.put("section", "Share by Text");
                                    metricsArgs.put("productName", product.getName());
                                    metricsArgs.put("productId", String.valueOf(product.getGrpId()));
                                    ((MainActivity) getActivity()).sendMetrics("productView", metricsArgs);
                                    shareByText();
                                }
                            })
                            .setNegativeButton(shareByEmail, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Map<String, String> metricsArgs = new HashMap<String, String>();
                                    metricsArgs.put("section", "Share by Email");
                                    metricsArgs.put("productName", product.getName());
                                    metricsArgs.put("productId", String.valueOf(product.getGrpId()));
                                    ((MainActivity) getActivity()).sendMetrics("productView", metricsArgs);
                                    shareByEmail();
                                }
                            }).show();
                }
            });
        }

        // Re-read on every call. If the lists have arrived while the progress dialog is up,
        // dismissing it runs its listener, which opens the right list dialog.
        listsMap = (Map<String, ShoppingList>) Cache.get("sl " + EsteeLauderApplication.getInstance().getSecondaryLanguage());
        if (listsMap != null) {
            if (listsProgressDialog != null)
                listsProgressDialog.dismiss();
        }

        // One-shot flags set elsewhere after adding to a list. Each is cleared before its dialog
        // is shown, so the confirmation appears once. Only the first applicable flag is handled
        // per call.
        String addedAfterRegToListName = (String) Cache.get("addedAfterRegToListName");
        String addedToListName = (String) Cache.get("addedToListName");

        if (addedAfterRegToListName != null) {
            Cache.put("addedAfterRegToListName", null);
            showItemAddedDialog(addedAfterRegToListName, R.string.sl_reg_add_confirm);
        } else if (addedToListName != null) {
            Cache.put("addedToListName", null);
            showItemAddedDialog(addedToListName, R.string.sl_add_confirm);
        } else if (Cache.get("wasProductAddedToMultipleLists") != null && (Boolean) Cache.get("wasProductAddedToMultipleLists")) {
            Cache.put("wasProductAddedToMultipleLists", false);
            showItemAddedDialog(null, R.string.sl_multi_add_confirm);
        }
    }

    /**
     * Rebuilds the type spinner from the types the product offers for the selected size name. It
     * is skipped entirely when the size label is not visible.
     */
    private final void setTypesDropdown() {
        if(!sizeControlsAreShowing())
            return;

        String sizeString = (String)sizeSpinner.getSelectedItem();
        // A null selection hides the size controls but does not return, so getTypesForSize is then
        // called with null.
        if(sizeString == null) {
            hideSizeControls();
        }

        Set<String> typesSet = product.getTypesForSize(sizeString);

        // No type set for this size: hide the type label and spinner.
        if(typesSet == null) {
            hideTypeControls();
            return;
        }

        ArrayList<String> types = new ArrayList<String>(typesSet);
        // Types are sorted in plain string order, unlike the size names.
        Collections.sort(types);

        // A single empty type name counts as "no types". For example, the set {""} hides the
        // controls rather than showing a blank choice.
        if(types == null || types.size() == 1 && types.get(0).length() == 0) {
            hideTypeControls();
        } else if(types == null || types.size() == 0) {
            hideTypeControls();
        } else {
            ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.nav_dropdown, R.id.nav_dropdown_text, types) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View spinnerView = super.getView(position, convertView, parent);
                    if (this.getCount() < 2) {
                        View indicator = spinnerView.findViewById(R.id.nav_dropdown_indicator);
                        if (indicator != null)
                            indicator.setVisibility(View.INVISIBLE);
                    }
                    return spinnerView;
                }
            };
            typeAdapter.setDropDownViewResource(R.layout.nav_dropdown_row);
            typeSpinner.setAdapter(typeAdapter);
            showTypeControls();
            // A single real type is shown but cannot be changed.
            if(types.size() == 1)
                disableSpinner(typeSpinner);
            else
                enableSpinner(typeSpinner);
        }

    }

    private final void showSizeControls() {
        setSizeControlsVisibility(View.VISIBLE);
    }

    private final void hideSizeControls() {
        setSizeControlsVisibility(View.GONE);
    }

    /**
     * Label and spinner are always toggled together, which lets sizeControlsAreShowing look at the
     * label alone.
     */
    private final void setSizeControlsVisibility(int visibility) {
        View textView = getView().findViewById(R.id.pdp_size_label);
        textView.setVisibility(visibility);
        View spinner = getView().findViewById(R.id.pdp_size_spinner);
        spinner.setVisibility(visibility);
    }

    /**
     * Reads only the label's visibility. Setting just the spinner to GONE, as checkCache does when
     * there are no sizes, does not change this result.
     */
    private final boolean sizeControlsAreShowing() {
        View textView = getView().findViewById(R.id.pdp_size_label);
        int visibility = textView.getVisibility();
        return visibility == View.VISIBLE;
    }

    private final void showTypeControls() {
        setTypeControlsVisibility(View.VISIBLE);
    }

    private final void hideTypeControls() {
        setTypeControlsVisibility(View.GONE);
    }

    /**
     * Same pairing as the size controls: label and spinner move together.
     */
    private final void setTypeControlsVisibility(int visibility) {
        View textView = getView().findViewById(R.id.pdp_type_label);
        textView.setVisibility(visibility);
        View spinner = getView().findViewById(R.id.pdp_type_spinner);
        spinner.setVisibility(visibility);
    }

    /**
     * Hides the description when it is empty. Otherwise it formats it as HTML and collapses it to
     * fit the screen.
     */
    private final void setProductDescription() {
        if (product.getDesc() == null || product.getDesc().length() < 1) {
            descriptionText.setVisibility(View.GONE);
        } else {
            // Carriage returns become <br> before Html.fromHtml, which would otherwise fold the
            // line breaks into spaces. The text is inserted through a string resource format.
            descriptionText.setText(Html.fromHtml(getString(R.string.el_pdp_description_x, product.getDesc().replace("\r", "<br>"))));

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            @SuppressWarnings("deprecation")
            int screenWidth = display.getWidth();

            // The width is the display width in pixels, passed so the view can decide whether it
            // needs to collapse.
            descriptionText.collapseIfCollapsable(screenWidth);
        }
    }

    /**
     * Both helpers apply the same white background; only the enabled state differs.
     */
    private void disableSpinner(Spinner spinner) {
        spinner.setEnabled(false);
        spinner.setBackgroundColor(Utils.getColorValue("#FFFFFF"));
    }

    private void enableSpinner(Spinner spinner) {
        spinner.setEnabled(true);
        spinner.setBackgroundColor(Utils.getColorValue("#FFFFFF"));
    }

    /**
     * Subject is the brand string plus the product name. The body is HTML: the product's email
     * text for the selected size and color, then the disclaimer after a <br>.
     */
    private final void shareByEmail() {
        Resources resources = getResources();
        String esteeLauder = resources.getString(R.string.el_estee_lauder);
        String subject = esteeLauder + " " + product.getName();
        String size = getSelectedSize();
        String color = getSelectedColorString();
        String productEmailString = product.toShareByEmailString(size, color);
        String legalDisclaimer = resources.getString(R.string.el_share_by_email_disclaimer);
        String message = productEmailString + "<br>" + legalDisclaimer;

        Context context = getActivity();
        AndroidUtils.shareByEmail(context, subject, message);
    }

    /**
     * Opens an SMS composer through an "sms:" URI with the "sms_body" extra.
     */
    private final void shareByText() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("sms:"));
        String message = product.toShareByTextString();
        intent.putExtra("sms_body", message);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no SMS app installed, the failure is only logged and the user sees nothing.
            AppLog.d(TAG, "No sms activities found");
        }
    }

    /**
     * Public entry for a failed fetch. The details and toolbar stay hidden, as checkCache left
     * them, and the error view is shown in their place.
     */
    public void handleError(Object errorData) {
        progress.stopAnim();
        progress.setVisibility(View.GONE);
        getView().findViewById(R.id.pdp_error).setVisibility(View.VISIBLE);
    }

    /**
     * With a list name, the positive button opens that list. Without one (the multi-list case), it
     * opens the list manager instead.
     */
    private void showItemAddedDialog(String listName, int messageResId) {
        if (listName != null) {
            final String listNameToInstantiate = listName;
            DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle args = new Bundle();
                    args.putString("listName", listNameToInstantiate);
                    if (listsMap != null && listsMap.get(listNameToInstantiate) != null) {
                        // The list id is passed only when the loaded lists contain that name;
                        // otherwise SLFragment gets the name alone.
                        args.putInt("listSlId", listsMap.get(listNameToInstantiate).getId());
                    }
                    Fragment f = Fragment.instantiate(getActivity(), SLFragment.class.getName(), args);
                    ((MainActivity) getActivity()).pushFragment(null, f, true);
                }
            };
            AndroidUtils.showConfirmationAlertDialog(getActivity(), getString(R.string.thanks), getString(messageResId), R.string.sl_list,
                    R.string.dialog_continue, posListener, null);
        } else {
            DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Fragment f = Fragment.instantiate(getActivity(), SLManagerFragment.class.getName(), null);
                    ((MainActivity) getActivity()).pushFragment(null, f, true);
                }
            };
            AndroidUtils.showConfirmationAlertDialog(getActivity(), getString(R.string.thanks), getString(messageResId), R.string.sl,
                    R.string.dialog_continue, posListener, null);
        }
    }

    /**
     * Opens the reviews page built by getReviewsURL through the activity.
     */
    private void displayReviews() {
        String reviewUrl = getReviewsURL();

        ((MainActivity) getActivity()).openUrl(reviewUrl);
        AppLog.d("PDP: reviewUrl", reviewUrl);
    }

    /**
     * For example, rid 5, sku "ABC" and language "en" give the base URL followed by
     * "/iphone/?p=reviews&rid=5&sku=ABC&lang=en". The sku is the product's own, not the selected
     * color's.
     */
    private final String getReviewsURL() {
        String lang = EsteeLauderApplication.getInstance().getLocale().getLanguage();
        String baseUrl = AppConstants.getString(AppConstants.SECURE_BASE_URL);
        final int rId = AppConstants.getInteger(AppConstants.RETAILER_ID);
        final String sku = product.getSku();
        return baseUrl + "/iphone/?p=reviews&rid=" + rId + "&sku=" + sku + "&lang=" + lang;
    }

    /**
     * Only visibility changes here; the flag text is never set. An empty flag hides the misc text,
     * and it hides the flags row only if the select-markets flag does not need it. The flag must
     * not be null.
     */
    private void setMiscFlag(String flag) {
        if (!flag.equals("")) {
            miscFlagText.setVisibility(View.VISIBLE);
            flags.setVisibility(View.VISIBLE);
        } else {
            miscFlagText.setVisibility(View.GONE);
            if (!product.isInSelectMarkets())
                flags.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up related products for the selected sku, falling back to the base sku for the
     * secondary language derived from the primary one. It then rebuilds the thumbnail row, or
     * hides it when both lookups find nothing.
     */
    private void populateRelatedProducts(Map<String, List<RelatedProduct>> products, String selectedSku) {
        List<RelatedProduct> relProds = products.get(selectedSku);

        if(relProds == null || relProds.size() == 0) {
            String secLangFromPrim = EsteeLauderApplication.getInstance().getSecondaryLanguageFromPrimary();
            String sku = product.getBaseSkuIdForLanguage(secLangFromPrim);
            relProds = products.get(sku);
        }

        if (relProds == null || relProds.size() <= 0) {
            relatedLabel.setVisibility(View.GONE);
            relatedContainer.setVisibility(View.GONE);
        } else {
            relatedLabel.setVisibility(View.VISIBLE);
            relatedContainer.setVisibility(View.VISIBLE);
            // Cleared first so that repeated color or size selections replace the thumbnails
            // instead of adding more.
            relatedContainer.removeAllViews();

            for (final RelatedProduct relProd : relProds) {
                ImageView image = new ImageView(getActivity());
                // Each thumbnail is 90 by 90 raw pixels.
                image.setLayoutParams(new ViewGroup.LayoutParams(90, 90));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> metricsArgs = new HashMap<String, String>();
                        metricsArgs.put("section", "Related Product");
                        metricsArgs.put("productName", product.getName());
                        // productName is the current product's name, while productId is the
                        // related product's group id.
                        metricsArgs.put("productId", String.valueOf(relProd.getGrpId()));
                        ((MainActivity) getActivity()).sendMetrics("productView", metricsArgs);

                        Bundle args = new Bundle();
                        args.putLong("grpId", relProd.getGrpId());
                        args.putString("catTitle", "");
                        // The related product opens in a new instance of this fragment with an
                        // empty category title, pushed onto the activity's stack.
                        Fragment f = Fragment.instantiate(getActivity(), PDPFragment.class.getName(), args);
                        ((MainActivity) getActivity()).pushFragment(null, f, true);
                    }
                });
                image.setBackgroundResource(R.drawable.nav_alt_menu_row_selector);
                relatedContainer.addView(image);
                // The image is loaded asynchronously into the view that has already been added.
                ImageLoader.getInstance().displayImage(relProd.getImageUrl(), image);
            }
        }
    }

    /**
     * Returns the empty string when the product has no colors or nothing is selected.
     */
    private final String getSelectedColorString() {
        String colorString = "";
        if (product.getColors().size() > 0 && colorSpinner.getSelectedItem() != null)
            colorString = ((ProductColor) colorSpinner.getSelectedItem()).getName();

        return colorString;
    }

    /**
     * Returns the selected color's hex without '#', or "FFFFFF" with no colors. For example
     * "#AABBCC" gives "AABBCC", while "#AABBCCDD" gives 8 characters, which reaches the
     * 7-character limit and returns "".
     */
    public String getSelectedColor() {
        String hex = "FFFFFF";
        if (product.getColors().size() > 0 && colorSpinner.getSelectedItem() != null) {
            hex =  ((ProductColor) colorSpinner.getSelectedItem()).getHex().replace("#", "");
            if(hex.length() >= 7) hex = "";
        }

        return hex;
    }

    /**
     * The name shown in the size spinner, or "" when there are no sizes or no selection.
     */
    private final String getSelectedSize() {
        String size = "";
        if (product.getSizes().size() > 0 && sizeSpinner.getSelectedItem() != null)
            size = (String) sizeSpinner.getSelectedItem();

        return size;
    }

    /**
     * Background URL of the selected color, or "" when there are no colors or no selection.
     */
    public String getSelectedBgUrl() {
        return (product.getColors().size() > 0 && colorSpinner.getSelectedItem() != null) ? ((ProductColor) colorSpinner.getSelectedItem()).getBgUrl() : "";
    }
}

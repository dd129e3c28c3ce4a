/*
 * Shows search, browse or barcode results as a list. onCreateView reads the query, category title,
 * breadcrumbs and UPC flag from the arguments and sets the title. onActivityCreated then calls
 * checkCache, which builds the final query and looks it up in the cache. On a miss it hides the
 * list and starts a network search. On a hit it fills the list, updates the title and sends
 * metrics, and for a single non-browse result it opens the product page. handleError retries UPC
 * scans with one language suffix after another before reporting not found.
 */
package com.welsavel.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.SupportListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.MainActivity;
import com.welsavel.core.tasks.AppTask;
import com.welsavel.core.tasks.GenericJsonAppTask;
import com.welsavel.core.tasks.JsonAppTask;
import com.welsavel.core.utils.AppLog;
import com.welsavel.core.utils.Cache;
import com.welsavel.core.utils.CacheListener;
import com.welsavel.esteelauder.R;
import com.welsavel.products.ImageRecord;
import com.welsavel.products.PDPFragment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment extends SupportListFragment implements CacheListener {
	private static final String TAG = SearchFragment.class.getSimpleName();
	
	private String query;
	private List<SearchResultItem> results;
	private String catTitle;
	private boolean isBrowse;
	private String catCrumbs;
	private boolean isUpcScan;
	private TextView searchTitleText;
	/**
	 * While empty, the default search suffix is used; handleError replaces it with each language
	 * constant in turn, ending at "stupid".
	 */
	private String langOverride = "";
	private final String eng = EsteeLauderApplication.ENGLISH;
	private final String uk = EsteeLauderApplication.ENGLISH_UK;	
	private final String chn = EsteeLauderApplication.SIMPLIFIED_CHINESE;
	private final String esp = EsteeLauderApplication.SPANISH;
	private final String fra = EsteeLauderApplication.FRENCH;
	private final String jap = EsteeLauderApplication.JAPANESE;
	private final String kor = EsteeLauderApplication.KOREAN;
	private final String rus = EsteeLauderApplication.RUSSIAN;
	/**
	 * Set when a lone result has been opened automatically; the next single-result pass through
	 * checkCache then pops this fragment instead of opening the product again.
	 */
	private boolean wasBackPressed = false;
	
	
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.search, container, false);
		repairListFragmentView(view);
		
		// Get the query string from the arguments
		query = getArguments().getString("query");
		if (query == null) {
			query = "";
		}
		catTitle = getArguments().getString("catTitle");
		catCrumbs = getArguments().getString("catCrumbs");
		// Breadcrumbs alone select browse mode, and browse takes precedence over the UPC flag when
		// the title is set.
		isBrowse = catCrumbs != null;
		isUpcScan = getArguments().getBoolean("isUpcScan");

		searchTitleText = ((TextView)view.findViewById(R.id.search_title_text));
		if (isBrowse) {
			searchTitleText.setText(catCrumbs);
		} else if (isUpcScan) {
			searchTitleText.setText(query);
			// For search and UPC scans the query replaces any catTitle argument, and showProduct
			// passes catTitle on to the product page.
			catTitle = query;
		} else {
			searchTitleText.setText(getString(R.string.search_searching_for_x, query));
			catTitle = query;
		}
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	       
	        // The lookup runs here, after onCreateView, because checkCache uses searchTitleText
	        // and the list view created there.
	        checkCache();
	 }

	/**
	 * Prefixes the query with "+" unless it already starts with one.
	 */
	private final String getModifyQueryString(){
		String results = "";

		// Example: "serum" becomes "+serum", while "+serum" is returned unchanged.
		if (query == null || query.startsWith("+")) {
			results = ""; /* don't have to put an "+" if user already put it */
		} else {
			results = "+"; /* add "+" for or-keyword search. */
		}

		return results + query;
	}
	
	@Override
	public void checkCache() {
		
		String finalQuery = getModifyQueryString();
		
		// For browsing, we don't want to decorate the query with the country suffix, so only decorate for search results
		if (!isBrowse) {
			if (!langOverride.equals("")) {
				finalQuery = finalQuery + EsteeLauderApplication.getInstance().getSearchSuffix(langOverride);
			} else {
				finalQuery = finalQuery + EsteeLauderApplication.getInstance().getSearchSuffix();
			}
		}
		
		// The key holds the decorated query and the secondary language, so each language override
		// looks up its own entry; for example, query "serum" in browse mode gives "search: +serum
		// " followed by the language.
		final String cacheKey = "search: " + finalQuery + " " + EsteeLauderApplication.getInstance().getSecondaryLanguage();
		results = (List<SearchResultItem>)Cache.get(cacheKey);
		
		if (results == null) {
			// Hides the list while the request runs; the zip code "99999" and the maximum distance
			// are the same for every search.
			setListShown(false);
			// Fetch results			
			SearchRequest req = new SearchRequest();
			req.setKeywordData(finalQuery);
			req.setZipCode("99999");
			req.setMaxDist(SearchRequest.MAX_DISTANCE);
			req.setImageSizes(ImageRecord.IMAGE_TYPE_URL_ONLY | ImageRecord.IMAGE_TYPE_RI_THUMBNAIL_LARGE);
			req.setItemsPerPage(SearchRequest.DEF_MAX_ITEMS_PER_PAGE);
			req.setFeatures(SearchRequest.FEATURE_RI_REGULARPRICE | SearchRequest.FEATURE_RI_FLAG_HIDEPRICE);
			req.setRiFields(new String[] { SearchRequest.RI_FIELD_SUPPLEMENTAL_DATA });
			
			final JsonAppTask jsonTask = new GenericJsonAppTask(getActivity());
			jsonTask.execute(new AppTask.Payload(new Object [] { new SearchResult(req) }));
		} else {
			int searchResultsCount = results.size();
			// With zero results the list area shows the no-results text; the title is updated
			// separately, and only outside browse mode.
			if (searchResultsCount == 0) {
				setEmptyText(getString(R.string.search_no_results));
			}
			
			if (!isBrowse) {
				Map<String, String> arguments = new HashMap<String, String>();
				// The title string is chosen by count: 0, exactly 1, or the count-formatted string
				// for 2 or more.
				if (searchResultsCount == 0) {
					searchTitleText.setText(getString(R.string.search_no_results_for_x, query));
				} else if (searchResultsCount == 1) {
					searchTitleText.setText(getString(R.string.search_1_result_for_x, query));
				} else {
					searchTitleText.setText(getString(R.string.search_x_results_for_y, searchResultsCount, query));
				}
				
				// Reaching this branch means the UPC lookup succeeded; the failure event is sent
				// from handleError.
				if (isUpcScan) {
					arguments.put("upc", query);
					arguments.put("scanSuccess", "true");
					((MainActivity) getActivity()).sendMetrics("upcScan", arguments);
				} else {
					arguments.put("query", query);
					arguments.put("numResults", String.valueOf(searchResultsCount));
					((MainActivity) getActivity()).sendMetrics("search", arguments);
				}
				
			} else {
				//Sort the search results if this is a browse
				Collections.sort(results);
			}
			
			SearchResultItemAdapter resultsAdapter = new SearchResultItemAdapter(getActivity(), results);
			setListAdapter(resultsAdapter);
			
			// Example: on the first pass a single search result sets the flag and opens item 0;
			// the next time checkCache finds that single result, it pops the fragment so the user
			// is not left on a one-item list.
			if (searchResultsCount == 1 && !isBrowse) {
				if (wasBackPressed) {
					((MainActivity) getActivity()).popFragment();
				} else {
					wasBackPressed = true;
					showProduct(0);
				}
			}
			
			setListShown(true);
		}
	}
	
	@Override
	public void handleError(Object errorData) {
		// Only UPC scans retry; a failed text search or browse shows not found straight away.
		if (isUpcScan) {
			// Retry the UPC lookup in each language in turn; "stupid" marks that all were tried
			if (!langOverride.equals("stupid")) {
				if (langOverride.equals("")) {
					langOverride = eng;
					AppLog.d(TAG, "UPC not found in Primary Language; Overriding search suffix to " + langOverride);
				}
				else if (langOverride.equals(eng)) {
					langOverride = uk;
					AppLog.d(TAG, "UPC not found in Primary Language; Overriding search suffix to " + langOverride);
				}
				else if (langOverride.equals(uk)) {
					langOverride = chn;
					AppLog.d(TAG, "UPC not found in Primary Language; Overriding search suffix to " + langOverride);
				}
				else if (langOverride.equals(chn)) {
					langOverride = jap;
					AppLog.d(TAG, "UPC not found in Primary Language; Overriding search suffix to " + langOverride);
				} 
				else if (langOverride.equals(jap)) {
					langOverride = kor;
					AppLog.d(TAG, "UPC not found in Primary Language; Overriding search suffix to " + langOverride);
				} 
				else if (langOverride.equals(kor)) {
					langOverride = fra;
					AppLog.d(TAG, "UPC not found in Primary Language; Overriding search suffix to " + langOverride);
				}
				else if (langOverride.equals(fra)) {
					langOverride = esp;
					AppLog.d(TAG, "UPC not found in Primary Language; Overriding search suffix to " + langOverride);
				}
				else if (langOverride.equals(esp)) {
					langOverride = rus;
					AppLog.d(TAG, "UPC not found in Primary Language; Overriding search suffix to " + langOverride);
				}
				else if (langOverride.equals(rus)) {
					langOverride = "stupid";
					AppLog.d(TAG, "UPC not found in any Primary Languages");
				}
								
				// Each retry runs checkCache again, which now appends the override's suffix and so
				// uses a new cache key and a new request.
				checkCache();
			} else {
				// Once the chain has reached "stupid", the next error sends the upcScan failure
				// metrics and clears the list.
				Map<String, String> arguments = new HashMap<String, String>();
				arguments.put("upc", query);
				arguments.put("scanFailure", "true");
				((MainActivity) getActivity()).sendMetrics("upcScan", arguments);
				setEmptyText(getString(R.string.el_results_not_found));
				setListAdapter(null);
			}
		} else {
			setEmptyText(getString(R.string.el_results_not_found));
			setListAdapter(null);
		}
	}
	
	@Override
	public void onListItemClick(ListView listView, View view, final int position, long id) {

		// Send Metrics call
		Map<String, String> arguments = new HashMap<String, String>();
		// Metrics use the clicked item's name and group id, and are sent before the product page
		// opens.
		arguments.put("productName", results.get(position).getName());
		arguments.put("productId", String.valueOf(results.get(position).getGrpId()));
		((MainActivity) getActivity()).sendMetrics("productView", arguments);
		
		showProduct(position);
	}
	
	/**
	 * Expects results to be loaded and position to be in range; the product page receives the
	 * group id and the category title chosen in onCreateView.
	 */
	public void showProduct(int position) {
		final Bundle args = new Bundle();
		args.putLong("grpId", results.get(position).getGrpId());
		args.putString("catTitle", catTitle);
		final Fragment f = Fragment.instantiate(getActivity(), PDPFragment.class.getName(), args);
		((MainActivity) getActivity()).pushFragment(null, f, true);
	}
}

/*
 * Shows the browse screen: a banner image above a category tree, both filled from Cache entries.
 * onCreateView sizes the banner and its buffer to the screen width, then runs setupCategories and
 * setupBanners. When either cache entry is missing, it asks MainActivity to refresh it, and
 * checkCache, the CacheListener callback, reruns both setups. The tree adapter calls setBanner
 * when a top-level category expands, and bannerClickListener reads the list stored in the banner's
 * tag to open the banner at selectedBannerPosition. reloadingCategories and
 * alreadyTriedToReloadBanners carry state between these calls.
 */
package com.welsavel.browse;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.MainActivity;
import com.welsavel.banners.Banner;
import com.welsavel.banners.BannerManager;
import com.welsavel.core.utils.AndroidUtils;
import com.welsavel.core.utils.AppLog;
import com.welsavel.core.utils.Cache;
import com.welsavel.core.utils.CacheListener;
import com.welsavel.core.utils.widgets.SmoothProgressBar;
import com.welsavel.esteelauder.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.polidea.treeview.TreeStateManager;

public class BrowseFragment extends Fragment implements CacheListener {

	/**
	 * Tree state reused by setCategoriesInTree until the language tier changes or categories are
	 * reloaded.
	 */
	private TreeStateManager<Category> manager = null;
	/**
	 * Language tier that the current manager was built for.
	 */
	private String displayedLanguage = EsteeLauderApplication.ENGLISH;
	private View view = null;
	private ImageView banner;
	/**
	 * Image behind the banner; setBanner copies the old drawable into it before the next image
	 * loads.
	 */
	private ImageView buffer;
	/**
	 * Limits banner refresh requests to one until a banner list is found in the cache.
	 */
	private boolean alreadyTriedToReloadBanners = false;
	
	/**
	 * The banner list comes from the view tag set in setupBanners; the click goes to the banner
	 * whose position name matches selectedBannerPosition, ignoring case. While the banners load,
	 * or when none matches, the click does nothing.
	 */
	private View.OnClickListener bannerClickListener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override public void onClick(View v) {
			List<Banner> bannerList = (List<Banner>) v.getTag(R.id.banner_list);
			if (bannerList == null) {
				return;
			}
			Banner b = null;
			for (Banner banner : bannerList){
				String positionName = banner.getPositionName();
				if(positionName!=null && positionName.equalsIgnoreCase(selectedBannerPosition)){
					b = banner;
					break;
				}
			}
			if (b == null) {
				return;
			}
			AppLog.d("BannerClickListener", b.toString());
			BannerManager.processBannerClick(getActivity(), b);
		}
	};
	private ImageLoader imageLoader;
	private DisplayImageOptions bannerDisplayOptions;
	private CategoryTreeViewList categoriesTree;
	/**
	 * Position name of the banner to show; set by setBanner and by setupBanners.
	 */
	private String selectedBannerPosition;
	/**
	 * Banners keyed by position name; a later banner with the same name replaces an earlier one.
	 */
	private Map<String, Banner> bannerMap;
	/**
	 * True from a category refresh request until setupCategories finds categories; while true,
	 * setCategoriesInTree rebuilds the tree from the cache.
	 */
	private boolean reloadingCategories = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.browse, container, false);		

		banner = (ImageView) view.findViewById(R.id.browse_banner);
		buffer = (ImageView) view.findViewById(R.id.browse_banner_buffer);
		// Banner art is 640x320 and the view uses 0.88 of the scaled height. On a 1080-pixel-wide
		// screen the ratio is 0.88*320/640 = 0.44, so both views are 475 pixels tall.
		int imageWidth = 640;
		int imageHeight = 320;
		double imageRatio = (0.88*imageHeight)/imageWidth;
		@SuppressWarnings("deprecation")
		Display display =getActivity().getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int screenWidth = display.getWidth();
		banner.getLayoutParams().height = (int)(screenWidth*imageRatio);
		buffer.getLayoutParams().height = (int)(screenWidth*imageRatio);
		
		imageLoader = ImageLoader.getInstance();
		// RGB_565 uses two bytes per pixel; images are cached in memory and on disc and fade in
		// over 100 ms.
		bannerDisplayOptions = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory()
			.cacheOnDisc()
			.displayer(new FadeInBitmapDisplayer(100))
			.build();

		// setupBanners reads the progress bar through view, so view must be inflated before these
		// calls.
		setupCategories();
		setupBanners();
		
		String language = EsteeLauderApplication.getInstance().getPrimaryLanguageBrowseTier();
		// The search field is hidden for the Simplified Chinese, Japanese, Korean and Russian
		// browse tiers.
		if (isNonLatinLanguage(language)) {
			view.findViewById(R.id.nav_search_field)
			.setVisibility(View.GONE);
		}
		
		return view;
	}

	/**
	 * Compares against four language constants; language must not be null.
	 */
	private static final boolean isNonLatinLanguage(String language) {
		return language.equals(EsteeLauderApplication.SIMPLIFIED_CHINESE) || language.equals(EsteeLauderApplication.JAPANESE) || language.equals(EsteeLauderApplication.KOREAN) || language.equals(EsteeLauderApplication.RUSSIAN);
	}
	
	@SuppressWarnings("unchecked")
	private final void setupBanners() {
		// The cached list is null when banners have not been loaded yet.
		List<Banner> bannerList = (List<Banner>) Cache.get("browse banners");
		// The list is attached to the banner view even when null, so a click does nothing until
		// data arrives.
		if (banner != null) {
			banner.setTag(R.id.banner_list, bannerList);
			banner.setTag(R.id.banner_index, 0);
			banner.setOnClickListener(bannerClickListener);
		}
		if (bannerList != null) {
			bannerMap = new HashMap<String, Banner>();
			for (Banner b : bannerList) {
				bannerMap.put(b.getPositionName(), b);
			}
			
			// Finding a list re-arms the one-time reload request.
			alreadyTriedToReloadBanners = false;

			SmoothProgressBar progress = (SmoothProgressBar) view.findViewById(R.id.browse_banner_progress);
			progress.stopAnim();
			progress.setVisibility(View.GONE);
			
			// With a non-empty list whose first element is non-null, the first banner's position
			// replaces any earlier selection; an empty list clears a selection it no longer holds.
			if ((bannerList.size()>0 && bannerList.get(0) != null) ||
				(selectedBannerPosition != null && bannerMap.get(selectedBannerPosition) == null)){
				selectedBannerPosition = bannerList.isEmpty() ? null : bannerList.get(0).getPositionName();
			}
			setBanner(selectedBannerPosition);
		}
		else {
			// With no cached list, a refresh is requested once and the progress bar shows until a
			// later checkCache finds data.
			reloadBrowseBanners();
			view.findViewById(R.id.browse_banner_progress).setVisibility(View.VISIBLE);			
		}
	}
	
	/**
	 * Asks MainActivity for fresh banners only on the first call since a list was last found.
	 */
	private final void reloadBrowseBanners() {
		if(!alreadyTriedToReloadBanners) {
			MainActivity main = MainActivity.getInstance();
			main.refreshBrowseBanners();		
		}
		
		alreadyTriedToReloadBanners = true;
	}

	/**
	 * A missing cache entry for the current language throws NullPointerException at getChildren
	 * and is treated as an empty list.
	 */
	private final void setupCategories() {
		List<Category> cats;
		
		try {
			String langTier = EsteeLauderApplication.getInstance().getPrimaryLanguageBrowseTier();
			cats = ((Category) Cache.get("browseCategories " + langTier)).getChildren();
		}
		catch (NullPointerException npe) {
			cats = new ArrayList<Category>();
			AppLog.d(CategoryTreeViewList.class.getSimpleName(), "Exception in init", npe);
		}
		
		// An empty tree triggers a refresh. The reload flag is cleared only after
		// setCategoriesInTree, so that call still sees it true and reinitialises the tree.
		if(cats==null || cats.size()==0){
			reloadBrowseCategories();
		}
		else {
			setCategoriesInTree();
			reloadingCategories = false;
		}
	}
		
	private final void reloadBrowseCategories() {
		reloadingCategories = true;
		MainActivity main = MainActivity.getInstance();
		main.refreshBrowseCategories();		
	}
	
	/**
	 * getView returns null until onCreateView has returned, so this is the first point at which
	 * setCategoriesInTree can reach the tree.
	 */
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setCategoriesInTree();	
	}
	private final void setCategoriesInTree(){	
		try{
			String browseTier = EsteeLauderApplication.getInstance().getPrimaryLanguageBrowseTier();
			categoriesTree = (CategoryTreeViewList) this.getView().findViewById(R.id.nav_tree);
			
			// A new manager is taken when none exists, the language tier changed, or categories
			// were reloaded; only a reload reruns init to rebuild the nodes from the cache.
			if (manager == null || !displayedLanguage.equals(browseTier) || reloadingCategories) {
				if (reloadingCategories) categoriesTree.init();
				manager = categoriesTree.getManager();
				displayedLanguage = browseTier;
			}

			@SuppressWarnings({ "rawtypes", "unchecked" })
			CategoryTreeViewAdapter categoriesAdapter = new CategoryTreeViewAdapter(getActivity(), manager, CategoryTreeViewList.LEVELS);
			categoriesTree.setAdapter(categoriesAdapter);

			// Recomputes the list height from its rows after the adapter is replaced.
			AndroidUtils.setListViewHeightBasedOnChildren(categoriesTree);
		}
		catch(NullPointerException npe){
			AppLog.d(getTag(), "setCategoriesInTree -- npe", npe);
		}
	}	

	/**
	 * Records position even when no banner matches it, and a later click uses that value. A known
	 * position copies the current image into buffer and then loads the new one into banner. A null
	 * or empty position, or any failure such as bannerMap still being null, shows the unavailable
	 * image in buffer.
	 */
	public void setBanner(String position) {
		selectedBannerPosition = position;
		try{
			if(position != null && position.length() > 0){
				Banner b = bannerMap.get(position);
				if(b!=null){
					buffer.setImageDrawable(banner.getDrawable());
					imageLoader.displayImage(b.getImageURL(), banner, bannerDisplayOptions);
				}
			}
			else{
				buffer.setImageResource(R.drawable.app_image_unavailable);
			}
		}
		catch(Exception ex){
			buffer.setImageResource(R.drawable.app_image_unavailable);
			AppLog.d(BrowseFragment.class.getSimpleName(), "setBanner", ex);
		}
	}

	@Override
	public void checkCache() {
		setupCategories();
		setupBanners();
		AppLog.d(BrowseFragment.class.getSimpleName(), "checkCache - setting up banners");
	}

	@Override
	public void handleError(Object errorData) {
		AppLog.d(BrowseFragment.class.getSimpleName(), "handleError:  " + errorData);
	}
}

/*
 * Keeps banner lists per screen position and turns a tapped banner into navigation. The singleton
 * enum holds only static state: a table keyed by a Position's ordinal, filled with add and read
 * with get. processBannerClick branches on the banner's type. Depending on the type, it pushes a
 * product or search fragment, opens an email draft or a browser, or switches the main tab, and it
 * takes the details from the banner's attributes.
 */
package com.welsavel.banners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.MainActivity;
import com.welsavel.core.utils.AndroidUtils;
import com.welsavel.core.utils.AppLog;
import com.welsavel.products.PDPFragment;
import com.welsavel.search.SearchFragment;

import java.util.ArrayList;
import java.util.Hashtable;

public enum BannerManager {

	INSTANCE;

	private enum BannerDownloadState {
		BANNERS_RESULT_ERROR, REQUEST_BANNERS, BANNERS_LOADED, NO_BANNERS
	};
	
	public static final String BANNERTYPE_HOME_TOP_BANNER = "home";
	public static final String BANNERTYPE_HOME_BOTTOMLEFT_BANNER = "home_left";
	public static final String BANNERTYPE_HOME_BOTTOMRIGHT_BANNER = "home_right";
	public static final String BANNERTYPE_HOME_BOTTOM_BANNER = "home_bottom";
	public static final String BANNER_CAT_NAME_BROWSE = "browse";
	public static final String BANNERTYPE_INSPIRE = "inspire";
	public static final String BANNERTYPE_BROWSE = "browse";
	public static final String BANNERTYPE_EVENTS = "events";
	public static final String EXTRA_GROUP_ID = "groupId";
	public static final String EXTRA_SEARCH_TERM_HEADER = "searchTermForHeader";
	public static final String BANNER_DEST_SECTION_COUPON = "Coupon";
	public static final String BANNER_DEST_SECTION_SHOPPINGLIST = "List";
	public static final String BANNER_ATTRIBUTE_NAME = "name";
	public static final String BANNER_ATTRIBUTE_QUERY = "query";
	public static final String EXTRA_CONTEST_ID = "contestId";
	public static final String EXTRA_HIT_CONTEXT = "hitContext";
	private static BannerDownloadState bannerDownloadState;
	private static String TAG = BannerManager.class.getSimpleName();
	/**
	 * Hashtable methods are synchronized. add replaces any list already stored for a position, and
	 * get returns null for a position that was never added.
	 */
	private static final Hashtable<Integer, ArrayList<Banner>> banners = new Hashtable<Integer, ArrayList<Banner>>();


	public enum Position {
		TOP, BOTTOMLEFT, BOTTOMRIGHT, BOTTOM, BROWSE, INSPIRE, PRODUCTGUIDE, LOCALEVENTS, CONTEST, RECIPES, EVENTS
	}


	public static final void add(Position key, ArrayList<Banner> value) {
		banners.put(key.ordinal(), value);
	}

	public static final ArrayList<Banner> get(Position key) {
		return banners.get(key.ordinal());
	}

	public static final void processBanners(BannersResult result) {
	}

	/**
	 * Types are compared with ==, not as bit flags, so a banner whose type combines several
	 * BannerPosition flags matches no branch and the tap does nothing. The fragment branches need
	 * the context to be the MainActivity. Any exception, including a failed cast, is caught at the
	 * end and only logged.
	 */
	public static void processBannerClick(Context context,Banner banner) {
		try {
			context.getSharedPreferences(EsteeLauderApplication.PREFS, Context.MODE_PRIVATE);
			int btype = banner.getBannerType();
			if (btype == BannerPosition.BANNER_TYPE_GRPID) {
				Bundle bundle = new Bundle(); 
				long grpid = banner.getObjectID();
				bundle.putLong("grpId", grpid); 
				Fragment pdpfragment = Fragment.instantiate((FragmentActivity)context, PDPFragment.class.getName(), bundle);
				((MainActivity)context).pushFragment(null,pdpfragment,true);
			}
			else if (btype == BannerPosition.BANNER_TYPE_EMAIL) {
				String emails = banner.getEmailAddress();
				String subject = banner.getEmailSubject();
				// The body is empty; the address and subject come from the "to" and "subject"
				// attributes and may be null.
				AndroidUtils.sendEmail(context,emails,subject,"");

			}

			else if (btype == BannerPosition.BANNER_TYPE_URL) {
				// This inner try keeps a failure to open the url away from the outer handler and
				// logs it under its own message.
				try {
					String url = banner.getWebPageURL();
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(myIntent); 
				} catch (Exception e) {
					AppLog.d(TAG, "Error opening url", e);
				}
			}	
		
			else if (btype == BannerPosition.BANNER_TYPE_PRODUCTSEARCH) {
				String searchText = banner.getAttrValueForName(BANNER_ATTRIBUTE_QUERY);
				// A banner without a "query" attribute is ignored.
				if (searchText != null) {
					final Bundle bundle = new Bundle();
					bundle.putString("query", searchText);
					Fragment listfragment = Fragment.instantiate((FragmentActivity)context, SearchFragment.class.getName(), bundle);
					((MainActivity)context).pushFragment(null,listfragment,true);				
					
				}
			} else if (btype == BannerPosition.BANNER_TYPE_SECTION) {
				String section = banner.getAttrValueForName(BANNER_ATTRIBUTE_NAME);
				// A section named "Lists", in any letter case, is mapped to the main activity's
				// lists tab name before capitalising.
				if(section != null && section.equalsIgnoreCase("Lists")){
					section = MainActivity.LISTS;
				}
				if(section != null && section.length() > 0){
					// Only the first letter is upper-cased, so "coupon" becomes "Coupon", which
					// matches BANNER_DEST_SECTION_COUPON; the rest of the name stays as sent.
					char firstLetter=section.charAt(0);
					firstLetter=(Character.toUpperCase(firstLetter));
					section = String.valueOf(firstLetter) + section.substring(1);
					
					if(context instanceof MainActivity){
						((MainActivity)context).setCurrentTab(section);
					}
				}
			} 
		} catch (Exception e) {
			Log.d(TAG,"processBannerClick",e);
		}
	}

}

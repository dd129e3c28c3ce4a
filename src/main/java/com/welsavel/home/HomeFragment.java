/*
 * Shows a rotating home banner. onCreateView reads the banner list cached under "home banners" and
 * starts a Timer whose task posts showNextBanner to the UI thread every six seconds, until
 * onDestroyView cancels it. Each step copies the shown image into a buffer view and loads the next
 * banner's image with a 500 ms fade-in. With no banners, a progress bar spins and MainActivity is
 * asked once per fragment to refresh them; checkCache, called through CacheListener, re-reads the
 * cache.
 */
package com.welsavel.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsavel.MainActivity;
import com.welsavel.banners.Banner;
import com.welsavel.banners.BannerManager;
import com.welsavel.core.utils.AppLog;
import com.welsavel.core.utils.Cache;
import com.welsavel.core.utils.CacheListener;
import com.welsavel.core.utils.widgets.SmoothProgressBar;
import com.welsavel.esteelauder.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends Fragment implements CacheListener
{
    static final String TAG = HomeFragment.class.getSimpleName();
	private View view = null;
	private List<Banner> bannerList;
	private static final int BANNER_DISPLAY_INTERVAL = 6000;
	private Timer fadeTimer;
	/**
	 * Static, so the position is shared by every instance and survives view recreation; -1 means
	 * no banner has been shown yet, and the first step moves it to 0.
	 */
	private static int currBannerIndex = -1;
	private ImageView banner;
	private ImageView buffer;
	/**
	 * Limits refresh requests to one per fragment instance; reloadHomeBanners sets it even when it
	 * makes no request.
	 */
	private boolean alreadyTriedToReloadBanners = false;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions bannerDisplayOptions;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        showTimeInLog("start onCreateView");
		view = inflater.inflate(R.layout.home, container, false);

		// Must follow inflation, since the progress bar is looked up in view.
		startProgressAnimation();
		
		bannerList = (List<Banner>) Cache.get("home banners");

		// No cached banners yet: ask the main activity to refresh them.
		if (bannerList == null)
		{
			reloadHomeBanners();
		}
		else
		{
			bannerList = Collections.synchronizedList(bannerList);
		}

		banner = ((ImageView) view.findViewById(R.id.home_banner));
		// bannerClickListener is a field initialised when the fragment is constructed, so it is
		// already set here.
		banner.setOnClickListener(bannerClickListener);
		buffer = ((ImageView) view.findViewById(R.id.home_banner_buffer));
		
		// Get singleton instance
		imageLoader = ImageLoader.getInstance();
		bannerDisplayOptions = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.cacheInMemory()
			.cacheOnDisc()
			.displayer(new FadeInBitmapDisplayer(500))
			.build();
		
		// Display next banner at intervals
		TimerTask bannerFadeTask = new TimerTask()
		{
			@Override
			public void run() 
			{
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						showNextBanner();
					}
				});
			}
		};

		fadeTimer = new Timer();
		// A delay of 0 runs the first step at once on the timer thread; the task only posts to the
		// UI thread, where the views are touched.
		fadeTimer.scheduleAtFixedRate(bannerFadeTask, 0, BANNER_DISPLAY_INTERVAL);
		
		showTimeInLog("end onCreateView");
		
		return view;
	}
	
	@Override
	public void onDestroyView()
	{
		fadeTimer.cancel();
		fadeTimer = null;
		
		super.onDestroyView();
	}
	
	public void showNextBanner()
	{
		if (bannerList != null && bannerList.size() > 0)
		{
			this.stopProgressAnimation();
			currBannerIndex++;
			
			// Wraps to 0 past the end, also when the list has shrunk: index 4 with 3 banners
			// becomes 5 and then 0.
			if (currBannerIndex >= bannerList.size())
				currBannerIndex = 0;
			
			buffer.setImageDrawable(banner.getDrawable());			
			imageLoader.displayImage(bannerList.get(currBannerIndex).getImageURL(), banner, bannerDisplayOptions);
		}
		else
		{
			this.startProgressAnimation();
			this.reloadHomeBanners();
		}
	}
	
	private final void startProgressAnimation()
	{
		SmoothProgressBar progress = (SmoothProgressBar) view.findViewById(R.id.home_banner_progress);
		progress.startAnim();
		progress.setVisibility(View.VISIBLE);
	}

	private final void stopProgressAnimation()
	{
		SmoothProgressBar progress = (SmoothProgressBar) view.findViewById(R.id.home_banner_progress);
		progress.stopAnim();
		progress.setVisibility(View.GONE);
	}

	private final void reloadHomeBanners()
	{
		if (!alreadyTriedToReloadBanners)
		{
			MainActivity main = MainActivity.getInstance();
			main.refreshHomeBanners();
		}
		
		alreadyTriedToReloadBanners = true;
	}
	
	/*
	 * Click listeners
	 */
	
	// Banner click
	private View.OnClickListener bannerClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Before the first banner shows, or after the list shrank, the tap does nothing.
			if (bannerList == null || currBannerIndex < 0 || currBannerIndex >= bannerList.size())
				return;
			Banner b = bannerList.get(currBannerIndex);
			AppLog.d("BannerClickListener", b.toString());
			BannerManager.processBannerClick(getActivity(), b);
		}
	};
	
	/*
	 * Cache Listener methods
	 */
	
	@Override
	public void checkCache()
	{
        // Replaces the list with whatever the cache now holds; a null result falls back to the
        // one-time refresh request.
        bannerList = (List<Banner>) Cache.get("home banners");
		if(bannerList != null)
		{
			bannerList = Collections.synchronizedList(bannerList);
		}
		else
		{
			this.reloadHomeBanners();
		}
		
		AppLog.d(HomeFragment.class.getSimpleName(), "checkCache - setting up banners");
	}

	@Override
	public void handleError(Object data)
	{
		AppLog.d(HomeFragment.class.getSimpleName(), "handleError:  " + data);
	}
	
	/**
	 * Logs the message together with the current time in epoch milliseconds.
	 */
	private final void showTimeInLog(String message)
	{
		long l = (new Date()).getTime();
    	AppLog.d(TAG, "Estee Timer - : " + message + "  " + l);	
	}
}

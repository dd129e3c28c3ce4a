/*
 * Pages product images in a ViewPager, one full-size ImageView per URL. Each page takes its
 * background from the PDPFragment's current selection: a solid color from the selected hex and,
 * when a background image URL is selected, that image is loaded first and set as the page's
 * background before the product image is drawn over it. Because getItemPosition answers
 * POSITION_NONE, a data-set change rebuilds every page and so picks up a new selection. When a
 * hi-res URL exists, tapping a page pushes a WebViewFragment that shows that image over the same
 * background.
 */
package com.welsavel.products;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.WebViewFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsavel.MainActivity;
import com.welsavel.core.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ProductImagePagerAdapter extends PagerAdapter {

	private List<String> urls;
	private PDPFragment fragment;
	private String hiResImgUrl;
	private FragmentActivity activity;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * instantiateItem needs the fragment and the activity, and this constructor leaves both null.
	 */
	public ProductImagePagerAdapter(){
		this.urls = new ArrayList<String>();
	}

	public ProductImagePagerAdapter(FragmentActivity activity, PDPFragment fragment, 
																	List<String> urls, String hiResImgUrl) {
		this.activity = activity;
		this.fragment = fragment;
		this.urls = urls;
		this.hiResImgUrl = hiResImgUrl;
	}

	/**
	 * Appends to the same list the caller passed in, so the caller sees the addition too.
	 */
	public void addItem(String url){
		urls.add(url);
	}

	@Override
	public int getCount() {
	  return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
	  return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final ImageView image = new ImageView(container.getContext());
		image.setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, 
			ViewGroup.LayoutParams.MATCH_PARENT));

		/* Set background color */
		final  String currentHex = fragment.getSelectedColor();
		// An empty hex means no background color. getSelectedColor must not return null.
		if (!currentHex.equals("")){
			int bgColor = Utils.getColorValue("#" + currentHex);
	    image.setBackgroundColor(bgColor);
		}

		final String bgUrl = fragment.getSelectedBgUrl();
	  /* Asynchronously set app imageview */
	  if (!bgUrl.equals("")){
			// This view only serves as a load target and is never added to the pager. The loaded
			// bitmap becomes the page image's background instead.
			final ImageView bg = new ImageView(container.getContext());
			bg.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT));
			imageLoader.displayImage(bgUrl, bg, new ImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {	}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					// Still shows the product image, just without the background image.
					imageLoader.displayImage(urls.get(position),image);

				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					image.setBackgroundDrawable(new BitmapDrawable(
							activity.getResources(), loadedImage));
					image.invalidate();

					// Starts only after the background has been set, so the product image draws
					// over it.
					imageLoader.displayImage(urls.get(position), image);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {	
				}
			});
		}else{
			imageLoader.displayImage(urls.get(position),image);
		}

	  container.addView(image);

	  // Taps have an effect only when a hi-res URL exists.
	  if (hiResImgUrl != null && !hiResImgUrl.equals("")) {
			image.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	        // Reads the selection at tap time, so it reflects changes made after the page was
	        // built. The value becomes a CSS background: url(...) for an image, or #hex for a
	        // color.
	        String bgUrl = fragment.getSelectedBgUrl();
	        if(!bgUrl.equals("")){
	          openHiResImage(hiResImgUrl, "url(" + bgUrl +")");
	        }else{
	          openHiResImage(hiResImgUrl, "#" + fragment.getSelectedColor());
	        }
	      }
	    });
	 	}
    return image;
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
	  ((ViewPager) view).removeView((View) object);
	}

	@Override
	public Parcelable saveState() {
	  return null;
	}

	@Override
	public int getItemPosition(Object object) {
	  return PagerAdapter.POSITION_NONE;
	}

	/**
	 * Both the image URL and the CSS background are HTML-encoded, so quotes inside them cannot
	 * break the attribute values. The activity must be a MainActivity for the cast below.
	 */
	private void openHiResImage(String url, String bg) {
	  String htmlData = "<img src='"+ TextUtils.htmlEncode(url) + "' style='background: " +
	    TextUtils.htmlEncode(bg) + "' alt='' />";
	  Bundle args = new Bundle();
	  args.putString("htmlData", htmlData);
	  Fragment f = Fragment.instantiate(activity, 
	     WebViewFragment.class.getName(), args);
	  ((MainActivity)activity).pushFragment(null, f, true);
	}
}

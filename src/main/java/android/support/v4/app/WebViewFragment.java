package android.support.v4.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welsavel.core.utils.AndroidUtils;
import com.welsavel.core.utils.widgets.SmoothProgressBar;
import com.welsavel.esteelauder.R;

/**
 * Fragment containing the implementation of an HTML helper.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends Fragment {
	
	private WebView mWebView;
	private boolean mIsWebViewAvailable;
	
	private SmoothProgressBar progress;
	
	public WebViewFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate layout
		View view = inflater.inflate(R.layout.webview, container, false);
		
		// prepare instance of webview
		if (mWebView != null) {
			// A WebView kept from an earlier view is destroyed before it is replaced.
			// onDestroyView does not release it.
			mWebView.destroy();
		}
		mWebView = (WebView)view.findViewById(R.id.webview_webview);
        final WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        
        progress = (SmoothProgressBar)view.findViewById(R.id.webview_progress);
		
		// set flag indicating webview is available
		mIsWebViewAvailable = true;
		
		// check launch arguments
		Bundle args = getArguments();
		// Without arguments no client is installed, so nothing hides the progress bar and the
		// WebView stays blank.
		if (args != null) {
			// When both are present, "url" wins over "htmlData".
			String url = getArguments().getString("url");
			String htmlData = getArguments().getString("htmlData");
		
			WebViewClient wvc = new WebViewClient() {
				// Returning true keeps every navigation in this code. mailto links open an email
				// intent and reload the page, tel links open the dialer without calling, and all
				// other links load in this WebView.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String clickedUrl) {
					// add email intent support
					if (clickedUrl.startsWith("mailto:")) {
						// prepare mailto: URL decoder
						MailTo mt = MailTo.parse(clickedUrl);
						
						// build mail intent
						Intent i = AndroidUtils.newEmailIntent(getActivity(), mt.getTo(), mt.getSubject(), mt.getBody());
						
						// launch mail intent
						startActivity(i);
						
						// reload document to return to previous page
						view.reload();
					} else if (clickedUrl.startsWith("tel:")) {
						// open the dialer with the clicked number
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(clickedUrl));
						startActivity(intent);
					} else {
						view.loadUrl(clickedUrl);
					}

					return true;
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// This runs for every finished load, including the reload after a mailto link.
					hideProgress();
				}
			};
			mWebView.setWebViewClient(wvc);
			
			// check if URL is to be retrieved or we need to display a string of supplied HTML
			if(url != null) {
				// load target URL
				mWebView.loadUrl(url);
			} else if(htmlData != null) {
		        // Zoom and wide viewport settings apply only to supplied HTML, never to a URL.
		        settings.setBuiltInZoomControls(true);
		        settings.setLoadWithOverviewMode(true);
		        settings.setUseWideViewPort(true);
				// With a base URL the data is taken as is, so '%' and '#' in it stay plain text.
				mWebView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
		
			}
		}
		
		return view;
	}

	/**
	 * Both progress methods need onCreateView to have run; before that, progress is null.
	 */
	public void showProgress() {
		progress.startAnim();
		progress.setVisibility(View.VISIBLE);
	}
	
	public void hideProgress() {
		progress.stopAnim();
		progress.setVisibility(View.GONE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroyView() {
		// From here on getWebView returns null, though mWebView stays alive until onDestroy.
		mIsWebViewAvailable = false;
		
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// make sure webview is disassociated from fragment and destroyed,
		// so that it cannot leak the activity context
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * Gets the WebView instance that's associated with the Fragment.
	 * 
	 * @return The associated WebView, or null if the view has been destroyed.
	 */
	public WebView getWebView() {
		return mIsWebViewAvailable ? mWebView : null;
	}
	
	/**
	 * Unlike getWebView, these ignore the availability flag and need mWebView to be non-null, i.e.
	 * after onCreateView and before onDestroy.
	 */
	public boolean canGoBack() {
		return mWebView.canGoBack();
	}
	
	public void goBack() {
		mWebView.goBack();
	}
}

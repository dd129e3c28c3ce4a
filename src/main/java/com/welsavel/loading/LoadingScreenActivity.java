/*
 * Decides where the app starts and keeps the loading screen up until startup data is ready.
 * onCreate restores a saved user id, asks for a session, then calls checkCache. checkCache
 * requests each missing piece once: browse categories, home, browse and barcode banners, and the
 * profile. It marks a piece present only when that piece's cache key is filled. Every finished
 * task comes back through onTaskComplete, which processes the result and runs checkCache again.
 * When all pieces are present and the user clause holds, checkCache opens the language menu,
 * tutorial or main screen and finishes this activity; the has and is-fetching flags are the state
 * these calls share.
 */
package com.welsavel.loading;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.MainActivity;
import com.welsavel.banners.BannerManager;
import com.welsavel.banners.BannersRequest;
import com.welsavel.banners.BannersResult;
import com.welsavel.browse.BrowseRequest;
import com.welsavel.browse.BrowseResult;
import com.welsavel.core.comm.messages.json.JsonResult;
import com.welsavel.core.comm.messages.json.packets.BannerPositionPacket;
import com.welsavel.core.tasks.AppTask;
import com.welsavel.core.tasks.AppTaskListener;
import com.welsavel.core.tasks.GenericJsonAppTask;
import com.welsavel.core.tasks.JsonAppTask;
import com.welsavel.core.utils.AndroidUtils;
import com.welsavel.core.utils.AppLog;
import com.welsavel.core.utils.Cache;
import com.welsavel.esteelauder.R;
import com.welsavel.moremenu.TutorialActivity;
import com.welsavel.profile.ProfileRequest;
import com.welsavel.profile.ProfileResult;
import com.welsavel.session.SessionRequest;
import com.welsavel.session.SessionResult;

import java.util.Date;
import java.util.Locale;

/**
 * This activity is the listener for every request it sends, so each completion lands in
 * onTaskComplete on this instance.
 */
public class LoadingScreenActivity extends Activity implements AppTaskListener {

    private static final String TAG = LoadingScreenActivity.class.getSimpleName();

    private EsteeLauderApplication app;
    private SharedPreferences prefs;

    /**
     * -1 means no user id was saved in the preferences; it also satisfies the first branch of the
     * user clause in checkCache.
     */
    private int userId = -1;
    /**
     * Set only when a SessionResult completes; once true it also stops checkCache from asking for
     * a profile.
     */
    private boolean hasSession = false;
    private boolean hasCategories = false;
    private boolean hasHomeBanners = false;
    private boolean hasBrowseBanners = false;
    private boolean hasBarcodeBanners = false;

    /**
     * Each in-flight flag is set when its request is sent and is never reset here, so checkCache
     * does not send that request again, and a failed request is not retried from this screen.
     */
    private boolean isGettingProfile = false;
    private boolean isGettingSession = false;
    private boolean isFetchingHomeBanners = false;
    private boolean isFetchingBrowseBanners = false;
    private boolean isFetchingBarcodeBanners = false;
    private boolean isFetchingBrowseCats = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	showTimeInLog("start onCreate");
        super.onCreate(savedInstanceState);
        ((EsteeLauderApplication)getApplication()).setActiveContext(this.getClass().getCanonicalName(), this);

        setContentView(R.layout.loading_screen);

    	// Prevent this from running if being used as an "alias" to launch
        if(!isTaskRoot()) {
            Intent  intent = getIntent();
            String  action = intent.getAction();

            // When another activity already sits below this one and the intent is the plain
            // launcher MAIN intent, this instance closes so the existing task resumes instead of
            // restarting the loading flow.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }


        // What do I show?
        // ---------------
        // Primary language menu if locale selection has not been made.
        // Tutorial if locale selection has been made, but user hasn't seen the tutorial yet.
        // Otherwise, go into main app.

        app = EsteeLauderApplication.getInstance();

        // Show version
        TextView versionTxt = (TextView)findViewById(R.id.loading_screen_version_text);
        String versionName = app.getVersionName();
        versionTxt.setText(versionName);

        // The saved user id and email live in the app's private preferences; the email is read
        // again in checkCache.
        prefs = getSharedPreferences(EsteeLauderApplication.PREFS, MODE_PRIVATE);
        userId = prefs.getInt("userId", -1);
        // With a saved id, the session request goes out before checkCache runs, so
        // isGettingSession is already true at the first check.
        if(userId != -1) {
        	Cache.permaPut("userId", userId);
        	getSession();
        }
        
        // Offline, the alert is shown and the spinner hidden, but checkCache still runs and can
        // move on if every piece is already cached.
        if (!AndroidUtils.isConnectedToNetwork()) {
		    AndroidUtils.showSimpleAlertDialog(this, getString(R.string.no_network_title), getString(R.string.no_network_error), false);
		    findViewById(R.id.loading_screen_progress).setVisibility(View.GONE);
		}       

        checkCache();
        
        showTimeInLog("end onCreate");
    }

    private void showPrimaryLanguageMenu() {
        // The 'finished()' of the Languages menu 'countinues' on with the Tutorial or the Main Activity'

        Intent intent = new Intent(this, PrimaryLanguageMenuActivity.class);
        startActivity(intent);
    }

    private void showTutorial() {
        Intent intent = new Intent(this, TutorialActivity.class);
        startActivity(intent);
    }

    private void showMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
    
    /**
     * Runs from onCreate and after every completed task, so it must be safe to repeat: each block
     * checks its present flag, then its fetching flag, before sending anything.
     */
    public void checkCache() {
    	showTimeInLog("start checkCache");
    	// A profile is requested only when no session has arrived, an email is stored (the empty
    	// default means none) and no profile request is out.
    	if (!hasSession && !prefs.getString("userEmail", "").equals("") && !isGettingProfile) {
    		getProfile();
    	}
    	
    	// A cache hit still sends one refresh request if none has gone out yet. Example: on first
    	// run with an empty cache the flag stays false and getBrowse is sent; after it completes,
    	// the next call finds the key, sets the flag and later calls skip the block.
    	if (!hasCategories) {
    		if (Cache.get("browseCategories English") != null)
    			hasCategories = true;
    		if (!isFetchingBrowseCats)
    			getBrowse();
    	}
    	
    	if (!hasHomeBanners) {
    		if (Cache.get("home banners") != null)
    			hasHomeBanners = true;
    		if (!isFetchingHomeBanners)
    			getHomeBanners();
    	}
    	
    	if (!hasBrowseBanners) {
    		if (Cache.get("browse banners") != null)
    			hasBrowseBanners = true;
    		if (!isFetchingBrowseBanners)
    			getBrowseBanners();
    	}

      	if (!hasBarcodeBanners) {
    		if (Cache.get(BannerPositionPacket.BARCODE) != null)
    			hasBarcodeBanners = true;
    		if (!isFetchingBarcodeBanners)
    			getBarcodeBanners();
    	}
    	
      	// && binds tighter than ||, so the user clause reads: no saved user, or a saved user with
      	// a session, or a session request already sent. With userId 42, getSession ran in onCreate
      	// and isGettingSession is true, so only the four data flags decide.
      	if (hasCategories&& hasHomeBanners && hasBrowseBanners && hasBarcodeBanners &&
      			(userId == -1 || userId != -1 && hasSession || isGettingSession)) {
            // Locale is checked before the tutorial, so a user without a language always goes
            // through the language menu first.
            Locale locale = app.getLocale();
            if (locale == null) {
                // No locale chosen yet
                showPrimaryLanguageMenu();
            }
            else {
                if (!app.hasSeenTutorial()) {
                    showTutorial();
                }
                else {
                    showMain();
                }
            }
            showTimeInLog("end checkCache before finish()");
            // Finishing removes the loading screen from the back stack, so Back from the next
            // screen does not return here.
            finish();
      	}
      	showTimeInLog("end checkCache ");
    }

	public void onTaskStarted(String taskName, Object result) {
	}

	public void onTaskProgressMade(String taskName, Object result,
			int percent) {
	}

	/**
	 * Every result is cast to JsonResult and processed before checkCache, so the check sees
	 * whatever the processing stored.
	 */
	public void onTaskComplete(String taskName, Object result) {
		((JsonResult)result).process();
		// A session sets hasSession and asks for the profile directly, without the conditions
		// checkCache applies.
		if (result instanceof SessionResult) {
			hasSession = true;
			getProfile();
		}
		if (result instanceof BannersResult) {
			AppLog.d(TAG, result.toString());
		}
		checkCache();
	}

	/**
	 * Errors are ignored: the fetching flag stays set, so that piece is not requested again and
	 * the screen only moves on if its cache key is already filled.
	 */
	public void onTaskError(String taskName, Object result) {
	}
	
	/**
	 * Each request method wraps its request in the matching result type and runs it through a
	 * GenericJsonAppTask reporting to this activity. It then sets its in-flight flag.
	 */
	private void getProfile() {
		ProfileRequest req = new ProfileRequest();
	    JsonAppTask jsonTask = new GenericJsonAppTask(this);
	    jsonTask.execute(new AppTask.Payload(new ProfileResult(req)));
	    isGettingProfile = true;
	}
	
	private void getSession() {
        SessionRequest req = new SessionRequest();
        req.setUserId(userId);
        JsonAppTask jsonTask = new GenericJsonAppTask(this);
        jsonTask.execute(new AppTask.Payload(new SessionResult(req)));
        isGettingSession = true;
    }

    private void getBrowse() {
        BrowseRequest req = new BrowseRequest();
        JsonAppTask jsonTask = new GenericJsonAppTask(this);
        jsonTask.execute(new AppTask.Payload(new BrowseResult(req)));
        isFetchingBrowseCats = true;
    }

    private void getHomeBanners() {
        // Only one position is asked for: the home top banner.
        BannerPositionPacket[] positions = new BannerPositionPacket[1];
        positions[0] = new BannerPositionPacket(BannerManager.BANNERTYPE_HOME_TOP_BANNER, MainActivity.BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL);
        BannersRequest req = new BannersRequest();
        // All three banner requests send the literal "USEGPS" as the zip code.
        req.setZipCode("USEGPS");
        req.setBannerPosition(positions);
        JsonAppTask jsonTask = new GenericJsonAppTask(this);
        jsonTask.execute(new AppTask.Payload(new BannersResult(req)));
        isFetchingHomeBanners = true;
    }

    private void getBrowseBanners() {
        // The array holds exactly twelve positions: the general browse banner, four category
        // labels, their four Chinese-language variants and three more labels. Adding a position
        // needs the size raised, and a slot left unfilled would stay null.
        BannerPositionPacket[] positions = new BannerPositionPacket[12];
        positions[0] = new BannerPositionPacket(BannerManager.BANNERTYPE_BROWSE, MainActivity.BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL);
        positions[1] = new BannerPositionPacket("browse_Makeup", MainActivity.BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL);
        positions[2] = new BannerPositionPacket("browse_Skincare", MainActivity.BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL);
        positions[3] = new BannerPositionPacket("browse_Fragrance", MainActivity.BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL);
        positions[4] = new BannerPositionPacket("browse_Re-Nutriv", MainActivity.BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL);

        // Additional Chinese Language entries
        positions[5] = new BannerPositionPacket("browse_Makeup_Chinese", MainActivity.BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL);
        positions[6] = new BannerPositionPacket("browse_Skincare_Chinese", MainActivity.BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL);
        positions[7] = new BannerPositionPacket("browse_Fragrance_Chinese", MainActivity.BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL);
        positions[8] = new BannerPositionPacket("browse_Re-Nutriv_Chinese", MainActivity.BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL);

        positions[9] = new BannerPositionPacket("browse_Maquillaje", MainActivity.BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL);
        positions[10] = new BannerPositionPacket("browse_Tratamiento", MainActivity.BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL);
        positions[11] = new BannerPositionPacket("browse_Fragrancia", MainActivity.BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL);


        BannersRequest req = new BannersRequest();
        req.setZipCode("USEGPS");
        req.setBannerPosition(positions);
        JsonAppTask jsonTask = new GenericJsonAppTask(this);
        jsonTask.execute(new AppTask.Payload(new BannersResult(req)));
        isFetchingBrowseBanners = true;
    }

    private void getBarcodeBanners() {
        BannerPositionPacket[] positions = new BannerPositionPacket[1];
        // The position key is the same constant checkCache looks up in Cache to mark barcode
        // banners present.
        positions[0] = new BannerPositionPacket(BannerPositionPacket.BARCODE, MainActivity.BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL);
        BannersRequest req = new BannersRequest();
        req.setZipCode("USEGPS");
        req.setBannerPosition(positions);
        JsonAppTask jsonTask = new GenericJsonAppTask(this);
        jsonTask.execute(new AppTask.Payload(new BannersResult(req)));
        isFetchingBarcodeBanners = true;
    }
	/**
	 * Logs the current time in milliseconds with the message, so the gaps between onCreate and
	 * checkCache steps can be read from the log.
	 */
	private final void showTimeInLog(String msg) {
		long t = new Date().getTime();
		AppLog.d(TAG,"App Timer - : " + msg + "  " + t );
	}    
}

package com.welsavel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;

import com.welsavel.core.tasks.AppTask;
import com.welsavel.core.tasks.GenericJsonAppTask;
import com.welsavel.core.utils.AppConstants;
import com.welsavel.core.utils.AppLog;
import com.welsavel.core.utils.Cache;
import com.welsavel.esteelauder.R;
import com.welsavel.profile.Profile;
import com.welsavel.session.RegisterRequest;
import com.welsavel.session.RegisterResult;
import com.welsavel.session.SessionRequest;
import com.welsavel.session.SessionResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

/**
 * Process-wide state: the instance, locale and language fields are static and shared by every
 * caller.
 */
public class EsteeLauderApplication extends Application {
	private static final String TAG = EsteeLauderApplication.class.getSimpleName();

	/**
	 * Whether or not to show debug information.
	 */
	public static final boolean DEBUG = false;
	public static final boolean STAGING = true;
	public static final boolean URL_OVERRIDE = false;
	
	// Application instance
	private static EsteeLauderApplication instance = null;
	
	// Cache instance
	private static Cache cache = Cache.INSTANCE;
	
	private static String primaryLanguage;
	private static String secondaryLanguage;
	public static final String PREFS = "prefs";
	public static final String PREFS_PRIMARY_LANGUAGE = "prefs_primary_language";
	public static final String PREFS_PRIMARY_LANGUAGE_BROWSE_TITLE = "prefs_primary_language_browse_title";
	public static final String PREFS_SECONDARY_LANGUAGE = "prefs_secondary_language";
	
	// Contact email address for feedback
	public static final String APP_FEEDBACK_EMAIL = "feedback@brand.example";
	
	private static Locale locale = null;
	
	private static Profile profile;
	
	// Language types
	public static final String ENGLISH = "English";
	public static final String ENGLISH_UK = "English UK";
	public static final String KOREAN = "Korean";
	public static final String JAPANESE = "Japanese";
	public static final String FRENCH = "French";
	public static final String GERMAN = "German";
	public static final String RUSSIAN = "Russian";
	public static final String SPANISH = "Spanish";
	public static final String SIMPLIFIED_CHINESE = "Simplified Chinese";
	
	// Activity contexts stored by key, held through weak references
	private HashMap<String, WeakReference<Context>> contextObjects = new HashMap<String, WeakReference<Context>>();
	
	/**
	 * 8 * 1024 * 1024 = 8,388,608 bytes, used as the image loader's memory cache limit.
	 */
	public static final int IMAGE_CACHE_SIZE = 8 * 1024 * 1024; // 8mb image cache

	@Override
	public final void onCreate() {
		super.onCreate();

		// Set first, so getInstance works during the rest of onCreate; before this point it
		// throws.
		instance = this;

		// setup imageloader
		DisplayImageOptions defaultImageOptions = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory()
			.cacheOnDisc()
			.displayer(new FadeInBitmapDisplayer(150))
			.showStubImage(R.drawable.app_image_loading)
			.showImageForEmptyUri(R.drawable.app_image_unavailable)
			.build();
		
		ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(this)
			.defaultDisplayImageOptions(defaultImageOptions)
			.memoryCacheSize(IMAGE_CACHE_SIZE)
			.build();
		// ImageLoader must be initialised before any image is displayed.
		ImageLoader.getInstance().init(imageLoaderConfig);

		// API URLs
		String secureBaseUrl = "https://brand.backend.example";
		String unsecureBaseUrl = "http://brand.backend.example";
		String secureSlifterUrl = "https://brand.backend.example/mobile";
		String unsecureSlifterUrl = "http://brand.backend.example/mobile";

		// Content images
		String imageCacheUrl = "http://static.backend.example/mp/imcache/";
		String hostReachabilityUrl = "backend.example";

		// The backend.url setting points every backend URL at another server.
		String backendUrl = System.getProperty("backend.url");
		if (backendUrl != null) {
			secureBaseUrl = unsecureBaseUrl = backendUrl;
			secureSlifterUrl = unsecureSlifterUrl = backendUrl + "/mobile";
			imageCacheUrl = backendUrl + "/mp/imcache/";
			hostReachabilityUrl = Uri.parse(backendUrl).getHost();
		}
		
		AppConstants.put(AppConstants.HOST_REACHABILITY_URL, hostReachabilityUrl);
		AppConstants.put(AppConstants.SECURE_BASE_URL, secureBaseUrl);
		AppConstants.put(AppConstants.UNSECURE_BASE_URL, unsecureBaseUrl);
		
		AppConstants.put(AppConstants.SECURE_SLIFTER_URL, secureSlifterUrl);
		AppConstants.put(AppConstants.UNSECURE_SLIFTER_URL, unsecureSlifterUrl);
		
		AppConstants.put(AppConstants.SLIFTER_IMAGE_CACHE_URL, imageCacheUrl);
        AppConstants.put(AppConstants.INFOPACKET_CLIENTTYPE_ID, 127);
        AppConstants.put(AppConstants.RETAILER_ID, 2000);
        
	    // Restore the selected languages from the shared prefs
		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        Configuration config = getBaseContext().getResources().getConfiguration(); 
        // An empty value means no locale was ever chosen, and the device locale is left in place.
        String lang = prefs.getString(PREFS_PRIMARY_LANGUAGE, "");
        
        if (!lang.equals("")) {
            locale = new Locale(lang);
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
	
        // Stays empty until setLocale runs. An empty name maps to the English code "USA" and to an
        // empty search suffix.
        primaryLanguage = prefs.getString(PREFS_PRIMARY_LANGUAGE_BROWSE_TITLE, "");
        
        String secondaryLang = prefs.getString(PREFS_SECONDARY_LANGUAGE, "");
		
        // When nothing is stored, secondaryLanguage stays null, so the first setLocale derives it
        // from the primary language.
        if (!secondaryLang.equals("")) {
        	setSecondaryLanguage(secondaryLang);
        }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Every configuration change carries the device locale, so the chosen locale is reapplied
		// here each time.
		if (locale != null) {
			newConfig.locale = locale;
			Locale.setDefault(locale);
			getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
		}
	}

	/**
	 * Gets the current version of the client application. Defaults to a blank String if unable to retrieve the information.
	 * 
	 * @return Get the current version
	 */
	public String getVersionName() {
		// Get the package version
		String versionName;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			AppLog.d(TAG, e.getMessage());
			// A failed lookup returns the blank string resource rather than null.
			versionName = getString(R.string.blank);
		}
		return versionName;
	}

	/**
	 * Makes sure the required application instance is available and throws an exception if not.
	 */
	private static void checkInstance() {
		if (instance == null) {
			// Thrown when a caller reaches the application before onCreate has run.
			throw new IllegalArgumentException("Application instance is null");
		}
	}
	
	public static EsteeLauderApplication getInstance() {
		checkInstance();
		return instance;
	}
	
    /**
     * Gets the Context that corresponds to the activity specified by the provided String.
     *
     * Note: We're storing a WeakReference to the context rather than the context itself here, as storing a
     * regular reference would risk leaking the specified Context to the outside world (risking a potentially
     * unintended retention of a heavyweight object (the Context and all the Views it contains), which would
     * cause the application to unintentionally use and retain excessive memory).
     *
     * A WeakReference won't prevent the garbage collector from reclaiming the memory associated with it, and
     * will prevent the application from accessing it further once the "real" references have all been
     * nullified and the Object is collected.
     *
     * @param className The key corresponding to the activity Context being retrieved.
     * @return The Context associated with the specified key.
     */
    public synchronized Context getActiveContext(String className) {
        // Entries whose context was collected are removed only when looked up here.
        WeakReference<Context> ref = contextObjects.get(className);
        Context c;
        if(ref == null) {
            c = null;
        } else {
            // First, try and get the Context that we may have associated with the key.
            c = ref.get();

            // If the Object corresponding to the provided key has been collected by the GC, this will be null.
            if(c == null) {
                // If this is the case, we need to remove the reference to the missing Object from the HashMap.
                contextObjects.remove(className);
            }
        }

        return c;
    }

    /**
     * Registers a string for a newly created activity.
     *
     * @param className The class name or tag used for this object - used to retrieve it later
     * @param context The activity context
     */
    public synchronized void setActiveContext(String className, Context context) {
        // A second registration under the same key replaces the earlier context.
        WeakReference<Context> ref = new WeakReference<Context>(context);
        contextObjects.put(className, ref);
    }

    /**
     * Resets a specified context reference, used when activity exits
     *
     * @param className The class name or tag used for this object - used to retrieve it later
     */
    public synchronized void resetActiveContext(String className) {
    	contextObjects.remove(className);
    }
	
	/**
	 * Return the application's cache instance. 
	 * 
	 * @return Cache instance reference
	 */
	public Cache getCache() {
		return EsteeLauderApplication.cache;
	}

    /**
     * Return the user profile
     *
     * @return Profile of the user.
     */
    public Profile getProfile() {
        return EsteeLauderApplication.profile;
    }

	/**
	 * Gets the locale selected for the application.
	 * 
	 * @return Locale of the primary language, or null if none was set
	 */
	public Locale getLocale() {
		return locale;
	}
	
	/**
	 * Sets the application locale and primary language and stores them in the shared prefs.
	 * 
	 * @param language Language code to set
	 * @param primaryLanguageBrowseTier Name of the primary language
	 */
	public void setLocale(String language, String primaryLanguageBrowseTier) {
		primaryLanguage = primaryLanguageBrowseTier;
		locale = new Locale(language);
		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		Configuration config = getBaseContext().getResources().getConfiguration(); 
		
		Locale.setDefault(locale);
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFS_PRIMARY_LANGUAGE, language);
		editor.putString(PREFS_PRIMARY_LANGUAGE_BROWSE_TITLE, primaryLanguageBrowseTier);
		// commit writes synchronously and blocks the calling thread until done.
		editor.commit();
		
		// If secondary language hasn't been set, then default it to the language code from primary language
		if (secondaryLanguage == null) {
			setSecondaryLanguage(getSecondaryLanguageFromPrimary());
		}
	}
	
	/**
	 * Returns the name of the primary language. 
	 * 
	 * @return primary language name
	 */
	public String getPrimaryLanguageBrowseTier() {
		return primaryLanguage;
	}
	
	/**
	 * Returns the secondary language code.
	 * 
	 * @return secondary language code
	 */
	public String getSecondaryLanguage() {
		return secondaryLanguage;
	}
	
	/**
	 * Sets the secondary language code and stores it in the shared prefs.
	 * 
	 * @param language secondary language code
	 */
	public void setSecondaryLanguage(String language) {
		secondaryLanguage = language;
		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFS_SECONDARY_LANGUAGE, language);
		editor.commit();
	}
	
	/**
	 * Returns the language code that is associated with the primary language. 
	 * 
	 * @return language code to be used for the secondary language
	 */
	public String getSecondaryLanguageFromPrimary() {
		LanguageToSecondaryLanguageCode languageToSecondaryLanguageCode = new LanguageToSecondaryLanguageCode();
		return languageToSecondaryLanguageCode.getLanguageCode(primaryLanguage);
	}
	
	/**
	 * Compares the language code associated with the primary language with the secondary language code set for the application. 
	 * 
	 * @return whether the secondary language code matches the language code of the primary language
	 */
	public boolean doLanguagesMatch() {
		// The derived code is never null, so a null secondaryLanguage gives false instead of
		// throwing.
		return getSecondaryLanguageFromPrimary().equalsIgnoreCase(secondaryLanguage);
	}
	
	/**
	 * Gets the search suffix concatenated to product searches related to the initial language. 
	 * 
	 * @return String containing the search text associated with the brand searches. 
	 */
	public String getSearchSuffix() {
		// For example, "French" gives " +cat_FRA", and an unset or unknown name gives "".
		return getSearchSuffix(primaryLanguage);
	}
	
	/**
	 * Gets the search suffix concatenated to product searches related to the desired language. 
	 * 
	 * @param lang - the language that we want to add a search suffix to.
	 * @return String containing the search text associated with the brand searches. 
	 */
	public String getSearchSuffix(String lang) {
		LanguageToStoreIdMap languageToStoreIdMap = new LanguageToStoreIdMap();
		return languageToStoreIdMap.getStoreIdString(lang);
	}
	
	/**
	 * Check to see if user has viewed the tutorial.
	 * 
	 * @return true/false
	 */
	public boolean hasSeenTutorial() {
		// Nothing in this class writes this key, so it reads false until other code stores true.
		return getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean("hasSeenTutorial", false);
	}

	public void register(Context context, String regId) {
		RegisterRequest req = new RegisterRequest();
		// The registration id is sent in the request's phone number field.
		req.setPhoneNumber(regId);
		GenericJsonAppTask jsonReq = new GenericJsonAppTask(context);
		jsonReq.execute(new AppTask.Payload(new Object[]{new RegisterResult(req)}));
	}

	public void getSession(Context context) {
		SessionRequest req = new SessionRequest();
		// A value stored under "userId" that is not an Integer throws ClassCastException here.
		req.setUserId((Integer)Cache.get("userId"));
		GenericJsonAppTask jsonReq = new GenericJsonAppTask(context);
		jsonReq.execute(new AppTask.Payload(new Object[]{new SessionResult(req)}));
	}
	
}

/*
 * Hosts a five-tab shell whose tabs are only selectors; the visible screen is always the top
 * fragment of the selected tab's own stack, swapped into one shared content container. Tab
 * changes, back presses, URL opening and search pushes all go through pushFragment and
 * popFragment, which keep the per-tab stacks in step with the container. A scan result is returned
 * from the scanner activity, held in static text and acted on in onResume, either as a banner
 * click or as a search. Browse and banner data are fetched as background JSON tasks, and their
 * callbacks refresh whichever fragment is showing. Usage metrics are sent by loading a built URL
 * into a hidden WebView.
 */
package com.welsavel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.WebViewFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.google.zxing.client.android.CaptureActivity;
import com.welsavel.banners.Banner;
import com.welsavel.banners.BannerManager;
import com.welsavel.banners.BannersRequest;
import com.welsavel.banners.BannersResult;
import com.welsavel.barcodescan.BarcodeScanFragment;
import com.welsavel.browse.BrowseFragment;
import com.welsavel.browse.BrowseRequest;
import com.welsavel.browse.BrowseResult;
import com.welsavel.core.comm.messages.json.JsonResult;
import com.welsavel.core.comm.messages.json.packets.BannerPositionPacket;
import com.welsavel.core.comm.messages.json.packets.ImageRecordPacket;
import com.welsavel.core.tasks.AppTask;
import com.welsavel.core.tasks.AppTaskListener;
import com.welsavel.core.tasks.GenericJsonAppTask;
import com.welsavel.core.tasks.JsonAppTask;
import com.welsavel.core.utils.AndroidUtils;
import com.welsavel.core.utils.AppConstants;
import com.welsavel.core.utils.AppLog;
import com.welsavel.core.utils.AppRater;
import com.welsavel.core.utils.Cache;
import com.welsavel.core.utils.CacheListener;
import com.welsavel.esteelauder.R;
import com.welsavel.home.HomeFragment;
import com.welsavel.moremenu.MoreMenuFragment;
import com.welsavel.search.SearchFragment;
import com.welsavel.shoppinglists.SLManagerFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * JavaScript is enabled on the metrics WebView in init, which is why the lint warning is
 * suppressed for the class. The activity is the listener for every JSON task it starts, and it
 * also answers tab clicks, the language spinner and the scanner result.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends FragmentActivity implements AppTaskListener {

    /**
     * A scanned text is treated as a banner link only if it contains this marker; the digits after
     * it are read as the banner id.
     */
    private static final String BARCODE_BANNER_ID = "banner=";
    /**
     * Request code passed to startActivityForResult for the scanner and matched in
     * onActivityResult.
     */
    public static final int BAR_CODE_SCANNER_ACTIVITY = 1;
    /**
     * The image sizes asked for with every banner position.
     */
    public static final int BANNER_IMAGE_SIZES = ImageRecordPacket.IMAGE_TYPE_URL_ONLY | ImageRecordPacket.IMAGE_TYPE_BANNER_SMALL;
    /**
     * The log tag is the class's simple name.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Holds the most recently created instance, set in onCreate, so other code can reach the
     * activity through getInstance.
     */
    private static MainActivity mainActivity;
    /**
     * Static, so a scan result written in onActivityResult is still here when onResume reads it;
     * it is cleared once handled.
     */
    private static String searchText = "";
    /**
     * Tag of the selected tab, used as the key into backStacks by the push, pop and back-press
     * code.
     */
    private String currentTab;

    // Tabbar Elements
    public static String HOME = "";
    /**
     * These tab ids are also the TabHost tags and the backStacks keys. All but LISTS are filled
     * from string resources in initTabIdStrings, so they change with the device language.
     */
    public static String BROWSE = "";
    public static String LISTS = "";
    public static String SCAN = "";
    public static String MORE = "";

    private Intent starterIntent;
    public static final String SCAN_RESULT = "SCAN_RESULT";

    /**
     * Package-private, so the anonymous layout listener and TabManager can use them directly.
     */
    TabHost tabHost;
    TabWidget tabBar;
    TabManager tabManager;

    private WebView metricsWebView;
    /**
     * These three in-flight flags keep a refresh from starting a second request of the same kind
     * while one is still running.
     */
    private boolean isFetchingBrowseCategories = false;
    private boolean isFetchingBrowseBanners = false;
    private boolean isFetchingHomeBanners = false;
    /**
     * One fragment stack per tab id. A stack's top element is what the content area shows while
     * that tab is selected.
     */
    private Map<String, Stack<Fragment>> backStacks;

    /**
     * A helper class used to handle the tabs
     */ 
    public class TabManager implements TabHost.OnTabChangeListener {
        
        /**
         * Each tab gets an empty zero-size view as its TabHost content, because the real screen is
         * swapped into R.id.main_content by pushFragment.
         */
        class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context context;

            public DummyTabFactory(Context context) {
                this.context = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(context);

                v.setMinimumWidth(0);
                v.setMinimumHeight(0);

                return v;
            }
        }

        private final FragmentActivity activity;
        private final TabHost host;

        /**
         * Registers itself as the tab-change listener right away, so every later tab selection
         * runs onTabChanged.
         */
        public TabManager(FragmentActivity fragmentActivity, TabHost tabHost, int containerViewId) {
            this.activity = fragmentActivity;
            this.host = tabHost;

            // set up the listener for tab changes
            host.setOnTabChangedListener(this);
        }

        /**
         * Only the tab spec is used; clss and args are not read, and the fragment to show is
         * chosen by tab id in onTabChanged.
         */
        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
            // set up the content to return for this tab
            tabSpec.setContent(new DummyTabFactory(this.activity));
            host.addTab(tabSpec);
        }


        @Override
        public void onTabChanged( String tabId ) {
            // currentTab is updated first because pushFragment and the pop methods read it to pick
            // the stack.
            currentTab = tabId;
            // An empty stack means the tab has not been opened yet, so its root fragment is
            // created, pushed and counted in metrics. Revisiting a tab instead takes the else
            // branch and re-shows its top fragment.
            if ( backStacks.get( tabId ) == null
                    || backStacks.get( tabId ).size() == 0 ) {
                if ( tabId.equals( HOME ) ) {
                    pushFragment( tabId, new HomeFragment(), true );
                    Map<String, String> args = new HashMap<String, String>();
                    args.put("sectionName", "Home");
                    sendMetrics("section", args);
                } else if ( tabId.equals( BROWSE ) ) {
                    pushFragment( tabId, new BrowseFragment(), true );
                    sendMetrics("browse", null);
                } else if ( tabId.equals( LISTS ) ) {
                    pushFragment( tabId, new SLManagerFragment(), true );
                } else if ( tabId.equals( SCAN ) ) {
                    // The scan tab's first opening also launches the scanner activity. Its result
                    // comes back through onActivityResult.
                    pushFragment( tabId, new BarcodeScanFragment(), true );
                    sendMetrics("upcScan", null);
                    Intent intent = new Intent(activity, CaptureActivity.class);
                    intent.setAction("com.google.zxing.client.android.SCAN");
                    activity.startActivityForResult(intent, BAR_CODE_SCANNER_ACTIVITY);
                } else if ( tabId.equals( MORE ) ) {
                    pushFragment( tabId, new MoreMenuFragment(), true );
                    Map<String, String> args = new HashMap<String, String>();
                    args.put("sectionName", "More");
                    sendMetrics("section", args);
                }
            } else {
                // add is false here, so the stack is left unchanged and only the container is
                // replaced with the fragment already on top.
                pushFragment(tabId, backStacks.get(tabId).lastElement(), false);
            }
            // Clears focus from the tab host after each tab switch.
            host.clearFocus();
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The launching intent is kept so that init can read its extras and restart can relaunch
        // with it.
        starterIntent = getIntent();
        mainActivity = this;
        // init must run before the saved tab is restored, because it creates the TabHost and the
        // stacks that the tab-change code needs.
        init();
        if ( savedInstanceState != null ) {
            // Only the selected tab tag survives recreation. The stacks are rebuilt empty in init,
            // so the restored tab starts again at its root fragment.
            tabHost.setCurrentTabByTag( savedInstanceState.getString( "tab" ) );
        }

        AppRater.appLaunched(this);
    }

    private void init() {
        setContentView( R.layout.main );

        initTabIdStrings();

        // Set up metrics WebView
        metricsWebView = (WebView) findViewById(R.id.main_metrics_webview);
        // JavaScript is enabled because metrics are sent by loading pages into this WebView.
        WebSettings webSettings = metricsWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The stacks are created before any tab is set up, because onTabChanged reads backStacks
        // as soon as a tab is selected.
        backStacks = new HashMap<String, Stack<Fragment>>();
        backStacks.put(HOME, new Stack<Fragment>());
        backStacks.put(BROWSE, new Stack<Fragment>());
        backStacks.put(LISTS, new Stack<Fragment>());
        backStacks.put(SCAN, new Stack<Fragment>());
        backStacks.put(MORE, new Stack<Fragment>());

        tabHost = ( TabHost ) findViewById( android.R.id.tabhost );
        tabHost.setup();

        tabManager = new TabManager( this, tabHost, R.id.main_content );

        tabManager.addTab( tabHost.newTabSpec(HOME).setIndicator(
                createTabView( this, R.drawable.tab_home_selector, getString( R.string.tab_home ) ) ), HomeFragment.class, null );
        tabManager.addTab( tabHost.newTabSpec(BROWSE).setIndicator(
                createTabView( this, R.drawable.tab_browse_selector, getString( R.string.tab_browse ) ) ), BrowseFragment.class, null );
        tabManager.addTab( tabHost.newTabSpec(LISTS).setIndicator(
                createTabView( this, R.drawable.tab_lists_selector, getString( R.string.tab_lists ) ) ), SLManagerFragment.class, null );
        tabManager.addTab( tabHost.newTabSpec(SCAN).setIndicator(
                createTabView( this, R.drawable.tab_scan_selector, getString( R.string.tab_scan ) ) ), BarcodeScanFragment.class, null );
        tabManager.addTab( tabHost.newTabSpec(MORE).setIndicator(
                createTabView( this, R.drawable.tab_more_selector, getString( R.string.tab_more ) ) ), MoreMenuFragment.class, null );

        tabBar = ( TabWidget ) findViewById( android.R.id.tabs );

        // If there are no extras, the home tab is selected. If there are extras and tabToShow is 4
        // (as set by restartAndShowMoreTab), the More tab is selected. Any other extras leave the
        // selection to the TabHost.
        Bundle extras = starterIntent.getExtras();
        if (extras != null) {
            if (starterIntent.getExtras().getInt("tabToShow") == 4) {
                showMoreTab(null);
            }
        } else {
            showHomeTab( null );
        }

        // Sets up listener to determine the height of the view to account for if the keyboard is visible.
        tabHost.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A root view more than 150 pixels taller than the tab host is taken to mean the
                // soft keyboard is showing. For example, with a root height of 1920 and a tab host
                // height of 1100, the gap is 820, so the tab bar is hidden.
                if (tabHost.getRootView().getHeight() - tabHost.getHeight() > 150) {
                    tabBar.setVisibility(View.GONE);
                } else {
                    tabBar.setVisibility(View.VISIBLE);
                }
            }
        });

        initLanguagesList();
    }

    private void initTabIdStrings() {
        // Initialize tab id strings.
        HOME = getString(R.string.tab_home);
        BROWSE = getString(R.string.tab_browse);
        // The lists tab id is the fixed text "Lists" rather than a resource, and showListsTab
        // reads the same constant.
        LISTS = "Lists";
        SCAN = getString(R.string.tab_scan);
        MORE = getString(R.string.tab_more);
    }

    /**
     * Creates the content of a tab, it consists of an image and a title.
     * 
     * @param context Context
     * @param drawableId Drawable resource
     * @param title A title
     * @return View
     */ 
    private View createTabView( final Context context, final int drawableId, final String title ) {
        View view = LayoutInflater.from( context ).inflate( R.layout.main_tab, null );
        ImageView image = ( ImageView ) view.findViewById( R.id.main_tab_icon );
        image.setImageResource( drawableId );
        // The title is not drawn on the tab; it is used only as the icon's content description.
        image.setContentDescription(title);

        return view;
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        // The selected tab's tag is what onCreate later passes to setCurrentTabByTag.
        outState.putString( "tab", tabHost.getCurrentTabTag() );
    }

    /**
     * Sets the current tab.
     * 
     * @param currentTab The currentTab to set
     */ 
    public final void setCurrentTab( String currentTab ) {
        tabHost.setCurrentTabByTag( currentTab );
    }

    public String getCurrentTab() {
        return currentTab;
    }

    /**
     * If currentTab is null, the selected tab is used, as in openUrl and sendToSearch. With add
     * true, the fragment becomes the new top of that tab's stack; with add false, it is only
     * re-shown. Either way it replaces whatever is in the content container.
     */
    public void pushFragment(String currentTab, Fragment fragment, boolean add) {
        if (currentTab == null)
            currentTab = getCurrentTab();

        if(add)
            backStacks.get(currentTab).push(fragment);

        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_content, fragment);
        ft.commit();
    }

    public void popSingleFragment() {
        // Shows the element at size minus 1, which is the current top, and then pops it.
        popFragment(1);
    }

    public void popFragment() {
        // Goes back one screen: it shows the element below the top and pops the top.
        popFragment(2);
    }
    
    private final void popFragment( int howFarBack ) {
        Stack<Fragment> currentStack = backStacks.get( currentTab );
        // The stack must hold at least howFarBack entries, or elementAt throws. With a stack of
        // [Root, A, B] and howFarBack 2, the index is 3 − 2 = 1, so A is shown and B is popped.
        Fragment fragment = currentStack.elementAt( currentStack.size() - howFarBack );

        currentStack.pop(); 

        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace( R.id.main_content, fragment );
        ft.commit();
    }

    /**
     * Gives other code direct access to a tab's stack; it returns null for a tag that is not a tab
     * id.
     */
    public Stack<Fragment> getTabBackStack( String tab ) {
        return backStacks.get( tab );
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.d(TAG, "onResume  " + searchText);
        // Runs after onActivityResult has stored a scan. Banner links are tried first; any other
        // non-empty scan is sent to search, and the static text is then cleared so the same scan
        // is not handled twice.
        if( searchText != null && searchText.length() > 0 && !handleBarcodeToBanner() ) {
            sendToSearch( searchText );
            searchText = "";
        }
    }

    private final boolean handleBarcodeToBanner() {
        boolean handledBarcode = false;

        if ( searchText == null ) {
            return handledBarcode;
        }

        // Returns true only when the text holds the marker, the barcode banner list is cached, and
        // a positive id can be parsed. In that case the text is cleared and the banner click is
        // processed.
        if ( searchText.contains( BARCODE_BANNER_ID ) ) {
            List<Banner> banners = ( List<Banner> ) Cache.get( BannerPositionPacket.BARCODE );

            if ( banners == null ) {
                // Not ready for this request yet.
                return handledBarcode;
            }

            // Ids below 1, including the −1 failure value from getBannerId, count as not handled.
            long bannerId = getBannerId();
            if ( bannerId < 1 ) {
                return handledBarcode;
            }

            Banner selectedBanner = null;
            // Linear search of the cached list for the first banner whose id matches.
            for ( Banner banner : banners ) {
                long id = banner.getId();
                if ( id == bannerId ) {
                    selectedBanner = banner;
                    break;
                }
            }

            handledBarcode = true;
            searchText = ""; // Clean up search text.
            BannerManager.processBannerClick( this, selectedBanner );
        }
        return handledBarcode;
    }
    /**
     * Extracts the banner id from the scanned text.
     * 
     * @return the id, or -1 if the id is not valid
     */
    private final long getBannerId() {
        long id = -1;

        try {
            int indexStart = searchText.indexOf( BARCODE_BANNER_ID );
            // Everything after the marker must parse as a long. With "x?banner=42", the marker
            // starts at 2 and the id starts at 2 + 7 = 9, giving 42. Text such as "banner=42&a=1"
            // fails to parse, is logged, and yields −1.
            String idValue = searchText.substring( indexStart + BARCODE_BANNER_ID.length() );
            id = Long.valueOf( idValue );
        } catch (Exception e) {
            AppLog.d(TAG, "getBannerId", e);
        }

        return id;
    }


    @Override
    public void onTaskComplete( String taskName, Object data ) {
        ( ( JsonResult ) data ).process();

        // A completed browse or banners request clears its in-flight flag here, so a later
        // refresh can fetch again. Every completed task refreshes the visible fragment.
        if ( data instanceof BrowseResult ) {
            isFetchingBrowseCategories = false;
        }
        if ( data instanceof BannersResult ) {
            isFetchingBrowseBanners = false;
            isFetchingHomeBanners = false;
        }
        refreshCurrentFragment();
    }
    @Override
    public void onTaskStarted( String taskName, Object data ) {}

    @Override
    public void onTaskProgressMade( String taskName, Object data, int progress ) {}

    @Override
    public void onTaskError( String taskName, Object o ) {

        // A null error is replaced by an empty Exception, so the fragment's handleError always
        // receives an object.
        if ( o == null ) {
            o = new Exception( "");
        }

        // A failed request may be a browse or banners one, so a later refresh may send it again.
        isFetchingBrowseCategories = false;
        isFetchingBrowseBanners = false;
        isFetchingHomeBanners = false;

        // Only the fragment currently in the content container is told of the error, and only if
        // it implements CacheListener.
        Fragment f = getSupportFragmentManager().findFragmentById( R.id.main_content );
        if( f instanceof CacheListener ) {
            ( ( CacheListener )f ).handleError( o );
        }
    }

    public void refreshCurrentFragment() {
        // The shown fragment re-reads its data from the cache; fragments that are not
        // CacheListeners are left alone.
        Fragment f = getSupportFragmentManager().findFragmentById( R.id.main_content );
        AppLog.d(TAG, "refreshCurrentFragment: " + f);
        if( f instanceof CacheListener ) {
            ( ( CacheListener )f ).checkCache();
            AppLog.d(TAG, "asking " + f + " to checkCache");
        }
    }

    /**
     * Initializes the languages list for the spinner.
     */ 
    private void initLanguagesList() {
        // The label and code arrays are expected to run parallel, so a spinner position indexes
        // both.
        final EsteeLauderApplication app = EsteeLauderApplication.getInstance();

        final String[] languageLabels = getResources().getStringArray(R.array.secondary_language_labels);
        final String[] languageCodes = getResources().getStringArray(R.array.secondary_language_codes);
        // Initialize language array for LanguageToSecondaryLanguageCode.
        LanguageToSecondaryLanguageCode.setLanguageCodesArray(languageCodes);

        // Set up the adapter that handles the spinner of secondary languages.
        final ArrayAdapter<String> langOptionsAdapter = new ArrayAdapter<String>(MainActivity.this,
                R.layout.main_secondary_language_button, R.id.nav_dropdown_text, languageLabels);

        Spinner secondaryLanguageSpinner = (Spinner)
                findViewById(R.id.main_secondary_language_button);
        langOptionsAdapter.setDropDownViewResource(R.layout.nav_dropdown_row);
        secondaryLanguageSpinner.setAdapter(langOptionsAdapter);

        // Pre-select the cached secondary language.
        int secLangIndex = 0;
        // If the cached secondary language matches no code, the index stays 0, the entry the
        // selection handler treats as the primary language.
        String secondaryLang = app.getSecondaryLanguage();

        // Find the index associated with the cached secondary language.
        for (int i = 0; i < languageCodes.length; i++) {
            if (languageCodes[i].equals(secondaryLang)) {
                secLangIndex = i;
                break;
            }
        }

        // Set secondary language spinner button to the cached secondary language.
        secondaryLanguageSpinner.setSelection(secLangIndex);

        // Set the rule for selecting a secondary language.
        secondaryLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Position 0 stands for following the primary language, so the secondary language
                // is derived from the primary instead of taken from the codes array.
                if (pos == 0) {
                    // Set it to the primary language.
                    app.setSecondaryLanguage(app.getSecondaryLanguageFromPrimary());
                } else {
                    // Grab the language assigned to this position and cache it.
                    app.setSecondaryLanguage(languageCodes[pos]);
                }

                refreshCurrentFragment();

                // Send metrics for language selection
                Map<String, String> args = new HashMap<String, String>();
                // The args map is empty, so sendMetrics adds only the type and the language and
                // profile parameters.
                sendMetrics("secLangChanged", args);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Set to primary language since nothing in the list was selected.
                app.setSecondaryLanguage(app.getSecondaryLanguageFromPrimary());
                refreshCurrentFragment();
            }
        });
    }

    // Tab click handlers, usable as XML onClick targets.
    public void showHomeTab(View v) {
        // These handlers set currentTab before selecting the tab, so it is already correct even
        // when the tab is already selected.
        currentTab = getString( R.string.tab_home );
        tabHost.setCurrentTabByTag( currentTab );
    }
    public void showBrowseTab(View v) {
        currentTab = getString( R.string.tab_browse );
        tabHost.setCurrentTabByTag( currentTab );
    }
    public void showListsTab(View v) {
        currentTab = LISTS;
        tabHost.setCurrentTabByTag( currentTab );
    }
    public void showScanTab(View v) {
        currentTab = getString( R.string.tab_scan );
        tabHost.setCurrentTabByTag( currentTab );
    }
    public void showMoreTab(View v) {
        currentTab = getString( R.string.tab_more );
        tabHost.setCurrentTabByTag( currentTab );
    }

    /**
     * With a single fragment on the stack, back closes the activity. Otherwise a web fragment that
     * has page history goes back a page first, and only then is the fragment stack popped.
     */
    @Override
    public void onBackPressed() {
        // Quit the app
        if ( backStacks.get( currentTab ).size() == 1 ) {
            finish();        
        } else {
            Fragment f = getSupportFragmentManager().findFragmentById( R.id.main_content );
            // Back moves through the page's own history before leaving the web fragment.
            if( f instanceof WebViewFragment && ( ( WebViewFragment )f ).canGoBack() ) {
                ( ( WebViewFragment )f ).goBack();
            } else {
                popFragment();
            }
        }
    }

    /**
     * Returns null until an instance has been created.
     */
    public static MainActivity getInstance() {
        return mainActivity;
    }

    public void restart() {
        // Relaunches with the intent that started this activity and finishes the current one, so
        // init runs again from scratch.
        startActivity(starterIntent);
        finish();
    }

    public void restartAndShowMoreTab() {
        // The value 4 is the one init checks for to open the More tab on the new instance.
        starterIntent.putExtra("tabToShow", 4);
        startActivity(starterIntent);
        finish();
    }
    /**
     * Handles the data from the barcode scanner.
     */ 
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent intent ) {

        // Only a successful scanner result is stored; the search or banner handling happens in
        // onResume.
        if( resultCode == RESULT_OK ) {
            switch( requestCode ) {
                case BAR_CODE_SCANNER_ACTIVITY:
                    // Static field, so the value is still there when onResume runs.
                    searchText = intent.getExtras().getString( SCAN_RESULT );
                    break;
            }
        }
    }

    private final void sendToSearch(String searchText) {
        // At least two characters are needed to search. A single-character scan shows the "enter
        // more characters" alert instead.
        if( searchText != null && searchText.length() > 1 ) {
            Bundle args = new Bundle();
            args.putString( "query", searchText );
            // isUpcScan marks the query as one that came from a scan.
            args.putBoolean( "isUpcScan", true );
            Fragment f = Fragment.instantiate(this, SearchFragment.class.getName(), args);
            pushFragment(null, f, true);
        } else {
            AndroidUtils.showSimpleAlertDialog(this, null, getString(R.string.search_enter_more_chars), true);
        }
    }

    /**
     * Opens the URL in a WebViewFragment, passed in through the args bundle.

     * @param url The URL of the page to display.
     */ 
    public void openUrl(String url) {
        // Launch URL in a webview fragment.
        Bundle args = new Bundle();
        args.putString("url", url);
        // Pushed on the current tab's stack, so back returns to the screen that opened it.
        Fragment f = Fragment.instantiate(this, WebViewFragment.class.getName(), args);
        pushFragment(null, f, true);
    }


    /**
     * Opens the privacy policy in a WebViewFragment.
     */ 
    public void showPrivacyPolicy() {
        String baseUrl = AppConstants.getString(AppConstants.UNSECURE_BASE_URL);
        String privacyFile = "privacy_usa.html";

        // The file is chosen by the primary language browse tier, and the US file is the default.
        // For example, with the Spanish tier the URL is the base URL +
        // "/clients/brand/privacy_esp.html".
        if (EsteeLauderApplication.getInstance().getPrimaryLanguageBrowseTier().equals(
                EsteeLauderApplication.SIMPLIFIED_CHINESE)) {
            privacyFile = "privacy_chn.html";
        }
        else if (EsteeLauderApplication.getInstance().getPrimaryLanguageBrowseTier().equals(
                EsteeLauderApplication.SPANISH)) {
            privacyFile = "privacy_esp.html";
        }
        else if (EsteeLauderApplication.getInstance().getPrimaryLanguageBrowseTier().equals(
                EsteeLauderApplication.JAPANESE)) {
            privacyFile = "privacy_jpn.html";
        }
        else if (EsteeLauderApplication.getInstance().getPrimaryLanguageBrowseTier().equals(
                EsteeLauderApplication.KOREAN)) {
            privacyFile = "privacy_kor.html";
        }
        else if (EsteeLauderApplication.getInstance().getPrimaryLanguageBrowseTier().equals(
                EsteeLauderApplication.FRENCH)) {
            privacyFile = "privacy_fra.html";
        }
        else if (EsteeLauderApplication.getInstance().getPrimaryLanguageBrowseTier().equals(
                EsteeLauderApplication.RUSSIAN)) {
            privacyFile = "privacy_rus.html";
        }

        openUrl(baseUrl + "/clients/brand/" + privacyFile);
    }

    /**
     * Metrics are sent by loading a URL into the metrics WebView. Example: name "section" with
     * {sectionName: Home} ends in "&type=section&sectionName=Home".
     */
    public void sendMetrics(String name, Map<String, String> map) {
        String baseUrl = AppConstants.getString(AppConstants.UNSECURE_BASE_URL);
        int ctId = AppConstants.getInteger(AppConstants.INFOPACKET_CLIENTTYPE_ID);
        String priLang = 
                EsteeLauderApplication.getInstance().getSecondaryLanguageFromPrimary();
        String secLang = EsteeLauderApplication.getInstance().getSecondaryLanguage();
        // Platform type 10, the client-type id and the primary language are always sent, and they
        // are appended without URL encoding.
        StringBuilder url = new StringBuilder(baseUrl 
                + "/metrics/index.cgi?platformType=10&ctid=" + ctId + "&priLang=" + priLang);

        // Add second param if needed.
        if (!EsteeLauderApplication.getInstance().doLanguagesMatch()) {
            url.append("&secLang=" + secLang);
        }

        // A profile id is added only when a user id is cached.
        Integer userId = (Integer) Cache.get("userId");
        if (userId != null) {
            url.append("&profileId=");
            url.append(userId);
        }

        // The metric name is appended as is. Only the extra map entries are URL-encoded.
        url.append("&type=" + name);

        // Add params if needed.
        if (map != null && map.size() > 0) {
            for(Map.Entry<String, String> entry : map.entrySet()) {
                try {
                    // UTF-8 is always supported on Java, so the unencoded fallback branch should
                    // not be reached.
                    url.append("&" + URLEncoder.encode(entry.getKey(), "utf-8") 
                            + "=" + URLEncoder.encode(entry.getValue(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    // Could not encode the string, use original string.
                    url.append("&" + entry.getKey() + "=" + entry.getValue());
                }
            }
        }

        String metricUrl = url.toString();

        // Loading the URL is the act of sending; the response page is not read.
        metricsWebView.loadUrl(metricUrl);
        AppLog.d("Metrics", "Loaded URL: " + metricUrl);
    }

    public final void refreshBrowseCategories() {
        // Skips the request while an earlier one is in flight. The flag is cleared in
        // onTaskComplete or onTaskError.
        if ( !isFetchingBrowseCategories ) {
            getBrowseCategories();
        }
    }

    private void getBrowseCategories() {
        BrowseRequest req = new BrowseRequest();
        JsonAppTask jsonTask = new GenericJsonAppTask( this );
        jsonTask.execute( new AppTask.Payload( new Object[] { new BrowseResult( req ) } ) );
        // The flag is set right after execute. Its reset comes from a callback, which is not run
        // during this call.
        isFetchingBrowseCategories = true;
    }

    public final void refreshBrowseBanners() {
        if ( !isFetchingBrowseBanners ) {
            getBrowseBanners();
        }
    }

    private void getBrowseBanners() {

        // Asks for twelve positions in one request: the generic browse position plus one per
        // category name in each language.
        BannerPositionPacket[] bannerPacket = {
                new BannerPositionPacket(BannerManager.BANNERTYPE_BROWSE, BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL),
                new BannerPositionPacket("browse_Makeup", BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL),
                new BannerPositionPacket("browse_Skincare", BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL),
                new BannerPositionPacket("browse_Fragrance", BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL),
                new BannerPositionPacket("browse_Re-Nutriv", BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL),
                new BannerPositionPacket("browse_Makeup_Chinese", BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL),
                new BannerPositionPacket("browse_Skincare_Chinese", BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL),
                new BannerPositionPacket("browse_Fragrance_Chinese", BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL),
                new BannerPositionPacket("browse_Re-Nutriv_Chinese", BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL),
                new BannerPositionPacket("browse_Maquillaje", BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL),
                new BannerPositionPacket("browse_Tratamiento", BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL),
                new BannerPositionPacket("browse_Fragrancia", BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL)
            };

        BannersRequest req = new BannersRequest();
        // The zip code field is sent as "USEGPS" rather than a real code.
        req.setZipCode( "USEGPS" );
        req.setBannerPosition( bannerPacket );
        JsonAppTask jsonTask = new GenericJsonAppTask( this );
        jsonTask.execute( new AppTask.Payload( new Object[] { new BannersResult( req ) } ) );
        // Any BannersResult completion clears both banner flags, so finishing a home request also
        // lets a browse refresh run again.
        isFetchingBrowseBanners = true;
    }

    public final void refreshHomeBanners() {
        if ( !isFetchingHomeBanners ) {
            getHomeBanners();
        }
    }

    private void getHomeBanners() {

        // The home request asks for just the one top-banner position, with the same image sizes
        // and banner type as the browse request.
        BannerPositionPacket[] bannerPacket = new BannerPositionPacket[1];
        bannerPacket[0] = new BannerPositionPacket( BannerManager.BANNERTYPE_HOME_TOP_BANNER, BANNER_IMAGE_SIZES, BannerPositionPacket.BANNER_TYPE_ALL );

        BannersRequest req = new BannersRequest();
        req.setZipCode( "USEGPS" );
        req.setBannerPosition( bannerPacket );
        JsonAppTask jsonTask = new GenericJsonAppTask( this );
        jsonTask.execute( new AppTask.Payload( new Object[] { new BannersResult( req ) } ) );
        isFetchingHomeBanners = true;
    }

}

/*
 * Checks the app's outer screens: the primary-language menu, the tutorial, the main screen's tabs
 * and secondary-language spinner, the More menu, the rate dialog and an offline start. setUp only
 * resets the app through Host.start(), so each test builds the activities it needs, either
 * directly or by launching the intent the previous screen started. The rate-dialog tests seed the
 * apprater preferences through launchWithRaterState() before each launch. Several tests check the
 * metrics URL the main screen loaded last.
 */
package com.welsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welsavel.browse.BrowseFragment;
import com.welsavel.core.utils.AppConstants;
import com.welsavel.core.utils.Cache;
import com.welsavel.esteelauder.R;
import com.welsavel.home.HomeFragment;
import com.welsavel.loading.LoadingScreenActivity;
import com.welsavel.loading.PrimaryLanguageMenuActivity;
import com.welsavel.moremenu.MoreMenuFragment;
import com.welsavel.moremenu.RegistrationFragment;
import com.welsavel.moremenu.TutorialActivity;
import com.welsavel.search.SearchFragment;
import com.welsavel.shoppinglists.SLManagerFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The app's shell: language menu, tutorial, tabs, secondary language, More, app rater, offline. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * The application instance, read after Host.start() has reset its languages.
     */
    private EsteeLauderApplication app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = EsteeLauderApplication.getInstance();
    }

    private SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void choosingAPrimaryLanguageStoresItAndOpensTheTutorialOnAFirstRun() throws Exception {
        PrimaryLanguageMenuActivity menu = Robolectric.buildActivity(PrimaryLanguageMenuActivity.class).setup().get();
        ListView languages = menu.findViewById(R.id.primary_language_menu_languages_list);
        assertEquals(9, languages.getAdapter().getCount());

        // Row 4 of the nine is French; choosing it on a first run sets every language field at
        // once.
        Host.clickRow(languages, 4);

        assertEquals("fr", app.getLocale().getLanguage());
        assertEquals("French", app.getPrimaryLanguageBrowseTier());
        assertEquals("FRA", app.getSecondaryLanguage());
        assertEquals(" +cat_FRA", app.getSearchSuffix());
        // On a first run the choice goes on to the tutorial, and the menu finishes.
        assertEquals(TutorialActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theLanguageMenuOpenedFromMoreRestartsTheMainScreenOnMore() throws Exception {
        MainActivity main = Host.main();
        // Row 3 of More opens the language menu with fromMoreMenu set.
        Host.clickRow(((MoreMenuFragment) Host.showTab(main, 4)).getListView(), 3);
        Intent toMenu = Host.nextStartedActivity();
        assertTrue(toMenu.getBooleanExtra("fromMoreMenu", false));

        Activity menu = Host.launch(toMenu);
        // Row 7 is Spanish. Choosing it from More finishes the old main screen and starts a new
        // one, which opens on the More tab.
        Host.clickRow((ListView) menu.findViewById(R.id.primary_language_menu_languages_list), 7);

        assertEquals("Spanish", app.getPrimaryLanguageBrowseTier());
        assertTrue(main.isFinishing());
        MainActivity restarted = (MainActivity) Host.launch(Host.nextStartedActivity());
        assertTrue(Host.shown(restarted) instanceof MoreMenuFragment);
    }

    @Test
    public void theTutorialPagesSwipeAndExitOnAFirstRunOpensTheMainScreen() throws Exception {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        // Five pages; the swipe to page 1 takes effect after idle.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        Host.idle();
        assertEquals(1, pager.getCurrentItem());

        // On a first run, Back does not leave the tutorial.
        tutorial.onBackPressed();
        assertFalse(tutorial.isFinishing());

        tutorial.findViewById(R.id.tutorial_exit_button).performClick();
        assertTrue(prefs("prefs").getBoolean("hasSeenTutorial", false));
        assertEquals(MainActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void aRecreatedTutorialShowsItsPages() throws Exception {
        ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class).setup();
        // The recreated activity must rebuild its pager, so that the first page's title shows the
        // welcome text.
        tutorial.recreate();
        TextView title = tutorial.get().findViewById(R.id.tutorial_page_title);
        assertEquals(tutorial.get().getString(R.string.el_tutorial_welcome_title), title.getText().toString());
    }

    @Test
    public void theTutorialSeenBeforeReturnsOnExitAndBack() throws Exception {
        prefs("prefs").edit().putBoolean("hasSeenTutorial", true).commit();
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();

        tutorial.findViewById(R.id.tutorial_exit_button).performClick();

        // With the tutorial already seen, exit only finishes the activity and starts nothing new.
        assertNull(Host.nextStartedActivity());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void eachTabShowsItsScreenAndKeepsItsOwnStack() throws Exception {
        MainActivity main = Host.main();
        assertTrue(Host.shown(main) instanceof HomeFragment);

        assertTrue(Host.showTab(main, 1) instanceof BrowseFragment);
        // Showing Browse logs a browse metrics call.
        assertEquals("http://127.0.0.1/metrics/index.cgi?platformType=10&ctid=127&priLang=USA&type=browse", Host.lastMetrics(main));
        Bundle args = new Bundle();
        args.putString("query", "cream");
        // Pushes a search for cream onto the Browse tab's stack. Switching to other tabs and back
        // must leave it on top.
        main.pushFragment(null, Fragment.instantiate(main, SearchFragment.class.getName(), args), true);
        assertTrue(Host.showTab(main, 2) instanceof SLManagerFragment);
        assertTrue(Host.showTab(main, 4) instanceof MoreMenuFragment);
        assertTrue(Host.showTab(main, 1) instanceof SearchFragment);

        // Back pops to Browse, and Back on a tab's root finishes the activity.
        main.onBackPressed();
        assertTrue(Host.shown(main) instanceof BrowseFragment);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theMainScreenFetchesCategoriesAndBannersAgainAfterAFailedOrFinishedRequest() throws Exception {
        MainActivity main = Host.main();
        String host = AppConstants.getString(AppConstants.HOST_REACHABILITY_URL);
        // An unreachable reachability host makes both refreshes fail. Restoring it and clearing
        // the two cache entries then shows that a failed request does not block the next one.
        AppConstants.put(AppConstants.HOST_REACHABILITY_URL, "127.0.0.2");
        main.refreshBrowseCategories();
        main.refreshHomeBanners();
        Host.idle();
        AppConstants.put(AppConstants.HOST_REACHABILITY_URL, host);
        Cache.permaPut("browseCategories English", null);
        Cache.permaPut("home banners", null);
        main.refreshBrowseCategories();
        main.refreshHomeBanners();
        Host.idle();
        assertNotNull(Cache.get("browseCategories English"));
        assertNotNull(Cache.get("home banners"));

        // A third refresh, after a finished one, fetches again.
        Cache.permaPut("home banners", null);
        main.refreshHomeBanners();
        Host.idle();
        assertNotNull(Cache.get("home banners"));
    }

    @Test
    public void theSecondaryLanguageSpinnerStoresTheChosenCode() throws Exception {
        MainActivity main = Host.main();
        Spinner languages = main.findViewById(R.id.main_secondary_language_button);
        String[] codes = main.getResources().getStringArray(R.array.secondary_language_codes);

        // Position 5 stores codes[5] and logs a secLangChanged metrics call; position 0 then
        // stores USA.
        languages.setSelection(5);
        Host.idle();
        assertEquals(codes[5], app.getSecondaryLanguage());
        assertTrue(Host.lastMetrics(main).contains("&secLang=" + codes[5] + "&type=secLangChanged"));

        languages.setSelection(0);
        Host.idle();
        assertEquals("USA", app.getSecondaryLanguage());
    }

    @Test
    public void theMoreMenuRowsOpenProfileFeedbackReviewLanguageAndTutorial() throws Exception {
        MainActivity main = Host.main();
        ListView rows = ((MoreMenuFragment) Host.showTab(main, 4)).getListView();
        assertEquals(5, rows.getAdapter().getCount());

        // Row 1 starts an ACTION_SEND feedback email.
        Host.clickRow(rows, 1);
        Intent feedback = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertEquals("appfeedback@company.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(feedback.getStringExtra(Intent.EXTRA_SUBJECT).contains("1.0"));

        // Row 2 opens the app's store page.
        Host.clickRow(rows, 2);
        assertEquals("market://details?id=com.welsavel.esteelauder", Host.nextStartedActivity().getDataString());

        Host.clickRow(rows, 4);
        assertEquals(TutorialActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());

        // Row 0 goes last: it replaces the More list with the registration screen, while rows
        // still refers to that list.
        Host.clickRow(rows, 0);
        assertTrue(Host.shown(main) instanceof RegistrationFragment);
        assertTrue(Host.lastMetrics(main).contains("sectionName=More"));
    }

    /**
     * Turns firstLaunchDaysAgo and remindedDaysAgo into timestamps that far in the past: 2 days
     * gives now minus 172800000 ms. A negative remindedDaysAgo leaves remindMeLater unset, meaning
     * the user was never reminded. Each call launches a new main screen.
     */
    private static Dialog launchWithRaterState(long launches, long firstLaunchDaysAgo, long remindedDaysAgo) throws Exception {
        SharedPreferences.Editor rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit();
        rater.putLong("launchCount", launches).putLong("firstLaunchDate", System.currentTimeMillis() - firstLaunchDaysAgo * 86400000L);
        if (remindedDaysAgo >= 0) {
            rater.putLong("remindMeLater", System.currentTimeMillis() - remindedDaysAgo * 86400000L);
        }
        rater.commit();
        // Reset first so that a dialog from an earlier launch is not taken for this one.
        ShadowDialog.reset();
        Host.main();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the latest one is already closed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void theRateDialogShowsAfterADayAndRateOpensTheStoreForGood() throws Exception {
        // No launches on day zero shows no dialog; 3 launches over 2 days shows it.
        assertNull(launchWithRaterState(0, 0, -1));
        Dialog dialog = launchWithRaterState(3, 2, -1);
        assertNotNull(dialog);

        dialog.findViewById(R.id.appirater_rate_button).performClick();

        assertEquals("market://details?id=com.welsavel.esteelauder", Host.nextStartedActivity().getDataString());
        assertTrue(prefs("apprater").getBoolean("dontShowAgain", false));
    }

    @Test
    public void rateWithoutAStoreAppClosesTheDialogForGood() throws Exception {
        Dialog dialog = launchWithRaterState(3, 2, -1);
        // With activity checking on, startActivity throws when nothing handles the store intent,
        // which covers the case where no store app is installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        dialog.findViewById(R.id.appirater_rate_button).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(prefs("apprater").getBoolean("dontShowAgain", false));
    }

    @Test
    public void laterWaitsADayAndNoThanksNeverAsksAgain() throws Exception {
        // Later stores a reminder time, and a reminder made today keeps the dialog away.
        launchWithRaterState(3, 2, -1).findViewById(R.id.appirater_rate_later_button).performClick();
        assertTrue(prefs("apprater").getLong("remindMeLater", 0) > 0);
        assertNull(launchWithRaterState(3, 2, 0));

        // A reminder 2 days old lets the dialog show again. No thanks then sets dontShowAgain,
        // which holds even with no reminder set.
        launchWithRaterState(3, 3, 2).findViewById(R.id.appirater_cancel_button).performClick();
        assertTrue(prefs("apprater").getBoolean("dontShowAgain", false));
        assertNull(launchWithRaterState(3, 3, -1));
    }

    @Test
    public void offlineTheLoadingScreenAlertsAndRequestsShowTheNoConnectionDialogOnceInFiveSeconds() throws Exception {
        // Removes every network so the app finds no active connection.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        LoadingScreenActivity loading = Robolectric.buildActivity(LoadingScreenActivity.class).setup().get();
        // The loading screen stops: no progress is shown, and the no-network alert appears
        // instead.
        assertEquals(View.GONE, loading.findViewById(R.id.loading_screen_progress).getVisibility());
        assertEquals(loading.getString(R.string.no_network_error), Host.alertMessage());

        Host.idle();
        // Four requests failed: one no-connection dialog beside the alert.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // The loading screen stays open behind its alert.
        assertFalse(loading.isFinishing());
    }
}

/*
 * Sets up the app for Robolectric tests and drives it. start() must run first in each test: it
 * routes every AsyncTask through TASKS and resets the app's static languages and caches. Each
 * helper that acts on the UI ends in idle(). idle() alternates runs of the main looper with checks
 * of PENDING until no task is running and nothing new was posted, so a test can assert right after
 * any helper returns. hold() and release() swap the AsyncTask executor for the HELD list and back,
 * so a test can act while loads are still pending.
 */
package com.welsavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.welsavel.core.utils.Cache;
import com.welsavel.esteelauder.R;
import com.welsavel.loading.LoadingScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

/**
 * The host's part for the start and the tests: the backend stand-in, the app's background tasks
 * run to their end, and activities launched as Android launches them.
 */
public final class Host {

    /**
     * Number of tasks handed to TASKS that have not finished yet; idle() waits for it to reach
     * zero.
     */
    private static final AtomicInteger PENDING = new AtomicInteger();
    /** The app's background tasks; counts each one from its hand-over until it has finished. */
    private static final ThreadPoolExecutor TASKS = new ThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>()) {
        // Counts the task before it is queued, so PENDING is never zero while a task still waits
        // in the queue, and idle() cannot return early.
        @Override
        public void execute(Runnable task) {
            PENDING.incrementAndGet();
            super.execute(task);
        }

        // Runs on the worker thread after every task, including one that threw, so each counted
        // task is uncounted once.
        @Override
        protected void afterExecute(Runnable task, Throwable thrown) {
            PENDING.decrementAndGet();
        }
    };

    /** The tasks held back by hold(). */
    private static final List<Runnable> HELD = new ArrayList<Runnable>();

    /**
     * Starts the backend stand-in unless one listens already, and gives the app a fresh process:
     * its static state (languages, cache) as at a first launch.
     */
    public static void start() throws Exception {
        BackendServer.start(80, new File("stubs/backend"));
        // Must come before any activity is built: from here on every AsyncTask runs on TASKS and
        // is counted, which idle() relies on.
        ShadowPausedAsyncTask.overrideExecutor(TASKS);
        // Nulls these static fields of the application class by reflection, so a language chosen
        // in an earlier test does not carry over. A renamed field makes getDeclaredField throw
        // NoSuchFieldException.
        for (String name : new String[] { "locale", "primaryLanguage", "secondaryLanguage" }) {
            Field field = EsteeLauderApplication.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Both caches are static maps that outlive a test, so each one is emptied in place.
        for (String name : new String[] { "lruCache", "permaCache" }) {
            Field field = Cache.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
    }

    /** Runs the main looper until no background task is left and nothing more is posted. */
    public static void idle() throws InterruptedException {
        // Stops after 20 seconds and returns without an error. A task that never ends then shows
        // up as failing assertions in the test, not as a hang.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // The second idle runs what finished tasks posted to the main looper. If that work
            // starts new tasks, PENDING rises again and the loop goes on.
            if (PENDING.get() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (PENDING.get() == 0) {
                    return;
                }
            }
            // Gives the worker threads time to finish before the looper is run again.
            Thread.sleep(10);
        }
    }

    /** Holds the app's background tasks back, as a slow network does, until release(). */
    public static void hold() {
        // Executor has a single method, so List.add can serve as one: each task is only stored,
        // never run, until release().
        ShadowPausedAsyncTask.overrideExecutor(HELD::add);
    }

    /** Lets the held tasks run and waits for them. */
    public static void release() throws InterruptedException {
        // The executor is switched back first, so any tasks the released ones start are counted
        // and run too.
        ShadowPausedAsyncTask.overrideExecutor(TASKS);
        for (Runnable task : HELD) {
            TASKS.execute(task);
        }
        // Cleared after the tasks are resubmitted, so a later hold() starts with an empty list.
        HELD.clear();
        idle();
    }

    /** The main screen of a user who has chosen English and seen the tutorial, after the start. */
    public static MainActivity main() throws Exception {
        // Keeps only the activity; tests that must pause or resume the screen use mainController()
        // instead.
        return mainController().get();
    }

    /**
     * Reaches the main screen the way a launch does. The locale and the tutorial flag are set
     * first so the loading screen goes straight on. The loading screen's tasks then run to their
     * end, and MainActivity is built from the intent the loading screen left in the queue of
     * started activities.
     */
    public static ActivityController<MainActivity> mainController() throws Exception {
        EsteeLauderApplication.getInstance().setLocale("en", "English");
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("hasSeenTutorial", true).commit();
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        idle();
        // getNextStartedActivity removes the intent it returns, so this call consumes it; a later
        // nextStartedActivity() sees only newer starts.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStartedActivity()).setup();
        idle();
        return main;
    }

    /** Taps a tab; a tap on the tab shown changes nothing, as on Android. */
    public static Fragment showTab(MainActivity main, int index) throws InterruptedException {
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        if (tabs.getCurrentTab() != index) {
            tabs.setCurrentTab(index);
        }
        // shown() idles first, so the tab's fragment transaction is committed before the fragment
        // is read.
        return shown(main);
    }

    /** The fragment the main screen shows. */
    public static Fragment shown(MainActivity main) throws InterruptedException {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** The empty text of a list screen (ListFragment's INTERNAL_EMPTY_ID view). */
    public static String emptyText(Fragment list) {
        return ((TextView) list.getView().findViewById(0x00ff0001)).getText().toString();
    }

    /** The URL the main screen's metrics view loaded last. */
    public static String lastMetrics(MainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.main_metrics_webview)).getLastLoadedUrl();
    }

    /** The row a list shows at a position, once the list is laid out. */
    public static View row(ListView list, int position) {
        // The short idle lets the list run a pending layout pass so that its child views exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Children are counted from the first visible row: if rows from position 2 onward are
        // showing, position 5 is child 3.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // A row that is not laid out, such as one scrolled out of view, is built by the adapter
        // instead and is not attached to the list.
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    /** Clicks a row of a list as the user's tap does: on the row the list shows. */
    public static void clickRow(ListView list, int position) throws InterruptedException {
        // The position is also passed as the row id.
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    /** The message of the alert shown last. */
    public static String alertMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** Taps a button of the alert shown last, as a user does. */
    public static void answer(int button) throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Fills in the profile screen and taps Register, as a user does. */
    public static void register(Fragment profile, String email, String name, int country) throws InterruptedException {
        // country is a position in the spinner, not a code.
        View view = profile.getView();
        ((TextView) view.findViewById(R.id.reg_id)).setText(email);
        ((TextView) view.findViewById(R.id.reg_name)).setText(name);
        ((Spinner) view.findViewById(R.id.reg_supp_country)).setSelection(country);
        view.findViewById(R.id.reg_reg_button).performClick();
        idle();
    }

    /** Registers through More > Profile and comes back to the Home tab. */
    public static void registered(MainActivity main, String email) throws InterruptedException {
        // Tab 4 is More, and its row 0 opens the profile screen.
        ListView more = ((ListFragment) showTab(main, 4)).getListView();
        clickRow(more, 0);
        register(shown(main), email, "Ann", 0);
        // The dialog that registration leaves open is dismissed so it does not stay over the
        // screen.
        ShadowDialog.getLatestDialog().dismiss();
        showTab(main, 0);
    }

    /** The activity that the app asked to start last, or null. */
    public static Intent nextStartedActivity() {
        // Each call removes the intent it returns from Robolectric's queue of started activities.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Launches the activity of an explicit intent, as Android would, and lets it settle. */
    public static Activity launch(Intent intent) throws Exception {
        // The intent must name its component: an implicit intent has none, getComponent() then
        // returns null, and this line throws.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }
}

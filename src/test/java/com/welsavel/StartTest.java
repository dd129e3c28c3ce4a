/*
 * Robolectric tests of the launch path. Each test builds LoadingScreenActivity, calls Host.idle()
 * so that its pending work runs, and then reads the next started activity. The first test sets no
 * language and expects two Cache entries to be filled, the language menu to open and the loading
 * screen to finish. The second test sets a language and launches twice, writing the
 * hasSeenTutorial preference between the two launches.
 */
package com.welsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.widget.TextView;

import com.welsavel.core.utils.Cache;
import com.welsavel.esteelauder.R;
import com.welsavel.loading.LoadingScreenActivity;
import com.welsavel.loading.PrimaryLanguageMenuActivity;
import com.welsavel.moremenu.TutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void firstRunShowsTheVersionFetchesTheCatalogueAndOpensTheLanguageMenu() throws Exception {
        LoadingScreenActivity loading = Robolectric.buildActivity(LoadingScreenActivity.class).setup().get();
        assertEquals("1.0", ((TextView) loading.findViewById(R.id.loading_screen_version_text)).getText().toString());
        // The version text is checked before this call, while the Cache entries and the started
        // activity are checked only after it.
        Host.idle();

        assertNotNull(Cache.get("browseCategories English"));
        assertNotNull(Cache.get("home banners"));
        assertEquals(PrimaryLanguageMenuActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        assertEquals(true, loading.isFinishing());
    }

    @Test
    public void aChosenLanguageOpensTheTutorialUntilItIsSeenThenTheMainScreen() throws Exception {
        EsteeLauderApplication.getInstance().setLocale("en", "English");
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        Host.idle();
        assertEquals(TutorialActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());

        // The flag is written to the "prefs" file with commit(), so it is stored before the second
        // launch below reads it. That launch is then expected to open MainActivity instead of the
        // tutorial.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("hasSeenTutorial", true).commit();
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        Host.idle();
        assertEquals(MainActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Checks the barcode flow. Each test opens the Scan tab, which starts the scanner by intent, and
 * feeds a result back through scanned(), which delivers it while the main screen is paused, as
 * Android does. The controller is kept from setUp because only it can pause and resume the
 * activity. scanAgain() returns to the Scan screen and taps its button, then takes the new scanner
 * intent so the next result is matched to that start.
 */
package com.welsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welsavel.barcodescan.BarcodeScanFragment;
import com.welsavel.esteelauder.R;
import com.welsavel.products.PDPFragment;
import com.welsavel.search.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Scanning: the Scan tab starts the scanner, and its result opens results, a product or a banner. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The latest scanner intent. Robolectric matches a result to its request through this intent,
     * so it must be renewed after each new scan start.
     */
    private Intent scanner;

    @Before
    public void setUp() throws Exception {
        Host.start();
        controller = Host.mainController();
        main = controller.get();
        // Tab 3 is Scan; showing it logs an upcScan metrics call and starts the scanner.
        assertTrue(Host.showTab(main, 3) instanceof BarcodeScanFragment);
        assertTrue(Host.lastMetrics(main).endsWith("&type=upcScan"));
        scanner = Host.nextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
    }

    /** The host hands the scanner's result back as Android does, then resumes the main screen. */
    private Fragment scanned(int resultCode, String code) throws InterruptedException {
        controller.pause();
        // The code travels under MainActivity.SCAN_RESULT; for a cancelled scan the extra is put
        // with a null value.
        shadowOf(main).receiveResult(scanner, resultCode, new Intent().putExtra(MainActivity.SCAN_RESULT, code));
        // Resuming after the result follows Android's order, and shown() then idles until the
        // lookup finishes.
        controller.resume();
        return Host.shown(main);
    }

    /** Back to the Scan screen, as a user goes, where a tap on its button starts the scanner again. */
    private void scanAgain() throws InterruptedException {
        // A scan that opened another screen is left with one Back.
        if (!(Host.shown(main) instanceof BarcodeScanFragment)) {
            main.onBackPressed();
        }
        ArrayList<View> button = new ArrayList<View>();
        // The button is found by its text, the Scan tab's label; get(0) throws if no view carries
        // that text.
        Host.shown(main).getView().findViewsWithText(button, main.getString(R.string.tab_scan), View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        scanner = Host.nextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
    }

    @Test
    public void aKnownUpcOpensItsProduct() throws Exception {
        Fragment product = scanned(Activity.RESULT_OK, "012345678905");

        assertEquals(3000000001L, ((PDPFragment) product).getArguments().getLong("grpId"));
        assertTrue(Host.lastMetrics(main).contains("&type=upcScan"));
        assertTrue(Host.lastMetrics(main).contains("scanSuccess=true"));
    }

    @Test
    public void aUpcOfAnotherStoreIsFoundAfterTheLanguageRetriesAndAnUnknownOneIsNotFound() throws Exception {
        // This code is found only after the lookup retries with another language.
        assertEquals(3000000005L, ((PDPFragment) scanned(Activity.RESULT_OK, "012345678943")).getArguments().getLong("grpId"));

        scanAgain();
        Fragment none = scanned(Activity.RESULT_OK, "000000000000");
        assertTrue(none instanceof SearchFragment);
        assertEquals(main.getString(R.string.el_results_not_found), Host.emptyText(none));
        assertTrue(Host.lastMetrics(main).contains("scanFailure=true"));
    }

    @Test
    public void aBannerCodeRunsItsBanner() throws Exception {
        assertEquals(3000000004L, ((PDPFragment) scanned(Activity.RESULT_OK, "http://brand.example/?banner=901")).getArguments().getLong("grpId"));
    }

    @Test
    public void aOneCharacterCodeAlertsAndACancelledScanChangesNothing() throws Exception {
        // A cancelled scan with no code stays on Scan and shows no dialog.
        assertTrue(scanned(Activity.RESULT_CANCELED, null) instanceof BarcodeScanFragment);
        assertNull(ShadowDialog.getLatestDialog());

        scanAgain();
        // One character is too short to search, so the screen stays and an alert asks for more.
        assertTrue(scanned(Activity.RESULT_OK, "7") instanceof BarcodeScanFragment);
        assertEquals(main.getString(R.string.search_enter_more_chars), Host.alertMessage());
    }
}

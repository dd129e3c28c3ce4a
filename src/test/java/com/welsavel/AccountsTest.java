/*
 * Robolectric tests that drive MainActivity's real screens: registering, editing, reloading and
 * deleting a profile, and adding products to new or existing shopping lists. Each test starts the
 * app through Host, then taps views and answers dialogs through Host. It checks alert texts, the
 * fragments shown and the values written to the prefs shared preferences. Host.idle is called
 * after a tap that sends a request and before checking what its reply changed.
 */
package com.welsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.WebViewFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welsavel.core.tasks.AppTask;
import com.welsavel.core.tasks.GenericJsonAppTask;
import com.welsavel.esteelauder.R;
import com.welsavel.profile.ProfileRequest;
import com.welsavel.profile.ProfileResult;
import com.welsavel.moremenu.MoreMenuFragment;
import com.welsavel.moremenu.RegistrationFragment;
import com.welsavel.products.PDPFragment;
import com.welsavel.shoppinglists.SLFragment;
import com.welsavel.shoppinglists.SLManagerFragment;

import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Registration and profile, and adding a product to lists. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private MainActivity main;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Host.start();
        main = Host.main();
        // Opens the preferences file named prefs, where the screens keep userId, sessionId,
        // userName and userCountry.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /**
     * Opens tab index 4, the More menu, and taps its first row; the fragment shown afterwards is
     * the profile screen.
     */
    private Fragment profile() throws InterruptedException {
        Host.clickRow(((MoreMenuFragment) Host.showTab(main, 4)).getListView(), 0);
        return Host.shown(main);
    }

    @Test
    public void registerSaveAndDeleteAProfile() throws Exception {
        Fragment profile = profile();
        View view = profile.getView();

        // Registration is checked by its confirmation alert and by what reached preferences, the
        // country included, before the profile is changed.
        Host.register(profile, "ann@example.org", "Ann", 4);
        assertEquals(main.getString(R.string.el_sl_confirm), Host.alertMessage());
        assertTrue(prefs.getInt("userId", -1) > 0);
        assertTrue(prefs.getString("sessionId", "").startsWith("SID="));
        assertEquals("France", prefs.getString("userCountry", ""));
        assertEquals(View.VISIBLE, view.findViewById(R.id.reg_save_button).getVisibility());

        ((TextView) view.findViewById(R.id.reg_name)).setText("Ann Lee");
        // Saving after the name is edited must put the field's new text into userName.
        view.findViewById(R.id.reg_save_button).performClick();
        Host.idle();
        assertEquals("Ann Lee", prefs.getString("userName", ""));
        assertEquals(main.getString(R.string.el_reg_profile_confirm), Host.alertMessage());

        // The profile request of a new start brings the saved profile back from the stand-in.
        prefs.edit().putString("userName", "").putString("userCountry", "").commit();
        // Name and country were just blanked, so they can match again only if this profile
        // request's reply writes them back.
        new GenericJsonAppTask(main).execute(new AppTask.Payload(new ProfileResult(new ProfileRequest())));
        Host.idle();
        assertEquals("Ann Lee", prefs.getString("userName", ""));
        assertEquals("France", prefs.getString("userCountry", ""));

        // Deleting asks for confirmation first; only the positive answer clears the id field,
        // resets userId to -1 and brings the register button back.
        view.findViewById(R.id.reg_delete_button).performClick();
        assertEquals(main.getString(R.string.reg_confirm_delete_profile), Host.alertMessage());
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", ((TextView) view.findViewById(R.id.reg_id)).getText().toString());
        assertEquals(-1, prefs.getInt("userId", 0));
        assertEquals(View.VISIBLE, view.findViewById(R.id.reg_reg_button).getVisibility());
    }

    @Test
    public void anEmptyFieldAlertsAndThePrivacyLinkOpensThePrivacyPage() throws Exception {
        // Only the e-mail field is filled, so registering must stop at the empty-fields alert.
        View view = profile().getView();
        ((TextView) view.findViewById(R.id.reg_id)).setText("ann@example.org");

        view.findViewById(R.id.reg_reg_button).performClick();
        assertEquals(main.getString(R.string.el_reg_error_empty_fields), Host.alertMessage());

        // The privacy link opens the policy in the in-app web screen, not in an outside browser.
        view.findViewById(R.id.reg_privacy_link).performClick();
        WebViewFragment page = (WebViewFragment) Host.shown(main);
        assertEquals("http://127.0.0.1/clients/brand/privacy_usa.html", shadowOf(page.getWebView()).getLastLoadedUrl());
    }

    /**
     * Pushes a product page for the given group id onto MainActivity's stack and returns what is
     * shown then.
     */
    private Fragment product(long grpId) throws InterruptedException {
        Bundle args = new Bundle();
        args.putLong("grpId", grpId);
        main.pushFragment(null, Fragment.instantiate(main, PDPFragment.class.getName(), args), true);
        return Host.shown(main);
    }

    /**
     * Idles first, so the dialog fragment shown by the previous tap is in the fragment manager
     * when it is looked up by its tag.
     */
    private AlertDialog dialog(String tag) throws InterruptedException {
        Host.idle();
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void anUnregisteredUserRegistersFirstThenCreatesAListForTheProduct() throws Exception {
        // An unregistered user's add-to-list tap leads to registration with its intro text shown,
        // rather than to a list dialog.
        product(3000000001L).getView().findViewById(R.id.pdp_toolbar_add_to_list_button).performClick();
        Fragment registration = Host.shown(main);
        assertTrue(registration instanceof RegistrationFragment);
        assertEquals(View.VISIBLE, registration.getView().findViewById(R.id.reg_intro_text).getVisibility());

        // Once the user is registered, with no lists yet, the flow goes straight to the
        // create-list dialog.
        Host.register(registration, "bob@example.org", "Bob", 0);
        AlertDialog create = dialog("createListDialog");
        ((TextView) create.findViewById(R.id.shopping_lists_create_dialog_title_text)).setText("Party");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        // Creating the list returns to the product page; the positive answer to the confirmation
        // opens the new list, which then shows two rows.
        assertTrue(Host.shown(main) instanceof PDPFragment);
        assertEquals(main.getString(R.string.sl_reg_add_confirm), Host.alertMessage());
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        SLFragment list = (SLFragment) Host.shown(main);
        assertEquals("Party", list.getArguments().getString("listName"));
        assertEquals(2, list.getListAdapter().getCount());
    }

    @Test
    public void aRegisteredUserAddsTheProductToSeveralListsAtOnce() throws Exception {
        // Starts from a registered user, so add-to-list skips registration.
        Host.registered(main, "cy@example.org");
        // Builds two lists from one product. With none yet, the tap opens createListDialog; with
        // one already, addDialog appears and its neutral button leads to the create dialog.
        for (String name : new String[] { "Gifts", "Travel" }) {
            product(3000000003L).getView().findViewById(R.id.pdp_toolbar_add_to_list_button).performClick();
            AlertDialog create = dialog(name.equals("Gifts") ? "createListDialog" : "addDialog");
            if (name.equals("Travel")) {
                create.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
                create = dialog("createListDialog");
            }
            ((TextView) create.findViewById(R.id.shopping_lists_create_dialog_title_text)).setText(name);
            create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idle();
            // The negative answer stays on the product page, and Back then leaves it before the
            // next round.
            Host.answer(DialogInterface.BUTTON_NEGATIVE);
            main.onBackPressed();
        }

        View add = product(3000000004L).getView().findViewById(R.id.pdp_toolbar_add_to_list_button);
        add.performClick();
        // Confirming with nothing checked must raise the no-items alert rather than add anything.
        dialog("addDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(main.getString(R.string.sl_error_no_items_selected), Host.alertMessage());

        add.performClick();
        AlertDialog choose = dialog("addDialog");
        ListView lists = choose.getListView();
        assertEquals(2, lists.getAdapter().getCount());
        // Checks both rows so the product goes into both lists with one confirm.
        lists.performItemClick(lists, 0, 0);
        lists.performItemClick(lists, 1, 1);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(main.getString(R.string.sl_multi_add_confirm), Host.alertMessage());
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        // The positive answer opens the list manager, which holds just the two lists made above.
        SLManagerFragment manager = (SLManagerFragment) Host.shown(main);
        assertEquals(2, manager.getListAdapter().getCount());
    }
}

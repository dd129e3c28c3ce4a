/*
 * Drives the shopping-list screens of a registered user: creating, deleting, opening, renaming,
 * sharing and editing lists and their items. Each test builds a fresh main screen through Host,
 * registers through the More tab, and reaches the lists on tab 2. fetched() checks what the
 * backend stored by making the shown list screen reload into the cache, so UI actions are compared
 * with the stored state and not only with the adapter. addParty() stores a two-item list directly
 * through the app's JSON task, without the UI.
 */
package com.welsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welsavel.core.tasks.AppTask;
import com.welsavel.core.tasks.GenericJsonAppTask;
import com.welsavel.core.utils.Cache;
import com.welsavel.core.utils.CacheListener;
import com.welsavel.esteelauder.R;
import com.welsavel.products.PDPFragment;
import com.welsavel.shoppinglists.SLFragment;
import com.welsavel.shoppinglists.SLItemFragment;
import com.welsavel.shoppinglists.SLManagerFragment;
import com.welsavel.shoppinglists.ShoppingList;
import com.welsavel.shoppinglists.ShoppingListItem;
import com.welsavel.shoppinglists.ShoppingListJsonPacket;
import com.welsavel.shoppinglists.messages.ShoppingListAddRequest;
import com.welsavel.shoppinglists.messages.ShoppingListAddResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The shopping lists and one list's items, kept by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Built anew before each test by setUp; the helpers read the fragment it shows.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.start();
        main = Host.main();
    }

    private static String name(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The lists as the stand-in has them now, fetched by the list screen shown. */
    @SuppressWarnings("unchecked")
    private Map<String, ShoppingList> fetched() throws InterruptedException {
        // The flag makes checkCache reload instead of answering from the cache. The shown fragment
        // must be a CacheListener, so this works on the lists screen and on an opened list.
        Cache.permaPut("shouldRefreshShoppingLists", true);
        ((CacheListener) Host.shown(main)).checkCache();
        Host.idle();
        // The reload fills this cache entry; the map is keyed by list name.
        return (Map<String, ShoppingList>) Cache.get("sl USA");
    }

    @Test
    public void theListsTabShowsCreatesDeletesAndOpensLists() throws Exception {
        SLManagerFragment lists = (SLManagerFragment) Host.showTab(main, 2);
        // Before registering, the tab shows the registration-required text along with a dialog,
        // which is dismissed.
        assertEquals(main.getString(R.string.sl_error_registration_required), Host.emptyText(lists));
        ShadowDialog.getLatestDialog().dismiss();
        Host.registered(main, "dee@example.org");
        // The fragment is read again after the tab is shown anew, instead of reusing the one shown
        // before registration.
        lists = (SLManagerFragment) Host.showTab(main, 2);
        assertEquals(main.getString(R.string.sl_no_lists), Host.emptyText(lists));

        // Each list is created by tapping create, typing its name and pressing Done. idle() then
        // lets the request finish before the next list is created.
        for (String name : new String[] { "Weekend", "Office" }) {
            lists.getView().findViewById(R.id.shopping_lists_create_button).performClick();
            TextView title = lists.getView().findViewById(R.id.shopping_lists_toolbar_title_edit);
            title.setText(name);
            title.onEditorAction(EditorInfo.IME_ACTION_DONE);
            Host.idle();
        }
        assertEquals(2, lists.getListAdapter().getCount());
        assertEquals(2, fetched().size());

        lists.getView().findViewById(R.id.shopping_lists_delete_button).performClick();
        ListView rows = lists.getListView();
        // The test does not fix the order of the two rows, so Weekend's row is looked up: if row 0
        // reads Weekend the index is 0, otherwise it is 1.
        int weekend = name(Host.row(rows, 0), R.id.shopping_lists_row_name_text).equals("Weekend") ? 0 : 1;
        Host.row(rows, weekend).findViewById(R.id.shopping_lists_row_delete_button).performClick();
        // The positive button confirms the deletion.
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, lists.getListAdapter().getCount());
        assertEquals("[Office]", fetched().keySet().toString());

        // Only Office is left, at row 0; opening it shows SLFragment with the list name in its
        // arguments.
        Host.clickRow(lists.getListView(), 0);
        assertEquals("Office", ((SLFragment) Host.shown(main)).getArguments().getString("listName"));
    }

    /** A registered user's list "Party" holding a red lipstick and a moisturizer, opened. */
    private SLFragment party() throws Exception {
        Host.registered(main, "eve@example.org");
        addParty();
        Host.clickRow(((SLManagerFragment) Host.showTab(main, 2)).getListView(), 0);
        return (SLFragment) Host.shown(main);
    }

    /** Stores the list "Party" with a red lipstick and a moisturizer at the stand-in. */
    private void addParty() throws Exception {
        // Both packets name the same list, so one request creates Party holding two items.
        ShoppingListJsonPacket[] items = new ShoppingListJsonPacket[2];
        long[] piids = { 5011, 5031 };
        for (int i = 0; i < items.length; i++) {
            items[i] = new ShoppingListJsonPacket();
            items[i].setPiid(piids[i]);
            items[i].setState(1);
            items[i].setShoppingListName("Party");
            items[i].setQuantity("1");
        }
        ShoppingListAddRequest req = new ShoppingListAddRequest();
        req.setAddedItems(items);
        // The request goes through the app's own JSON task, wrapped as a payload, and idle() waits
        // for the answer.
        new GenericJsonAppTask(main).execute(new AppTask.Payload(new ShoppingListAddResult(req)));
        Host.idle();
    }

    @Test
    public void theListScreensIgnoreEditShareAndRenameWhileTheirListsLoad() throws Exception {
        Host.registered(main, "fay@example.org");
        addParty();
        // Tasks are held before the tab is shown, so the tab's load is still pending when delete
        // is tapped.
        Host.hold();
        SLManagerFragment lists = (SLManagerFragment) Host.showTab(main, 2);
        lists.getView().findViewById(R.id.shopping_lists_delete_button).performClick();
        // Once released, the load completes and the screen shows its one list, so the delete tap
        // made during loading left it in place.
        Host.release();
        assertEquals(1, lists.getListAdapter().getCount());

        // Forces the opened list to reload. The second hold keeps that load pending while every
        // control is tapped.
        Cache.permaPut("shouldRefreshShoppingLists", true);
        Host.hold();
        Host.clickRow(lists.getListView(), 0);
        SLFragment list = (SLFragment) Host.shown(main);
        list.getView().findViewById(R.id.shopping_list_delete_button).performClick();
        list.getView().findViewById(R.id.shopping_list_share_button).performClick();
        list.getView().findViewById(R.id.shopping_list_edit_button).performClick();
        TextView title = list.getView().findViewById(R.id.shopping_list_title_edit);
        title.setText("Gala");
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.release();

        // Share started nothing and the rename did not take. The adapter still shows the same 4
        // rows that an undisturbed opening shows.
        assertNull(Host.nextStartedActivity());
        assertEquals("Party", name(list.getView(), R.id.shopping_list_title_text));
        assertEquals(4, list.getListAdapter().getCount());
    }

    /**
     * Linear search by item name, casting every adapter item to ShoppingListItem; returns -1 when
     * no item matches.
     */
    private static int rowOf(SLFragment list, String name) {
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            if (name.equals(((ShoppingListItem) list.getListAdapter().getItem(i)).getName())) return i;
        }
        return -1;
    }

    @Test
    public void aListShowsItsItemsByCategoryKeepsCheckedItemsAndSavesAnItemsQuantityAndNote() throws Exception {
        SLFragment list = party();
        assertEquals(4, list.getListAdapter().getCount());
        // Row 0's checkbox is GONE, unlike the item rows found by name below.
        assertEquals(View.GONE, Host.row(list.getListView(), 0).findViewById(R.id.shopping_list_row_checkbox).getVisibility());
        View lipstick = Host.row(list.getListView(), rowOf(list, "Pure Color Lipstick"));
        assertEquals("Red", name(lipstick, R.id.shopping_list_row_color_text));
        CheckBox moisturizer = Host.row(list.getListView(), rowOf(list, "Daily Moisturizer")).findViewById(R.id.shopping_list_row_checkbox);
        // Two clicks check and then uncheck the moisturizer, so it must end unchecked, as the last
        // assertion checks.
        moisturizer.performClick();
        Host.idle();
        moisturizer.performClick();
        Host.idle();

        ((CheckBox) lipstick.findViewById(R.id.shopping_list_row_checkbox)).performClick();
        // The lipstick is checked before its details open, so the save must keep the check.
        Host.idle();
        lipstick.findViewById(R.id.shopping_list_row_details_button).performClick();
        SLItemFragment item = (SLItemFragment) Host.shown(main);
        ((Spinner) item.getView().findViewById(R.id.shopping_list_item_quantity)).setSelection(2);
        ((TextView) item.getView().findViewById(R.id.shopping_list_item_note)).setText("gift");
        // Spinner position 2 was chosen, and it is saved as quantity 3.
        item.getView().findViewById(R.id.shopping_list_item_save_button).performClick();
        Host.idle();
        assertEquals(main.getString(R.string.sl_update_confirm), Host.alertMessage());
        assertTrue(Host.shown(main) instanceof SLFragment);

        // Stored items are read by index; index 1 is the lipstick.
        ShoppingListItem kept = fetched().get("Party").getItems().get(1);
        assertEquals("Pure Color Lipstick", kept.getName());
        assertTrue(kept.getIsChecked());
        assertEquals(3, kept.getQuantity());
        assertEquals("gift", kept.getNote());
        // Index 3 stays unchecked because the moisturizer's two clicks cancelled each other out.
        assertFalse(fetched().get("Party").getItems().get(3).getIsChecked());
    }

    @Test
    public void aListIsRenamedSharedAndEditedAndItsItemOpensItsProduct() throws Exception {
        SLFragment list = party();

        // Edit makes the title editable, and Done saves the new name.
        list.getView().findViewById(R.id.shopping_list_edit_button).performClick();
        TextView title = list.getView().findViewById(R.id.shopping_list_title_edit);
        title.setText("Birthday");
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.idle();
        assertEquals("Birthday", name(list.getView(), R.id.shopping_list_title_text));

        list.getView().findViewById(R.id.shopping_list_share_button).performClick();
        // Share starts an ACTION_SENDTO email whose subject begins with the new name and whose
        // text lists the items.
        Intent email = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Birthday "));
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Daily Moisturizer"));

        View lipstick = Host.row(list.getListView(), rowOf(list, "Pure Color Lipstick"));
        ((CheckBox) lipstick.findViewById(R.id.shopping_list_row_checkbox)).performClick();
        Host.idle();
        lipstick.findViewById(R.id.shopping_list_row_details_button).performClick();
        assertTrue(Host.shown(main) instanceof SLItemFragment);
        // Back returns to the same list, still renamed and with all 4 rows.
        main.onBackPressed();
        assertEquals("Birthday", name(Host.shown(main).getView(), R.id.shopping_list_title_text));
        assertEquals(4, list.getListAdapter().getCount());

        list.getView().findViewById(R.id.shopping_list_delete_button).performClick();
        // In delete mode, row 0 has no delete button.
        assertEquals(View.GONE, Host.row(list.getListView(), 0).findViewById(R.id.shopping_list_row_delete_button).getVisibility());
        View moisturizer = Host.row(list.getListView(), rowOf(list, "Daily Moisturizer"));
        // Tapping a row's delete button reveals its delete-item button.
        moisturizer.findViewById(R.id.shopping_list_row_delete_button).performClick();
        assertEquals(View.VISIBLE, moisturizer.findViewById(R.id.shopping_list_row_delete_item_button).getVisibility());
        // Rebinding that view to the lipstick's position hides the button again, so a reused row
        // view does not carry over another row's pending delete. Binding it back to the
        // moisturizer gives a plain row before the two taps that delete the item.
        list.getListAdapter().getView(rowOf(list, "Pure Color Lipstick"), moisturizer, list.getListView());
        assertEquals(View.INVISIBLE, moisturizer.findViewById(R.id.shopping_list_row_delete_item_button).getVisibility());
        list.getListAdapter().getView(rowOf(list, "Daily Moisturizer"), moisturizer, list.getListView());
        moisturizer.findViewById(R.id.shopping_list_row_delete_button).performClick();
        moisturizer.findViewById(R.id.shopping_list_row_delete_item_button).performClick();
        Host.idle();
        assertEquals(-1, rowOf(list, "Daily Moisturizer"));

        // Tapping an item's image opens its product screen.
        Host.row(list.getListView(), rowOf(list, "Pure Color Lipstick")).findViewById(R.id.shopping_list_row_image).performClick();
        assertEquals(3000000001L, ((PDPFragment) Host.shown(main)).getArguments().getLong("grpId"));
        main.onBackPressed();

        // The stored state holds only Birthday, renamed from Party, with the checked lipstick at
        // index 1.
        Map<String, ShoppingList> kept = fetched();
        assertNull(kept.get("Party"));
        assertEquals(2, kept.get("Birthday").getItems().size());
        assertTrue(kept.get("Birthday").getItems().get(1).getIsChecked());
    }
}

/*
 * Shows one shopping list's items, read from a cached map of lists keyed by list name, and lets
 * the user rename the list, toggle an item edit mode, open a product and share the items by email.
 * checkCache, the CacheListener callback, also runs from onActivityCreated and onResume. When the
 * cached map is absent or the refresh flag is set, it starts a fetch and hides the list; otherwise
 * it copies the named list's items into the items field and creates an adapter if there is none.
 * The items field stays null until a cached map has been read, and both the rename and share
 * actions test for that. Renaming sends add requests for the list and each of its items, sets the
 * refresh flag and drops the adapter.
 */
package com.welsavel.shoppinglists;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.SupportListFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.MainActivity;
import com.welsavel.core.tasks.AppTask;
import com.welsavel.core.tasks.GenericJsonAppTask;
import com.welsavel.core.utils.AndroidUtils;
import com.welsavel.core.utils.Cache;
import com.welsavel.core.utils.CacheListener;
import com.welsavel.esteelauder.R;
import com.welsavel.products.PDPFragment;
import com.welsavel.shoppinglists.messages.ShoppingListAddRequest;
import com.welsavel.shoppinglists.messages.ShoppingListAddResult;
import com.welsavel.shoppinglists.messages.ShoppingListFetchRequest;
import com.welsavel.shoppinglists.messages.ShoppingListFetchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SLFragment extends SupportListFragment implements CacheListener {

	/**
	 * Lists by name, as last read from the cache under "sl " plus the secondary language;
	 * removeItem edits this map in place and writes it back under the same key.
	 */
	private Map<String, ShoppingList> listsMap;
	/**
	 * Mirrors the adapter's own edit flag; both the fetch path of checkCache and removeItem reset
	 * it to false.
	 */
	private boolean isInEditMode = false;
	/**
	 * Copy of the current list's items, rebuilt on each checkCache pass that finds the map, and
	 * empty when the list name is not in it.
	 */
	private List<ShoppingListItem> items;
	private String listName;
	private TextView titleText;
	private EditText titleEdit;
	/**
	 * A missing argument reads as 0, and checkCache then takes the id from the cached list of the
	 * same name.
	 */
	private int listSlId;
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.shopping_list, container, false);
    	
    	this.repairListFragmentView(v);
		
		// Both values come from the arguments bundle; onEditorAction later overwrites listName
		// there so a recreated view shows the new name.
		listSlId = getArguments().getInt("listSlId");
		listName = getArguments().getString("listName");
		titleText = (TextView) v.findViewById(R.id.shopping_list_title_text);
		titleText.setText(listName);
		titleEdit = (EditText) v.findViewById(R.id.shopping_list_title_edit);
		titleEdit.setText(listName);
		
		titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
			// True for the IME Done action or for the key-down half of an Enter press; event is
			// null for plain IME actions, hence the check before reading it.
			private boolean isDoneAction(int actionId, KeyEvent event) {
				boolean isDone = actionId == EditorInfo.IME_ACTION_DONE;
				boolean isEnter = false;
		        if (event != null) {
		        	isEnter = event.getAction() == KeyEvent.ACTION_DOWN
							&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
		        }
		        return isDone || isEnter;
			}
			
			@Override
			public boolean onEditorAction(TextView tv, int actionId, KeyEvent event)
			{
				// Until the list's items have loaded, Done leaves the field open.
				if(isDoneAction(actionId, event) && items != null) {
					EditText ev = (EditText) tv;
					String newName = ev.getText().toString();
					
					// Send metrics
					Map<String, String> metricsArgs = new HashMap<String, String>();
					metricsArgs.put("action", "Rename");
					metricsArgs.put("oldListName", listName);
					metricsArgs.put("newListName", newName);
					((MainActivity) getActivity()).sendMetrics("shoppingLists",
							metricsArgs);
					
					// Rename the list
					ShoppingListJsonPacket[] listPacket =
							new ShoppingListJsonPacket[1];
					// The list itself travels as one packet whose slid is the list id, with
					// quantity "1", state 1 and the new name.
					listPacket[0] = new ShoppingListJsonPacket();
					listPacket[0].setQuantity("1");
					listPacket[0].setShoppingListName(newName);
					listPacket[0].setSlid(listSlId);
					listPacket[0].setState(1);
					ShoppingListAddRequest reqA =
							new ShoppingListAddRequest();
					reqA.setAddedItems(listPacket);
					GenericJsonAppTask taskA = new GenericJsonAppTask(getActivity());
					AppTask.Payload p = new AppTask.Payload(new Object[]{new ShoppingListAddResult(reqA)});
					taskA.execute(p);
					
					// Rename the items too.
					if (items.size() > 0)
					{
						// Each item is re-sent with its own id, quantity and the new list name;
						// price and note are set only when non-empty, so empty strings are never
						// sent for them.
						ShoppingListJsonPacket[] jsItems = new ShoppingListJsonPacket[items.size()];
						for (int i = 0; i < items.size(); i++)
						{
							ShoppingListItem item = items.get(i);
							String thePrice = item.getPrice();
							String theNote = item.getNote();
							jsItems[i] = new ShoppingListJsonPacket();
							jsItems[i].setQuantity(item.getQuantity());
							if (thePrice != null && thePrice.length() > 0)
							{
								jsItems[i].setPrice(thePrice);
							}
							if (theNote != null && theNote.length() > 0)
							{
								jsItems[i].setNote(theNote);
							}
							jsItems[i].setShoppingListName(newName);
							jsItems[i].setSlid(item.getId());
							jsItems[i].setState(1);
						}
						
						ShoppingListAddRequest reqB = new ShoppingListAddRequest();
						reqB.setAddedItems(jsItems);
						GenericJsonAppTask taskB = new GenericJsonAppTask(getActivity());
						AppTask.Payload pB = new AppTask.Payload(new Object[]{new ShoppingListAddResult(reqB)});
						taskB.execute(pB);
					}
					
					// Should refresh shopping lists
					Cache.permaPut("shouldRefreshShoppingLists", true);
					
					// Update the list name field and the arguments that a new view reads it from.
					// The next checkCache builds a new adapter under the new name.
					listName = newName;
					// Storing the name in the arguments means onCreateView reads the new name if
					// the view is built again.
					getArguments().putString("listName", newName);
					setListAdapter(null);
					
					// Hide the edit field and show the title text in its place.
					titleText.setText(newName);
					titleText.setVisibility(View.VISIBLE);
					titleEdit.setVisibility(View.GONE);
					AndroidUtils.dismissKeyboard(getActivity(), tv);
				}
				// Returning true consumes every editor action, including Done before the items
				// load, so no default handling runs for this field.
				return true;
			}
		});
		
		v.findViewById(R.id.shopping_list_edit_button)
		 .setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The title's visibility is the only record of the mode: GONE means the edit field
				// is showing.
				if ( titleText.getVisibility() == View.GONE )
				{
					// Currently editing: show the title text again and hide the edit field.
					titleText.setVisibility(View.VISIBLE);
					// Cancelling sends nothing and discards whatever was typed.
					titleEdit.setVisibility(View.GONE);
					// Reset the edit field.
					titleEdit.setText(listName);
				}
				else
				{
					// Hide the title text and show the edit field.
					titleText.setVisibility(View.GONE);
					titleEdit.setVisibility(View.VISIBLE);
					titleEdit.requestFocus();
				}
			}
		});

		v.findViewById(R.id.shopping_list_delete_button)
		 .setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggle edit mode. Without items there is no adapter, and the tap does nothing.
				if (getListAdapter() == null) {
					return;
				}
				if( isInEditMode)
				{
					isInEditMode = false;
					((ShoppingListItemAdapter) getListAdapter()).isInEditMode = false;
				}
				else
				{
					isInEditMode = true;
					((ShoppingListItemAdapter) getListAdapter()).isInEditMode = true;
				}
				
				// Redraw the list rows.
				SLFragment.this.getListView().invalidateViews();
			}
		});
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// The empty text is set before checkCache, which may leave the list with no adapter.
		setEmptyText( getString(R.string.sl_no_items) );
		
		this.checkCache();
		
		// The share button is wired here rather than in onCreateView, using getView, which exists
		// by this point.
		getView().findViewById(R.id.shopping_list_share_button)
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareByEmail();	
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		this.checkCache();
	}
	
	/**
	 * Sends a metrics event, then hands the subject and body to AndroidUtils.shareByEmail.
	 */
	private final void shareByEmail() {
		// Until the list's items have loaded there is nothing to share.
		if (items == null) {
			return;
		}
	    
		// Metrics
		Map<String, String> metricsArgs = new HashMap<String, String>();
		metricsArgs.put("action", "Share by Email");
		metricsArgs.put("listName", listName);
		((MainActivity) getActivity()).sendMetrics("shoppingLists",
				metricsArgs);
		
		Context context = getActivity();
		
		AndroidUtils.shareByEmail(context, getEmailSubject(), getEmailMessageString());
	}

	private final String getEmailSubject() {
		// For a list named "Party" the subject becomes "Party" plus a space plus the resource
		// string.
		String theString = getResources().getString(R.string.el_from_estee_lauder);
		theString = listName + " " + theString;
		return theString;
	}

	private final String getEmailMessageString() {
		Resources resources = getResources();
		String theString = getItemsEmailString();
		// The body uses HTML line breaks: the items string, one "<br>", then the disclaimer.
		theString += "<br>" + resources.getString(R.string.el_share_by_email_disclaimer);
		return theString;
	}

	/**
	 * Each item's share string is followed by two "<br>"; items giving an empty string are
	 * skipped, so a list with none gives "" and the body is only the break and disclaimer.
	 */
	private final String getItemsEmailString() {
		
		StringBuilder sb = new StringBuilder();
		Iterator<ShoppingListItem> iter = items.iterator();
		while (iter.hasNext()) {
			ShoppingListItem theItem = iter.next();
			String theRow = theItem.toShareByEmailString();
			if ( theRow.length() > 0 ) {
				sb.append(theRow + "<br><br>");
			}
		}
		return sb.toString();
	}
	
	@Override
	public void checkCache() {
		// Get all of the shopping lists in our cache...
		listsMap = (Map<String, ShoppingList>) Cache.get("sl " + EsteeLauderApplication.getInstance().getSecondaryLanguage());
		// The refresh flag is stored with permaPut by the rename action and by the fetch path
		// below.
		Boolean shouldRefreshShoppingLists = (Boolean) Cache.get("shouldRefreshShoppingLists");
		
		// See if this one is already in there...
		if ( listsMap == null || shouldRefreshShoppingLists == true )
		{
			Integer userId = (Integer) Cache.get("userId");
			// A missing userId or -1 is treated as no signed-in user.
			if( userId != null && -1 != userId )
			{
				// The list we're looking for isn't present, fetch all the lists.
				ShoppingListFetchRequest req = new ShoppingListFetchRequest();
				GenericJsonAppTask task = new GenericJsonAppTask(getActivity());
				AppTask.Payload p = new AppTask.Payload(new Object[]{new ShoppingListFetchResult(req)});
				task.execute(p);
				
				// The list is hidden until a later pass finds the map, and the cached map is
				// cleared and the flag reset so this request is not repeated for the same flag.
				setListShown(false);
				isInEditMode = false;
				
				Cache.put("sl " + EsteeLauderApplication.getInstance().getSecondaryLanguage(), null);
				Cache.permaPut("shouldRefreshShoppingLists", false);
			}
			else
			{
				// Take the user back so they can sign in...
				((MainActivity) getActivity()).popSingleFragment();
			}
		}
		else
		{
			// Get the list...
			ShoppingList list = listsMap.get(listName);
			// The cached id is used only when the arguments gave none.
			if (list != null && listSlId == 0) {
				listSlId = list.getId();
			}
			
			// Get the items...
			items = new ArrayList<ShoppingListItem>();
			List<ShoppingListItem> list_items = null;
			if (list != null) {
				list_items = list.getItems();
			}
			
			if ( list_items != null )
			{
				items.addAll(list_items);
				
				// An existing adapter is reused, so a new one appears only after rename or
				// removeItem clears or replaces it.
				if ( getListAdapter() == null )
				{
					ShoppingListItemAdapter itemsAdapter = new ShoppingListItemAdapter(getActivity(), this, listName);
					setListAdapter(itemsAdapter);
				}
			}
			else
			{
				setListAdapter(null);
			}
			
			setListShown(true);
		}
	}

	/**
	 * Errors reported to this listener are ignored.
	 */
	@Override
	public void handleError(Object data) {
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		showProduct(position);
	}

	/**
	 * Position indexes the items field, so items must be loaded; the product page gets the item's
	 * group id and the list name as its category title.
	 */
	public void showProduct(int position)
	{
		Bundle args = new Bundle();
		
		ShoppingListItem item = items.get(position);
		args.putLong("grpId", item.getGrpId());
		
		args.putString("catTitle", listName);
		Fragment f = Fragment.instantiate(getActivity(), PDPFragment.class.getName(), args);

		((MainActivity) getActivity()).pushFragment(null, f, true);
	}

	/**
	 * Requires a loaded map that holds listName; the list stays hidden until a later checkCache
	 * pass shows it, and items is not updated here.
	 */
	public void removeItem(int id)
	{
		listsMap.get(listName).removeItem(id);
		Cache.put("sl " + EsteeLauderApplication.getInstance().getSecondaryLanguage(), listsMap);
		setListShown(false);
		isInEditMode = false;
		
		ShoppingListItemAdapter itemsAdapter = new ShoppingListItemAdapter(getActivity(), this, listName);
		setListAdapter(itemsAdapter);
	}
}

/*
 * Shows the signed-in user's shopping lists, read from the cache under the key "sl " plus the
 * app's secondary language. checkCache drops that entry when the refresh flag is unset or true,
 * and then either starts a fetch task and hides the rows or builds a ShoppingListAdapter from the
 * cached map. The toolbar's edit field sends an add request for a new list. The delete button
 * toggles an edit mode that this fragment shares with the adapter, and the adapter calls
 * removeShoppingList after the user confirms a deletion. Without a user id the fragment shows a
 * registration dialog instead of lists.
 */
package com.welsavel.shoppinglists;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.SupportListFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.welsavel.profile.RegistrationDialogFragment;
import com.welsavel.shoppinglists.messages.ShoppingListAddRequest;
import com.welsavel.shoppinglists.messages.ShoppingListAddResult;
import com.welsavel.shoppinglists.messages.ShoppingListFetchRequest;
import com.welsavel.shoppinglists.messages.ShoppingListFetchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Displays the user's current shopping lists
 * 
 *  This fragment is dependant on the cache containing the list of shopping lists.
 */

public class SLManagerFragment extends SupportListFragment implements CacheListener {
	
	/**
	 * Lists keyed by name, as read from the cache; removeShoppingList deletes by that same name
	 * key. It stays null until checkCache finds cached lists, and is null again after a refresh or
	 * when there is no user.
	 */
	private Map<String, ShoppingList> listsMap;
	private EditText titleEdit;
	private LinearLayout toolbar;
	/**
	 * Kept equal to the adapter's own flag by the delete button handler.
	 */
	private boolean isInEditMode = false;
	
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shopping_lists, container, false);
		repairListFragmentView(view);
		
		toolbar = (LinearLayout) view.findViewById(R.id.shopping_lists_toolbar);
		
		titleEdit = (EditText) view.findViewById(R.id.shopping_lists_toolbar_title_edit);
		
		titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            private boolean isDoneAction(int actionId, KeyEvent event) {
                // Detect the soft keyboard "Done" button, or the hard key "Enter"
                boolean isDone     = (actionId == EditorInfo.IME_ACTION_DONE);
                boolean isEnter    = false;
                if (event != null) {
                    // Only the key-down half of Enter counts, so one press of the hard key creates
                    // one list, not two.
                    isEnter = (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
                }
                return isDone || isEnter;
            }
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                
                if (isDoneAction(actionId, event)) {

                	String newName = ((EditText)v).getText().toString();
					Map<String, String> metricsArgs = new HashMap<String, String>();
					metricsArgs.put("action", "Create");
					metricsArgs.put("newListName", newName);
					((MainActivity)getActivity()).sendMetrics("shoppingLists", metricsArgs);
                	// The new list is requested as a single item packet whose text and list name
                	// are both the typed name, with state 5 passed as given.
                	ShoppingListJsonPacket items[] = new ShoppingListJsonPacket[1];
                	items[0] = new ShoppingListJsonPacket();
                	items[0].setText(newName);
                	items[0].setState(5);
                	items[0].setShoppingListName(newName);
                	ShoppingListAddRequest req = new ShoppingListAddRequest();
                	req.setAddedItems(items);
                    
                    GenericJsonAppTask jsonTask = new GenericJsonAppTask(getActivity());
                    jsonTask.execute(new AppTask.Payload(new Object[] {
                    		new ShoppingListAddResult(req)
                    }));
                    
                    // Hiding the toolbar and clearing the field ready it for the next create;
                    // setListShown(false) hides the rows and shows the progress indicator.
                    toolbar.setVisibility(View.GONE);
                    titleEdit.setText("");
                    setListShown(false);
                    
    				AndroidUtils.dismissKeyboard(getActivity(), v);
                }
                // Returns true for every editor action, Done or not, so none falls through to the
                // default handling.
                return true;
            }
        });
		
		View button = view.findViewById(R.id.shopping_lists_create_button);
			
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The create button toggles the toolbar: opening it moves focus to the title
				// field, and closing it hides the keyboard.
				if (toolbar.getVisibility() == View.GONE) {
					toolbar.setVisibility(View.VISIBLE);
					titleEdit.requestFocus();
				} 
				else {
					toolbar.setVisibility(View.GONE);
					AndroidUtils.dismissKeyboard(getActivity(), v);
				}
			}			
		});
		
		button = view.findViewById(R.id.shopping_lists_delete_button);
			
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fragment flag and the adapter flag must change together. invalidateViews
				// re-binds the visible rows so their delete buttons appear or hide. Until the lists
				// have loaded there is no adapter, and the tap does nothing.
				if (getListAdapter() == null) {
					return;
				}
				if (isInEditMode) {
					isInEditMode = false;
					((ShoppingListAdapter)getListAdapter()).isInEditMode = false;
				}
				else {
					isInEditMode = true;
					((ShoppingListAdapter)getListAdapter()).isInEditMode = true;
				}
				getListView().invalidateViews();
			}			
		});
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setEmptyText(getString(R.string.sl_no_lists));		
		// A user id of null or -1 means there is no registered user; checkCache applies the same
		// test.
		Integer userId = (Integer)Cache.get("userId");
		if(userId != null && userId != -1) {
			((MainActivity)getActivity()).sendMetrics("shoppingLists", null);
			checkCache();
		}
		else{
			setEmptyText(getString(R.string.sl_error_registration_required));
			listsMap = null;
			// Clearing the cached lists makes the onResume call to checkCache find none, and it
			// then stops at its own user check, so the empty adapter set below stays in place.
			Cache.put("sl " + EsteeLauderApplication.getInstance().getSecondaryLanguage(), null);
			ShoppingListAdapter listAdapter = new ShoppingListAdapter(getActivity(), this, new ArrayList<ShoppingList>());
			setListAdapter(listAdapter);
			
			RegistrationDialogFragment regDialog = new RegistrationDialogFragment();
			regDialog.show(getActivity().getSupportFragmentManager(), "regDialog");
		}
	}
	
	
	// React to user clicks on item
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

    	// The row's ShoppingList supplies the name and id that SLFragment receives as listName and
    	// listSlId.
    	ShoppingList list = (ShoppingList) getListAdapter().getItem(position);
		Map<String, String> metricsArgs = new HashMap<String, String>();
		metricsArgs.put("listName", list.getName());
		((MainActivity)getActivity()).sendMetrics("shoppingLists", metricsArgs);

    	Bundle args = new Bundle();
    	args.putString("listName", list.getName());
    	args.putInt("listSlId", list.getId());
    	Fragment f = Fragment.instantiate(getActivity(), SLFragment.class.getName(), args);
    	
    	((MainActivity)getActivity()).pushFragment(null, f, true);
    }
    
    @Override
	public void onResume() {
    	super.onResume();
    	// Runs on every resume, so coming back from a list screen rereads the cache or fetches
    	// again.
    	checkCache();
	}
	
	@Override
	public void checkCache() {
		
		// Check the cache to see if we already have these lists.  If we have them, display
		// the data.  If we do not, dispatch a fetch request and show the progress indicator.

		listsMap = (Map<String, ShoppingList>) Cache.get("sl " + EsteeLauderApplication.getInstance().getSecondaryLanguage());
		
		// A missing flag counts as true, so the first check after start discards any cached lists
		// and fetches. permaPut then stores false, and later checks reuse the cache until the flag
		// is set true again.
		Boolean shouldRefreshShoppingLists = (Boolean) Cache.get("shouldRefreshShoppingLists");
		if(shouldRefreshShoppingLists == null || shouldRefreshShoppingLists) {
			listsMap = null;
			Cache.put("sl " + EsteeLauderApplication.getInstance().getSecondaryLanguage(), null);
			Cache.permaPut("shouldRefreshShoppingLists", false);
		}
		
		if (listsMap == null) { // Lists were not loaded
			Integer userId = (Integer)Cache.get("userId");
			// Without a user nothing is fetched, and the current adapter and list state stay as
			// they are.
			if(userId == null || -1 == userId) {
				return;
			}
			// Hides the rows and shows the progress indicator; only the branch below shows them
			// again.
			setListShown(false);
			
			ShoppingListFetchRequest req = new ShoppingListFetchRequest();
            
            GenericJsonAppTask jsonTask = new GenericJsonAppTask(getActivity());
            jsonTask.execute(new AppTask.Payload(new Object[] {
            	new ShoppingListFetchResult(req)
            }));
		}
		else { // We have lists loaded
			
			// Row order follows the map's iteration order; nothing here sorts it.
			List<ShoppingList> lists = new ArrayList<ShoppingList>(listsMap.values());
			ShoppingListAdapter listAdapter = new ShoppingListAdapter(getActivity(), this, lists);
			setListAdapter(listAdapter);
			setListShown(true);
			// Both buttons are made visible here again after handleError hid them.
			getView().findViewById(R.id.shopping_lists_create_button).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.shopping_lists_delete_button).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void handleError(Object errorData) {
		
		// Something went wrong.  Let the user know.

		getView().findViewById(R.id.shopping_lists_create_button).setVisibility(View.GONE);
		getView().findViewById(R.id.shopping_lists_delete_button).setVisibility(View.GONE);
		
		setEmptyText(getString(R.string.sl_error));
		// With no adapter the list shows the error as its empty text, and a tap on the delete
		// button returns at once.
		setListAdapter(null);
	}
	
	/**
	 * Called by ShoppingListAdapter once the user confirms a deletion, before the delete request
	 * is sent. listsMap is non-null here because rows exist only after checkCache built them from
	 * it. The reduced map is written back to the cache, the rows are hidden, and edit mode is
	 * switched off in this fragment.
	 */
	public void removeShoppingList(String name) {
		
		Map<String, String> metricsArgs = new HashMap<String, String>();
		metricsArgs.put("action", "Delete List");
		metricsArgs.put("listName", name);
		((MainActivity)getActivity()).sendMetrics("shoppingLists", metricsArgs);
		
		listsMap.remove(name);
		Cache.put("sl " + EsteeLauderApplication.getInstance().getSecondaryLanguage(), listsMap);
		setListShown(false);
		isInEditMode = false;
	}
}

/*
 * Shows a multi-choice dialog of the cached shopping lists for the current secondary language and
 * adds one product, identified by the piId, sku and name fragment arguments, to every list the
 * user ticks. The constructor loads the list map, onCreateDialog turns its values into labels, and
 * the choice listener keeps selectedLists in step with the ticks. Confirming sends one add request
 * per chosen list, updates cache flags and sends a metrics event; the neutral button passes the
 * same product to CreateNewListDialogFragment instead.
 */
package com.welsavel.shoppinglists;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.MainActivity;
import com.welsavel.core.tasks.AppTask;
import com.welsavel.core.tasks.GenericJsonAppTask;
import com.welsavel.core.utils.AndroidUtils;
import com.welsavel.core.utils.Cache;
import com.welsavel.esteelauder.R;
import com.welsavel.shoppinglists.messages.ShoppingListAddRequest;
import com.welsavel.shoppinglists.messages.ShoppingListAddResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddToListDialogFragment extends DialogFragment {
	/**
	 * Keyed by list name; read from the cache entry "sl " plus the secondary language, or empty
	 * when nothing is cached there.
	 */
	private Map<String, ShoppingList> listsMap;
	/**
	 * Names of the ticked lists in the order they were ticked; only the positive button reads it.
	 */
	private List<String> selectedLists;

	public AddToListDialogFragment(){
		getLists();
		selectedLists = new ArrayList<>();
	}

	@SuppressWarnings("unchecked")
	private void getLists(){
		listsMap = (Map<String, ShoppingList>)Cache.get("sl " + EsteeLauderApplication.getInstance().getSecondaryLanguage());
		// Falling back to an empty map lets onCreateDialog build a dialog with no choices instead
		// of failing on a missing cache entry.
		if(listsMap == null){
			listsMap = new HashMap<>();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Use the Builder class for convenient dialog construction
		List<ShoppingList> lists = new ArrayList<ShoppingList>(listsMap.values());
		final String[] items = new String[lists.size()];
		
		for(int i = 0; i < lists.size(); ++i){
			items[i] = lists.get(i).getName();
		}
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle(R.string.sl_choose)
	    	   .setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which,
						boolean isChecked) {
					// which indexes the items array, so the stored entry is the list's name rather
					// than its position.
					if(isChecked){
						selectedLists.add(items[which]);
					}else{
						selectedLists.remove(items[which]);
					}
				}
			})
	           .setPositiveButton(R.string.dialog_select, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   // With nothing ticked, the user gets an error alert and no request is sent.
	            	   if(selectedLists.size() >= 1){
	            		   String listNames = "";
	            		   
	            		   //prepare the shopping lists
	            		   for(String listName : selectedLists){
	            			    //prepare the piid
		            		   ShoppingListJsonPacket items[] = {new ShoppingListJsonPacket()};
		            		   items[0].setPiid(getArguments().getLong("piId"));
		            		   items[0].setState(1);
		                       items[0].setShoppingListName(listName);
		                       items[0].setQuantity("1");
		                       
		                       listNames += ", " + listName;
	            			   
	            			   // PIID adding steps here
	            		       ShoppingListAddRequest req = new ShoppingListAddRequest();
	            		       req.setAddedItems(items);
	            		       
	            		       // A separate GenericJsonAppTask runs for each chosen list, so
	            		       // ticking three lists sends three requests.
	            		       GenericJsonAppTask jsonTask = new GenericJsonAppTask(getActivity());
	                           AppTask.Payload payload = new AppTask.Payload(new Object[] {new ShoppingListAddResult(req) });
	                           jsonTask.execute(payload);
	            		   }
	            		   Cache.permaPut("shouldRefreshShoppingLists", true);
	            		   
	            		   // Several lists set one shared flag, while a single list stores its
	            		   // name under addedToListName.
	            		   if(selectedLists.size() > 1){
	            			   Cache.put("wasProductAddedToMultipleLists", true); 
	            		   }else{
	            			   String listName = selectedLists.get(0);
	            		       Cache.put("addedToListName", listName); 
	            		   }
	            		   
	            		 //send out the metrics
						   Map<String, String> args = new HashMap<String, String>();
								// The hosting activity must be a MainActivity, since sendMetrics
								// is reached through a cast.
								args.put("action", "Add to Lists");
								args.put("itemSku", String.valueOf(getArguments().getString("sku")));
								args.put("itemName", String.valueOf(getArguments().getString("name")));
								// Every entry is prefixed with a comma and space, so ticking A
								// then B gives ", A, B" and substring(2) yields "A, B".
								args.put("listNames",listNames.substring(2));
						   ((MainActivity)getActivity()).sendMetrics("shoppingLists",args);	  
	            	   }else{
	            		   AndroidUtils.showSimpleAlertDialog(getActivity(), null, getString(R.string.sl_error_no_items_selected), false);
	            	   }
	               }
	           })
               .setNeutralButton(R.string.sl_create, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CreateNewListDialogFragment createListDialog = new CreateNewListDialogFragment();
						createListDialog.setProductToAdd(getArguments().getLong("piId"), getArguments().getString("sku"), getArguments().getString("name"));
						createListDialog.show(getActivity().getSupportFragmentManager(), "createListDialog");
						
					}
			   })
	           .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   return; // do nothing
	               }
	           });
	    // Create the AlertDialog object and return it
	    return builder.create();
	}
}

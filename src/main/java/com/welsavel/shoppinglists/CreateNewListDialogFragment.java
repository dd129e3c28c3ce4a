/*
 * Shows a dialog with a text field for a new shopping list name and, on confirmation, asks the
 * server to create that list and optionally to add one product to it. The product comes from
 * setProductToAdd or the separate setters, and a piIdToAdd of 0 means no product. The list is
 * created only when the cached map for the secondary language has no entry under the typed name,
 * and the refresh flag is set either way.
 */
package com.welsavel.shoppinglists;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.MainActivity;
import com.welsavel.core.tasks.AppTask;
import com.welsavel.core.tasks.GenericJsonAppTask;
import com.welsavel.core.utils.Cache;
import com.welsavel.esteelauder.R;
import com.welsavel.shoppinglists.messages.ShoppingListAddRequest;
import com.welsavel.shoppinglists.messages.ShoppingListAddResult;

import java.util.HashMap;
import java.util.Map;

public class CreateNewListDialogFragment extends DialogFragment {

	/**
	 * Zero marks that no product was supplied; any other value makes the create button also send
	 * an add-item request.
	 */
	private long piIdToAdd = 0;
	private String skuToAdd = "";
	private String nameToAdd = "";
	/**
	 * Only ever switched on, through setNewRegistration; it picks which cache key receives the
	 * list name after the product is added.
	 */
	private boolean isNewRegistration = false;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater.inflate(R.layout.shopping_lists_create_dialog, null);

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.sl_create)
				.setView(view)
				.setPositiveButton(R.string.sl_create, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						String newName = ((EditText)view.findViewById(R.id.shopping_lists_create_dialog_title_text)).getText().toString();

						// add new list and/or add product to list here + also send metrics
						@SuppressWarnings("unchecked")
						Map<String, ShoppingList> listsMap = (Map<String, ShoppingList>)Cache.get("sl " + EsteeLauderApplication.getInstance().getSecondaryLanguage());

						// A missing or empty cache counts as having no lists, so the create
						// request goes out; a name already present as a key skips creation, and
						// the product is still added to that existing list.
						if(listsMap == null || listsMap.size() == 0 || listsMap.get(newName) == null){
							// add the new shopping list
							Map<String, String> args = new HashMap<String, String>();
							args.put("action", "Create");
							args.put("newListName", newName);
							((MainActivity)getActivity()).sendMetrics("shoppingLists",args);

							// actually add the new shopping list
							ShoppingListJsonPacket addList[] = {new ShoppingListJsonPacket()};

							addList[0].setText(newName);
							addList[0].setState(5); // 5 for add a new list
							addList[0].setShoppingListName(newName);

							ShoppingListAddRequest addListReq = new ShoppingListAddRequest();
							addListReq.setAddedItems(addList);

							GenericJsonAppTask addListJsonTask = new GenericJsonAppTask(getActivity());
							AppTask.Payload addListPayload = new AppTask.Payload(new Object[] {new ShoppingListAddResult(addListReq) });
							addListJsonTask.execute(addListPayload);
						}
						// Stored permanently on every confirmation, whether or not a create
						// request was sent.
						Cache.permaPut("shouldRefreshShoppingLists", true);

						if(piIdToAdd != 0){
							// add product to the new list
							ShoppingListJsonPacket addItem[] = {new ShoppingListJsonPacket()};

							// Same packet shape AddToListDialogFragment uses for adding a product:
							// state 1, quantity "1" and the list named by newName.
							addItem[0].setPiid(piIdToAdd);
							addItem[0].setState(1);
							addItem[0].setShoppingListName(newName);
							addItem[0].setQuantity("1");

							Map<String, String> args = new HashMap<>();
							args.put("action", "Add to Lists");
							args.put("itemSku", skuToAdd);
							args.put("itemName", nameToAdd);
							args.put("listNames", newName);
							((MainActivity)getActivity()).sendMetrics("shoppingLists", args);

							ShoppingListAddRequest addItemReq = new ShoppingListAddRequest();
							addItemReq.setAddedItems(addItem);

							GenericJsonAppTask addItemJsonTask = new GenericJsonAppTask(getActivity());
							AppTask.Payload addItemPayload = new AppTask.Payload(new Object[] {new ShoppingListAddResult(addItemReq) });
							addItemJsonTask.execute(addItemPayload);

							// A list created during registration records its name under
							// addedAfterRegToListName; otherwise the ordinary addedToListName key
							// is used.
							if (isNewRegistration){
								Cache.put("addedAfterRegToListName", newName);
							}else{
								Cache.put("addedToListName", newName);
							}
						}
					}
				})
				.setNegativeButton(R.string.dialog_cancel, null);

		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * Sets all three product fields together; the neutral button of AddToListDialogFragment calls
	 * this before showing the dialog.
	 */
	public void setProductToAdd(long piId, String sku, String name){
		piIdToAdd = piId;
		skuToAdd = sku;
		nameToAdd = name;
	}

	public void setPiIdToAdd(long piId){
		piIdToAdd = piId;
	}

	public void setSkuToAdd(String sku){
		skuToAdd = sku;
	}

	public void setNameToAdd(String name){
		nameToAdd = name;
	}

	public void setNewRegistration(){
		isNewRegistration = true;
	}
}

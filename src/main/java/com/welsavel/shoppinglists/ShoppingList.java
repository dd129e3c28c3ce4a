/*
 * Holds one shopping list's id, name and items keyed by item id. getItems builds a fresh list on
 * each call: it drops items that lack a group id or SKU, adds one header item per distinct
 * category, and then sorts the result by the items' own ordering.
 */
package com.welsavel.shoppinglists;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class ShoppingList {
	
	
    private int id;
    private String name;
    /**
     * addItem replaces any earlier item with the same id.
     */
    private Map<Integer, ShoppingListItem> items;

    public ShoppingList(final int id, final String name) {
        this.id = id;
        this.name = name;
        items = new HashMap<Integer, ShoppingListItem>();
    }    

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public List<ShoppingListItem> getItems() {
		List<ShoppingListItem> list = new ArrayList<ShoppingListItem>(items.values());
		removeInvalidItemsFromList(list);
		return addHeadersToList(list);
	}
	
	private final void removeInvalidItemsFromList(List<ShoppingListItem> list) {
		Set<ShoppingListItem> garbage = new HashSet<ShoppingListItem>(); 
		for(ShoppingListItem item : list) {
			if(item != null) {
				final Long grpid = item.getGrpId();
				final String sku = item.getSku();
				if (       ( grpid == null || grpid.longValue() == 0L  )
					    || (  sku == null || sku.equals(""))   ) 
				{
					garbage.add(item);
				}
			}
		}
		list.removeAll(garbage);
	}
	
	private final List<ShoppingListItem> addHeadersToList(List<ShoppingListItem> list) {
		if (list!=null && (!list.isEmpty())) {
			final Set<String> categories = new HashSet<String>();
			for (ShoppingListItem item : list) {				
			    String sectionHeaderString = item.getCategoryName();				 
				categories.add(sectionHeaderString);
			}
			
			// For example, three kept items in two categories give five entries, two of them
			// headers.
			for(String categoryName : categories) {
				ShoppingListItem header = new ShoppingListItem(categoryName);
				list.add(header);
			}
			
			// Where each header lands comes from ShoppingListItem's compareTo.
			Collections.sort(list);
		}
		return list;
	}

	public ShoppingListItem getItem(final int id) {
		return items.get(id);
	}

	public void addItem(final ShoppingListItem item) {
		items.put(item.getId(), item);
	}

	public void removeItem(final int id) {
		items.remove(id);
	}
}

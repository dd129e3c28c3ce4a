/*
 * Wraps a single shopping list id as a JSON packet under the key "slid" with type INTEGER. The
 * static counter numbers the fields, giving FIELD_SLID 0 and NUM_FIELDS 1, which sizes the values
 * array.
 */
package com.welsavel.shoppinglists;

import com.welsavel.core.comm.messages.json.JsonPacket;

public class ShoppingListIdPacket extends JsonPacket {

	private static int nextIndex = 0;
	private static final int FIELD_SLID = nextIndex++;

	private static final int NUM_FIELDS = nextIndex++;

	private static final String[]  KEYS = new String[]{        				"slid"};
	
	private static final int[]    TYPES = new int[]   {      					 INTEGER};

    public ShoppingListIdPacket() {
    	super(KEYS, TYPES, new Object[NUM_FIELDS]);
    }	
    
    public void setShoppingListId(final int slid) {
    	values[FIELD_SLID] = slid;
    }
    
    /**
     * Unboxes the stored value, so it throws a NullPointerException if setShoppingListId was never
     * called.
     */
    public final int getSlid() { return (Integer) values[FIELD_SLID]; }
}

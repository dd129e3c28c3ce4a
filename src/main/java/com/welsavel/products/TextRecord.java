/*
 * Holds one text value, such as an MPN, UPC, manufacturer or short description, tied to an object
 * id and a text-type code in a three-field JSON packet.
 */
package com.welsavel.products;

import com.welsavel.core.comm.messages.json.JsonPacket;

public class TextRecord extends JsonPacket 
{
    // Text types
    public static final int TEXT_TYPE_MPN                   = 1;
    public static final int TEXT_TYPE_SHORT_DESCRIPTION     = 2;
    public static final int TEXT_TYPE_UPC                   = 3;
    public static final int TEXT_TYPE_MANUFACTURER          = 4;

    // Fields
    public static final int FIELD_TEXT_TYPE     = 0;
    public static final int FIELD_OBJECT_ID     = 1;
    public static final int FIELD_TEXT          = 2;
    public static final int NUM_FIELDS          = 3;
    
    // Var types
    public static final int VAR_TYPES[]= {INTEGER,
                                          LONG_NUMBER,
                                          STRING };
    
    // Keys
    public static final String KEYS[] = { "text_type",
                                          "object_id",
                                          "text" };
    
      public TextRecord() {
        super(KEYS, VAR_TYPES, new Object[NUM_FIELDS],"");
    }
   
    /**
     * Each getter returns null when its field is unset; the public index constants must keep the
     * order used in KEYS and VAR_TYPES.
     */
    public String  getText()     { return values[FIELD_TEXT] != null ? (String) values[FIELD_TEXT] : null; }
    public Long    getObjectID() { return (Long)    values[FIELD_OBJECT_ID]; }
    public Integer getTextType() { return (Integer) values[FIELD_TEXT_TYPE]; }
    
}

/*
 * Holds one numeric value as a three-field JSON packet, tagged with a scalar-type code and the id
 * of the object it belongs to. The SCALAR_TYPE constants list the codes the type field can carry,
 * such as bidboost, dates, score, regular price and flags.
 */
package com.welsavel.products;

import com.welsavel.core.comm.messages.json.JsonPacket;

public class ScalarRecord extends JsonPacket
{
    // Scalar types
    public static final int SCALAR_TYPE_PI_BIDBOOST      = 1;
    public static final int SCALAR_TYPE_PI_STARTDATE     = 2;
    public static final int SCALAR_TYPE_PI_ENDDATE       = 3;
    public static final int SCALAR_TYPE_RI_SCORE         = 4;
    public static final int SCALAR_TYPE_RI_BIDBOOST      = 5;
    public static final int SCALAR_TYPE_RI_REGULARPRICE  = 6;
    public static final int SCALAR_TYPE_RI_FLAGS         = 7;
    
    // Fields
    private static final int FIELD_SCALAR_TYPE  = 0;
    /**
     * These indexes must line up with the positions in KEYS and VAR_TYPES below.
     */
    private static final int FIELD_OBJECT_ID    = 1;
    private static final int FIELD_VALUE        = 2;
    private static final int NUM_FIELDS         = 3;
    
    // Var types
    private static final int VAR_TYPES[]= {INTEGER,
                                           LONG_NUMBER,
                                           LONG_NUMBER };
    
    // Keys
    private static final String KEYS[] = { "scalar_type",
                                           "object_id",
                                           "value" };
    
      public ScalarRecord() {
        super(KEYS, VAR_TYPES, new Object[NUM_FIELDS],"");
    }
   
     /**
      * All three getters return null when their field is unset.
      */
     public Long    getValue()      { return values[FIELD_VALUE]    != null ? (Long)    values[FIELD_VALUE]     : null; }
     public Long    getObjectID()   { return (Long)    values[FIELD_OBJECT_ID]; }
     public Integer getScalarType() { return (Integer) values[FIELD_SCALAR_TYPE]; }

}

/*
 * Models one name and value pair as a two-field JSON packet whose fields are both strings;
 * BannerPacket creates these as sub-packets for its attrs list and searches them by name.
 */
package com.welsavel.core.comm.messages.json.packets;

import com.welsavel.core.comm.messages.json.JsonPacket;

public class AttributePacket extends JsonPacket {

  private static final int FIELD_NAME=0;
	private static final int FIELD_VALUE=1;
	private static final int NUM_FIELDS=2;
	

  // Define types and keys
  private static final int[] VAR_TYPES={
                      STRING,
											STRING
                      };
  // keys
  private static final String KEYS[] = {
												"name",
                        "value"
                      };
  
  /**
   * Constructor for a json attribute packet
   */
  public AttributePacket() {
  	// The values array is sized to NUM_FIELDS so that indices 0 and 1 line up with the key order
  	// name, value.
  	super(KEYS,VAR_TYPES,new Object[AttributePacket.NUM_FIELDS]);
  }
    

  public String getName() {
    if (values[FIELD_NAME]!=null)
		   return (String)values[FIELD_NAME];
		return null;
  }

  public String getValue() {
    if (values[FIELD_VALUE]!=null)
		   return (String)values[FIELD_VALUE];
		return null;
  }
  
  public void setName(String name) {
    values[FIELD_NAME]= name;
  }
  
  public void setValue(String value) {
    values[FIELD_VALUE] = value;
  }

  /**
   * Unset fields print as null, so an empty packet gives Attribute: null : null.
   */
  public String toString() {
    return "Attribute: " + getName() + " : " + getValue();
  }

}

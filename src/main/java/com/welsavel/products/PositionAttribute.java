/*
 * Holds one position/label/value triple parsed as a JsonPacket. The getters cast the inherited
 * slots at indices that match KEYS and VAR_TYPES. getString joins the three parts with spaces, and
 * toString labels each part.
 */
package com.welsavel.products;

import com.welsavel.core.comm.messages.json.JsonPacket;

public class PositionAttribute extends JsonPacket {
	
	private static final int NUM_FIELDS = 0x03;
	private static final int FIELD_POSITION = 0x00;
	private static final int FIELD_LABEL = 0x01;
	private static final int FIELD_VALUE = 0x02;
	
	private static final int [] VAR_TYPES =
	{
		INTEGER,
		STRING,
		STRING		
	};
	
	private static final String [] KEYS =
	{
		"position",
		"label",
		"value"
	};
	
	public PositionAttribute(){	
		super(KEYS,VAR_TYPES,new Object[NUM_FIELDS],"");
	}
	
	public Integer getPosition(){
		return (values[FIELD_POSITION]!=null)?(Integer)values[FIELD_POSITION]:null;
	}
	
	public String getLabel(){
		return (values[FIELD_LABEL]!=null)?(String)values[FIELD_LABEL]:null;
	}
	
	public String getValue(){
		return (values[FIELD_VALUE]!=null)?(String)values[FIELD_VALUE]:null;
	}
	
	public String getString(){
		// Missing parts print as "null" here: position 2, no label and value "Red" give "2 null
		// Red". toString prints "N/A" in the same case.
		return this.getPosition() + " " + this.getLabel() + " " + this.getValue();
	}
	
	public String toString() {
		StringBuilder ret = new StringBuilder();
		ret.append("Position: ");
		
		if (this.getPosition()!= null)
			ret.append(this.getPosition());
		else
			ret.append("N/A");
		
		ret.append(" Label: ");
		
		if (this.getLabel()!= null)
			ret.append(this.getLabel());
		else
			ret.append("N/A");
		
		ret.append(" Value: ");
		
		if (this.getValue()!= null)
			ret.append(this.getValue());
		else
			ret.append("N/A");

		return ret.toString();
	}
}

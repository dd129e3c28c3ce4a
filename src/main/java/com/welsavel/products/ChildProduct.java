/*
 * Wraps one product-variant JSON record as a JsonPacket with five keyed fields. Typed getters read
 * the inherited values slots at the FIELD_ indices, and color, size and sale price are looked up
 * inside the supplemental_data dictionary. A ParsedSupplementalData object can be attached through
 * the setter; nothing here builds it.
 */
package com.welsavel.products;

import com.welsavel.core.comm.messages.json.JsonPacket;

import java.util.Hashtable;

public class ChildProduct extends JsonPacket {

   /**
    * Each FIELD_ constant takes the next counter value during class initialisation, giving indices
    * 0 to 4 in declaration order and NUM_FIELDS of 5, so KEYS and TYPES must list their entries in
    * that same order.
    */
   private static int fieldIndex = 0;
	
	private static final int FIELD_PIID = fieldIndex++;
	private static final int FIELD_SUPPLEMENTAL_DATA = fieldIndex++;
	private static final int FIELD_PRICE = fieldIndex++;
	
	private static final int FIELD_SKU = fieldIndex++;
	private static final int FIELD_GRPID = fieldIndex++;
	
	private static final int NUM_FIELDS = fieldIndex;

	private static final String[] KEYS = {
	   "piid", "supplemental_data", "price", "sku","grpid"
	};
	
	private static final int[] TYPES = {
		LONG_NUMBER,
		JSON_DICT,
		INTEGER,
		STRING,
		LONG_NUMBER
	};
	
	private ParsedSupplementalData parsedSupplementalData = null;
	
	public ChildProduct() {
		super(KEYS,TYPES,new Object[NUM_FIELDS]);
	}
	
	
	public Long getProductInstanceID(){
		return (values[FIELD_PIID]!=null)?(Long)values[FIELD_PIID]:null;
	}
	
	public Hashtable<?, ?> getSupplementalData() {
		return (values[FIELD_SUPPLEMENTAL_DATA]!=null)?(Hashtable<?, ?>)values[FIELD_SUPPLEMENTAL_DATA]:null;
	}
	
	public Integer getPrice() {
		// A missing price reads as 0 and a missing SKU as "", while the ID getters return null.
		return (values[FIELD_PRICE]!=null)?(Integer)values[FIELD_PRICE]:0;
	}
	
	public String getSKU() {
		return (values[FIELD_SKU]!=null)?(String)values[FIELD_SKU]:"";
	}
	
	public Long getGRPID(){
		return (values[FIELD_GRPID]!=null)?(Long)values[FIELD_GRPID]:null;
	}
	
	public void setParsedSupplementalData(ParsedSupplementalData parsed) {
		this.parsedSupplementalData = parsed;
	}
	
	public ParsedSupplementalData getParsedSupplementalData() {
		return parsedSupplementalData;
	}
	
	public String getColor() {
	   // These three lookups need supplemental_data to be present, because getSupplementalData
	   // returns null when it is absent. Size uses the literal key "Size1", while color and sale
	   // price use constants from ProductResult and ProductRecord.
	   Hashtable<?, ?> supplemental = getSupplementalData();
	   return (String)supplemental.get(ProductResult.SUP_DATA_COLOR);
	}
	
	public String getSize() {
	   Hashtable<?, ?> supplemental = getSupplementalData();
	   return (String)supplemental.get("Size1");
	}
	
	public String getSalePrice() {
	   Hashtable<?, ?> supplemental = getSupplementalData();
	   return (String)supplemental.get(ProductRecord.SUP_DATA_SALE_PRICE);
	}
}

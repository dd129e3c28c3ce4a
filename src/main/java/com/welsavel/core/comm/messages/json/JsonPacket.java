/*
 * Maps a packet's fields to JSON for sending, and fills them back in from a received JSON array.
 * Each field is a key, a type code and a value, held in three parallel arrays. pack() walks the
 * values and converts each by its type code, nesting subpackets through toJsonObject(). unpack()
 * reads the first object of the incoming array and looks each of its keys up in two tables built
 * by the constructor. Nested objects are read by unpackSubpacket() into instances that subclasses
 * return from create_subpacket().
 */
package com.welsavel.core.comm.messages.json;

import android.util.Log;

import com.welsavel.core.utils.AppLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPacket {


    /**
     * Type codes stored in types[i]. They pick the conversion for values[i] in pack, toJsonObject
     * and both unpack methods. A code outside these is put into JSON as is when packing, and
     * matches no case when unpacking, so that field is left unchanged.
     */
    public static final int BOOLEAN = 8;
    public static final int DOUBLE = 7;
    public static final int INTEGER = 2;
    public static final int JSON_DICT = 6;
    public static final int JSON_SINGLE_SUBPACKET = 0;
    public static final int JSON_SUBPACKETS = 1;
    public static final int LONG_NUMBER = 3;
    public static final int STRING = 4;
    public static final int STRING_ARRAY = 5;


    private static final String TAG = JsonPacket.class.getSimpleName();
	private static final String REQUEST_TYPE_KEY = "request_type";
	
	
	/**
	 * Parallel arrays: keys[i] is named with code types[i] and holds values[i]. The pack loops run
	 * to values.length and index the other two arrays, so neither may be shorter than values.
	 */
	public int[] types;
	public Object[] values;
	public String[] keys;
	
	/**
	 * Built once by the constructor from keys, so incoming JSON keys resolve in a single lookup.
	 * With duplicate keys, the later index overwrites the earlier one in both tables.
	 */
	private Hashtable<String,Integer> keys_to_types;
	private Hashtable<String,Integer> keys_to_field_idx;
	
	private String requestType;
	/**
	 * When non-null, pack() puts this object's JSON first in the outgoing array and prefixes the
	 * bytes with "j".
	 */
	protected JsonInfoPacket infoPacket;
	/**
	 * Set to true by the constructor when a non-empty request type is given.
	 */
	public boolean addInfoPacket = false;
	
	/**
	 * Whole parsed incoming array; only element 0 is read into mIncObj.
	 */
	private JSONArray mDataPayload;
	private JSONArray mOutgoingPayload;
	private JSONObject mIncObj;
	
    /**
     * Stores the arrays by reference, so later writes to values are seen by pack() and the unpack
     * methods write into the caller's array. A null or empty requestType leaves no "request_type"
     * entry in the packed output.
     */
    public JsonPacket(String[] keys, int[] types, Object[] values, String requestType) {
        this.keys = keys;
        this.types = types;
        this.values = values;
        keys_to_types = new Hashtable<String,Integer>();
        keys_to_field_idx = new Hashtable<String,Integer>();
                
        // Hashtable rejects null keys, so a null entry in keys makes the constructor throw.
        for (int i=0; i<keys.length; i++) {
        	keys_to_types.put(keys[i], types[i]);
        	keys_to_field_idx.put(keys[i], i);
        }   
             
        // Has to run before the requestType check, because reset_receive() clears requestType and
        // addInfoPacket; running it afterwards would undo them.
        reset_receive();

        if(requestType != null && requestType.length() > 0) {
        	this.requestType = requestType;
        	addInfoPacket = true;
        }
    }

	/**
	 * Passes an empty request type, which the constructor treats as none.
	 */
	public JsonPacket(String[] keys, int[] types, Object[] values) {
		this(keys, types, values, "");
	} 	
	

	/**
	 * @param field index of the field
	 * @return A new JsonPacket subtype if the specified field is an object, else null
	 */
	protected Object create_subpacket(int field) {
		// Returns null here, so unless a subclass overrides it, incoming subpacket fields are not
		// filled: single ones stay unchanged and arrays become Vectors of nulls.
		return null;
	}
	
	
	/**
	 * Clears the request and outgoing state to its initial values.
	 */
	private void reset_receive() {
		requestType = null;
		infoPacket = null;
		mOutgoingPayload = null;
		addInfoPacket = false;
	}

	
	/**
	 * Produces an array of JSONObjects which are converted to a byte array packet
	 * @return The packed payload. If an info packet is set, it is put first into the
	 * outgoing array and the payload is prefixed with "j".
	 */
	public byte[] pack() {
        // Rebuilt on each call, so repeated packs don't pile up entries. The result has the form
        // [info?, fields], for example keys {"id"}, types {INTEGER}, values {5} and request type
        // "login" give [{"request_type":"login","id":5}].
        mOutgoingPayload = new JSONArray();

        // Add the info object into the request only if one is set
        if(this.infoPacket != null)
        	mOutgoingPayload.put(infoPacket.toJsonObject());
        
        JSONObject outgoingObj = new JSONObject();
        if(requestType != null && requestType.length() > 0)
        	 try {
				outgoingObj.put(REQUEST_TYPE_KEY, requestType);
			} catch (JSONException e) {
				AppLog.d(TAG, "JsonPacket.pack() caught the following while adding (\"" + REQUEST_TYPE_KEY + "\": \"" + requestType + "\") to the outgoing payload: " + e.getMessage(), e);
			}
        
        // Pack the pairs into the JSONObject
        Object obj;
        int varType;
    	JSONArray outgoingArr;
    	
        // A null value is skipped, so its key is absent from the output. A cast or JSON failure is
        // logged and skips only that field, and packing goes on with the next one.
        for (int i=0; i<values.length; i++) {
        	obj = values[i];
        	if (obj != null)
        		try {
        			varType = types[i];
        			
        			switch (varType) {
    	            case JSON_SINGLE_SUBPACKET :
    	            	// this should be a JsonPacket subclass
    	                outgoingObj.put(keys[i], ((JsonPacket)obj).toJsonObject());    	                
    	                break;
    	                
    	            case JSON_SUBPACKETS :
    	            	// this should be an array of JsonPacket subclasses
    	                outgoingArr = new JSONArray();
    	                // If any element is not a JsonPacket, the cast throws and the whole array
    	                // is left out, because outgoingArr is only put after the loop finishes.
    	                Object[] packets = (Object[])obj;
    	                for (int j = 0; j < packets.length; j++)
    	                	outgoingArr.put(((JsonPacket)packets[j]).toJsonObject());
    	                outgoingObj.put(keys[i], outgoingArr);
    	                break;
    	                
    	            case INTEGER :
    	                outgoingObj.put(keys[i], (Integer)obj);
    	                break;
    	                
    	            case LONG_NUMBER :
    	                outgoingObj.put(keys[i], (Long)obj);
    	                break;                              
    	                
    	            case STRING :
    	                outgoingObj.put(keys[i], (String)obj);
    	                break;

    	            case STRING_ARRAY :
	                    JSONArray jsonStringArr = new JSONArray();
	                    String[] strings = (String[])obj;
	                    for (int k = 0; k < strings.length; k++)
	                    	jsonStringArr.put(strings[k]);
	                    outgoingObj.put(keys[i], jsonStringArr);
    	                break;
    	                
    	            // An empty Hashtable adds no key at all, not an empty object. A non-String key
    	            // throws ClassCastException, which the catch below logs, and the dictionary is
    	            // dropped.
    	            case JSON_DICT :
    	    			Hashtable<?, ?> currentDict = (Hashtable<?, ?>)obj;
    	    			if (currentDict.size() > 0) {
	                        JSONObject jsonDict = new JSONObject();
	                        Enumeration<?> e = currentDict.keys();
	                        while (e.hasMoreElements()) {
	                            String key = (String)e.nextElement();
	                            jsonDict.put(key, currentDict.get(key));
	                        }
	                        outgoingObj.put(keys[i], jsonDict);
    	    			}
    	                break;
    	           	              

    	           case DOUBLE :
    	        	   outgoingObj.put(keys[i], (Double)obj);
    	        	   break;
    	        	   
    	           case BOOLEAN :
    	               outgoingObj.put(keys[i], (Boolean)obj);
               	   break;
    	           
    	            default:
    	            	// unknown type--add the object as is
    	            	outgoingObj.put(keys[i], obj);
    	          }
	          }catch (JSONException je) {
	        		AppLog.d(TAG, "JsonPacket(" + getClass().getSimpleName() + ").pack() caught JSONException: " + je.getMessage() + " in key \"" + keys[i] + "\"", je);
	          }catch (Exception e) {
	        		AppLog.d(TAG, "JsonPacket(" + getClass().getSimpleName() + ").pack() caught Exception: " + e.getMessage() + " in key \"" + keys[i] + "\"", e);
	          }
        }

        // The field object always goes last, after the optional info object.
        mOutgoingPayload.put(outgoingObj);
        if(infoPacket != null) {
        	AppLog.d(TAG, "packing backend req: j"+mOutgoingPayload.toString());
        	// getBytes() uses the platform default charset. unpackJsonPayload decodes with new
        	// String(payload), which uses the same default.
        	return ("j" + mOutgoingPayload.toString()).getBytes();
        }
        AppLog.d(TAG, "packing JSON req: "+mOutgoingPayload.toString());
        // Without an info packet the bytes are the bare JSON array text, with no prefix.
        return (mOutgoingPayload.toString()).getBytes();
	}

    /**
	 * Takes a byte array packet and unpacks it to the payload properties
     */
    protected boolean unpack(byte[] payload) {
		// Delegates to unpackJsonPayload(). It returns false for null or empty input or when no
		// incoming object could be read.
		return unpackJsonPayload(payload);
    }
    
	/**
	 * Same per-type conversion as pack(), but it returns the bare object with no request_type and
	 * no array wrapper. pack() calls it on each nested JsonPacket.
	 */
	public JSONObject toJsonObject() {
		JSONObject jsonObj = new JSONObject();

        Object obj;
        int varType;
    	JSONArray outgoingArr;
        for (int i=0; i<values.length; i++) {
        	obj = values[i];
        	if (obj != null)
        		try {
        			varType = types[i];
        			
        			switch (varType) {
		            case JSON_SINGLE_SUBPACKET :
		            	// this should be a JsonPacket subclass
		            	jsonObj.put(keys[i], ((JsonPacket)obj).toJsonObject());    	                
		                break;
		                
		            case JSON_SUBPACKETS :
		            	// this should be an array of JsonPacket subclasses
		                outgoingArr = new JSONArray();
		                Object[] packets = (Object[])obj;
		                for (int j = 0; j < packets.length; j++)
		                	outgoingArr.put(((JsonPacket)packets[j]).toJsonObject());
		                jsonObj.put(keys[i], outgoingArr);
		                break;
		                
		            case INTEGER :
		            	jsonObj.put(keys[i], (Integer)obj);
		                break;
		                
		            case LONG_NUMBER :
		            	jsonObj.put(keys[i], (Long)obj);
		                break;                              
		                
		            case STRING :
		            	jsonObj.put(keys[i], (String)obj);
		                break;

		            case STRING_ARRAY :
	                    JSONArray jsonStringArr = new JSONArray();
	                    String[] strings = (String[])obj;
	                    for (int k = 0; k < strings.length; k++)
	                    	jsonStringArr.put(strings[k]);
	                    jsonObj.put(keys[i], jsonStringArr);
		                break;
		                
		            case JSON_DICT :
		    			Hashtable<?, ?> currentDict = (Hashtable<?, ?>)obj;
		    			if (currentDict.size() > 0) {
		    		        JSONObject jsonDict = new JSONObject();
		    		        Enumeration<?> e = currentDict.keys();
		    		        while (e.hasMoreElements()) {
		    		        	String key = (String)e.nextElement();
		    			        jsonDict.put(key, currentDict.get(key));
		    		        }
		    		        jsonObj.put(keys[i], jsonDict);
		    			}
		                break;       	              

		           case DOUBLE :
		        	   jsonObj.put(keys[i], (Double)obj);
		        	   break;
		        	   
		           case BOOLEAN :
		        	   jsonObj.put(keys[i], (Boolean)obj);
		        	   break;
		           
		            default:
		            	// unknown type--add the object as is
		            	jsonObj.put(keys[i], obj);
		          }
	          }catch (JSONException je) {
	        		AppLog.d(TAG, "JsonPacket(" + getClass().getSimpleName() + ").toJsonObject() caught JSONException: " + je.getMessage() + " in key \"" + keys[i] + "\"", je);
	          }catch (Exception e) {
	        		AppLog.d(TAG, "JsonPacket(" + getClass().getSimpleName() + ").toJsonObject() caught Exception: " + e.getMessage() + " in key \"" + keys[i] + "\"", e);
	          }
        }

		 return jsonObj;		
	}


	
	/**
	 * Fills values from the first object of a JSON array text. Keys that are unknown or null are
	 * skipped. A field whose conversion fails keeps its old value for INTEGER, LONG_NUMBER, DOUBLE
	 * and JSON_SUBPACKETS, and is set to null for STRING, STRING_ARRAY and BOOLEAN.
	 */
	private boolean unpackJsonPayload(byte[] payload) {
	    if (payload != null && payload.length > 0) {
	    	try {
        	   // The whole payload must be a JSON array; an object or other text throws
        	   // JSONException, which is logged below.
        	   mDataPayload = new JSONArray(new String(payload));
        	   
        	   // The incoming object is the first element of the payload array
        	   mIncObj = mDataPayload.getJSONObject(0);

        	   logJsonResponse(TAG, getClass().getSimpleName(), mIncObj);
        	   
           } catch (JSONException e) {
        		Log.e(TAG, "JsonPacket.unpackJsonPayload() caught the following while attempting to pull our incoming object: " + e.getMessage(), e);
           }catch( OutOfMemoryError oome ) {
        	   AppLog.d(TAG,"out of memory in unpackJsonPayload",oome);
           }
           
           // Reached even after a parse failure, so whether anything is unpacked depends on
           // mIncObj rather than on the try block succeeding.
           if (mIncObj != null) {            	    	   
	    		@SuppressWarnings("unchecked")
				Iterator<String> itKeys = mIncObj.keys();
	    		
		        while (itKeys.hasNext()) {
		        	String key = null;
		        	Object field;
		        	Integer fieldType;
		        	Integer fieldIdx = null;
		        	
		        	// Unpack the packet
        			try {
		        		key = itKeys.next();
		        		field = mIncObj.get(key);
		        		boolean isNullObj = mIncObj.isNull(key);
		        		
		        		// A JSON null (JSONObject.NULL) is skipped, so the field keeps whatever
		        		// value it had before.
		        		if (field == null || isNullObj)
		        			continue;
		        	} catch(JSONException e) {
		        		Log.w(TAG, "JsonPacket.unpackJsonPayload() caught " + e.getMessage() + " while trying to unpack key \"" + key + ".\"", e);
		        		continue;
		        	}

		        	fieldType = this.keys_to_types.get(key);
		        	fieldIdx = this.keys_to_field_idx.get(key);
		        		        	
		        	// Keys the packet does not declare are ignored, so extra response fields are
		        	// harmless.
		        	if (fieldType == null || fieldIdx == null) {
		        		// response key not recognized
		        		continue;
		        	}

		        	AppLog.d(TAG,"About to process valid key \"" + key + ".\"");
		        	
		        	switch (fieldType) {
		        	case JSON_SINGLE_SUBPACKET:
					    // The nested object is read into a fresh instance from create_subpacket();
					    // if that returns null, the field is left as it was.
					    JsonPacket jp  = (JsonPacket)create_subpacket(fieldIdx);
					    if (jp != null) {
					    	jp.unpackSubpacket((JSONObject) field);
					    	this.values[fieldIdx] = jp;
					    }
					    break;
					    
		        	case JSON_SUBPACKETS:
		        		try {
						    // The result stored is a Vector, not an Object[]. An empty array
						    // leaves the field unchanged.
						    JSONArray vals = (JSONArray) field;
						    if (vals != null && vals.length() > 0) {
						    	Vector<JsonPacket> v = new Vector<JsonPacket>();
						    	JsonPacket item;
						    	for (int j=0; j<vals.length(); j++) {
						    		item = (JsonPacket)create_subpacket(fieldIdx);
						    		if (item != null)
						    			item.unpackSubpacket(vals.getJSONObject(j));
						    		// Null items are still added, so the Vector length always
						    		// equals the JSON array length.
						    		v.add(item);
						    	}
						    	this.values[fieldIdx] = v;
						    }
						} catch (JSONException e) {
							Log.w(TAG, "unpackJsonPayload caught: " + e + " while Processing JSON Subpackets. "
							+ " Current field idx: " + fieldIdx + ", current key: " + key + ", field value: " + field, e);
						}
						break;
						
		        	// Accepts numeric strings as well: "42" becomes 42. A Long or Double value
		        	// fails the cast, is logged, and the old value stays.
		        	case INTEGER:
		        		
		        		try {
		        			Integer val;
					    	if (field instanceof String)
					    		val = Integer.parseInt((String)field);
					    	else
					    		val = (Integer)field;
				    		this.values[fieldIdx] = val;
						} catch (Exception e) {
							Log.w(TAG, "unpackJsonPayload caught: " + e + " while processing Integer. "
									+ " Current field idx: " + fieldIdx + ", current key: " + key + ", field value: " + field, e);
						}
		        		
		        		break;

		        	case LONG_NUMBER:
		        		try {
				    		// Any JSON number is accepted and narrowed or widened to long, for
				    		// example 3.9 becomes 3.
				    		values[fieldIdx] = ((Number)field).longValue();
						} catch (Exception e) {
							Log.w(TAG, "unpackJsonPayload caught: " + e + " while processing Long Number. "
									+ " Current field idx: " + fieldIdx + ", current key: " + key + ", field value: " + field, e);
						}
		        		
		        		break;

		        	case STRING:
		        		try {
		        			// A number or boolean here fails the cast and the field is set to
		        			// null; it is not converted to text.
		        			values[fieldIdx] = (String)field;		        			
		        		} catch (Exception e) {
		        			Log.w(TAG, "unpackJsonPayload caught: " + e + " while Processing String. "
		        					+ " Current field idx: " + fieldIdx + ", current key: " + key + ", field value: " + field, e);
		        			values[fieldIdx] = null;
		        		}
		        		
		        		break;

		        	case STRING_ARRAY:
		        		try {
						    // getString converts each element, so [1,true] yields {"1","true"}. An
						    // empty array leaves the field unchanged.
						    JSONArray vals = (JSONArray) field;
						    if (vals != null && vals.length() > 0) {
						    	String[] incStrings = new String[vals.length()];
						    	for (int j=0; j<incStrings.length; j++)
						    		incStrings[j] = vals.getString(j);
						    	values[fieldIdx] = incStrings;
						    }
						} catch (Exception e) {
							Log.w(TAG, "unpackJsonPayload caught: " + e + " while Processing String Array. "
									+ " Current field idx: " + fieldIdx + ", current key: " + key + ", field value: " + field, e);
							values[fieldIdx] = null;
						}
						break;    

		        	case JSON_DICT:
						JSONObject jsonDict = (JSONObject) field;
						// An empty object leaves the field unchanged instead of storing an empty
						// Hashtable.
						if (jsonDict.length() > 0) {
							AppLog.d(TAG, "Incoming json dictionary from \"" + key + ":\" " + jsonDict.toString());
							
							@SuppressWarnings("unchecked")
							Iterator<String> it = jsonDict.keys();
							String currentKey;
							Object currentVal;
							boolean isNull;
							Hashtable<String, Object> dict = new Hashtable<String, Object>(jsonDict.length());
							while (it.hasNext()) {
								// Copy each non-null entry into the dictionary
								currentKey = it.next();
								try {
									currentVal = jsonDict.get(currentKey);
									isNull = jsonDict.isNull(currentKey);
									// Hashtable cannot hold nulls, so JSON null entries are
									// dropped here.
									if (currentVal != null && !isNull)
										dict.put(currentKey, currentVal);
								} catch (JSONException e) {
									AppLog.d(TAG, "unpackJsonPayload caught: " + e + " while processing Json Dictionary. "
											+ " Current field idx: " + fieldIdx + ", current key: " + key + ", field value: " + field, e);
								}
							}
							
							values[fieldIdx] = dict;
						}
						
		        		break;
		        		
					case DOUBLE:
		        		try {
		        			// Whole numbers arrive as Integer or Long and are widened.
		        			values[fieldIdx] = ((Number)field).doubleValue();		        			
		        		} catch (Exception e) {
		        			Log.w(TAG, "unpackJsonPayload caught: " + e + " while processing Double. "
		        					+ " Current field idx: " + fieldIdx + ", current key: " + key + ", field value: " + field, e);
		        		}
		        		
		        		break;
		        	// Only a JSON boolean is accepted; the string "true" fails the cast and the
		        	// field becomes null.
		        	case BOOLEAN:
		        		try {
		        			values[fieldIdx] = (Boolean)field;		        			
		        		} catch (Exception e) {
		        			Log.w(TAG, "unpackJsonPayload caught: " + e + " while Processing Boolean. "
		        					+ " Current field idx: " + fieldIdx + ", current key: " + key + ", field value: " + field, e);
		        			values[fieldIdx] = null;
		        		}
		        		break;
		        	
		        	} 
	           }
	           
	           // Reports that an object was read, even if every single field failed or was
	           // skipped.
	           return true;
	    	}
	    }
				
		return false;
	}
	
	/**
	 * This does the same key walk as unpackJsonPayload, with two differences: INTEGER does not
	 * parse strings, and every failing case sets the field to null. Returns true whenever jsonObj
	 * is non-null.
	 */
	protected boolean unpackSubpacket(JSONObject jsonObj) {		
		// A subclass instance fills its own values from one nested object; both unpack methods
		// call it for each subpacket field.
		if (jsonObj != null) {
			
    		AppLog.d(TAG, "Incoming subpacket (" + getClass().getSimpleName() + "): " + jsonObj.toString());

    		@SuppressWarnings("unchecked")
			Iterator<String> itKeys = jsonObj.keys();
	    		
	        while (itKeys.hasNext()) {
	        	String key = null;
	        	Object field;
	        	Integer fieldType;
	        	Integer fieldIdx = null;
	        	
	        	try {	        		
	        		// Unpack the packet
	        		key = itKeys.next();
	        		field = jsonObj.get(key);
	        		boolean isNullObj = jsonObj.isNull(key);
	        		
	        		if (field == null || isNullObj)
	        			continue;
	        	} catch(JSONException e) {
	        		Log.w(TAG, "JsonPacket.unpackSubpacket() caught " + e.getMessage() + " while trying to unpack " + this.keys + ".");
	        		continue;
	        	}

	        		        	
	        	fieldType = this.keys_to_types.get(key);
	        	fieldIdx = this.keys_to_field_idx.get(key);
	        	
	        	if (fieldType == null || fieldIdx == null) {
	        		// response key not recognized
	        		continue;
	        	}
		        
	        	switch (fieldType) {
	        	case JSON_SINGLE_SUBPACKET:
				    // Recurses into a further nested level through the same create_subpacket()
				    // hook.
				    JsonPacket jp  = (JsonPacket)create_subpacket(fieldIdx);
				    if (jp != null) {
				    	jp.unpackSubpacket((JSONObject) field);
				    	this.values[fieldIdx] = jp;
				    }
				    break;
				    
	        	case JSON_SUBPACKETS:
	        		try {
					    JSONArray vals = (JSONArray) field;
					    if (vals != null && vals.length() > 0) {
					    	Vector<JsonPacket> v = new Vector<JsonPacket>();
					    	JsonPacket item;
					    	for (int j=0; j<vals.length(); j++) {
					    		// Uses the same empty-array and null-item rules as the top-level
					    		// array case, except that a JSON failure here sets the field to
					    		// null.
					    		item = (JsonPacket)create_subpacket(fieldIdx);
					    		if (item != null)
					    			item.unpackSubpacket(vals.getJSONObject(j));
					    		v.add(item);
					    	}
					    	this.values[fieldIdx] = v;
					    }
					} catch (JSONException e) {
	        			Log.w(TAG, "unpackSubpacket caught while fetching JSON Subpackets: " + e + ". "
	        						+ " Current field idx: " + fieldIdx + ", current key: " + key + ", field value: " + field, e);
	        			this.values[fieldIdx] = null;
					}
					break;
					
	        	// A value given as a numeric string is not parsed here; the failed cast sets the
	        	// field to null.
	        	case INTEGER:
	        		try {
				    	values[fieldIdx] = (Integer)field;		        			
	        		} catch (Exception e) {
	        			Log.w(TAG, "unpackSubpacket caught while fetching integer: " + e + ". "
	        						+ " Current field idx: " + fieldIdx + ", current key: " + key + ", field value: " + field, e);
	        			values[fieldIdx] = null;
	        		}
	        		
	        		break;

	        	case LONG_NUMBER:
	        		try {
				    		values[fieldIdx] = ((Number)field).longValue();
	        		} catch (Exception e) {
	        			Log.w(TAG, "unpackSubpacket caught while processing Long Number: " + e + ". "
	        						+ " Current field idx: " + fieldIdx + ", current key: " + key + ", field value: " + field, e);
	        			values[fieldIdx] = null;
	        		}
	        		
	        		break;

	        	case STRING:
	        		try {
	        			values[fieldIdx] = (String)field;		        			
	        		} catch (Exception e) {
	        			Log.w(TAG, "unpackSubpacket caught: " + e + " while processing String. "
	        						+ " Current field idx: " + fieldIdx + ", current key: " + key + ", field value: " + field, e);
	        			values[fieldIdx] = null;
	        		}
	        		
	        		break;

	        	case STRING_ARRAY:
	        		try {
					    JSONArray vals = (JSONArray) field;
					    if (vals != null && vals.length() > 0) {
					    	String[] incStrings = new String[vals.length()];
					    	for (int j=0; j<incStrings.length; j++)
					    		incStrings[j] = vals.getString(j);
					    	values[fieldIdx] = incStrings;
					    }
					} catch (Exception e) {
						Log.w(TAG, "unpackJsonPayload caught: " + e + " while Processing String Array. "
									+ " Current field idx: " + fieldIdx + ", current key: " + key + ", field value: " + field, e);
						values[fieldIdx] = null;
					}
					break;    

	        	case JSON_DICT:
					JSONObject jsonDict = (JSONObject) field;
					if (jsonDict.length() > 0) {
						AppLog.d(TAG, "Incoming json dictionary from \"" + key + ":\" " + jsonDict.toString());
						@SuppressWarnings("unchecked")
						Iterator<String> it = jsonDict.keys();
						String currentKey;
						Object currentVal;
						boolean isNull;
						Hashtable<String, Object> dict = new Hashtable<String, Object>(jsonDict.length());
						while (it.hasNext()) {
							// Copy each non-null entry into the dictionary
							currentKey = it.next();
							try {
								currentVal = jsonDict.get(currentKey);
								isNull = jsonDict.isNull(currentKey);
								if (currentVal != null && !isNull)
									dict.put(currentKey, currentVal);
							} catch (JSONException e) {
								AppLog.d(TAG, "unpackSubpacket caught: " + e + " while processing Json Dictionary. "
										+ " Current field idx: " + fieldIdx + ", current key: " + key + ", field value: " + field, e);
							}
						}
						
						values[fieldIdx] = dict;
					}
		            
		       		break;
	        		
				case DOUBLE:
	        		try {
	        			values[fieldIdx] = ((Number)field).doubleValue();		        			
	        		} catch (Exception e) {
	        			Log.w(TAG, "unpackSubpacket caught while fetching double: " + e + ". "
	        						+ " Current field idx: " + fieldIdx + ", current key: " + key + ", field value: " + field, e);
	        			values[fieldIdx] = null;
	        		}
	        		break;
	        		
	        	case BOOLEAN:
	        		try {
	        			values[fieldIdx] = (Boolean)field;		        			
	        		} catch (Exception e) {
	        			Log.w(TAG, "unpackSubpacket caught: " + e + " while Processing Boolean. "
	        						+ " Current field idx: " + fieldIdx + ", current key: " + key + ", field value: " + field, e);
	        			values[fieldIdx] = null;
	        		}
	        		
	        		break;	        		
	        	} 
           }
		}
		
		// True for any non-null object, however many of its fields were unpacked.
		return !(jsonObj == null);
	}

	
	
	/*-------------------- Util methods --------------------------------------------------------------*/
	
	
    public static void logJsonResponse(String TAG, String className, JSONObject mIncObj) {
	     // Logs the whole object once, then again in pieces when the text is long.
	     Log.d(TAG,"Incoming JSON Resp (" + className + "): " + mIncObj.toString());

	     // Log long response strings again in chunks
	     String js = mIncObj.toString();
		 // One tenth of the length, with the remainder going to piece 10. For 1005 characters, l
		 // is 100: pieces 0 to 9 cover characters 0 to 999 and piece 10 holds the last 5.
		 int l = js.length()/10;
		 // Short responses are only logged once, by the line above.
		 if (js.length() > 1000) {
			 for (int i=0; i<10; i++)
				 Log.d(TAG,"JSON Resp " + i + " : " + js.substring(l*i, (i+1)*l));
			 Log.d(TAG,"JSON Resp 10: " + js.substring(l*10));
		 }
     }
	
	/**
	 * False for null or an empty string, true for anything else, including whitespace only.
	 */
	public static final boolean isValidString(String string) {
		if(string == null || string.length() <= 0)
			return false;
		return true;
	}
}

/*
 * Wraps an HTTP response body as JSON. It tries to parse the text as an object first and falls
 * back to an array. Null or blank text becomes an empty object. Text that is neither an object nor
 * an array raises a RuntimeException.
 */
package com.skt.tango.tangorest.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonNode {

    private JSONObject jsonObject;
    private JSONArray jsonArray;
    /**
     * Set only when the object parse failed and the array parse succeeded; getArray and toString
     * branch on it.
     */
    private boolean array = false;

    public JsonNode(Integer statusCode, String jsonString) {
    	if((null == jsonString) || "".equals(jsonString.trim()))
    		jsonObject = new JSONObject();
    	else {
    		try {
    			jsonObject = new JSONObject(jsonString);
    		} catch (JSONException e1) {
    			try {
    				jsonArray = new JSONArray(jsonString);
    				array = true;
    			} catch (JSONException e2){
    				// The message is only the status code, such as "500", not the parse error.
    				throw new RuntimeException(statusCode+"");
    			}
    		}
    	}
    }

    public JSONObject getObject() {
        return jsonObject;
    }

    /**
     * Object bodies are wrapped in a new one-element array, so callers can iterate either shape
     * the same way.
     */
    public JSONArray getArray() {
        if (this.array) {
            return jsonArray;
        } else {
            JSONArray array = new JSONArray();
            array.put(jsonObject);
            return array;
        }
    }

    public boolean isArray(){
        return this.array;
    }

    @Override
    public String toString() {
        if(isArray()){
            if(jsonArray == null){
                return null;
            } else {
                return jsonArray.toString();
            }
        }

        if(jsonObject == null){
            return null;
        } else {
            return jsonObject.toString();
        }
    }
}

/*
 * Abstract contract for data objects that convert to and from JSON strings and carry a string ID.
 */
package com.telvavan.client.base.data;

import org.json.JSONException;

public abstract class TFDataCell {
	
	public abstract String getJsonString() throws JSONException;

	public abstract TFDataCell initFromJsonString(String json) throws JSONException;
	
	public abstract void setID(String id);
	
	public abstract String getID();
}

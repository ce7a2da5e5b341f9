/*
 * Holds promotions parsed from JSON, either as a page of entries with id, title and pic, or as one
 * promotion filled with its body text from a detail response.
 */
package com.telvavan.client.base.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TFProm implements Serializable {

	private static final long serialVersionUID = -1994975156104278036L;

	private String id;
	private String title;
	private String pic;
	private String content;
	/**
	 * Stays -1 until initFromJsonString sets it from total; optInt gives 0 when total is missing.
	 */
	private int totalCount = -1;
	private List<TFProm> promList = new ArrayList<TFProm>();

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}

	public String getContent() {
		return content;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<TFProm> getPromList() {
		return promList;
	}

	public TFProm initFromJsonString(String jsonstr) throws JSONException {
		try {
			JSONObject jobj = new JSONObject(jsonstr);
			totalCount = jobj.optInt("total");
			JSONArray jarray = jobj.optJSONArray("list");
			// If list is absent, optJSONArray returns null and this length call throws, so the
			// method lands in the catch block and returns null; entries are appended to promList
			// without clearing it.
			for (int i = 0; i < jarray.length(); ++i) {
				JSONObject obj = jarray.getJSONObject(i);

				TFProm prom = new TFProm();
				prom.id = obj.optString("id");
				prom.title = obj.optString("title");
				prom.pic = obj.optString("pic");
				promList.add(prom);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}

	public TFProm initFromJsonStr(String jsonstr) throws JSONException {
		// Fills this instance, reading the body from the contents key; on failure it returns null,
		// though fields set before the error remain.
		TFProm prom = this;
		try {

			JSONObject obj = new JSONObject(jsonstr);
			prom.id = obj.optString("id");
			prom.title = obj.optString("title");
			prom.pic = obj.optString("pic");
			prom.content = obj.optString("contents");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return prom;
	}
}

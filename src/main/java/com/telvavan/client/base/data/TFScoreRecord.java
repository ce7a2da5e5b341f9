/*
 * Parses a page of score records from JSON into new TFScoreRecord entries kept in records, each
 * holding the types, message, points, adds and createtime values as strings.
 */
package com.telvavan.client.base.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TFScoreRecord implements Serializable {

	private static final long serialVersionUID = -1994975156104278036L;

	private String expensType = "";
	private String expensDetail = "";
	private String expensScore = "";
	private String expensTime = "";
	private String expensAdd = "";

	private int totalCount = -1;
	private List<TFScoreRecord> records = new ArrayList<TFScoreRecord>();

	public String getExpensType() {
		return expensType;
	}

	public String getExpensDetail() {
		return expensDetail;
	}

	public String getExpensScore() {
		return expensScore;
	}

	/**
	 * Drops the first two and last three characters, so a 19-character value keeps the characters
	 * at index 2 to 15. A value shorter than five characters makes substring throw, and the
	 * untrimmed value is returned instead.
	 */
	public String getExpensTime() {
		String time = expensTime;
		try {
			time = time.substring(2, time.length() - 3);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	public String getExpensAdd() {
		return expensAdd;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<TFScoreRecord> getRecords() {
		return records;
	}

	public TFScoreRecord initFromJsonString(String jsonstr) throws JSONException {
		try {
			JSONObject jobj = new JSONObject(jsonstr);
			totalCount = jobj.optInt("total");
			JSONArray jarray = jobj.optJSONArray("list");
			// A missing list leaves jarray null, so the loop throws and the method returns null;
			// entries are appended to records without clearing it first.
			for (int i = 0; i < jarray.length(); ++i) {
				// The cast throws for an element that is not a JSON object, which also ends in a
				// null return.
				JSONObject obj = (JSONObject) jarray.get(i);
				TFScoreRecord record = new TFScoreRecord();

				record.expensType = obj.optString("types");
				record.expensDetail = obj.optString("message");
				record.expensScore = obj.optString("points");
				record.expensAdd = obj.optString("adds");
				record.expensTime = obj.optString("createtime");

				records.add(record);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}
}

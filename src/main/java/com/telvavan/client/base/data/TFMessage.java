/*
 * Parses a message list response into TFMessage items appended to messages, with the page total in
 * totalCount. Unlike the TFArmor parsers, a missing "list" returns this with only totalCount set.
 */
package com.telvavan.client.base.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TFMessage implements Serializable {

	private static final long serialVersionUID = -1994975156104278036L;
	private String id = "";
	private String nickName = "";
	private String headPic = "";
	private String picSM = "";
	private String message = "";
	private String createTime = "";
	/**
	 * Starts at 0 and is set from "total" even when the list turns out to be absent.
	 */
	private int totalCount = 0;
	private List<TFMessage> messages = new ArrayList<TFMessage>();

	public final static String KEY_TODAY = "1";
	public final static String KEY_HISTORY = "0";

	public String getId() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHeadPic() {
		return headPic;
	}

	public String getPicSM() {
		return picSM;
	}

	public String getMessage() {
		return message;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<TFMessage> getMessages() {
		return messages;
	}

	public TFMessage initFromJsonString(String json) throws JSONException {
		try {
			final JSONObject root = new JSONObject(json);
			totalCount = root.optInt("total");
			final JSONArray array = root.optJSONArray("list");
			if (array == null)
				return this;

			for (int j = 0; j < array.length(); j++) {
				final JSONObject jobj = array.getJSONObject(j);
				TFMessage item = new TFMessage();
				// The item id comes from "show_id" rather than "id".
				item.id = jobj.optString("show_id");
				item.nickName = jobj.optString("nickname");
				item.headPic = jobj.optString("headpic");
				item.message = jobj.optString("message");
				item.picSM = jobj.optString("pic_sm");
				item.createTime = jobj.optString("createtime");
				messages.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}

}

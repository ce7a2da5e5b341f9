/*
 * Holds a user's profile and order counters parsed from JSON. The caller creates an instance and
 * calls one of two parsers on it. Both parsers overwrite fields in place and return the same
 * instance, or null if parsing throws. The first parser fills the six profile fields; the second
 * also fills the three order counts. Setters let single fields be changed afterwards.
 */
package com.telvavan.client.base.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TFUserInfo implements Serializable {
	private static final long serialVersionUID = -1994975156104278036L;

	private String userId = "";
	private String nickName = "";
	private String mobile = "";
	private String email = "";
	/**
	 * Counts are kept as strings that start at "0" and take the raw JSON text when parsed.
	 */
	private String points = "0";
	private String headPic = "";
	private String orderNoPay = "0";
	private String orderBookCount = "0";
	private String orderPayCount = "0";

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getOrderNoPay() {
		return orderNoPay;
	}

	public void setOrderNoPay(String orderNoPay) {
		this.orderNoPay = orderNoPay;
	}

	public String getOrderBookCount() {
		return orderBookCount;
	}

	public void setOrderBookCount(String orderBookCount) {
		this.orderBookCount = orderBookCount;
	}

	public String getOrderPayCount() {
		return orderPayCount;
	}

	public void setOrderPayCount(String orderPayCount) {
		this.orderPayCount = orderPayCount;
	}

	/**
	 * All exceptions are caught, so callers see null rather than the declared JSONException.
	 * optString gives "" for a missing key, so an absent "points" replaces the default "0" with
	 * "". The three order counts keep their current values.
	 */
	public TFUserInfo initFromJsonString(String json) throws JSONException {
		try {
			JSONObject jobj = new JSONObject(json);
			this.userId = jobj.optString("id");
			this.nickName = jobj.optString("nickname");
			this.mobile = jobj.optString("mobile");
			this.email = jobj.optString("email");
			this.points = jobj.optString("points");
			this.headPic = jobj.optString("headpic");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}

	/**
	 * This reads the same six fields, plus order_count_nopay, order_count_booking and
	 * order_count_consume. A field assigned before a parse error keeps its new value even though
	 * null is returned.
	 */
	public TFUserInfo initFromJsonStr(String json) throws JSONException {
		try {
			JSONObject jobj = new JSONObject(json);
			this.userId = jobj.optString("id");
			this.nickName = jobj.optString("nickname");
			this.mobile = jobj.optString("mobile");
			this.email = jobj.optString("email");
			this.points = jobj.optString("points");
			this.headPic = jobj.optString("headpic");
			this.orderNoPay = jobj.optString("order_count_nopay");
			this.orderBookCount = jobj.optString("order_count_booking");
			this.orderPayCount = jobj.optString("order_count_consume");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}

}

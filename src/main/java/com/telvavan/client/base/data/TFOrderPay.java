package com.telvavan.client.base.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay information of one order, as the pay server's "create" answers it: order number,
 * subject, body and price. HGActivityOrderPay hands it to HGActivityAliPayAction.
 */
public class TFOrderPay implements Serializable {

	private static final long serialVersionUID = -1994975156104278036L;

	/**
	 * The fields start as empty strings, so the getters do not return null even before parsing.
	 */
	private String orderNum = "";
	private String subject = "";
	private String body = "";
	private String price = "";

	public String getOrderNum() {
		return orderNum;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * Malformed JSON throws before any field changes. A missing key gives an empty string, and a
	 * number gives its text, e.g. a price of 9.9 gives "9.9". Returns this so the call can be
	 * chained.
	 */
	public TFOrderPay initFromOrderPayJsonString(String jsonstr) throws JSONException {
		JSONObject obj = new JSONObject(jsonstr);
		orderNum = obj.optString("ordernum");
		subject = obj.optString("subject");
		body = obj.optString("body");
		price = obj.optString("price");
		return this;
	}
}

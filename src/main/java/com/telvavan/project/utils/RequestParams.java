package com.telvavan.project.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The query of a request: "k=v&k=v" in the order the keys were put, values URL-encoded in UTF-8;
 * or, by toJson, a POST body.
 */
public class RequestParams {

	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// A key put again takes the new value but keeps its first place.
		mParams.put(key, value);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : mParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Keys go in as given; only values are encoded.
			sb.append(entry.getKey()).append('=');
			// A null value leaves "key=" with nothing after it.
			if (entry.getValue() != null) {
				try {
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append(entry.getValue());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * The body of a POST, in the shape init and feedback send: {"m":..,"params":{the other keys}}.
	 * A message with a password goes so, kept out of the URL.
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				("m".equals(entry.getKey()) ? json : params).put(entry.getKey(), entry.getValue());
			}
			json.put("params", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}

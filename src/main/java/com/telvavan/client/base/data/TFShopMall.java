/*
 * Holds stores parsed from JSON. initFromJsonString turns a list response into new TFShopMall
 * entries in shopList, and initFromJsonStr fills this instance from a detail response, collecting
 * its non-empty gallery pictures into detailImage. getLocate reports the distance from a given
 * position to the stored coordinates.
 */
package com.telvavan.client.base.data;

import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.telvavan.client.base.utils.TFUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TFShopMall implements Serializable {

	private static final long serialVersionUID = -1994975156104278036L;

	/**
	 * Fields start null and only the parsers assign them; a list entry never gets pic2 through
	 * pic5 or intro.
	 */
	private String id;
	private String shopName;
	private String address;
	private String phone;
	private String pic1;
	private String pic2;
	private String pic3;
	private String pic4;
	private String pic5;
	private String intro;
	private double lat, lng;
	/**
	 * Stays -1 until a list is parsed; optInt turns a missing total into 0.
	 */
	private int totalCount = -1;
	private List<TFShopMall> shopList = new ArrayList<TFShopMall>();
	private List<String> detailImage = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public String getShopName() {
		return shopName;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getPic1() {
		return pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public String getIntro() {
		return intro;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	/**
	 * Metres from AMapUtils are divided by 1000 and formatted with a 公里 suffix; a null position
	 * returns 0公里.
	 */
	public String getLocate(LatLng currLatlng) {
		if (currLatlng == null)
			return "0公里";

		return TFUtils.getDecimalFormat(AMapUtils.calculateLineDistance(
				new LatLng(lat, lng), currLatlng) / 1000) + "公里";
	}

	public List<TFShopMall> getShopList() {
		return shopList;
	}

	public List<String> getDetailImage() {
		return detailImage;
	}

	public TFShopMall initFromJsonString(String jsonstr) throws JSONException {
		try {
			JSONObject jobj = new JSONObject(jsonstr);
			totalCount = jobj.optInt("total");
			JSONArray jarray = jobj.optJSONArray("list");
			// A missing list leaves jarray null, so this call throws and the method returns null;
			// entries are appended to shopList without clearing it.
			for (int i = 0; i < jarray.length(); ++i) {
				JSONObject obj = jarray.getJSONObject(i);

				TFShopMall shop = new TFShopMall();
				shop.id = obj.optString("id");
				shop.shopName = obj.optString("store_name");
				shop.pic1 = obj.optString("pic1");
				shop.address = obj.optString("address");
				shop.phone = obj.optString("phone");
				// Absent or non-numeric coordinates fall back to 31.0 and 121.0.
				shop.lat = obj.optDouble("lat", 31.0);
				shop.lng = obj.optDouble("lng", 121.0);

				shopList.add(shop);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}

	public TFShopMall initFromJsonStr(String jsonstr) throws JSONException {
		// Works on this instance: on failure it returns null but keeps the fields and images set
		// before the error, and a second call appends the pictures to detailImage again.
		TFShopMall shop = this;
		try {

			JSONObject obj = new JSONObject(jsonstr);
			shop.id = obj.optString("id");
			shop.shopName = obj.optString("store_name");
			shop.address = obj.optString("address");
			shop.phone = obj.optString("phone");
			// In detail responses pic1 holds pic2_1, not the list key pic1. Each of the five
			// pictures is added to detailImage only when non-empty, in key order, so two non-empty
			// keys yield a list of size two.
			shop.pic1 = obj.optString("pic2_1");
			if (!TextUtils.equals(shop.pic1, "")) {
				shop.detailImage.add(shop.pic1);
			}
			shop.pic2 = obj.optString("pic2_2");
			if (!TextUtils.equals(shop.pic2, "")) {
				shop.detailImage.add(shop.pic2);
			}
			shop.pic3 = obj.optString("pic2_3");
			if (!TextUtils.equals(shop.pic3, "")) {
				shop.detailImage.add(shop.pic3);
			}
			shop.pic4 = obj.optString("pic2_4");
			if (!TextUtils.equals(shop.pic4, "")) {
				shop.detailImage.add(shop.pic4);
			}
			shop.pic5 = obj.optString("pic2_5");
			if (!TextUtils.equals(shop.pic5, "")) {
				shop.detailImage.add(shop.pic5);
			}
			shop.intro = obj.optString("intro");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return shop;
	}
}

/*
 * Parses JSON product responses into TFArmor records and holds them for display. Each of the three
 * init methods reads "total" into totalCount. It then builds one child TFArmor for each element of
 * "list", appends the children to this instance's armorList, and returns this, or null if any
 * exception occurs. The three methods read different keys from the same response shape. Only
 * initFromJsonString fills the price, category, score and detail-image fields.
 */
package com.telvavan.client.base.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one product, or, when filled by an init method, a page of products in armorList with the
 * page total in totalCount. The same serialVersionUID appears in the other data classes.
 */
public class TFArmor implements Serializable {
	private static final long serialVersionUID = -1994975156104278036L;
	private String id;
	private String productName;
	private String presentPrice;
	private String groupPrice;
	private String spic;
	private String hpic;
	/**
	 * The dpic fields stay "" until initFromJsonString runs; there optString also gives "" for a
	 * missing key, so "" means no image in either case.
	 */
	private String dpic1 = "";
	private String dpic2 = "";
	private String dpic3 = "";
	private String dpic4 = "";
	private String dpic5 = "";
	private String intro;
	/**
	 * These "0" defaults only hold for instances that initFromJsonString has not filled; that
	 * parser overwrites favos and score with the raw optString result.
	 */
	private String favos = "0";
	private int isfavos = 0;
	private String score = "0";
	private String categoryId = "";
	/**
	 * -1 marks an instance no init method has filled, since a parsed response with no "total" key
	 * gives 0 through optInt.
	 */
	private int totalCount = -1;
	/**
	 * Only the instance an init method was called on fills this list; the children it creates keep
	 * their own armorList empty.
	 */
	private List<TFArmor> armorList = new ArrayList<TFArmor>();
	/**
	 * No parser touches this flag; it is only changed through setChecked.
	 */
	private boolean isChecked;
	/**
	 * Lists the non-empty dpic values in pic3_1 to pic3_5 order; only initFromJsonString adds to
	 * it.
	 */
	private List<String> detailImage = new ArrayList<String>();

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getId() {
		return id;
	}

	public String getProductName() {
		return productName;
	}

	public String getPresentPrice() {
		return presentPrice;
	}

	public String getGroupPrice() {
		return groupPrice;
	}

	public String getSpic() {
		return spic;
	}

	public String getHpic() {
		return hpic;
	}

	public String getDpic1() {
		return dpic1;
	}

	public String getDpic2() {
		return dpic2;
	}

	public String getDpic3() {
		return dpic3;
	}

	public String getDpic4() {
		return dpic4;
	}

	public String getDpic5() {
		return dpic5;
	}

	public String getIntro() {
		return intro;
	}

	public String getFavos() {
		return favos;
	}

	public int getIsfavos() {
		return isfavos;
	}

	/**
	 * favos and isfavos are the only parsed fields with setters, so callers can change them on an
	 * item after parsing.
	 */
	public void setFavos(String favos) {
		this.favos = favos;
	}

	public void setIsfavos(int isfavos) {
		this.isfavos = isfavos;
	}

	public String getScore() {
		return score;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<TFArmor> getArmorList() {
		return armorList;
	}

	public List<String> getDetailImage() {
		return detailImage;
	}

	/**
	 * Parses a product list page and appends to armorList rather than replacing it, so calling it
	 * twice on one instance doubles the list. Returns null on any parse failure, including a
	 * missing "list" array, which makes jarray.length() throw.
	 */
	public TFArmor initFromJsonString(String json) throws JSONException {
		try {
			JSONObject jobj = new JSONObject(json);
			totalCount = jobj.optInt("total");
			JSONArray jarray = jobj.optJSONArray("list");
			// optJSONArray returns null when "list" is absent, so jarray.length() throws here, the
			// catch below returns null, and totalCount has already been set.
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject obj = jarray.getJSONObject(i);
				TFArmor armor = new TFArmor();
				armor.id = obj.optString("id");
				armor.productName = obj.optString("product_name");
				armor.presentPrice = obj.optString("present_price");
				armor.groupPrice = obj.optString("group_price");
				armor.categoryId = obj.optString("category_id");
				armor.spic = obj.optString("pic1");
				armor.hpic = obj.optString("pic2");
				armor.dpic1 = obj.optString("pic3_1");
				// Empty URLs are skipped so detailImage has no blank entries; for pic3_1 "a",
				// pic3_2 "", pic3_3 "c" the list is [a, c], so its indexes need not match the dpic
				// numbers.
				if (!TextUtils.equals(armor.dpic1, "")) {
					armor.detailImage.add(armor.dpic1);
				}
				armor.dpic2 = obj.optString("pic3_2");
				if (!TextUtils.equals(armor.dpic2, "")) {
					armor.detailImage.add(armor.dpic2);
				}
				armor.dpic3 = obj.optString("pic3_3");
				if (!TextUtils.equals(armor.dpic3, "")) {
					armor.detailImage.add(armor.dpic3);
				}
				armor.dpic4 = obj.optString("pic3_4");
				if (!TextUtils.equals(armor.dpic4, "")) {
					armor.detailImage.add(armor.dpic4);
				}
				armor.dpic5 = obj.optString("pic3_5");
				if (!TextUtils.equals(armor.dpic5, "")) {
					armor.detailImage.add(armor.dpic5);
				}
				armor.intro = obj.optString("intro");
				armor.favos = obj.optString("favos");
				// optInt gives 0 when "isfavo" is absent or not numeric.
				armor.isfavos = obj.optInt("isfavo");
				armor.score = obj.optString("points");
				armorList.add(armor);
			}
			return this;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Maps "title", "pic" and "summary" onto productName, spic and intro. Prices, detailImage and
	 * the other fields keep their defaults. Like initFromJsonString, it appends to armorList and
	 * returns null on any failure.
	 */
	public TFArmor initFromProIntroJsonString(String json)
			throws JSONException {
		try {
			JSONObject jobj = new JSONObject(json);
			totalCount = jobj.optInt("total");
			JSONArray jarray = jobj.optJSONArray("list");
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject obj = jarray.getJSONObject(i);
				TFArmor armor = new TFArmor();
				armor.id = obj.optString("id");
				armor.productName = obj.optString("title");
				armor.spic = obj.optString("pic");
				armor.intro = obj.optString("summary");
				armorList.add(armor);
			}
			return this;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads only "product_id" into id and "pic1" into spic, so productName and the prices stay
	 * null on these items.
	 */
	public TFArmor initFromCollectionJsonString(String json)
			throws JSONException {
		try {
			JSONObject jobj = new JSONObject(json);
			totalCount = jobj.optInt("total");
			JSONArray jarray = jobj.optJSONArray("list");
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject obj = jarray.getJSONObject(i);
				TFArmor armor = new TFArmor();
				armor.id = obj.optString("product_id");
				armor.spic = obj.optString("pic1");
				armorList.add(armor);
			}
			return this;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

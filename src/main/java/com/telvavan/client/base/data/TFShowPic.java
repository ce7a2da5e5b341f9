/*
 * Holds one picture post or comment, and on a container instance a parsed page of them. A caller
 * creates an empty instance and calls one of the two init methods with a JSON page that has a
 * "total" and a "list" array. Each list element becomes a new child instance appended to showList,
 * while the container keeps the total. Getters turn text fields that hold the string "null" into
 * empty strings, and turn a zero width or height into 230. isChecked, favos and isfavos have
 * setters, so they can be changed after parsing.
 */
package com.telvavan.client.base.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TFShowPic implements Serializable {
	private static final long serialVersionUID = -1994975156104278036L;
	
	public static final String SHOW_TYPE_ALL = "all";
	public static final String SHOW_TYPE_MY = "my";

	private String id = "";
	private String uid = "";
	private String title = "";
	private String nickName = "";
	private String headPic = "";
	// 作品描述
	private String contents = "";
	// 小图
	private String picSmall = "";
	// 大图
	private String picBig = "";
	private String createTime = "";
	/**
	 * The count is kept as a string; it starts at "0" and is overwritten with whatever text the
	 * JSON holds.
	 */
	private String favos = "0";
	private int isfavos = 0;
	private String productid = "";
	private String productName = "";
	private String storeid = "";
	private String storeName = "";

	/**
	 * The init methods never set this flag; it only changes through setChecked.
	 */
	private boolean isChecked = false;

	/**
	 * The 230 default only lasts until parsing, because optInt writes 0 for a missing key.
	 * getWidth and getHeight then restore 230 for that 0.
	 */
	private int width = 230;
	private int height = 230;
	
	/**
	 * The value is -1 until an init method runs; after that, a missing "total" gives 0.
	 */
	private int totalCount = -1;
	/**
	 * Children are only appended, never cleared, so calling an init method twice on one instance
	 * holds both pages, and totalCount reflects only the last call.
	 */
	private List<TFShowPic> showList = new ArrayList<TFShowPic>();

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getTitle() {
		// The getter writes the empty string back into the field, so the "null" text is replaced
		// for good after the first read.
		if ("null".equals(title)) {
			title = "";
		}
		return title;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHeadPic() {
		return headPic;
	}

	public String getContents() {
		if ("null".equals(contents)) {
			contents = "";
		}
		return contents;
	}
	
	public String getPicSmall() {
		return picSmall;
	}
	
	public String getPicBig() {
		return picBig;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getFavos() {
		return favos;
	}

	public int getIsfavos() {
		return isfavos;
	}

	public void setFavos(String favos) {
		this.favos = favos;
	}

	public void setIsfavos(int isfavos) {
		this.isfavos = isfavos;
	}

	public String getProductid() {
		return productid;
	}

	public String getProductName() {
		if ("null".equals(productName)) {
			productName = "";
		}
		return productName;
	}

	public String getStoreid() {
		return storeid;
	}

	public String getStoreName() {
		if ("null".equals(storeName)) {
			storeName = "";
		}
		return storeName;
	}

	public int getWidth() {
		// For example, "pic_sm_width" absent gives 0, so this returns 230; a value of 180 returns
		// 180.
		return width == 0 ? 230 : width;
	}

	public int getHeight() {
		return height == 0 ? 230 : height;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<TFShowPic> getShowList() {
		return showList;
	}

	/**
	 * The method returns this on success and null on any exception, so the declared JSONException
	 * never reaches the caller. A missing "list" makes optJSONArray return null, and the length
	 * call then throws, which ends in a null return. Children added before a failing element stay
	 * in showList even though null is returned.
	 */
	public TFShowPic initFromJsonString(String showJson) throws JSONException {
		try {
			JSONObject jobj = new JSONObject(showJson);
			this.totalCount = jobj.optInt("total");
			JSONArray jarray = jobj.optJSONArray("list");
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject obj = jarray.getJSONObject(i);
				TFShowPic tfShowPic = new TFShowPic();
				tfShowPic.id = obj.optString("id");
				tfShowPic.uid = obj.optString("uid");
				tfShowPic.title = obj.optString("title");
				tfShowPic.nickName = obj.optString("nickname");
				tfShowPic.headPic = obj.optString("headpic");
				tfShowPic.contents = obj.optString("contents");
				tfShowPic.picSmall = obj.optString("pic_sm");
				tfShowPic.picBig = obj.optString("pic_bg");
				tfShowPic.createTime = obj.optString("createtime");
				tfShowPic.favos = obj.optString("favos");
				tfShowPic.isfavos = obj.optInt("isfavo");
				tfShowPic.productid = obj.optString("product_id");
				tfShowPic.productName = obj.optString("product_name");
				tfShowPic.storeid = obj.optString("store_id");
				tfShowPic.storeName = obj.optString("store_name");
				tfShowPic.width = obj.optInt("pic_sm_width");
				tfShowPic.height = obj.optInt("pic_sm_height");
				this.showList.add(tfShowPic);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}
	
	/**
	 * Only nickname, headpic, message and createtime are read; "message" is stored in contents.
	 * Every other child field keeps its default, so width and height still report 230. Failure
	 * handling matches initFromJsonString.
	 */
	public TFShowPic initFromCommentJsonString(String commentJson)
			throws JSONException {
		try {
			JSONObject jobj = new JSONObject(commentJson);
			this.totalCount = jobj.optInt("total");
			JSONArray jarray = jobj.optJSONArray("list");
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject obj = jarray.getJSONObject(i);
				TFShowPic tfShowPic = new TFShowPic();
				tfShowPic.nickName = obj.optString("nickname");
				tfShowPic.headPic = obj.optString("headpic");
				tfShowPic.contents = obj.optString("message");
				tfShowPic.createTime = obj.optString("createtime");
				this.showList.add(tfShowPic);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}

}

/*
 * Models orders from JSON responses using one class at three levels: a page wrapper holding the
 * server's total and a list of orders, each order carrying store, payment and status fields, and
 * each order's product lines kept in its own orders list. Callers parse a page with
 * initFromJsonString, a single order with initFromOrderDetailJsonString, or a score exchange
 * result with initFromScoreExchangeJsonString, then read the getters. Keys missing from the JSON
 * leave empty strings, because optString returns an empty string for absent keys. getLocate turns
 * the stored coordinates into a distance label against the caller's position.
 */
package com.telvavan.client.base.data;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.telvavan.client.base.utils.TFUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TFOrder implements Serializable {

	private static final long serialVersionUID = -1994975156104278036L;

	public final static String KEY_ALL = "all";// 全部订单状态的key
	public final static String KEY_NOPAY = "nopay";// 待支付状态的key
	public final static String KEY_BOOKING = "booking";// 待消费状态的key
	public final static String KEY_CONSUME = "consume";// 已消费状态的key

	private String id = "";
	private String storeId = "";
	private String storeName = "";
	private String storeAddress = "";
	private double lat, lng;
	private String storeCall = "";
	private String orderNum = "";
	private String amount = "";
	private String payType = "";
	private String otype = "";
	private String status = "";
	private String bookTime = "";
	private String createTime = "";

	private String productId = "";
	private String productName = "";
	private String price = "";
	private String categoryId = "";
	private String pic = "";
	private String bigpic = "";
	private int totalCount = 0;
	/**
	 * Selection flag changed only through setChecked; none of the parsers touch it.
	 */
	private boolean isChecked = false;
	private String qrcode = "";

	/**
	 * Product lines of one order, filled from its plist array; each entry has only its product
	 * fields set.
	 */
	private List<TFOrder> orders = new ArrayList<TFOrder>();
	/**
	 * Orders of a parsed page; initFromJsonString appends here without clearing, so parsing twice
	 * into one instance keeps the earlier entries.
	 */
	private List<TFOrder> orderList = new ArrayList<TFOrder>();

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getId() {
		return id;
	}

	public String getStoreId() {
		return storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getStoreAddress() {
		return storeAddress;
	}

	/**
	 * AMapUtils gives the straight-line distance in metres, so dividing by 1000 turns 2500 m into
	 * 2.5 before TFUtils.getDecimalFormat formats it and 公里 is appended. A null position yields
	 * the fixed 0公里 label.
	 */
	public String getLocate(LatLng currLatlng) {
		if (currLatlng == null)
			return "0公里";

		return TFUtils.getDecimalFormat(AMapUtils.calculateLineDistance(
				new LatLng(lat, lng), currLatlng) / 1000) + "公里";
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getStoreCall() {
		return storeCall;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getAmount() {
		return amount;
	}

	public String getPayType() {
		return payType;
	}

	public String getOtype() {
		return otype;
	}

	public String getStatus() {
		return status;
	}

	public String getBookTime() {
		return bookTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getPrice() {
		return price;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getPic() {
		return pic;
	}

	public String getBigpic() {
		return bigpic;
	}

	public String getQrcode() {
		return qrcode;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<TFOrder> getOrderList() {
		return orderList;
	}

	public List<TFOrder> getOrders() {
		return orders;
	}

	/**
	 * Sets totalCount from total and turns each element of list into a new TFOrder added to
	 * orderList, with its plist items as product entries. A missing list leaves orderList
	 * unchanged. Any exception, such as malformed JSON or a non-object element, is printed and
	 * makes the method return null instead of this, while entries added before the failure stay in
	 * place.
	 */
	public TFOrder initFromJsonString(String jsonstr) throws JSONException {
		try {
			JSONObject jobj = new JSONObject(jsonstr);
			totalCount = jobj.optInt("total");
			JSONArray jarray = jobj.optJSONArray("list");
			if (jarray != null) {
				for (int i = 0; i < jarray.length(); ++i) {
					JSONObject obj = jarray.getJSONObject(i);
					TFOrder ord = new TFOrder();

					ord.id = obj.optString("id");
					ord.storeId = obj.optString("store_id");
					ord.storeName = obj.optString("store_name");
					ord.orderNum = obj.optString("ordernum");
					ord.amount = obj.optString("amount");
					ord.payType = obj.optString("paytype");
					ord.otype = obj.optString("otype");
					ord.status = obj.optString("status");
					ord.bookTime = obj.optString("booking_time");
					ord.createTime = obj.optString("createtime");
					ord.storeAddress = obj.optString("address");
					ord.storeCall = obj.optString("phone");
					// lat and lng fall back to 31.0 and 121.0 when the key is absent or not a
					// number, so getLocate always has a coordinate to measure from.
					ord.lat = obj.optDouble("lat", 31.0);
					ord.lng = obj.optDouble("lng", 121.0);

					JSONArray jarray1 = obj.optJSONArray("plist");
					if (jarray1 != null) {
						for (int j = 0; j < jarray1.length(); ++j) {
							JSONObject obj1 = jarray1.getJSONObject(j);
							TFOrder order = new TFOrder();
							order.productId = obj1.optString("product_id");
							order.productName = obj1.optString("product_name");
							order.price = obj1.optString("price");
							order.categoryId = obj1.optString("category_id");
							order.pic = obj1.optString("pic1");

							ord.orders.add(order);
						}
					}
					orderList.add(ord);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}

	/** 积分兑池中兑换订单结果数据（二维码，编号） **/
	public TFOrder initFromScoreExchangeJsonString(String jsonstr) throws JSONException {
		// Writes ordernum and qrcode onto this instance; unlike the other parsers, a failure only
		// prints the stack trace and still returns this, keeping whatever was set before the
		// error.
		TFOrder ord = this;
		try {
			JSONObject obj = new JSONObject(jsonstr);
			ord.orderNum = obj.optString("ordernum");
			ord.qrcode = obj.optString("qrcode");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ord;

	}

	/** 订单详情数据，返回新的订单对象 **/
	public TFOrder initFromOrderDetailJsonString(String jsonstr) throws JSONException {
		// Builds a fresh TFOrder, so the receiver is left untouched. Besides the fields the list
		// parser reads, it also reads qrcode and, for each product, pic3_1 into bigpic.
		TFOrder ord = new TFOrder();
		try {
			JSONObject obj = new JSONObject(jsonstr);
			ord.id = obj.optString("id");
			ord.storeId = obj.optString("store_id");
			ord.storeName = obj.optString("store_name");
			ord.orderNum = obj.optString("ordernum");
			ord.amount = obj.optString("amount");
			ord.payType = obj.optString("paytype");
			ord.otype = obj.optString("otype");
			ord.status = obj.optString("status");
			ord.bookTime = obj.optString("booking_time");
			ord.createTime = obj.optString("createtime");
			ord.storeAddress = obj.optString("address");
			ord.storeCall = obj.optString("phone");
			ord.qrcode = obj.optString("qrcode");
			ord.lat = obj.optDouble("lat", 31.0);
			ord.lng = obj.optDouble("lng", 121.0);

			JSONArray jarray1 = obj.optJSONArray("plist");
			if (jarray1 != null) {
				for (int j = 0; j < jarray1.length(); ++j) {
					JSONObject obj1 = jarray1.getJSONObject(j);
					TFOrder order = new TFOrder();
					order.productId = obj1.optString("product_id");
					order.productName = obj1.optString("product_name");
					order.price = obj1.optString("price");
					order.categoryId = obj1.optString("category_id");
					order.pic = obj1.optString("pic1");
					order.bigpic = obj1.optString("pic3_1");
					ord.orders.add(order);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure discards the partly filled order and returns null.
			return null;
		}
		return ord;

	}
}

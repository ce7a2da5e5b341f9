/*
 * Holds one checkout selection built through setters: an optional armor item and an optional
 * accessory item, the chosen store with its coordinates, booking time, payment and order type, and
 * the results of a score exchange. The derived getters combine the two items into the values used
 * for payment, treating an empty string as absent. getProductId and getSubject join the present
 * values with a comma, getProductCount counts present names, and getProductTotalPrice sums the
 * matching prices.
 */
package com.telvavan.client.base.data;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.telvavan.client.base.utils.TFUtils;

import java.io.Serializable;

public class TFShopCart implements Serializable {

	private static final long serialVersionUID = -1994975156104278036L;

	private String armorId = "";// 战甲id
	private String accessId = "";// 配件id
	private String armorName = "";// 战甲名
	private String accessName = "";// 配件名
	/**
	 * Prices are kept as decimal strings and parsed only in getProductTotalPrice, so a value that
	 * is not a number throws NumberFormatException there.
	 */
	private String armorPrice = "0";// 战甲单价
	private String accessPrice = "0";// 配件单价

	private String storeId = "-1";// 门店id
	private String storeName = "";
	private String storeAddress = "";
	private String storeLocate = "";
	private double lat, lng;
	private String storeCall = "";

	private String bookTime = "";// 预约时间
	private String payType = "1";// 支付方式
	private String otype = "";// 下单方式

	private String productImage1 = "";
	private String productImage2 = "";
	private String exchangeScore = "";
	private String orderNum = "";// 积分兑换生成的订单号
	private String orderQrCode = "";// 积分兑换生成的二维码

	/** 产品ID **/
	public String getProductId() {

		// Example: armorId 12 and accessId 7 give 12,7; with only one set, that id alone; with
		// neither, an empty string. A null set through a setter is not equal to the empty string,
		// so it counts as present.
		if (!"".equals(armorId) && !"".equals(accessId)) {// 战甲和配件ID都不为空
			return armorId + "," + accessId;
		} else if (!"".equals(armorId) && "".equals(accessId)) {// 战甲的ID不为空，配件为空
			return armorId;
		} else if ("".equals(armorId) && !"".equals(accessId)) {// 配件ID不为空,战甲为空
			return accessId;
		} else {
			return "";
		}
	}

	/** 产品名 **/
	public String getSubject() {
		// Follows the same cases as getProductId, but over the names, so with both present the
		// result is armorName,accessName.
		if (!"".equals(armorName) && !"".equals(accessName)) {
			return armorName + "," + accessName;
		} else if (!"".equals(armorName) && "".equals(accessName)) {
			return armorName;
		} else if ("".equals(armorName) && !"".equals(accessName)) {
			return accessName;
		} else {
			return "";
		}
	}

	/** 产品说明 **/
	public String getBody() {
		// Fixed text that does not depend on the cart contents.
		return "商品付款~";
	}

	/** 产品数量 **/
	public int getProductCount() {
		// Counts names, not ids: an item that has an id but an empty name is not counted.
		if (!"".equals(armorName) && !"".equals(accessName)) {
			return 2;
		} else if (!"".equals(armorName) && "".equals(accessName)) {
			return 1;
		} else if ("".equals(armorName) && !"".equals(accessName)) {
			return 1;
		} else if ("".equals(armorName) && "".equals(accessName)) {
			return 0;
		} else {
			return 0;
		}
	}

	/** 产品总价格 **/
	public double getProductTotalPrice() {
		// Adds only the prices whose names are present: with both names set and prices 100 and
		// 25.5 the result is 125.5, while an accessory name with an empty armor name returns only
		// the accessory price. Names, not ids, decide which prices are parsed.
		if (!"".equals(armorName) && !"".equals(accessName)) {
			return Double.parseDouble(armorPrice)
					+ Double.parseDouble(accessPrice);
		} else if (!"".equals(armorName) && "".equals(accessName)) {
			return Double.parseDouble(armorPrice);
		} else if ("".equals(armorName) && !"".equals(accessName)) {
			return Double.parseDouble(accessPrice);
		} else {
			return 0;
		}
	}

	public String getArmorId() {
		return armorId;
	}

	public void setArmorId(String armorId) {
		this.armorId = armorId;
	}

	public String getAccessId() {
		return accessId;
	}

	public void setAccessId(String accessId) {
		this.accessId = accessId;
	}

	public String getArmorName() {
		return armorName;
	}

	public void setArmorName(String armorName) {
		this.armorName = armorName;
	}

	public String getAccessName() {
		return accessName;
	}

	public void setAccessName(String accessName) {
		this.accessName = accessName;
	}

	public String getArmorPrice() {
		return armorPrice;
	}

	public void setArmorPrice(String armorPrice) {
		this.armorPrice = armorPrice;
	}

	public String getAccessPrice() {
		return accessPrice;
	}

	public void setAccessPrice(String accessPrice) {
		this.accessPrice = accessPrice;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreAddress() {
		return storeAddress;
	}

	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	/**
	 * AMapUtils gives metres, which are divided by 1000 and formatted by TFUtils.getDecimalFormat
	 * with 公里 appended; a null position gives 0公里.
	 */
	public String getLocate(LatLng currLatlng) {
		if (currLatlng == null)
			return "0公里";

		return TFUtils.getDecimalFormat(AMapUtils.calculateLineDistance(
				new LatLng(lat, lng), currLatlng) / 1000) + "公里";
	}

	public String getStoreCall() {
		return storeCall;
	}

	public void setStoreCall(String storeCall) {
		this.storeCall = storeCall;
	}

	public String getBookTime() {
		return bookTime;
	}

	public void setBookTime(String time) {
		this.bookTime = time;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getOtype() {
		return otype;
	}

	public void setOtype(String otype) {
		this.otype = otype;
	}

	public String getProductImage1() {
		return productImage1;
	}

	public void setProductImage1(String productImage) {
		this.productImage1 = productImage;
	}

	public String getProductImage2() {
		return productImage2;
	}

	public void setProductImage2(String productImage) {
		this.productImage2 = productImage;
	}

	public String getExchangeScore() {
		return exchangeScore;
	}

	public void setExchangeScore(String exchangeScore) {
		this.exchangeScore = exchangeScore;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrderQrCode() {
		return orderQrCode;
	}

	public void setOrderQrCode(String orderQrCode) {
		this.orderQrCode = orderQrCode;
	}

}

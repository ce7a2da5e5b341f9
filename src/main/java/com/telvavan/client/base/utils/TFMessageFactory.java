/*
 * Builds the request strings the client sends to its server, with one static builder per command.
 * Each builder puts a command name from the CMD_ constants under the key "m" and then adds that
 * command's fields. Most fill a RequestParams and return toString(). loginMsg, registerMsg and
 * requestFindPwdMsg return toJson() instead, and initMsg, requestFeedbackMsg and
 * requestCheckVersionMsg build an org.json object with their fields nested under "params". No
 * builder calls the native methods declared at the top, so every returned string is unencrypted.
 */
package com.telvavan.client.base.utils;

import android.content.Context;

import com.telvavan.project.utils.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TFMessageFactory {

	/**
	 * These are declared native, so a library providing these symbols must already be loaded when
	 * one of them is called, or the call throws UnsatisfiedLinkError. This class does not load any
	 * library itself.
	 */
	public static native boolean initJNIEnv(Context context);
    
    public static native String getServerURL();
    
    public static native String getAliPayServerURL();
    
    public static native String makeSessionKey();
    
    public static native String encryptSessionKey(String sessionkey);
    
    public static native String encryptMsg(String msg);
    
    public static native String decryptMsg(String msg);
    
    public static native String getLocalFileSign(String data);
    
    public static native boolean verifyLocalFile(String data, String sign);
    
    public static native void refreshSessionKey(String sessionkey);
    
    public static native boolean isDebugMode();
    
    public static native boolean logToFile();
    
    public static native boolean crashLogToFile();
	
	/**
	 * The builders send each CMD_ value verbatim under "m", and the server uses it to pick the
	 * command. Changing a literal changes which command is requested.
	 */
	private static final String CMD_INIT = "init";
	private static final String CMD_LOGIN = "login";
	private static final String CMD_REGISTER = "reg";
	private static final String CMD_FIND_PWD = "findpwd";
	private static final String CMD_UPDATE_NICKNAME = "update_nickname";
	/**
	 * This constant is public, unlike most command names, and no builder in this class uses it, so
	 * any use of it is in other classes.
	 */
	public static final String CMD_UPDATE_HEADPIC = "update_headpic";
	private static final String CMD_PRODUCT_LIST = "product_list";
	private static final String CMD_PRODUCT_DETAIL = "pro_intro_detail";
	private static final String CMD_PRODUCT_INTRO_LIST = "pro_intro_list";
	private static final String CMD_FAVORITE_ADD = "favorite_add";
	private static final String CMD_FAVORITE_DELETE = "favorite_del";
	private static final String CMD_SHOW_LIKE = "show_like";
	private static final String CMD_FAVORITE_LIST = "favorite_list";
	private static final String CMD_PROVINCE_LIST = "province";
	private static final String CMD_CITY_LIST = "city";
	private static final String CMD_REGION_LIST = "region";
	private static final String CMD_GROUP_LIST = "group_list";
	private static final String CMD_EXCHANGE_LIST = "exchange_list";
	private static final String CMD_SHOP_LIST = "store_list";
	private static final String CMD_SHOP_DETAIL = "store_detail";
	private static final String CMD_PROM_LIST = "news_list";
	private static final String CMD_PROM_DETAIL = "news_detail";
	private static final String CMD_ABOUT = "about";
	private static final String CMD_ARMOR_DIY = "diy";
	private static final String CMD_CONTACT = "contact";
	private static final String CMD_SCORE_INTRO = "integral_intro";
	private static final String CMD_SCORE_RECORD = "point_log";
	private static final String CMD_SHOW_LIST = "show_list";
	private static final String CMD_ORDER_LIST = "order_list";
	private static final String CMD_ORDER_DELETE = "order_del";
	private static final String CMD_ORDER_DETAIL = "order_detail";
	private static final String CMD_CHECK_VERSION = "checkversion";
	private static final String CMD_MY_SHOW_LIKE = "my_show_like";
	private static final String CMD_MY_SHOW_COMMENT = "my_show_comment";
	private static final String CMD_SHOW_COMMENT_LIST = "show_comment_list";
	private static final String CMD_SHOW_COMMENT = "show_comment";
	private static final String CMD_CHECK_CODE = "checkcode";
	private static final String CMD_CODE = "vcode";
	private static final String CMD_STYLE="style_list";
	
	/**
	 * This is public like CMD_UPDATE_HEADPIC, and no builder here references it either.
	 */
	public static final String CMD_SHOW_ADD = "show_add";
	
	private static final String CMD_ADD_ORDER = "add_order";
	
	private static final String CMD_ALIPAY_CREATE = "create";
	
	private static final String CMD_FEEDBACK = "feedback";
	
	/**
	 * Unlike the RequestParams builders, this one nests the fields inside a "params" object. The
	 * server reads that shape in a POST body: init, feedback and checkversion, and login, register
	 * and findpwd (built by RequestParams.toJson), so the form must stay as it is.
	 */
	public static final String initMsg(String clientVersion, String osName, String osVersion, String deviceName, String deviceID, String resolution) {
		// The result has the form {"m":"init","params":{"client_version":...,"device_id":...}}, so
		// the command name sits at the top level and the device fields sit one level down.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("m", CMD_INIT);
			JSONObject objc = new JSONObject();
			// With Android's org.json, put with a null value removes the key instead of storing
			// null, so a null argument is simply absent from "params".
			objc.put("client_version", clientVersion);
			objc.put("os_name", osName);
			objc.put("os_version", osVersion);
			objc.put("device_model", deviceName);
			objc.put("device_id", deviceID);
			objc.put("terminal_resolution", resolution);
			jsonObj.put("params", objc);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj.toString();
	}
	
	public static final String loginMsg(String userName, String pwd) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_LOGIN);
		params.put("mobile", userName);
		params.put("pwd", pwd);
		// The OS name is read from TFDeviceInfo at call time, not taken from an argument.
		params.put("client", TFDeviceInfo.getOSName());
		
		// This builder returns toJson() where most RequestParams builders return toString(). The
		// caller sends whichever text is returned, so keep each command's choice when editing.
		return params.toJson();
	}
	
	public static final String registerMsg(String userName, String pwd, String email, String code) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_REGISTER);
		params.put("mobile", userName);
		params.put("pwd", pwd);
		params.put("email", email);
		// The verification code is sent under "checkcode", whereas requestFindPwdMsg sends its
		// code under "vcode".
		params.put("checkcode", code);
		params.put("client", TFDeviceInfo.getOSName());
		
		return params.toJson();
	}
	
	public static final String requestCheckCodeMsg() {
		RequestParams params = new RequestParams();
		params.put("m", CMD_CHECK_CODE);
		
		return params.toString();
	}
	
	public static final String requestCodeMsg(String email) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_CODE);
		params.put("email", email);
		
		return params.toString();
	}
	
	public static final String requestFindPwdMsg(String email, String code,
			String pwd) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_FIND_PWD);
		params.put("email", email);
		params.put("vcode", code);
		params.put("pwd", pwd);
		
		return params.toJson();
	}
	
	public static final String requestNickNameMsg(String session_id, String nickName, String types){
		RequestParams params = new RequestParams();
		params.put("m", CMD_UPDATE_NICKNAME);
		params.put("session_id", session_id);
		params.put("nickname", nickName);
		// types is passed through unchanged; this class does not check its value.
		params.put("types", types);
		
		return params.toString();
	}
	
	private static final String CMD_USER_INFO = "user_info";// 我的页面数据
	public static final String requestUserInfoMsg(String session_id) {
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("m", CMD_USER_INFO);
		
		return params.toString();
	}
	
	public static final String requestProductStyleMsg(){
		RequestParams params = new RequestParams();
		params.put("m", CMD_STYLE);
		
		return params.toString();
	}
	
	public static final String requestProductListMsg(int type,String sort,String recommend,String style, int page,
			int pageSize) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_PRODUCT_LIST);
		
		// category_id is the int as decimal text, so 3 becomes "3". It is always sent, unlike
		// sort, recommend and style.
		params.put("category_id", String.valueOf(type));
		// equals is called on the sort argument itself, so a null sort throws
		// NullPointerException. An empty sort leaves the key out.
		if (!sort.equals("")) {
			params.put("sort", sort);
		}
		// recommend is sent only when it is exactly "1". Any other value, "0" included, omits the
		// key, and a null recommend throws NullPointerException.
		if (recommend.equals("1")) {
			params.put("recommend", recommend);
		}
		// The literal is the receiver here, so a null style passes the test and is put as is; only
		// "" is skipped. Trace: type 3, sort "", recommend "0", style "A", page 1, pageSize 20
		// yields category_id=3, style=A, page=1, pagesize=20.
		if(!"".equals(style)){
			params.put("style", style);
		}
		// page and pageSize are sent as decimal text with no range check, so 0 or negative values
		// pass through unchanged, e.g. -1 becomes "-1".
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));

		return params.toString();
	}
	
	public static final String requestProductIntroListMsg(int types, int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_PRODUCT_INTRO_LIST);
		params.put("types", String.valueOf(types));
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));
		
		return params.toString();
	}

	public static final String requestProductDetailMsg(String productId) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_PRODUCT_DETAIL);
		params.put("id", productId);

		return params.toString();
	}
	
	public static final String requestFavoAddMsg(String session_id, String product_id) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_FAVORITE_ADD);
		params.put("session_id", session_id);
		params.put("product_id", product_id);

		return params.toString();
	}
	
	public static final String requestFavoDelMsg(String session_id, String product_id) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_FAVORITE_DELETE);
		params.put("session_id", session_id);
		params.put("product_id", product_id);

		return params.toString();
	}
	
	public static final String requestOrderDelMsg(String session_id, String orderId) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_ORDER_DELETE);
		params.put("session_id", session_id);
		params.put("order_id", orderId);

		return params.toString();
	}

	/**
	 * Despite the method name, this sends the show_like command keyed by show_id, not a favorite_
	 * command.
	 */
	public static final String requestFavoLikeMsg(String session_id, String show_id, String types) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_SHOW_LIKE);
		params.put("session_id", session_id);
		params.put("show_id", show_id);
		params.put("types", types);

		return params.toString();
	} 
	
	public static final String requestFavoListMsg(String session_id, int page,
			int pageSize) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_FAVORITE_LIST);
		params.put("session_id", session_id);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));

		return params.toString();
	}

	public static final String requestProvinceListMsg() {
		RequestParams params = new RequestParams();
		params.put("m", CMD_PROVINCE_LIST);

		return params.toString();
	}
	
	public static final String requestCityListMsg(int provinceId) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_CITY_LIST);
		// The parent id is sent under the key "province" here, and under "city" in the region
		// request below, without an _id suffix.
		params.put("province", String.valueOf(provinceId));

		return params.toString();
	}
	
	public static final String requestRegionListMsg(int city_id) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_REGION_LIST);
		params.put("city", String.valueOf(city_id));

		return params.toString();
	}

	public static final String requestShopListMsg(String province_id, int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_SHOP_LIST);
		// province_id is taken as a String, while the city and region builders take int ids. It is
		// passed through without conversion.
		params.put("province_id", province_id);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));

		return params.toString();
	}
	
	public static final String requestShopDetailMsg(String shop_id) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_SHOP_DETAIL);
		params.put("store_id", shop_id);

		return params.toString();
	}
	
	public static final String requestGroupBuyListMsg(int categoryId, int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_GROUP_LIST);
		params.put("category_id", String.valueOf(categoryId));
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));

		return params.toString();
	}

	public static final String requestExchangeListMsg(int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_EXCHANGE_LIST);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));

		return params.toString();
	}
	
	public static final String requestPromListMsg(int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_PROM_LIST);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));

		return params.toString();
	}

	public static final String requestPromDetailMsg(String id) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_PROM_DETAIL);
		params.put("news_id", id);

		return params.toString();
	}

	public static final String requestAboutMsg() {
		RequestParams params = new RequestParams();
		params.put("m", CMD_ABOUT);

		return params.toString();
	}
	
	public static final String requestScoreIntroMsg() {
		RequestParams params = new RequestParams();
		params.put("m", CMD_SCORE_INTRO);

		return params.toString();
	}
	
	public static final String requestArmorDiyMsg() {
		RequestParams params = new RequestParams();
		params.put("m", CMD_ARMOR_DIY);

		return params.toString();
	}
	
	public static final String requestContactMsg() {
		RequestParams params = new RequestParams();
		params.put("m", CMD_CONTACT);

		return params.toString();
	}
	
	public static final String requestScoreRecordMsg(String session_id,
			int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_SCORE_RECORD);
		params.put("session_id", session_id);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));

		return params.toString();
	}

	public static final String requestShowListMsg(String types, int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_SHOW_LIST);
		params.put("types", types);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));

		return params.toString();
	}
	
	public static final String requestMyShowListMsg(String session_id,String types, int page, int pageSize) {
		RequestParams params = new RequestParams();
		// This uses the same show_list command as requestShowListMsg; the added session_id is the
		// only difference in the request.
		params.put("m", CMD_SHOW_LIST);
		params.put("types", types);
		params.put("session_id", session_id);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));

		return params.toString();
	}
	
	public static final String requestOrderListMsg(String session_id,String types, int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_ORDER_LIST);
		params.put("session_id", session_id);
		// The types argument is sent under the key "otype".
		params.put("otype", types);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));

		return params.toString();
	}
	
	public static final String requestOrderDetailMsg(String session_id,String ordernum) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_ORDER_DETAIL);
		params.put("session_id", session_id);
		// The detail request identifies the order by "ordernum", whereas requestOrderDelMsg uses
		// "order_id".
		params.put("ordernum", ordernum);

		return params.toString();
	}
	
	public static final String requestMessageListMsg(String session_id,String types, int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_MY_SHOW_LIKE);
		params.put("session_id", session_id);
		// The types argument is sent under the key "today" with the my_show_like command, not
		// under "types".
		params.put("today", types);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));

		return params.toString();
	}
	
	public static final String requestMyCommentListMsg(String session_id, int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_MY_SHOW_COMMENT);
		params.put("session_id", session_id);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));

		return params.toString();
	}
	
	public static final String requestCommentListMsg(String showid, int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_SHOW_COMMENT_LIST);
		params.put("show_id", showid);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));

		return params.toString();
	}
	
	public static final String requestSaveCommentMsg(String showid, String message) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_SHOW_COMMENT);
		params.put("show_id", showid);
		params.put("message", message);

		return params.toString();
	}
	 
	public static final String requestAddOrderMsg(String sessionId, String productId, String storeId, String bookTime, String paytype, String otype) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_ADD_ORDER);
		params.put("session_id", sessionId);
		// client and the fixed "ver" value are added to every order regardless of the arguments,
		// while paytype and otype pass through as given.
		params.put("client", TFDeviceInfo.getOSName());
		params.put("product_id", productId);
		params.put("store_id", storeId);
		params.put("booking_time", bookTime);
		params.put("paytype", paytype);
		params.put("otype", otype);
		params.put("ver", "0414");
		return params.toString();
	}
	
	public static final String requestAliPayMsg(String ordernum) {
		RequestParams params = new RequestParams();
		params.put("m", CMD_ALIPAY_CREATE);
		params.put("ordernum", ordernum);
		
		return params.toString();
	}
	
	public static final String requestFeedbackMsg(String userid, String content, String clientVersion) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("m", CMD_FEEDBACK);
			// The nesting matches initMsg, with content and client_version placed under "params".
			JSONObject objc = new JSONObject();
			objc.put("content", content);
			objc.put("client_version", clientVersion);
			jsonObj.put("params", objc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj.toString();
	}
	
	public static final String requestCheckVersionMsg() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("m", CMD_CHECK_VERSION);
			JSONObject objc = new JSONObject();
			// Unlike initMsg, the version fields are read from TFDeviceInfo at call time, so the
			// caller passes nothing. Null values are dropped by put, as in initMsg.
			objc.put("os_name", TFDeviceInfo.getOSName());
			objc.put("os_version", TFDeviceInfo.getOSVersion());
			objc.put("client_version", TFDeviceInfo.getClientVersion());
			jsonObj.put("params", objc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj.toString();
	}
}

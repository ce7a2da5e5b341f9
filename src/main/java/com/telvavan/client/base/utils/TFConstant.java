/*
 * Collects the app's shared constants: Activity request codes, server request codes, dialog action
 * IDs, a notification ID, download request codes, and string keys for fields, parameters and
 * extras. Every member is a public static final int or String, so the compiler inlines its value
 * into callers, and changing a value needs those callers rebuilt. Several keys share one string
 * value, so reading through either name gives the same entry.
 */
package com.telvavan.client.base.utils;

public class TFConstant {

	/*
	 * ACTIVITY REQUEST CODE 
	 *  
	 * START --> END
	 * 
	 * 100 ~ 199
	 */
	public static final int ACTIVITY_REQUEST_LOGIN = 110;
	/**
	 * Request codes let onActivityResult tell which started Activity is returning; those here run
	 * 110 to 121 with no repeats, inside the 100 to 199 band noted above.
	 */
	public static final int ACTIVITY_REQUEST_TAKE_PICTURE = 111;
	public static final int ACTIVITY_RESULT_TAKE_PICTURE = 112;
	public static final int ACTIVITY_REQUEST_SEL_PICTURE = 113;
	public static final int ACTIVITY_REQUEST_NICK_NAME = 114;
	public static final int ACTIVITY_REQUEST_FIND_PWD = 115;
	public static final int ACTIVITY_REQUEST_STORE = 116;
	public static final int ACTIVITY_REQUEST_CITY = 117;
	public static final int ACTIVITY_REQUEST_REGION = 118;
	/**
	 * Holds 119, distinct from 113, so results of the two picture-selection requests reach
	 * onActivityResult with different codes.
	 */
	public static final int ACTIVITY_REQUEST_SEL_PICTURE2 = 119;
	public static final int ACTIVITY_REQUEST_ARMOR = 120;
	/**
	 * Last used code, 121; the band leaves 122 to 199 free.
	 */
	public static final int ACTIVITY_REQUEST_DATE = 121;
	
	/*
	 * REQUEST
	 * 
	 * START --> END
	 * 
	 * 0 ~ 999
	 */
	public static final int REQUEST_START = 0;
	/**
	 * Server request codes run from 1 to 41 without gaps, between the REQUEST_START (0) and
	 * REQUEST_END (999) bounds; a new code taking 42 keeps them unique and in range.
	 */
	public static final int REQUEST_INIT = 1;
	public static final int REQUEST_LOGIN = 2;
	public static final int REQUEST_REGISTER = 3;
	public static final int REQUEST_VERIFYCODE = 4;
	public static final int REQUEST_UPDATE_NICKNAME = 5;
	public static final int REQUEST_UPDATE_PWD = 6;
	public static final int REQUEST_HEAD_ICON = 7;
	public static final int REQUEST_CODE = 8;
	public static final int REQUEST_USER_INFO = 9;
	public static final int REQUEST_PRODUCT_STYLE = 10;
	public static final int REQUEST_PRODUCT_LIST = 11;
	public static final int REQUEST_PROM_LIST = 12;
	public static final int REQUEST_PROM_DETAIL = 13;
	public static final int REQUEST_FAVO_ADD = 14;
	public static final int REQUEST_FAVO_DELE = 15;
	public static final int REQUEST_FAVO_LIST = 16;
	public static final int REQUEST_PROVINCE = 17;
	public static final int REQUEST_CITY = 18;
	public static final int REQUEST_REGION = 19;
	public static final int REQUEST_SHOP_LIST = 20;
	public static final int REQUEST_SHOP_DETAIL = 21;
	public static final int REQUEST_SHOW_LIST = 22;/**广场**/
	public static final int REQUEST_MY_SHOW_LIST = 23;/**个人展示中心**/
	public static final int REQUEST_SHARE_ARMOR = 24;/**分享**/
	public static final int REQUEST_GET_SCORE_RECORD = 25;/**积分**/
	public static final int REQUEST_GET_ALL_ORDER = 26;/**所有订单**/
	public static final int REQUEST_DEL_ORDER = 27;
	public static final int REQUEST_GET_NOPAY_ORDER = 28;/**待付款**/
	public static final int REQUEST_GET_CONSUM_ORDER = 29;/**待消费**/
	public static final int REQUEST_GET_APPOINT_ORDER = 30;/**预约单**/
	public static final int REQUEST_GET_TODAY_MESSAGE = 31;
	public static final int REQUEST_GET_HISTORY_MESSAGE = 32;/**消息**/
	public static final int REQUEST_GET_MY_COMMENT = 33;
	public static final int REQUEST_GET_COMMENT_LIST = 34;
	public static final int REQUEST_SAVE_COMMENT = 35;
	public static final int REQUEST_ORDER_NO = 36;/**提交订单得到订单number**/
	public static final int REQUEST_ORDER_ALIPAY = 37;/**支付宝支付**/
	public static final int REQUEST_ORDER_DETAIL = 38;
	public static final int REQUEST_GET_APP_INFO = 39;
	public static final int REQUEST_FEEDBACK = 40;/**意见反馈**/
	public static final int REQUEST_CHECK_VERSION = 41;
	/**
	 * Upper bound of the server request range; REQUEST_WEB_HTTP_START begins right after it at
	 * 1000, so the two bands do not overlap.
	 */
	public static final int REQUEST_END = 999;
	
	/*
	 * web request code
	 * 
	 * START --> END
	 */
	public static final int REQUEST_WEB_HTTP_START = 1000;
	
	public static final int REQUEST_GROUP_BUY_LIST = 21;
	public static final int REQUEST_EXCHANGE_LIST = 21;
	
	/**
	 * The only negative int in this class, so it never equals any other code defined here.
	 */
	public static final int REQUEST_NO_LOGIN = -1;
	
	/*
	 * DIALOG action
	 * 
	 * START
	 * 0
	 * 
	 * ++ --> END
	 */
	public static final int DIALOG_ACTION_CLIENT_UPDATE = 1;
	/**
	 * Dialog action IDs run 1 to 7; the later ones are written as REQUEST_START plus an offset,
	 * and since REQUEST_START is 0 they equal the bare offset.
	 */
	public static final int DIALOG_EXIT = 2;
	/**
	 * Depends on REQUEST_START: 0 + 3 gives 3 here, but raising REQUEST_START would shift these
	 * five IDs while 1 and 2 stay fixed, so the series would no longer run 1 to 7.
	 */
	public static final int DIALOG_ACTION_CLEAR_DATA = REQUEST_START + 3;
	public static final int DIALOG_ACTION_IF_SELECT_ACCESS = REQUEST_START + 4;
    public static final int DIALOG_ACTION_LOGOUT = REQUEST_START + 5;
    public static final int DIALOG_ACTION_JPUSH = REQUEST_START + 6;
    public static final int DIALOG_ACTION_CALLPHONE = REQUEST_START + 7;
    
    /**
     * notify id
     */
    public static final int NOTIFICATION_ID = 10002;
    
    
    /**
     * Download codes start at 10000, above the 0 to 999 server range; REQUEST_DOWNLOAD_APP is
     * 10000 + 1 = 10001.
     */
    public static final int REQUEST_DOWNLOAD_START = 10000;
    public static final int REQUEST_DOWNLOAD_APP = REQUEST_DOWNLOAD_START + 1;
    
	
	/** 
	 * key
	 */
	public static final String KEY_INFO = "info";
	/**
	 * The string values, not the constant names, are what get matched, so changing a value changes
	 * which field or extra a key addresses while renaming a constant does not.
	 */
	public static final String KEY_LIST = "list";
	public static final String KEY_PLIST = "plist";
	public static final String KEY_PAGE_INDEX = "page";
	public static final String KEY_PAGE_SIZE = "pagesize";
	public static final String KEY_TOTAL_COUNT = "total";
	public static final String KEY_PROVINCE = "province";
	public static final String KEY_CITY = "city";
	public static final String KEY_SORT = "sort";
	public static final String KEY_TITLE = "title";
	public static final String KEY_STATUS = "status";
	public static final String KEY_IS_FAVOS = "isfavo";
	public static final String KEY_PRICE = "price";
	public static final String KEY_PENSENT_PRICE = "present_price";
	public static final String KEY_GROUP_PRICE = "group_price";
	public static final String KEY_SUMMARY = "summary";
	public static final String KEY_SUBJECT = "subject";
	/**
	 * Shares "pic2" with KEY_STORE_L_PIC, and the next line shares "pic1" with KEY_STORE_H_PIC and
	 * KEY_STORE_PIC, so each of these names reads the same entry as its partners.
	 */
	public static final String KEY_H_PIC = "pic2";
	public static final String KEY_S_PIC = "pic1";
	public static final String KEY_RECOMMEND = "recommend";
	public static final String KEY_RESOLUTION = "terminal_resolution";
	public static final String KEY_PIC = "pic";
	public static final String KEY_PIC_BG = "pic_bg";
	public static final String KEY_PIC_SM = "pic_sm";
	public static final String KEY_PIC_SM_HEIGHT = "pic_sm_height";
	public static final String KEY_PIC_SM_WIDTH = "pic_sm_width";
	/**
	 * Same "pic1" string as KEY_S_PIC and the next line, so all three names read one entry.
	 */
	public static final String KEY_STORE_H_PIC = "pic1";
	public static final String KEY_STORE_PIC = "pic1";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_USER_INFO = "user_info";
	public static final String KEY_NICK_NAME = "nickname";
	public static final String KEY_VERSION = "v";
	public static final String KEY_ORDER_NUM = "ordernum";
	public static final String KEY_CREATE_TIME = "createtime";
	public static final String KEY_RESP_CODE = "resp";
	public static final String KEY_RESP_DESC = "msg";
	public static final String KEY_EXTRA = "extra";
	public static final String KEY_SESSIONID = "session_id";
	public static final String KEY_CMD = "m";
	public static final String KEY_TYPES = "types";
	public static final String KEY_CATEGORY_ID = "category_id";
	public static final String KEY_AMOUNT = "amount";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_REGION_NAME = "region_name";
	public static final String KEY_CITY_NAME = "city_name";
	public static final String KEY_BOOK_TIME = "booking_time";
	public static final String KEY_OUT_TRADE_NO = "out_trade_no";
	public static final String KEY_BODY = "body";
	public static final String KEY_ENTRANCE = "entrance";
	public static final String KEY_TOTAL_FEE = "total_fee";
	public static final String KEY_NOTIFY_URL = "notify_url";
	public static final String KEY_PRODUCT_NAME = "product_name";
	public static final String KEY_PROVINCE_NAME = "province_name";
	public static final String KEY_PAYTYPE = "paytype";
	public static final String KEY_ID = "id";
	public static final String KEY_CONTENTS = "contents";
	public static final String KEY_FAVOS = "favos";
	public static final String KEY_INTRO = "intro";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_STYLE = "style";
	public static final String KEY_PASSWORD = "pwd";
	public static final String KEY_PRODUCTID = "product_id";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_LOCATION_DESC = "desc";
	public static final String KEY_AREA = "area";
	public static final String KEY_ORDER_CONSUME_COUNT = "order_count_consume";
	public static final String KEY_ORDER_BOOK_COUNT = "order_count_booking";
	public static final String KEY_ORDER_NOPAY = "order_count_nopay";
	public static final String KEY_POINTS = "points";
	public static final String KEY_QRCODE = "qrcode";
	public static final String KEY_STORE_L_PIC = "pic2";
	/**
	 * Store picture keys follow the pattern pic2_n for n from 1 to 5, built on KEY_STORE_L_PIC
	 * ("pic2"); KEY_STORE_L_PIC + "_" + 3 gives "pic2_3", which equals KEY_STORE_PIC_3.
	 */
	public static final String KEY_STORE_PIC_1 = "pic2_1";
	public static final String KEY_STORE_PIC_2 = "pic2_2";
	public static final String KEY_STORE_PIC_3 = "pic2_3";
	public static final String KEY_STORE_PIC_4 = "pic2_4";
	public static final String KEY_STORE_PIC_5 = "pic2_5";
	public static final String KEY_SHOP_CART = "shop_cart";
	public static final String KEY_REGION_LIST = "region_list";
	public static final String KEY_STORE_NAME = "store_name";
	/**
	 * Same "intro" string as KEY_INTRO, and KEY_DESC on the next line matches KEY_LOCATION_DESC,
	 * so either name of each pair works wherever the string is compared.
	 */
	public static final String KEY_STORE_INTRO = "intro";
	public static final String KEY_DESC = "desc";
	public static final String KEY_STORE_ID = "store_id";
	public static final String KEY_HEAD_PIC = "headpic";
	public static final String KEY_EXTRA_ORDER_ID = "order_id";
	public static final String KEY_CLIENT = "client";
	public static final String KEY_UID = "uid";
	public static final String KEY_DEVICE_ID = "device_id";
	public static final String KEY_TIMESTAMP = "last_sync_ts";
	public static final String KEY_DEVICE_NAME = "device_model";
	public static final String KEY_OS_NAME = "os_name";
	public static final String KEY_OS_VERSION = "os_version";
	public static final String KEY_UPLOAD_RSP = "upload_resp";
	public static final String KEY_VCODE = "vcode";
	public static final String KEY_SHOW_ID = "show_id";
	public static final String KEY_DOWNLOAD_URL = "dfj_downloadUrl";
	public static final String KEY_UPLOAD_URL = "dfj_uploadUrl";
	/**
	 * Same numbered pattern on a pic3 base: KEY_D_PIC is "pic3_1" and KEY_D_PIC5 is "pic3_5";
	 * unlike the store set, no key here holds the bare base name.
	 */
	public static final String KEY_D_PIC = "pic3_1";
	public static final String KEY_D_PIC2 = "pic3_2";
	public static final String KEY_D_PIC3 = "pic3_3";
	public static final String KEY_D_PIC4 = "pic3_4";
	public static final String KEY_D_PIC5 = "pic3_5";
	public static final String KEY_TODAY = "today";
	public static final String KEY_PROMID = "news_id"; 
	public static final String KEY_ARMOR_DETAIL = "armor_detail"; 
	public static final String KEY_CLIENT_VERSION = "client_version";
	public static final String KEY_NEED_UPDATE = "need_update";
	public static final String KEY_UPDATE_URL = "update_url";
	public static final String KEY_CLIENT_INFO = "update_info";
	public static final String KEY_EXTRA_ARMOR_NAME = "armor_name";
	public static final String KEY_EXTRA_ARMORID = "armorid";
	/**
	 * Equal to KEY_REGION_NAME, and KEY_EXTRA_CITY on the next line equals KEY_CITY_NAME, so an
	 * extra and a field with these names share one string.
	 */
	public static final String KEY_EXTRA_REGION = "region_name";
	public static final String KEY_EXTRA_CITY = "city_name";
	public static final String KEY_EXTRA_STORE = "store_name";
	public static final String KEY_EXTRA_ADDRESS = "store_address";
	public static final String KEY_EXTRA_CURRENT_VERSION = "current_version";
	public static final String KEY_WEB_VIEW_URL = "webview_url";
	public static final String KEY_FROM_WHICH_ACTIVITY = "which_activity";
	public static final String KEY_FORM_SHARE_ARMOR = "share_armor";
	public static final String KEY_WEB_VIEW_TITLE = "webview_title";
	public static final String KEY_FROM_AMOR_ACTIVITY = "armor_activity";
	public static final String KEY_FROM_ACCESSORIES_ACTIVITY = "accessorices_activity";
	public static final String KEY_FROM_SELECT_SHOP_ACTIVITY = "select_shop_activity";
	public static final String KEY_CHECKCODE = "checkcode";
	public static final String KEY_REMEM_ACCOUNT = "remem_account";
	public static final String KEY_IS_FOREGROUND = "is_foreground";
	public static final String KEY_EXTRA_ORDER_RESULT = "order_result";
	public static final String KEY_LOCALE = "locale";
	public static final String KEY_JPUSH_SETTING = "jpush_setting";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_EXTRA_IMAGE_LIST = "image_list";
	public static final String KEY_EXTRA_IMAGE_INDEX = "image_index";
	public static final String KEY_OTYPE = "otype";
	public static final String KEY_HTTP_ENCRYPT = "decrypt" ;
	public static final String KEY_MOBILE = "mobile";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_PARAMS = "params";
	public static final String KEY_AREACODE = "areacode";
	/**
	 * "cityCode" is camel case, unlike the snake case keys around it; string comparison is case
	 * sensitive, so "citycode" would not match it.
	 */
	public static final String KEY_CITYCODE = "cityCode";
	
	/**
	 * PARAMS
	 */
	public static final String KEY_ADDS = "adds";
	public static final String KEY_CITY_LIST = "city_list";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LNG = "lng";
	
	/**
	 * =
	 */
	public static final String KEY_EQ = "=";
	/**
	 * KEY_EQ and KEY_AND are the two separators of a URL-encoded query string; joining pairs with
	 * them gives, for example, partner=p&sort=1 from KEY_PARTNER and KEY_SORT.
	 */
	public static final String KEY_AND = "&";
	public static final String KEY_PARTNER = "partner";
	
	public static final String KEY_EXTRA_DATE = "date";
	public static final String KEY_EXTRA_CITYID = "city_id";
	/**
	 * KEY_EXTRA_PROVINCEID and KEY_PROVINCEID on the next line both hold "province_id", so either
	 * name matches the same string.
	 */
	public static final String KEY_EXTRA_PROVINCEID = "province_id";
	public static final String KEY_PROVINCEID = "province_id";
	/**
	 * "shop_id" differs from KEY_STORE_ID ("store_id"), so the two keys are not interchangeable.
	 */
	public static final String KEY_SHOP_ID = "shop_id";
	public static final String KEY_FILE = "file1";
}

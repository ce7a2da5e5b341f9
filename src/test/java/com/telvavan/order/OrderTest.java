/*
 * Drives the order flow screen by screen. A cart built by the helpers is stored in the data
 * engine; each screen reads that cart and writes the shop, date and order number back into the
 * same object. Screens are launched from the intents their predecessor started. Picker results are
 * handed back with receiveResult, so the tests follow the user's path from the address screen
 * through confirm and payment to the result and detail screens. Orders the app adds are checked
 * against the server's order detail, using the session from loginNewUser.
 */
package com.telvavan.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.amap.api.maps.model.LatLng;
import com.telvavan.AppTestBase;
import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFOrderPay;
import com.telvavan.client.base.data.TFShopCart;
import com.telvavan.client.base.ui.TFItemDateTime;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshListView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.project.activity.album.HGActivityPreview;
import com.telvavan.project.activity.home.armor.HGActivityOrderAddress;
import com.telvavan.project.activity.home.armor.HGActivityOrderConfirm;
import com.telvavan.project.activity.home.armor.HGActivityOrderDetail;
import com.telvavan.project.activity.home.armor.HGActivityOrderPay;
import com.telvavan.project.activity.home.armor.HGActivityOrderResult;
import com.telvavan.project.activity.home.armor.HGActivityWheelDate;
import com.telvavan.project.activity.home.scoreexchange.HGActivityOrderScoreExchange;
import com.telvavan.project.activity.home.shopmall.HGActivityLBSLocate;
import com.telvavan.project.activity.home.shopmall.HGActivityShopMall;
import com.telvavan.project.activity.mine.HGActivityLogin;
import com.telvavan.project.activity.mine.order.pay.HGActivityAliPayAction;
import com.telvavan.stub.StubServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppTestBase {

	/**
	 * Explicit intent for a screen, so it can be launched directly without going through its
	 * predecessor.
	 */
	private static Intent open(Class<? extends Activity> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	private static String latestToast() {
		// Toasts may be posted to the main looper; idling it first means the latest one has been
		// shown before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** A new cart holding one product, as the product screens fill it. */
	private static TFShopCart newCart(String productId, String name, String otype) {
		// The price and the image path under the server base are fixed so later screens can be
		// checked against them. otype chooses the flow: in these tests 3 leads to the points
		// screen, 2 hides paying at the store, and 1 goes through confirm.
		TFShopCart cart = new TFShopCart();
		cart.setArmorId(productId);
		cart.setArmorName(name);
		cart.setArmorPrice("12800.00");
		cart.setProductImage1(StubServer.base() + "/img/p" + productId + ".png");
		cart.setOtype(otype);
		// Stored as the engine's current cart, so the screens launched afterwards work on this
		// same object and the test can read what they write into it.
		TFDataEngine.getInstance(RuntimeEnvironment.getApplication()).setShopCart(cart);
		return cart;
	}

	/** The first Shanghai shop and a booking date put in the cart, as the address screen does. */
	private static TFShopCart withShopAndDate(TFShopCart cart) {
		// Filled in directly, as if a shop and a date had been picked, so later screens can be
		// tested on their own.
		cart.setStoreId("1");
		cart.setStoreName("车甲工坊（黄浦漕溪店）");
		cart.setStoreAddress("上海市黄浦区漕溪北路1275号");
		cart.setStoreCall("021-58910827");
		cart.setLat(31.231557);
		cart.setLng(121.485869);
		cart.setBookTime("2030-01-02");
		return cart;
	}

	private static JSONObject serverOrder(String session, String ordernum) throws Exception {
		// Reads the order back through the server's order detail call; the order's fields sit
		// under params.
		return new JSONObject(api("order_detail&session_id=" + session + "&ordernum=" + ordernum, "")).getJSONObject("params");
	}

	@Test
	public void theAddressScreenNeedsAShopAndADateThenOpensTheConfirmOrThePointsScreen() {
		TFShopCart cart = newCart("1", "钻石级隐形车衣 TPU-8.5mil", "1");
		locateAt(LAT, LNG);
		HGActivityOrderAddress address = launch(open(HGActivityOrderAddress.class));
		// With neither a shop nor a date chosen, committing shows a toast and starts nothing.
		address.findViewById(R.id.btn_commit_order).performClick();
		assertEquals("请选择门店", latestToast());

		address.findViewById(R.id.text_select_shop).performClick();
		// The shop picker is started for a result, so its request code is checked and its result
		// is later handed back to the address screen by hand.
		ShadowActivity.IntentForResult pick = shadowOf(address).getNextStartedActivityForResult();
		assertEquals(TFConstant.ACTIVITY_REQUEST_STORE, pick.requestCode);
		HGActivityShopMall mall = launch(pick.intent);
		ListView list = ((TFPullToRefreshListView) mall.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The list also counts its footer views, so a count above them means at least one shop has
		// loaded.
		waitUntil(() -> list.getCount() > list.getFooterViewsCount());
		list.performItemClick(null, 0, 0);
		assertTrue(mall.isFinishing());
		// Robolectric does not pass results between activities by itself; giving the mall's result
		// intent to the address screen runs its result handling.
		shadowOf(address).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(mall).getResultIntent());
		assertEquals("车甲工坊（黄浦漕溪店）", text(address, R.id.text_select_shop));
		// The confirm screen reads the shop's address, phone and position from the cart.
		assertEquals("上海市黄浦区漕溪北路1275号", cart.getStoreAddress());
		assertEquals("021-58910827", cart.getStoreCall());
		assertEquals("1.16公里", cart.getLocate(new LatLng(LAT, LNG)));
		address.findViewById(R.id.btn_commit_order).performClick();
		// Once the shop is set, the commit check moves on to the missing date.
		assertEquals("请选择预约日期", latestToast());

		address.findViewById(R.id.text_select_date).performClick();
		pick = shadowOf(address).getNextStartedActivityForResult();
		assertEquals(TFConstant.ACTIVITY_REQUEST_DATE, pick.requestCode);
		HGActivityWheelDate wheel = launch(pick.intent);
		((ViewGroup) wheel.findViewById(R.id.id_day)).getChildAt(0).performClick();
		wheel.findViewById(R.id.btn_confirm).performClick();
		Calendar day = Calendar.getInstance();
		// The expected date is the day of the month one ahead, in yyyy-MM-dd form; run on the
		// 14th, it is the 15th of the same month.
		day.roll(Calendar.DAY_OF_MONTH, 1);
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime());
		assertEquals(date, shadowOf(wheel).getResultIntent().getStringExtra("date"));
		shadowOf(address).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(wheel).getResultIntent());
		// The address screen writes the returned date into the shared cart.
		assertEquals(date, cart.getBookTime());

		address.findViewById(R.id.btn_commit_order).performClick();
		assertEquals(HGActivityOrderConfirm.class.getName(), nextStarted(address).getComponent().getClassName());
		// Only the otype changes, so the next commit takes the points path instead of the confirm
		// screen.
		cart.setOtype("3");
		address.findViewById(R.id.btn_commit_order).performClick();
		assertEquals(HGActivityOrderScoreExchange.class.getName(), nextStarted(address).getComponent().getClassName());
	}

	@Test
	public void theConfirmScreenShowsTheCartsOrderAndGoesOnToPayment() {
		withShopAndDate(newCart("1", "钻石级隐形车衣 TPU-8.5mil", "1"));
		locateAt(LAT, LNG);
		HGActivityOrderConfirm confirm = launch(open(HGActivityOrderConfirm.class));
		// The distance appears once locating finishes, so the test waits for it before reading the
		// other fields.
		waitUntil(() -> "1.16公里".equals(text(confirm, R.id.text_shop_locate)));
		assertEquals("钻石级隐形车衣 TPU-8.5mil", text(confirm, R.id.text_armor_name));
		assertEquals(View.GONE, confirm.findViewById(R.id.view_access_container).getVisibility());
		assertEquals("车甲工坊（黄浦漕溪店）", text(confirm, R.id.text_shop_name));
		assertEquals("上海市黄浦区漕溪北路1275号", text(confirm, R.id.text_shop_address));
		assertEquals("2030-01-02", text(confirm, R.id.text_exchange_date));
		assertEquals("共1件商品", text(confirm, R.id.text_order_count));
		// The total is formatted from a number, so the cart's 12800.00 shows here as 12800.0.
		assertEquals("合计：￥12800.0", text(confirm, R.id.text_order_money));

		confirm.findViewById(R.id.ib_call).performClick();
		// The call starts only after the confirmation dialog's OK button is tapped.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(Uri.parse("tel:021-58910827"), nextStarted(confirm).getData());
		confirm.findViewById(R.id.view_locate).performClick();
		Intent map = nextStarted(confirm);
		assertEquals(HGActivityLBSLocate.class.getName(), map.getComponent().getClassName());
		// The map intent carries the shop's position taken from the cart.
		assertEquals(121.485869, map.getDoubleExtra("lng", 0), 1e-9);

		confirm.findViewById(R.id.btn_order_comfirm).performClick();
		assertEquals(HGActivityOrderPay.class.getName(), nextStarted(confirm).getComponent().getClassName());
		// Confirming starts the payment screen and also finishes this one.
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void payingAtTheStoreAddsTheOrderAndShowsItsNumberQrCodeAndDetail() throws Exception {
		// Adding an order needs a logged-in session.
		loginNewUser();
		TFShopCart cart = withShopAndDate(newCart("1", "钻石级隐形车衣 TPU-8.5mil", "1"));
		locateAt(LAT, LNG);
		HGActivityOrderPay pay = launch(open(HGActivityOrderPay.class));
		assertEquals("￥12800.0", text(pay, R.id.text_total_pay));
		// Choosing to pay at the store skips Alipay: the order is added and the result screen
		// opens.
		pay.findViewById(R.id.radio_arrive_pay).performClick();
		pay.findViewById(R.id.btn_pay_confirm).performClick();
		HGActivityOrderResult done = launch(nextStarted(pay));
		// The pay screen writes the order number the server returned into the cart.
		String number = cart.getOrderNum();
		assertEquals("预约成功", text(done, R.id.text_order_staus));
		assertEquals(number, text(done, R.id.text_order_no));
		// The QR code address is built from the order number, so only its ending is checked; the
		// start depends on the server base.
		assertTrue(cart.getOrderQrCode().endsWith("/img/qr_" + number + "_240x240.png"));

		done.findViewById(R.id.text_lookfor_order_detail).performClick();
		HGActivityOrderDetail detail = launch(nextStarted(done));
		// The detail screen loads the order from the server, so its fields are read only after the
		// order number appears.
		waitUntil(() -> number.equals(text(detail, R.id.text_order_no)));
		assertEquals("钻石级隐形车衣 TPU-8.5mil", text(detail, R.id.text_armor_name));
		assertEquals("车甲工坊（黄浦漕溪店）", text(detail, R.id.text_shop_name));
		// Unlike the confirm screen, the detail shows the price with two decimals.
		assertEquals("合计：￥12800.00", text(detail, R.id.text_order_money));
		waitUntil(() -> "1.16公里".equals(text(detail, R.id.text_shop_locate)));
		// The order's QR code (240 by 240 at the stand-in) replaces the placeholder.
		ImageView code = (ImageView) detail.findViewById(R.id.img_code);
		waitUntil(() -> ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() == 240);

		detail.findViewById(R.id.img_armor).performClick();
		// Tapping the product image opens the preview, which holds the cart's single product
		// image.
		HGActivityPreview preview = launch(nextStarted(detail));
		assertEquals("1/1", text(preview, R.id.text_title));
		assertEquals(1, ((ViewPager) preview.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void anOrderThatCannotBeLoadedShowsTheLoadFailView() throws Exception {
		loginNewUser();
		// Order id 0 cannot be loaded, which the screen shows with its fail view and the server's
		// message as a toast.
		HGActivityOrderDetail detail = launch(open(HGActivityOrderDetail.class).putExtra("order_id", "0"));
		waitUntil(() -> detail.findViewById(R.id.view_loading_fail).isShown());
		assertEquals("订单不存在", latestToast());
	}

	@Test
	public void payingByAlipayCreatesThePaymentWhichTheStandInLeavesUnpaid() throws Exception {
		String session = loginNewUser();
		TFShopCart cart = withShopAndDate(newCart("1", "钻石级隐形车衣 TPU-8.5mil", "1"));
		HGActivityOrderPay pay = launch(open(HGActivityOrderPay.class));
		// With store payment not chosen, confirming creates the payment on the server and opens
		// the Alipay screen.
		pay.findViewById(R.id.btn_pay_confirm).performClick();
		Intent started = nextStarted(pay);
		assertEquals(HGActivityAliPayAction.class.getName(), started.getComponent().getClassName());
		// The payment request's loading dialog stayed up until the Alipay screen opened.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		HGActivityAliPayAction alipay = launch(started);
		assertEquals("钻石级隐形车衣 TPU-8.5mil", text(alipay, R.id.product_subject));
		assertEquals("￥12800.00", text(alipay, R.id.product_price));
		alipay.findViewById(R.id.btn_pay).performClick();
		// PayTask reports an unfinished payment unless setPaid(true) was called, so the screen
		// stays open and the server keeps the order at status 0.
		waitForToast("支付未完成，订单尚未付款");
		assertFalse(alipay.isFinishing());
		assertEquals("0", serverOrder(session, cart.getOrderNum()).getString("status"));
	}

	@Test
	public void aPaymentTheStandInIsSetToPayGoesOnToThePaidResult() throws Exception {
		// No server call is made here: the order number and the payment order are built locally,
		// so only the Alipay screen and the result screen are exercised.
		newCart("1", "钻石级隐形车衣 TPU-8.5mil", "1").setOrderNum("203001020000000001");
		TFOrderPay order = new TFOrderPay().initFromOrderPayJsonString(
				"{\"ordernum\":\"203001020000000001\",\"subject\":\"钻石级隐形车衣\",\"body\":\"付款\",\"price\":\"12800.00\"}");
		// PayTask's paid flag is static, so finally resets it to keep other tests on the unpaid
		// path.
		PayTask.setPaid(true);
		try {
			HGActivityAliPayAction alipay = launch(open(HGActivityAliPayAction.class).putExtra("order_result", order));
			alipay.findViewById(R.id.btn_pay).performClick();
			HGActivityOrderResult done = launch(nextStarted(alipay));
			assertTrue(alipay.isFinishing());
			assertEquals("支付成功", text(done, R.id.text_order_staus));
		} finally {
			PayTask.setPaid(false);
		}
	}

	@Test
	public void aGroupBuyIsPaidOnlineOnlyAndALoggedOutUserIsSentToLogIn() {
		// Clearing the user info logs out without going through the settings screen.
		TFDataEngine.getInstance(RuntimeEnvironment.getApplication()).setUserInfo(null);
		withShopAndDate(newCart("101", "隐形车衣团购 三人成团", "2"));
		HGActivityOrderPay pay = launch(open(HGActivityOrderPay.class));
		// A group-buy cart (otype 2) hides the pay-at-store option, leaving online payment only.
		assertEquals(View.GONE, pay.findViewById(R.id.view_arrive_pay_container).getVisibility());
		pay.findViewById(R.id.btn_pay_confirm).performClick();
		// With no user, confirming payment opens the login screen instead of creating a payment.
		assertEquals(HGActivityLogin.class.getName(), nextStarted(pay).getComponent().getClassName());
	}

	@Test
	public void aPointsOrderIsSentAsOtype3AndOpensTheExchangeResult() throws Exception {
		String session = loginNewUser();
		TFShopCart cart = withShopAndDate(newCart("202", "后视镜防雨膜", "3"));
		// The points price is set on the cart; the exchange screen shows it and sends the order as
		// otype 3.
		cart.setExchangeScore("100");
		HGActivityOrderScoreExchange exchange = launch(open(HGActivityOrderScoreExchange.class));
		assertEquals("后视镜防雨膜", text(exchange, R.id.text_exchange_proj));
		assertEquals("车甲工坊（黄浦漕溪店）", text(exchange, R.id.text_exchange_shop));
		assertEquals("100", text(exchange, R.id.text_exchange_score));
		exchange.findViewById(R.id.btn_exchange_comfirm).performClick();
		HGActivityOrderResult done = launch(nextStarted(exchange));
		assertEquals("兑换成功", text(done, R.id.text_order_staus));
		assertEquals(cart.getOrderNum(), text(done, R.id.text_order_no));
		JSONObject order = serverOrder(session, cart.getOrderNum());
		// The server stores the points order as otype 3 and at status 1 straight away, while an
		// unpaid Alipay order stays at status 0.
		assertEquals("3", order.getString("otype"));
		assertEquals("1", order.getString("status"));
	}

	@Test
	public void aPointsOrderBeyondTheUsersPointsIsRefusedWithTheServersMessage() throws Exception {
		loginNewUser();
		// The server refuses this product for a new user because the user's points fall short of
		// its cost.
		TFShopCart cart = withShopAndDate(newCart("205", "真皮方向盘套", "3"));
		HGActivityOrderScoreExchange exchange = launch(open(HGActivityOrderScoreExchange.class));
		exchange.findViewById(R.id.btn_exchange_comfirm).performClick();
		waitForToast("积分不足");
		// After the refusal, no result screen is started and the cart's order number stays empty.
		assertNull(shadowOf(exchange).getNextStartedActivity());
		assertEquals("", cart.getOrderNum());
	}

	@Test
	public void anEmptyChineseMonthFieldFillsWithTheCurrentYearAndMonth() {
		// An empty value in the Chinese month style is replaced by the current year and month in
		// the yyyy年MM月 pattern.
		TFItemDateTime month = new TFItemDateTime(RuntimeEnvironment.getApplication(), "", "", "month",
				TFItemDateTime.STYLE_DATE_MONTH_CN);
		month.setValue("");
		assertEquals(new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(Calendar.getInstance().getTime()),
				month.getValue());
	}
}

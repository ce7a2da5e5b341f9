/*
 * Exercises the order list screen. The tabs split orders by state, and the type extra chooses the
 * tab shown first. A row opens its detail or pay screen, and edit mode ticks and deletes orders.
 * Lists load ten at a time, and edit mode must survive the activity being recreated. The shared
 * pay button fills the cart, and the fragment base must handle a reply that has no params. Tab
 * fragments are read by reflection from the activity's fields, and each list is read once its
 * loading view is hidden.
 */
package com.telvavan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telvavan.AppTestBase;
import com.telvavan.R;
import com.telvavan.client.base.TFFragmentBase;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFOrder;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshListView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.project.activity.home.armor.HGActivityOrderConfirm;
import com.telvavan.project.activity.home.armor.HGActivityOrderDetail;
import com.telvavan.project.activity.mine.order.HGActivityMyOrder;
import com.telvavan.project.adapter.HGAdapterOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class MyOrderTest extends AppTestBase {

	/**
	 * A null type leaves the extra out, the same as the all-orders entry on the profile tab.
	 */
	private static HGActivityMyOrder open(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HGActivityMyOrder.class);
		if (type != null) {
			intent.putExtra("type", type);
		}
		return launch(intent);
	}

	/** The list of a tab's fragment, waited for until it has loaded. */
	private static TFPullToRefreshListView list(HGActivityMyOrder activity, String fragmentField) {
		// The fragment is read from the named private field, so the field names must match the
		// activity's fields exactly.
		Fragment f = ReflectionHelpers.getField(activity, fragmentField);
		// The test waits until the fragment has a view and its loading view is hidden, because a
		// list read earlier could still be empty.
		waitUntil(() -> f.getView() != null
				&& f.getView().findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
		return (TFPullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list);
	}

	private static List<Object> rows(TFPullToRefreshListView list) {
		return items(list.getRefreshableView());
	}

	/** A cell (one per product) of the first row as the list shows it. */
	private static View cell(ListView lv, int k) {
		// Header views come first in the list, so the first order row sits at index
		// getHeaderViewsCount().
		return ((ViewGroup) lv.getChildAt(lv.getHeaderViewsCount())).getChildAt(k);
	}

	private static CheckBox tick(ListView lv, int k) {
		return (CheckBox) cell(lv, k).findViewById(R.id.check_delete);
	}

	@Test
	public void theTabsListTheOrdersByStateARowOpensItsDetailAndTheUnpaidOnesCanBeDeletedOrPaid() throws Exception {
		loginNewUser();
		Users.addOrder("1", "1");
		Users.addOrder("14", "1");
		Users.addOrder("2", "2");
		HGActivityMyOrder orders = open("1");
		ViewPager pager = (ViewPager) orders.findViewById(R.id.pager);
		// Type "1" opens on pager position 1, the unpaid tab, where the edit button is visible.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, orders.findViewById(R.id.btn_right).getVisibility());
		TFPullToRefreshListView unpaid = list(orders, "mNoPaymentFragement");
		waitUntil(() -> rows(unpaid).size() == 2);
		// The all-orders tab holds all three orders, whatever their state.
		assertEquals(3, rows(list(orders, "mAllOrderFragment")).size());
		// Editing is offered on the first two tabs only.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) orders.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals("已预约", ((TextView) tabs.getChildAt(2)).getText().toString());
		tabs.getChildAt(2).performClick();
		// On the booked tab at position 2, the edit button is INVISIBLE, and the list holds only
		// the one order in state "2".
		assertEquals(View.INVISIBLE, orders.findViewById(R.id.btn_right).getVisibility());
		assertEquals(1, rows(list(orders, "mAppointmentFragment")).size());
		tabs.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, orders.findViewById(R.id.btn_right).getVisibility());
		// Back beside it, the all-orders tab is built again and reloads.
		waitUntil(() -> rows(list(orders, "mAllOrderFragment")).size() == 3);

		ListView lv = unpaid.getRefreshableView();
		TFOrder newest = (TFOrder) rows(unpaid).get(0);
		// The row is built straight from the adapter, so it needs no layout pass. Its first child
		// is the first product cell, which opens the detail.
		View row = lv.getAdapter().getView(0, null, lv);
		((ViewGroup) row).getChildAt(0).performClick();
		Intent detail = nextStarted(orders);
		assertEquals(HGActivityOrderDetail.class.getName(), detail.getComponent().getClassName());
		// The detail receives the order's number under order_id.
		assertEquals(newest.getOrderNum(), detail.getStringExtra("order_id"));
		row.findViewById(R.id.btn_status).performClick();
		// An unpaid row's status button leads to the order confirm screen.
		assertEquals(HGActivityOrderConfirm.class.getName(), nextStarted(orders).getComponent().getClassName());

		// Edit, tick the newest unpaid order, delete.
		orders.findViewById(R.id.btn_right).performClick();
		// A fresh view is taken after entering edit mode, so it reflects the adapter's delete
		// mode.
		row = lv.getAdapter().getView(0, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.check_delete).getVisibility());
		((ViewGroup) row).getChildAt(0).performClick();
		assertTrue(((CheckBox) row.findViewById(R.id.check_delete)).isChecked());
		orders.findViewById(R.id.btn_right).performClick();
		waitUntil(() -> rows(unpaid).size() == 1);
		// One unpaid order remains, and it is not the one that was ticked.
		assertTrue(!newest.getOrderNum().equals(((TFOrder) rows(unpaid).get(0)).getOrderNum()));
	}

	@Test
	public void theOrdersLoadTenAPageAndTheNextPageWhenScrolledToTheEnd() throws Exception {
		loginNewUser();
		// Twelve booked orders: the first load stops at 10, and scrolling to the end fetches the
		// other 2.
		for (int k = 0; k < 12; k++) {
			Users.addOrder("1", "2");
		}
		HGActivityMyOrder orders = open("2");
		TFPullToRefreshListView booked = list(orders, "mAppointmentFragment");
		waitUntil(() -> rows(booked).size() == 10);
		scrollToEnd(booked, () -> rows(booked).size() > 10);
		assertEquals(12, rows(booked).size());
	}

	@Test
	public void afterARotationTheEditButtonStillPutsTheUnpaidOrdersInDeleteMode() throws Exception {
		loginNewUser();
		Users.addOrder("1", "1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HGActivityMyOrder.class).putExtra("type", "1");
		ActivityController<HGActivityMyOrder> controller = Robolectric.buildActivity(HGActivityMyOrder.class, intent).setup();
		waitUntil(() -> rows(list(controller.get(), "mNoPaymentFragement")).size() == 1);
		// recreate rebuilds the activity and its fragments as a rotation would. The edit button on
		// the new instance must reach the new unpaid fragment.
		HGActivityMyOrder rotated = controller.recreate().get();
		rotated.findViewById(R.id.btn_right).performClick();
		TFPullToRefreshListView unpaid = list(rotated, "mNoPaymentFragement");
		waitUntil(() -> rows(unpaid).size() == 1);
		ListView lv = unpaid.getRefreshableView();
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.check_delete).getVisibility());
	}

	@Test
	public void theSharedPayButtonOfAnUnpaidOrderPutsAllItsProductsInAFreshCart() throws Exception {
		loginNewUser();
		Users.addOrder("1,14", "1");
		// The order has two products, "1,14". The cart starts out holding another armor id, which
		// the pay button must replace.
		TFDataEngine.getInstance(RuntimeEnvironment.getApplication()).getShopCart().setArmorId("7");
		HGActivityMyOrder orders = open("1");
		TFPullToRefreshListView unpaid = list(orders, "mNoPaymentFragement");
		waitUntil(() -> rows(unpaid).size() == 1);
		ListView lv = unpaid.getRefreshableView();
		ViewGroup row = (ViewGroup) lv.getAdapter().getView(0, null, lv);
		// The shared pay button sits in the row's second child. Pressing it fills the cart with
		// the order's products as the same comma list.
		row.getChildAt(1).findViewById(R.id.btn_all_status).performClick();
		assertEquals(HGActivityOrderConfirm.class.getName(), nextStarted(orders).getComponent().getClassName());
		assertEquals("1,14", TFDataEngine.getInstance(orders).getShopCart().getProductId());
	}

	@Test
	public void inDeleteModeAnOrdersCellsTickAsOneAPaidOrderTakesNoTickAndAFailedDeleteTakesTheDialogDown()
			throws Exception {
		loginNewUser();
		Users.addOrder("1,14", "1");
		HGActivityMyOrder orders = open("1");
		TFPullToRefreshListView unpaid = list(orders, "mNoPaymentFragement");
		waitUntil(() -> rows(unpaid).size() == 1);
		ListView lv = unpaid.getRefreshableView();
		orders.findViewById(R.id.btn_right).performClick();
		waitUntil(() -> tick(lv, 1).getVisibility() == View.VISIBLE);
		// Tapping one cell ticks every cell of its order, so the second cell's box follows the
		// first.
		cell(lv, 0).performClick();
		waitUntil(() -> tick(lv, 1).isChecked());
		assertTrue(tick(lv, 0).isChecked());

		// An order the test treats as paid, with status "2", is parsed from JSON. In delete mode,
		// tapping its cell must leave it unticked.
		TFOrder paid = new TFOrder().initFromJsonString("{\"total\":1,\"list\":[{\"id\":\"9\",\"paytype\":\"1\","
				+ "\"status\":\"2\",\"plist\":[{\"product_id\":\"1\",\"category_id\":\"1\"}]}]}").getOrderList().get(0);
		HGAdapterOrder adapter = new HGAdapterOrder(orders, new ArrayList<TFOrder>(Arrays.asList(paid)));
		adapter.setDeleteMode(true);
		((ViewGroup) adapter.getView(0, null, lv)).getChildAt(0).performClick();
		assertFalse(paid.isChecked());

		// While order_del requests fail, a delete from edit mode must end in the failure toast.
		requestsDuring("m=order_del", () -> {
			orders.findViewById(R.id.btn_right).performClick();
			waitForToast("删除失败");
		});
		// The dialog shown for the delete must then be dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aSuccessReplyWithoutParamsGivesTheOrderPagesAnEmptyObject() throws Exception {
		// The anonymous subclass lets the test call getParamsFromResp the way the order pages do.
		// A success reply with resp "0" and no params must give an empty object, of length 0.
		JSONObject params = new TFFragmentBase() {
			JSONObject read(String reply) throws JSONException {
				return getParamsFromResp(new TFRequestID(TFConstant.REQUEST_DEL_ORDER), reply);
			}
		}.read("{\"resp\":\"0\",\"msg\":\"删除成功\"}");
		assertEquals(0, params.length());
	}
}

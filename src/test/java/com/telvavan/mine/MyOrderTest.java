package com.telvavan.mine;

import static org.junit.Assert.assertEquals;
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
import com.telvavan.client.base.data.TFOrder;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshListView;
import com.telvavan.project.activity.home.armor.HGActivityOrderConfirm;
import com.telvavan.project.activity.home.armor.HGActivityOrderDetail;
import com.telvavan.project.activity.mine.order.HGActivityMyOrder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class MyOrderTest extends AppTestBase {

	private static HGActivityMyOrder open(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HGActivityMyOrder.class);
		if (type != null) {
			intent.putExtra("type", type);
		}
		return launch(intent);
	}

	/** The list of a tab's fragment, waited for until it has loaded. */
	private static TFPullToRefreshListView list(HGActivityMyOrder activity, String fragmentField) {
		Fragment f = ReflectionHelpers.getField(activity, fragmentField);
		waitUntil(() -> f.getView() != null
				&& f.getView().findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
		return (TFPullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list);
	}

	private static List<Object> rows(TFPullToRefreshListView list) {
		return items(list.getRefreshableView());
	}

	@Test
	public void theTabsListTheOrdersByStateARowOpensItsDetailAndTheUnpaidOnesCanBeDeletedOrPaid() throws Exception {
		loginNewUser();
		Users.addOrder("1", "1");
		Users.addOrder("14", "1");
		Users.addOrder("2", "2");
		HGActivityMyOrder orders = open("1");
		ViewPager pager = (ViewPager) orders.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, orders.findViewById(R.id.btn_right).getVisibility());
		TFPullToRefreshListView unpaid = list(orders, "mNoPaymentFragement");
		waitUntil(() -> rows(unpaid).size() == 2);
		assertEquals(3, rows(list(orders, "mAllOrderFragment")).size());
		// Editing is offered on the first two tabs only.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) orders.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals("已预约", ((TextView) tabs.getChildAt(2)).getText().toString());
		tabs.getChildAt(2).performClick();
		assertEquals(View.INVISIBLE, orders.findViewById(R.id.btn_right).getVisibility());
		assertEquals(1, rows(list(orders, "mAppointmentFragment")).size());
		tabs.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, orders.findViewById(R.id.btn_right).getVisibility());
		// Back beside it, the all-orders tab is built again and reloads.
		waitUntil(() -> rows(list(orders, "mAllOrderFragment")).size() == 3);

		ListView lv = unpaid.getRefreshableView();
		TFOrder newest = (TFOrder) rows(unpaid).get(0);
		View row = lv.getAdapter().getView(0, null, lv);
		((ViewGroup) row).getChildAt(0).performClick();
		Intent detail = nextStarted(orders);
		assertEquals(HGActivityOrderDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(newest.getOrderNum(), detail.getStringExtra("order_id"));
		row.findViewById(R.id.btn_status).performClick();
		assertEquals(HGActivityOrderConfirm.class.getName(), nextStarted(orders).getComponent().getClassName());

		// Edit, tick the newest unpaid order, delete.
		orders.findViewById(R.id.btn_right).performClick();
		row = lv.getAdapter().getView(0, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.check_delete).getVisibility());
		((ViewGroup) row).getChildAt(0).performClick();
		assertTrue(((CheckBox) row.findViewById(R.id.check_delete)).isChecked());
		orders.findViewById(R.id.btn_right).performClick();
		waitUntil(() -> rows(unpaid).size() == 1);
		assertTrue(!newest.getOrderNum().equals(((TFOrder) rows(unpaid).get(0)).getOrderNum()));
	}

	@Test
	public void theOrdersLoadTenAPageAndTheNextPageWhenScrolledToTheEnd() throws Exception {
		loginNewUser();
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
	public void aSuccessReplyWithoutParamsGivesTheOrderPagesAnEmptyObject() throws Exception {
		JSONObject params = new TFFragmentBase() {
			JSONObject read(String reply) throws JSONException {
				return getParamsFromResp(new TFRequestID(27), reply);
			}
		}.read("{\"resp\":\"0\",\"msg\":\"删除成功\"}");
		assertEquals(0, params.length());
	}
}

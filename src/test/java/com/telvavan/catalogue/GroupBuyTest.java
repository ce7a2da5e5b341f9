/*
 * Tests the group-buy list and its detail screen: filtering by category through the title popup,
 * the prices shown, and what buying does to the shop cart. openGroupBuys launches the list and
 * waits for its content container before any row is read. Buying from the detail or from a row's
 * quick-buy button starts the order address screen. It first writes the group item into the
 * engine's cart with order type "2". A logged-out user is sent to login instead.
 */
package com.telvavan.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFShopCart;
import com.telvavan.project.activity.home.armor.HGActivityOrderAddress;
import com.telvavan.project.activity.home.groupbuy.HGActivityGroupBuy;
import com.telvavan.project.activity.home.groupbuy.HGActivityGroupBuyDetail;
import com.telvavan.project.activity.mine.HGActivityLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GroupBuyTest extends CatalogueTestBase {

	static Activity openGroupBuys() {
		Activity groups = launch(new Intent(RuntimeEnvironment.getApplication(), HGActivityGroupBuy.class));
		waitUntil(() -> shown(groups, R.id.view_content_container));
		return groups;
	}

	@Test
	public void groupBuysListByCategoryAndADetailBuysAtTheGroupPrice() throws Exception {
		Activity groups = openGroupBuys();
		assertEquals(4, rows(groups));
		// pickCategory finds the popup row whose tag is the index as a string. Index 2 yields no
		// rows and shows the empty view, while index 1 brings back the four rows.
		pickCategory(groups, 2);
		assertTrue(shown(groups, R.id.view_empty));
		pickCategory(groups, 1);
		assertEquals(4, rows(groups));
		assertEquals("￥499.00", text(row(groups, 0), R.id.text_zk_price));

		// A null view with position 0 and id 0 fires the list's item-click handler without
		// building a row view.
		list(groups).performItemClick(null, 0, 0);
		Intent intent = nextStarted(groups);
		assertEquals(HGActivityGroupBuyDetail.class.getName(), intent.getComponent().getClassName());
		Activity detail = launch(intent);
		assertEquals("行车记录仪 拼团价", text(detail, R.id.text_armor_name));
		assertEquals("￥499.00", text(detail, R.id.text_group_buy_price));
		TextView price = (TextView) detail.findViewById(R.id.text_armor_price);
		assertEquals("￥698.00", price.getText().toString());
		// The regular price is drawn struck through next to the group price that is charged.
		assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		TFDataEngine engine = TFDataEngine.getInstance(detail);
		// With no user, buy now opens login rather than placing an order.
		engine.setUserInfo(null);
		detail.findViewById(R.id.btn_buy_now).performClick();
		assertEquals(HGActivityLogin.class.getName(), nextStarted(detail).getComponent().getClassName());

		loginNewUser();
		// The cart is cleared so the values asserted below can only come from this tap.
		engine.setShopCart(null);
		detail.findViewById(R.id.btn_buy_now).performClick();
		assertEquals(HGActivityOrderAddress.class.getName(), nextStarted(detail).getComponent().getClassName());
		// The detail finishes itself once it hands off to the order address screen.
		assertTrue(detail.isFinishing());
		TFShopCart cart = engine.getShopCart();
		// A detail purchase fills the access fields: item 105 at 499.00, the group price, not the
		// struck-through 698.00.
		assertEquals("105", cart.getAccessId());
		assertEquals("499.00", cart.getAccessPrice());
		assertEquals("2", cart.getOtype());
	}

	@Test
	public void aRowsQuickBuyFillsTheCartAtTheGroupPrice() {
		Activity groups = openGroupBuys();
		TFDataEngine engine = TFDataEngine.getInstance(groups);
		engine.setShopCart(null);
		View row = row(groups, 1);
		assertEquals(groups.getString(R.string.lable_fast_shop), text(row, R.id.btn_status));
		row.findViewById(R.id.btn_status).performClick();
		assertEquals(HGActivityOrderAddress.class.getName(), nextStarted(groups).getComponent().getClassName());
		TFShopCart cart = engine.getShopCart();
		// A row's quick buy fills the armor fields instead, here item 102 at 6880.00, still with
		// order type "2".
		assertEquals("102", cart.getArmorId());
		assertEquals("哑光改色团购 限量20台", cart.getArmorName());
		assertEquals("6880.00", cart.getArmorPrice());
		assertEquals("2", cart.getOtype());
	}
}

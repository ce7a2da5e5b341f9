/*
 * Tests the points mall, where a logged-in user trades points for items. openMall launches the
 * mall and waits for its content. openDetail taps a row, checks that the detail screen was started
 * and launches it. Whether an exchange is offered depends on the user's points compared with the
 * item's cost. A freshly logged-in user can take row 1, while row 2 is labelled as not enough and
 * disabled both in the list and on its detail. An allowed exchange starts the order address screen
 * with the cart set up as a points order of type "3".
 */
package com.telvavan.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFShopCart;
import com.telvavan.project.activity.home.armor.HGActivityOrderAddress;
import com.telvavan.project.activity.home.scoreexchange.HGActivityExchangeDetail;
import com.telvavan.project.activity.home.scoreexchange.HGActivityOrderScoreExchange;
import com.telvavan.project.activity.home.scoreexchange.HGActivityScoreExchange;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ScoreExchangeTest extends CatalogueTestBase {

	static Activity openMall() {
		Activity mall = launch(new Intent(RuntimeEnvironment.getApplication(), HGActivityScoreExchange.class));
		waitUntil(() -> shown(mall, R.id.view_content_container));
		return mall;
	}

	static Activity openDetail(Activity mall, int position) {
		// The position is also passed as the item id, as in the other list tests.
		list(mall).performItemClick(null, position, position);
		Intent intent = nextStarted(mall);
		assertEquals(HGActivityExchangeDetail.class.getName(), intent.getComponent().getClassName());
		return launch(intent);
	}

	@Test
	public void aDetailExchangesForAPointsOrderWhenTheUserHasEnoughPoints() throws Exception {
		loginNewUser();
		Activity mall = openMall();
		assertEquals(8, rows(mall));
		assertEquals(mall.getString(R.string.title_score_exchange),
				text(mall, R.id.text_title));

		// 100 points: the item costing 100 can be had.
		Activity detail = openDetail(mall, 1);
		assertEquals("100积分", text(detail, R.id.text_armor_point));
		assertEquals(detail.getString(R.string.btn_exchange_now), text(detail, R.id.btn_exchange_now));
		TFDataEngine engine = TFDataEngine.getInstance(detail);
		// The cart is cleared so what is read afterwards comes from this tap.
		engine.setShopCart(null);
		detail.findViewById(R.id.btn_exchange_now).performClick();
		assertEquals(HGActivityOrderAddress.class.getName(), nextStarted(detail).getComponent().getClassName());
		TFShopCart cart = engine.getShopCart();
		// Accessory 202 fills the access id, its 100 points become the exchange score, and order
		// type "3" marks a points order.
		assertEquals("202", cart.getAccessId());
		assertEquals("100", cart.getExchangeScore());
		assertEquals("3", cart.getOtype());
		// The points order shows the accessory the cart holds.
		Activity order = launch(new Intent(detail, HGActivityOrderScoreExchange.class));
		assertEquals("后视镜防雨膜", text(order, R.id.text_exchange_proj));
	}

	@Test
	public void fewerPointsThanTheItemCostsRefuseTheExchange() throws Exception {
		loginNewUser();
		Activity mall = openMall();
		// Row 2 costs more than the user holds, so its button carries the not-enough label and is
		// disabled, unlike row 1 at 100 points.
		View dear = row(mall, 2);
		assertEquals(mall.getString(R.string.label_score_not_enough), text(dear, R.id.btn_status));
		assertFalse(dear.findViewById(R.id.btn_status).isEnabled());
		View cheap = row(mall, 1);
		assertEquals(mall.getString(R.string.lable_exchange), text(cheap, R.id.btn_status));
		assertTrue(cheap.findViewById(R.id.btn_status).isEnabled());

		// The detail screen makes the same check and disables its own exchange button.
		Activity detail = openDetail(mall, 2);
		View button = detail.findViewById(R.id.btn_exchange_now);
		assertEquals(detail.getString(R.string.label_score_not_enough), text(detail, R.id.btn_exchange_now));
		assertFalse(button.isEnabled());
	}

	@Test
	public void aRowsExchangeButtonFillsTheCartForAPointsOrder() throws Exception {
		loginNewUser();
		Activity mall = openMall();
		TFDataEngine engine = TFDataEngine.getInstance(mall);
		engine.setShopCart(null);
		// A row's exchange button takes the same path as the detail's and leaves the same cart
		// values: 202, 100 and "3".
		row(mall, 1).findViewById(R.id.btn_status).performClick();
		assertEquals(HGActivityOrderAddress.class.getName(), nextStarted(mall).getComponent().getClassName());
		assertEquals("202", engine.getShopCart().getAccessId());
		assertEquals("100", engine.getShopCart().getExchangeScore());
		assertEquals("3", engine.getShopCart().getOtype());
	}
}

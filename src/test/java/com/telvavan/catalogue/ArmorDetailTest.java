/*
 * Tests the armor detail screen reached from a catalogue list, using ArmorListTest's helpers to
 * open a list and find its visible page. The first test checks the item shown and that buying
 * while logged out starts login. After login, buying fills the shop cart with the armor and asks
 * in a dialog about an accessory; accepting goes to the order address. The second test cancels
 * that dialog to reach the accessories list, where buying an accessory goes straight to the order
 * with both items in the cart.
 */
package com.telvavan.catalogue;

import static com.telvavan.catalogue.ArmorListTest.open;
import static com.telvavan.catalogue.ArmorListTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFShopCart;
import com.telvavan.project.activity.home.armor.HGActivityArmorDetail;
import com.telvavan.project.activity.home.armor.HGActivityArmorList;
import com.telvavan.project.activity.home.armor.HGActivityOrderAddress;
import com.telvavan.project.activity.mine.HGActivityLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ArmorDetailTest extends CatalogueTestBase {

	/** The detail of the first item a list shows, opened as its page's picture opens it. */
	static Activity openDetail(String which) {
		// The product image of the flip page at rest opens the detail, so right after open this is
		// the list's first item.
		Activity list = open(which);
		page(list).findViewById(R.id.img_product).performClick();
		Intent intent = nextStarted(list);
		assertEquals(HGActivityArmorDetail.class.getName(), intent.getComponent().getClassName());
		return launch(intent);
	}

	@Test
	public void armorDetailShowsTheItemAndBuyingOffersAnAccessoryFirst() throws Exception {
		TFDataEngine engine = TFDataEngine.getInstance(RuntimeEnvironment.getApplication());
		// Clearing the user makes the first buy tap require login.
		engine.setUserInfo(null);
		Activity detail = openDetail("armor_activity");
		assertEquals(3, ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals(3, ((ViewGroup) detail.findViewById(R.id.view_circle_container)).getChildCount());
		assertEquals("经济型亮面隐形车衣 6.5mil", text(detail, R.id.text_armor_name));
		assertEquals("￥5980.00", text(detail, R.id.text_armor_price));
		assertEquals("编号：13", text(detail, R.id.text_armor_no));
		assertEquals("入门级TPU车衣，性价比之选，质保五年。", text(detail, R.id.text_armor_detail));

		detail.findViewById(R.id.btn_buy_now).performClick();
		assertEquals(HGActivityLogin.class.getName(), nextStarted(detail).getComponent().getClassName());

		loginNewUser();
		// The cart is cleared so that the values checked below can only come from this buy.
		engine.setShopCart(null);
		detail.findViewById(R.id.btn_buy_now).performClick();
		TFShopCart cart = engine.getShopCart();
		assertEquals("13", cart.getArmorId());
		assertEquals("5980.00", cart.getArmorPrice());
		assertEquals("1", cart.getOtype());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(detail.getString(R.string.label_next_tip), text(prompt.getWindow().getDecorView(), R.id.dialog_title));
		clickDialogButton(R.id.btn_ok);
		assertEquals(HGActivityOrderAddress.class.getName(), nextStarted(detail).getComponent().getClassName());
		// The detail screen finishes as it hands over to the address screen.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void cancellingTheAccessoryPromptOpensTheAccessoriesAndAnAccessoryGoesStraightToTheOrder()
			throws Exception {
		loginNewUser();
		Activity detail = openDetail("armor_activity");
		detail.findViewById(R.id.btn_buy_now).performClick();
		clickDialogButton(R.id.btn_cancel);
		Intent accessories = nextStarted(detail);
		assertEquals(HGActivityArmorList.class.getName(), accessories.getComponent().getClassName());
		assertEquals("accessorices_activity", accessories.getStringExtra("which_activity"));

		Activity accessory = openDetail("accessorices_activity");
		accessory.findViewById(R.id.btn_buy_now).performClick();
		assertEquals(HGActivityOrderAddress.class.getName(), nextStarted(accessory).getComponent().getClassName());
		TFShopCart cart = TFDataEngine.getInstance(accessory).getShopCart();
		// The armor bought first, item 13, stays in the cart, so the accessory is added alongside
		// it without a second prompt.
		assertEquals("13", cart.getArmorId());
		assertEquals("15", cart.getAccessId());
		assertEquals("1580.00", cart.getAccessPrice());
	}
}

/*
 * Tests that the main screen opens on the home tab and that each home shortcut starts its screen
 * with a new shop cart. tap marks the current cart, clicks a button, checks the started screen's
 * class, and checks that the engine now holds a different cart object. The home view is a two-page
 * FlipView, and the second page's buttons are tapped only after flipping and waiting, via inSight,
 * until that page has settled. The last shortcut opens a web view whose title and loaded URL are
 * checked.
 */
package com.telvavan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.telvavan.AppTestBase;
import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFShopCart;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.project.activity.HGActivityMain;
import com.telvavan.project.activity.home.HGActivityHome;
import com.telvavan.project.activity.home.armor.HGActivityArmorList;
import com.telvavan.project.activity.home.groupbuy.HGActivityGroupBuy;
import com.telvavan.project.activity.home.productintro.HGActivityProductIntro;
import com.telvavan.project.activity.home.scoreexchange.HGActivityScoreExchange;
import com.telvavan.project.activity.home.shopmall.HGActivityShopMall;
import com.telvavan.project.activity.home.showarmor.HGActivityShowArmor;
import com.telvavan.project.activity.prom.HGActivityPullToRefreshWebView;
import com.telvavan.project.flipview.FlipView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTestBase {

	/** Taps the button and answers what it started; the cart kept before is gone. */
	private static Intent tap(HGActivityHome home, int id, Class<?> screen) {
		TFDataEngine engine = TFDataEngine.getInstance(home);
		TFShopCart cart = engine.getShopCart();
		// setStoreId also requires a cart to exist before the tap, since a null cart would throw
		// here.
		cart.setStoreId("1");
		home.findViewById(id).performClick();
		Intent started = nextStarted(home);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// assertNotSame compares references, so a cart that was only emptied in place fails; the
		// engine must hold a new object.
		assertNotSame(cart, engine.getShopCart());
		return started;
	}

	/** Whether the flip view's page holding the view is the one in sight. */
	private static boolean inSight(FlipView flip, View view) {
		// Climbs to the flip view's direct child, which is the page. The view must lie inside the
		// flip view, or the loop runs off the top of the hierarchy.
		while (view.getParent() != flip) {
			view = (View) view.getParent();
		}
		// A page counts as in sight only when it is visible with zero translation on both axes,
		// which holds once the flip animation has ended.
		return view.getVisibility() == View.VISIBLE && view.getTranslationY() == 0 && view.getTranslationX() == 0;
	}

	@Test
	public void theMainScreenOpensOnHomeWhoseTwoPagesOpenEachPartOfTheShopWithAnEmptyCart() {
		HGActivityMain main = Robolectric.buildActivity(HGActivityMain.class).setup().get();
		Intent tab = currentTab(main);
		assertEquals(HGActivityHome.class.getName(), tab.getComponent().getClassName());
		HGActivityHome home = launch(tab);
		// The flip view is the first child of the activity's content root.
		FlipView flip = (FlipView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		// Waits until the home layout has produced its buttons.
		waitUntil(() -> home.findViewById(R.id.text_select_armor) != null);

		// The armor and accessory buttons open the same list screen, and the which_activity extra
		// tells it which catalogue to show.
		assertEquals("armor_activity", tap(home, R.id.text_select_armor, HGActivityArmorList.class)
				.getStringExtra("which_activity"));
		assertEquals("accessorices_activity", tap(home, R.id.text_accessories, HGActivityArmorList.class)
				.getStringExtra("which_activity"));
		tap(home, R.id.text_shopmall, HGActivityShopMall.class);

		flip.smoothFlipTo(1);
		// Both the button's existence and its page's settled position are awaited, since the flip
		// is animated.
		waitUntil(() -> home.findViewById(R.id.text_group_buy) != null && inSight(flip, home.findViewById(R.id.text_group_buy)));
		tap(home, R.id.text_group_buy, HGActivityGroupBuy.class);
		tap(home, R.id.text_show_armor, HGActivityShowArmor.class);
		tap(home, R.id.text_score_exchange, HGActivityScoreExchange.class);
		tap(home, R.id.text_product_intro, HGActivityProductIntro.class);
		HGActivityPullToRefreshWebView diy = launch(tap(home, R.id.text_armor_made, HGActivityPullToRefreshWebView.class));
		assertEquals("护甲DIY", text(diy, R.id.text_title));
		assertEquals(TFAppConfig.SERVER_URL + "m=diy", loadedUrl(diy));
	}
}

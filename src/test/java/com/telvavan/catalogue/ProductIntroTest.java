/*
 * Tests the product introduction list: it shows four rows, then three after choosing category 1,
 * whose label moves into the title. Tapping a row opens the pull-to-refresh web view on that
 * intro's detail URL. That URL is then fetched through the app's HTTP manager to check the page
 * the server returns.
 */
package com.telvavan.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.telvavan.R;
import com.telvavan.client.base.io.TFHttpManager;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.project.activity.home.productintro.HGActivityProductIntro;
import com.telvavan.project.activity.prom.HGActivityPullToRefreshWebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProductIntroTest extends CatalogueTestBase {

	@Test
	public void introsListByCategoryAndAnItemOpensItsPage() throws Exception {
		Activity intro = launch(new Intent(RuntimeEnvironment.getApplication(), HGActivityProductIntro.class));
		waitUntil(() -> shown(intro, R.id.view_content_container));
		assertEquals(4, rows(intro));
		assertEquals("什么是隐形车衣", text(row(intro, 0), R.id.text_product_name));

		pickCategory(intro, 1);
		assertEquals(3, rows(intro));
		// The chosen category's label replaces the title's sort text.
		assertEquals(intro.getString(R.string.lable_accessories), text(intro, R.id.text_sort));

		list(intro).performItemClick(null, 0, 0);
		Intent page = nextStarted(intro);
		assertEquals(HGActivityPullToRefreshWebView.class.getName(), page.getComponent().getClassName());
		Activity web = launch(page);
		assertEquals(web.getString(R.string.lable_product_intro_detail), text(web, R.id.text_title));
		String url = loadedUrl(web);
		// The first row of category 1 opens the detail page with id 5.
		assertEquals(TFAppConfig.SERVER_URL + "m=pro_intro_detail&id=5", url);
		// Fetches the same URL with GET. Passing html as the assertion message puts the whole page
		// into any failure report.
		String html = (String) TFHttpManager.sendMessage(url, null, "GET", null, true, true, false);
		assertTrue(html, html.contains("行车记录仪选购指南"));
	}
}

/*
 * Tests the promotion list against the server. The first page holds ten items, and scrolling to
 * the end appends page 2. Tapping an item opens a web page whose HTML, fetched again over HTTP,
 * contains that item's title. A second test points SERVER_URL at an unreachable port so the first
 * load fails, then restores the URL and taps the fail view to reload.
 */
package com.telvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telvavan.client.base.data.TFProm;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshListView;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.project.activity.prom.HGActivityProm;
import com.telvavan.project.activity.prom.HGActivityPullToRefreshWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PromTest extends AppTestBase {

	@Test
	public void theListLoadsTenAPageAndAnItemOpensItsPage() throws Exception {
		HGActivityProm prom = Robolectric.buildActivity(HGActivityProm.class).setup().get();
		TFPullToRefreshListView pull = (TFPullToRefreshListView) prom.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		waitUntil(() -> items(list).size() > 0);
		// waitUntil only waits for the first items, so the exact count of ten is asserted after
		// it.
		assertEquals(10, items(list).size());
		assertEquals(View.VISIBLE, prom.findViewById(R.id.view_content_container).getVisibility());

		// Scrolled to the end, the list asks for page 2 and appends it.
		scrollToEnd(pull, () -> items(list).size() > 10);
		// 15 means page 2 added five items to the first ten.
		assertEquals(15, items(list).size());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = nextStarted(prom);
		assertEquals(HGActivityPullToRefreshWebView.class.getName(), detail.getComponent().getClassName());
		HGActivityPullToRefreshWebView page = launch(detail);
		assertEquals(prom.getString(R.string.title_prom_detail), text(page, R.id.text_title));
		String url = loadedUrl(page);
		assertTrue(url.startsWith(TFAppConfig.SERVER_URL + "m=news_detail&news_id="));
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// The \A delimiter makes the scanner return the whole response body as one token.
		String html = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(html.contains(((TFProm) list.getAdapter().getItem(0)).getTitle()));
	}

	@Test
	public void aFailedLoadShowsTheFailViewWhichReloadsOnATap() {
		String serverUrl = TFAppConfig.SERVER_URL;
		// Nothing is expected to listen on port 1 of the loopback address, so the first load
		// fails.
		TFAppConfig.SERVER_URL = "http://127.0.0.1:1/api?";
		try {
			HGActivityProm prom = Robolectric.buildActivity(HGActivityProm.class).setup().get();
			View fail = prom.findViewById(R.id.view_loading_fail);
			waitUntil(() -> fail.getVisibility() == View.VISIBLE);

			// The working URL is put back before the tap so the reload reaches the server; the
			// finally block restores it again if an assertion fails first.
			TFAppConfig.SERVER_URL = serverUrl;
			fail.performClick();
			ListView list = ((TFPullToRefreshListView) prom.findViewById(R.id.pull_refresh_list)).getRefreshableView();
			waitUntil(() -> items(list).size() == 10);
			assertEquals(View.VISIBLE, prom.findViewById(R.id.view_content_container).getVisibility());
		} finally {
			TFAppConfig.SERVER_URL = serverUrl;
		}
	}
}

/*
 * Covers two start-up behaviours. The first test follows a fresh install. Welcome starts the guide
 * and leaves update info and an upload URL on the local server in the data engine. Taps turn the
 * guide's four pages up to the done button, which opens main, and a later welcome goes straight to
 * main. The second test runs its own HTTP server. It checks that a request sent with a remembered
 * Last-Modified time and answered 304 is repeated at the same address.
 */
package com.telvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.io.TFHttpManager;
import com.telvavan.client.base.utils.TFHttpResourceCache;
import com.telvavan.project.activity.HGActivityGuide;
import com.telvavan.project.activity.HGActivityMain;
import com.telvavan.project.activity.HGActivityWelcome;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsTheGuideThenTheMainScreenAndLaterStartsGoStraightToMain() {
		HGActivityWelcome welcome = Robolectric.buildActivity(HGActivityWelcome.class).setup().get();
		Intent guideIntent = nextStarted(welcome);
		assertEquals(HGActivityGuide.class.getName(), guideIntent.getComponent().getClassName());
		TFDataEngine engine = TFDataEngine.getInstance(welcome);
		assertEquals("0", engine.getUpdateInfo().getUpdateCode());
		assertTrue(engine.getUploadUrl().startsWith(com.telvavan.stub.StubServer.base()));

		HGActivityGuide guide = launch(guideIntent);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// A tap on a page turns to the next one.
		for (int page = 0; page < 3; page++) {
			pager.findViewWithTag(1).performClick();
		}
		// Three taps move the pager from page 0 to page 3, the last of the four.
		assertEquals(3, pager.getCurrentItem());
		waitUntil(() -> guide.findViewById(R.id.btn_done) != null && guide.findViewById(R.id.btn_done).isShown());
		guide.findViewById(R.id.btn_done).performClick();
		assertEquals(HGActivityMain.class.getName(), nextStarted(guide).getComponent().getClassName());

		// A second welcome in the same run finds the first start already recorded, so it skips the
		// guide.
		HGActivityWelcome again = Robolectric.buildActivity(HGActivityWelcome.class).setup().get();
		assertEquals(HGActivityMain.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void aReplyUnchangedSinceItsCachedCopyWentIsAskedForAgainAtTheSameAddress() throws Exception {
		// A server that answers 304 to a conditional request, and the reply to any other.
		List<String> asked = new ArrayList<String>();
		String host = URI.create(com.telvavan.stub.StubServer.base()).getHost();
		// Binding to the local server's host with port 0 lets the system pick a free port, which
		// is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(host, 0), 0);
		server.createContext("/", ex -> {
			asked.add(ex.getRequestURI().toString());
			String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
			byte[] body = "{\"resp\":\"0\"}".getBytes(StandardCharsets.UTF_8);
			boolean fresh = since == null || since.isEmpty();
			// For 304 the length -1 tells HttpServer that the response has no body.
			ex.sendResponseHeaders(fresh ? 200 : 304, fresh ? body.length : -1);
			if (fresh) {
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		server.start();
		try {
			String url = "http://" + host + ":" + server.getAddress().getPort() + "/api?";
			// The reply was cached with its time, and the system has since cleared the cache folder.
			TFHttpResourceCache.setFormatLastModified(url + "m=news&page=1", "Tue, 01 Dec 2026 08:00:00 GMT");
			assertEquals("{\"resp\":\"0\"}", TFHttpManager.sendMessage(url, "m=news&page=1", "GET", null));
			// The two identical paths, plus the 200 body being returned, show that sendMessage
			// first sent the conditional request and got 304, then asked again without an
			// If-Modified-Since value.
			assertEquals(Arrays.asList("/api?m=news&page=1", "/api?m=news&page=1"), asked);
		} finally {
			server.stop(0);
		}
	}
}

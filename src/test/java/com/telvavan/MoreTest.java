/*
 * Opens the company intro and contact entries of the more screen and checks that each one starts
 * the pull-to-refresh web page with its own title and a server URL built from its command.
 */
package com.telvavan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.project.activity.more.HGActivityMore;
import com.telvavan.project.activity.prom.HGActivityPullToRefreshWebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MoreTest extends AppTestBase {

	/**
	 * Clicks an entry, launches the intent it started, and compares the title and the loaded URL;
	 * for cmd "about" the expected URL is SERVER_URL followed by m=about.
	 */
	private static void assertPage(HGActivityMore more, int entryId, int titleId, String cmd) {
		more.findViewById(entryId).performClick();
		Intent intent = nextStarted(more);
		HGActivityPullToRefreshWebView page = launch(intent);
		assertEquals(more.getString(titleId), text(page, R.id.text_title));
		assertEquals(TFAppConfig.SERVER_URL + "m=" + cmd, loadedUrl(page));
	}

	@Test
	public void companyIntroAndContactOpenTheirPagesWithTheirTitles() {
		HGActivityMore more = Robolectric.buildActivity(HGActivityMore.class).setup().get();
		assertPage(more, R.id.view_company_intro_container, R.string.lable_company_intro, "about");
		assertPage(more, R.id.view_contant_us_container, R.string.lable_contact_us, "contact");
	}
}

package com.telvavan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshWebView;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.project.activity.more.HGActivityMore;
import com.telvavan.project.activity.prom.HGActivityPullToRefreshWebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MoreTest extends AppTestBase {

	private static void assertPage(HGActivityMore more, int entryId, int titleId, String cmd) {
		more.findViewById(entryId).performClick();
		Intent intent = nextStarted(more);
		HGActivityPullToRefreshWebView page = launch(intent);
		assertEquals(more.getString(titleId), ((TextView) page.findViewById(R.id.text_title)).getText().toString());
		assertEquals(TFAppConfig.SERVER_URL + "m=" + cmd, shadowOf(((TFPullToRefreshWebView) page
				.findViewById(R.id.pull_refresh_webview)).getRefreshableView()).getLastLoadedUrl());
	}

	@Test
	public void companyIntroAndContactOpenTheirPagesWithTheirTitles() {
		HGActivityMore more = Robolectric.buildActivity(HGActivityMore.class).setup().get();
		assertPage(more, R.id.view_company_intro_container, R.string.lable_company_intro, "about");
		assertPage(more, R.id.view_contant_us_container, R.string.lable_contact_us, "contact");
	}
}

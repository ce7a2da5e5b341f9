/*
 * Checks the points screen for a new user, who starts with a balance of 100. The record screen
 * must list the single registration grant with its points signed. The explanation entry opens the
 * pull-to-refresh web page screen on the integral_intro path. That page's URL is checked against
 * the server base, and the page is fetched over HTTP to confirm the server serves it.
 */
package com.telvavan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.telvavan.AppTestBase;
import com.telvavan.R;
import com.telvavan.client.base.data.TFScoreRecord;
import com.telvavan.client.base.io.TFHttpManager;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshListView;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.project.activity.mine.score.HGActivityMyScore;
import com.telvavan.project.activity.mine.score.HGActivityScoreRecord;
import com.telvavan.project.activity.prom.HGActivityPullToRefreshWebView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyScoreTest extends AppTestBase {

	@Test
	public void myScoreShowsThePointsTheirRecordAndTheExplanationPage() throws Exception {
		loginNewUser();
		HGActivityMyScore score = Robolectric.buildActivity(HGActivityMyScore.class).setup().get();
		assertEquals("100", text(score, R.id.tv_curr_score));

		score.findViewById(R.id.view_curr_score_container).performClick();
		// The balance entry starts the record screen, which is launched here from the started
		// intent.
		HGActivityScoreRecord record = launch(nextStarted(score));
		TFPullToRefreshListView list = (TFPullToRefreshListView) record.findViewById(R.id.pull_refresh_list);
		waitUntil(() -> !items(list.getRefreshableView()).isEmpty());
		List<Object> rows = items(list.getRefreshableView());
		assertEquals(1, rows.size());
		assertEquals("注册赠送", ((TFScoreRecord) rows.get(0)).getExpensType());
		// The list's header is row 0; the record's points show signed.
		TextView points = (TextView) list.getRefreshableView().getAdapter()
				.getView(1, null, list.getRefreshableView()).findViewById(R.id.tv_expense_score);
		assertEquals("+100", points.getText().toString());

		score.findViewById(R.id.view_score_explain_container).performClick();
		Intent page = nextStarted(score);
		assertEquals(HGActivityPullToRefreshWebView.class.getName(), page.getComponent().getClassName());
		// The extra carries only the relative path.
		assertEquals("m=integral_intro", page.getStringExtra("webview_url"));
		HGActivityPullToRefreshWebView web = launch(page);
		assertEquals("积分说明", text(web, R.id.text_title));
		String url = loadedUrl(web);
		// The web screen joins the server base to that path.
		assertEquals(TFAppConfig.SERVER_URL + "m=integral_intro", url);
		// Fetching the same URL with the app's HTTP manager checks that the server returns the
		// explanation page.
		assertTrue(((String) TFHttpManager.sendMessage(url, "", "GET", null)).contains("积分说明"));
	}
}

package com.telvavan.catalogue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvavan.AppTestBase;
import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.io.TFHttpManager;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshListView;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.client.base.utils.TFMessageFactory;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What the catalogue's tests share: reading the screens' views. */
public abstract class CatalogueTestBase extends AppTestBase {

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void waitForContentOrEmpty(Activity activity) {
		waitUntil(() -> shown(activity, R.id.view_content_container) || shown(activity, R.id.view_empty));
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static ListView list(Activity activity) {
		return ((TFPullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Rows of a pull-to-refresh list, without its load-more footer. */
	static int rows(Activity activity) {
		return list(activity).getAdapter().getCount() - list(activity).getFooterViewsCount();
	}

	static View row(Activity activity, int position) {
		return list(activity).getAdapter().getView(position, null, list(activity));
	}

	/** Opens the title's popup and picks the row with the given index. */
	static void pickCategory(Activity activity, int index) {
		activity.findViewById(R.id.text_sort).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewWithTag(String.valueOf(index)).performClick();
		waitForContentOrEmpty(activity);
	}

	/**
	 * A new user (loginNewUser) logged in through the app's own HTTP client as well, as the login
	 * screen does, so the requests that name no session (product_list) are the user's.
	 */
	static void loginNewUserOnAppClient() throws Exception {
		loginNewUser();
		TFDataEngine engine = TFDataEngine.getInstance(RuntimeEnvironment.getApplication());
		JSONObject login = new JSONObject((String) TFHttpManager.sendMessage(TFAppConfig.SERVER_URL,
				TFMessageFactory.loginMsg(engine.getUserInfo().getMobile(), "123456"), "GET", null, true, true, false));
		engine.setSessionId(login.getString("session_id"));
	}
}

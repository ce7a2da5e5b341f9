package com.telvavan.mine;

import static com.telvavan.AppTestBase.appGet;
import static com.telvavan.AppTestBase.waitUntil;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.ui.TFEditText;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.project.activity.mine.HGActivityLogin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test users: logging in through the login screen, their orders and favourites. */
final class Users {

	/**
	 * Holds static helpers only.
	 */
	private Users() {
	}

	/** Logs in through HGActivityLogin and waits until the data engine holds the user. */
	static void login(Context ctx, String mobile, String pwd) {
		// Starts logged out so the login screen does not act on an earlier user.
		TFDataEngine.getInstance(ctx).setUserInfo(null);
		HGActivityLogin login = Robolectric.buildActivity(HGActivityLogin.class).setup().get();
		// Expects the first two TFEditTexts in the login group to be the mobile number and then
		// the password.
		List<TFEditText> edits = edits(login.findViewById(R.id.group_login));
		edits.get(0).setText(mobile);
		edits.get(1).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishes only once the login succeeds, so this blocks until then.
		waitUntil(() -> login.isFinishing());
	}

	/**
	 * Adds an order for the logged-in user through the app's HTTP client: the products (e.g. "1" or
	 * "1,14") at shop 1, paid online (paytype "1", left unpaid) or at the shop ("2", booked).
	 */
	static void addOrder(String productIds, String paytype) throws Exception {
		String session = TFDataEngine.getInstance(RuntimeEnvironment.getApplication()).getSessionId();
		// The order is for shop "1" with a fixed booking time.
		String reply = appGet(TFMessageFactory.requestAddOrderMsg(session, productIds, "1", "2030-01-01 10:00", paytype,
				"1"));
		// Any resp other than "0" fails the calling test and reports the server's reply.
		if (!"0".equals(new JSONObject(reply).getString("resp"))) {
			throw new AssertionError(reply);
		}
	}

	/** Adds a product to the logged-in user's favourites through the app's HTTP client. */
	static void favourite(String productId) throws Exception {
		String session = TFDataEngine.getInstance(RuntimeEnvironment.getApplication()).getSessionId();
		// The reply is not checked, unlike addOrder.
		appGet(TFMessageFactory.requestFavoAddMsg(session, productId));
	}

	/** The TFEditTexts under a view, in layout order (not those nested in another TFEditText). */
	static List<TFEditText> edits(View root) {
		List<TFEditText> found = new ArrayList<TFEditText>();
		collect(root, TFEditText.class, found);
		return found;
	}

	@SuppressWarnings("unchecked")
	static <T extends View> void collect(View v, Class<T> type, List<T> into) {
		// A matching view is not searched further, so TFEditTexts nested in one are left out; the
		// depth-first walk keeps layout order.
		if (type.isInstance(v)) {
			into.add((T) v);
		} else if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				collect(((ViewGroup) v).getChildAt(k), type, into);
			}
		}
	}
}

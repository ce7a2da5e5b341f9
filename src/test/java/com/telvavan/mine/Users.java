package com.telvavan.mine;

import static com.telvavan.AppTestBase.waitUntil;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.io.TFHttpManager;
import com.telvavan.client.base.ui.TFEditText;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.project.activity.mine.HGActivityLogin;
import com.telvavan.stub.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test users: unique new accounts, and logging in through the login screen. */
final class Users {

	private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() % 100000000L);

	private Users() {
	}

	/** A mobile number no one has registered yet. */
	static String newMobile() {
		return "17" + String.format("%09d", NEXT.incrementAndGet() % 1000000000L);
	}

	static String emailOf(String mobile) {
		return "u" + mobile + "@example.com";
	}

	/** Registers a new user (password 123456) through the app's HTTP client; returns its mobile. */
	static String register() throws Exception {
		String mobile = newMobile();
		TFHttpManager.sendMessage(TFAppConfig.SERVER_URL, TFMessageFactory.requestCheckCodeMsg(), "GET", null, true,
				false, false);
		String reply = (String) TFHttpManager.sendMessage(TFAppConfig.SERVER_URL, TFMessageFactory.registerMsg(mobile,
				"123456", emailOf(mobile), StubServer.lastCheckcode()), "GET", null);
		if (!"0".equals(new JSONObject(reply).getString("resp"))) {
			throw new AssertionError(reply);
		}
		return mobile;
	}

	/** Logs in through HGActivityLogin and waits until the data engine holds the user. */
	static void login(Context ctx, String mobile, String pwd) {
		TFDataEngine.getInstance(ctx).setUserInfo(null);
		HGActivityLogin login = Robolectric.buildActivity(HGActivityLogin.class).setup().get();
		List<TFEditText> edits = edits(login.findViewById(R.id.group_login));
		edits.get(0).setText(mobile);
		edits.get(1).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> login.isFinishing());
	}

	/**
	 * Adds an order for the logged-in user through the app's HTTP client: the products (e.g. "1" or
	 * "1,14") at shop 1, paid online (paytype "1", left unpaid) or at the shop ("2", booked).
	 */
	static void addOrder(String productIds, String paytype) throws Exception {
		String session = TFDataEngine.getInstance(RuntimeEnvironment.getApplication()).getSessionId();
		String reply = (String) TFHttpManager.sendMessage(TFAppConfig.SERVER_URL, TFMessageFactory.requestAddOrderMsg(
				session, productIds, "1", "2030-01-01 10:00", paytype, "1"), "GET", null);
		if (!"0".equals(new JSONObject(reply).getString("resp"))) {
			throw new AssertionError(reply);
		}
	}

	/** Adds a product to the logged-in user's favourites through the app's HTTP client. */
	static void favourite(String productId) throws Exception {
		String session = TFDataEngine.getInstance(RuntimeEnvironment.getApplication()).getSessionId();
		TFHttpManager.sendMessage(TFAppConfig.SERVER_URL, TFMessageFactory.requestFavoAddMsg(session, productId), "GET",
				null);
	}

	/** A finger's tap on the middle of one of a view group's children. */
	static void tap(ViewGroup parent, View child) {
		float x = child.getLeft() + child.getWidth() / 2f;
		float y = child.getTop() + child.getHeight() / 2f - parent.getScrollY();
		long down = SystemClock.uptimeMillis();
		parent.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The TFEditTexts under a view, in layout order (not those nested in another TFEditText). */
	static List<TFEditText> edits(View root) {
		List<TFEditText> found = new ArrayList<TFEditText>();
		collect(root, TFEditText.class, found);
		return found;
	}

	@SuppressWarnings("unchecked")
	static <T extends View> void collect(View v, Class<T> type, List<T> into) {
		if (type.isInstance(v)) {
			into.add((T) v);
		} else if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				collect(((ViewGroup) v).getChildAt(k), type, into);
			}
		}
	}
}

package com.telvavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFUserInfo;
import com.telvavan.client.base.io.TFHttpManager;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.stub.StubServer;

import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: the backend stand-in, started before each test's app, and waiting for the
 * app's background requests while the main looper and its clock run on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startServer() {
		StubServer.start();
	}

	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The activity the given one started last, waited for. */
	public static Intent nextStarted(final Activity from) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Builds, creates, starts and resumes the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Registers a user with a fresh mobile and logs it in through the app's shared HTTP client, as
	 * the login screen does: user and session go into TFDataEngine, and the client's cookie names
	 * the session. A new user has the 100 points registration gives.
	 */
	public static TFUserInfo logInNewUser() throws Exception {
		String mobile = String.format("15%09d", new Random().nextInt(1000000000));
		TFHttpManager.sendMessage(TFAppConfig.SERVER_URL, TFMessageFactory.requestCheckCodeMsg(), "GET", null,
				true, false, false);
		TFHttpManager.sendMessage(TFAppConfig.SERVER_URL, TFMessageFactory.registerMsg(mobile, "secret1",
				mobile + "@example.com", StubServer.lastCheckcode()), "GET", null, true, true, false);
		JSONObject login = new JSONObject((String) TFHttpManager.sendMessage(TFAppConfig.SERVER_URL,
				TFMessageFactory.loginMsg(mobile, "secret1"), "GET", null, true, true, false));
		TFDataEngine engine = TFDataEngine.getInstance(RuntimeEnvironment.getApplication());
		engine.setSessionId(login.getString("session_id"));
		engine.setUserInfo(new TFUserInfo().initFromJsonString(login.getJSONObject("params").toString()));
		return engine.getUserInfo();
	}
}

package com.telvavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFUserInfo;
import com.telvavan.client.base.lbs.TFLocationManager;
import com.telvavan.stub.StubServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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

	/** The activity the given context started next, waited for. */
	public static Intent nextStarted(final android.content.ContextWrapper from) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/**
	 * The intent of the tab the main screen shows: Robolectric keeps a tab's intent instead of
	 * starting it inside the main screen, so tests start it themselves.
	 */
	public static Intent currentTab(TabActivity main) {
		return shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	/** Clicks a button (R.id.btn_ok or R.id.btn_cancel) of the dialog shown last. */
	public static void clickDialogButton(int buttonId) {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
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

	/** The text of the TextView with that id in the activity. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Drops the location state TFLocationManager and TFDataEngine keep for the whole process, so
	 * the next screen locates afresh; the device then knows no location until one is set.
	 */
	public static void forgetLocation() {
		Application app = RuntimeEnvironment.getApplication();
		TFLocationManager.getInstance(app).stopLocation();
		TFLocationManager.clear();
		TFDataEngine.getInstance(app).setLocation(null);
	}

	/** Forgets the location, then sets the device's position as its LocationManager reports it. */
	public static void locateAt(double latitude, double longitude) {
		forgetLocation();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	private static final AtomicLong sMobile = new AtomicLong(System.currentTimeMillis() % 100000000L * 10);

	/**
	 * Registers a user with a new mobile on the stand-in, logs it in and keeps its session and
	 * info in TFDataEngine as the login screen does. Returns the session id.
	 */
	public static String loginNewUser() throws IOException, JSONException {
		String cookie = "tv_client=t" + sMobile.incrementAndGet();
		String mobile = "15" + String.format("%09d", sMobile.incrementAndGet() % 1000000000L);
		api("checkcode", cookie);
		JSONObject reg = new JSONObject(api("reg&mobile=" + mobile + "&pwd=123456&email=" + mobile
				+ "@example.com&checkcode=" + StubServer.lastCheckcode(), cookie));
		if (!"0".equals(reg.getString("resp"))) {
			throw new AssertionError(reg.toString());
		}
		JSONObject login = new JSONObject(api("login&mobile=" + mobile + "&pwd=123456", cookie));
		TFDataEngine engine = TFDataEngine.getInstance(RuntimeEnvironment.getApplication());
		engine.setUserInfo(new TFUserInfo().initFromJsonString(login.getJSONObject("params").toString()));
		engine.setSessionId(login.getString("session_id"));
		return login.getString("session_id");
	}

	/** Asks the stand-in's api for "m=" + query and answers the reply's body. */
	public static String api(String query, String cookie) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.base() + "/api?m=" + query).openConnection();
		c.setRequestProperty("Cookie", cookie);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A content provider that serves nothing; a test's provider overrides what it answers. */
	public abstract static class TestProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

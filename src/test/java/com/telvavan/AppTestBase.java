package com.telvavan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFUserInfo;
import com.telvavan.client.base.io.TFHttpManager;
import com.telvavan.client.base.lbs.TFLocationManager;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshBase;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshWebView;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.apache.http.HttpRequestInterceptor;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests share: the backend stand-in, started before each test's app, and waiting for the
 * app's background requests while the main looper and its clock run on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startServer() throws IOException {
		StubServer.start();
		// Robolectric's native graphics sets up its JNI class table at the first picture decoded
		// from a file; when the app's decoding threads race to do that, the test JVM can abort or
		// hang. Decoding one here does it on the test thread first.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "first.png");
		// The .png name makes writePicture write a PNG; one pixel is enough for the first decode.
		writePicture(picture, 1, 1, Color.WHITE);
		BitmapFactory.decodeFile(picture.getPath());
	}

	/**
	 * Lets the app's background tasks (requests, picture loads) finish before Robolectric tears the
	 * test's app down, so none of them decodes a picture into a torn-down sandbox.
	 */
	@After
	public void finishBackgroundTasks() throws InterruptedException {
		// The shared AsyncTask pool is a ThreadPoolExecutor; the cast gives access to its count of
		// running tasks.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// At most 100 waits of 50 ms, about 5 s in all; a task still running after that is left
		// and teardown goes ahead.
		for (int i = 0; i < 100 && pool.getActiveCount() > 0; i++) {
			Thread.sleep(50);
		}
	}

	/**
	 * Polls the condition, checking it first, so one that already holds returns without running
	 * the looper. The 20 s limit is wall-clock time, not looper time; on timeout it fails the test
	 * with an AssertionError.
	 */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Each round moves the paused main looper's clock 100 ms, running its posted and
			// delayed messages, then sleeps so the background threads get real time. With at least
			// 10 ms a round, 20 s allows at most about 2000 rounds, so up to about 200 s of looper
			// time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure.
				throw new AssertionError(e);
			}
		}
	}

	/** The activity the given context started next, waited for. */
	public static Intent nextStarted(final android.content.ContextWrapper from) {
		// Peeks first, so the intent is taken only once it exists; the get then removes it, and a
		// second call waits for a later start.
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
		// The dialog's layout must hold that id.
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
	}

	/** Builds, creates, starts and resumes the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			// The intent must name an explicit component. The cast to Class<T> is unchecked: a
			// caller whose T differs fails with a ClassCastException where it stores the result.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
			// setup() runs create, start, postCreate, resume and visible in that order.
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The text of the TextView with that id in the activity. */
	public static String text(Activity activity, int id) {
		// The view must exist and be a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Drops the location state TFLocationManager and TFDataEngine keep for the whole process, so
	 * the next screen locates afresh; the device then knows no location until one is set.
	 */
	public static void forgetLocation() {
		Application app = RuntimeEnvironment.getApplication();
		// Stops the current instance listening before clear() drops it.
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
		// The shadow LocationManager reports the fix to the listeners registered with it.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** People's Square, Shanghai: 1.16 km from the first Shanghai shop (31.231557, 121.485869). */
	public static final double LAT = 31.2304, LNG = 121.4737;

	/**
	 * Shared by newMobile and cookie, so both draw distinct numbers from one counter. Seeding from
	 * the clock makes each run start elsewhere, for example at 12345 when the millisecond count
	 * modulo 10^8 is 12345.
	 */
	private static final AtomicLong sNext = new AtomicLong(System.currentTimeMillis() % 100000000L);

	/** A mobile number no one has registered yet. */
	public static String newMobile() {
		// Always 11 digits: "17" plus the counter modulo 10^9, zero-padded to 9. Counter 12346
		// gives "17000012346".
		return "17" + String.format("%09d", sNext.incrementAndGet() % 1000000000L);
	}

	/** The e-mail address a test user registers with. */
	public static String emailOf(String mobile) {
		return "u" + mobile + "@example.com";
	}

	/**
	 * Registers a user with a new mobile (password 123456) and answers the mobile: through the app's
	 * own HTTP client when inApp, else as a client of its own.
	 */
	public static String register(boolean inApp) throws IOException, JSONException {
		String mobile = newMobile();
		// register sends both of its requests with the same cookie, and the check code is
		// requested first, so lastCheckcode() is the one the registration needs.
		String cookie = cookie(inApp);
		send(TFMessageFactory.requestCheckCodeMsg(), cookie);
		String reply = send(TFMessageFactory.registerMsg(mobile, "123456", emailOf(mobile), StubServer.lastCheckcode()),
				cookie);
		assertEquals(reply, "0", new JSONObject(reply).getString("resp"));
		return mobile;
	}

	/**
	 * Logs a user (password 123456) in and keeps its info and session in TFDataEngine as the login
	 * screen does; answers the session id. Through the app's own HTTP client when inApp, so the
	 * stand-in knows the user by the app's cookie too, else as a client of its own.
	 */
	public static String loginAs(String mobile, boolean inApp) throws IOException, JSONException {
		// Throws JSONException if the reply lacks params or session_id.
		JSONObject login = new JSONObject(send(TFMessageFactory.loginMsg(mobile, "123456"), cookie(inApp)));
		assertEquals(login.toString(), "0", login.getString("resp"));
		TFDataEngine engine = TFDataEngine.getInstance(RuntimeEnvironment.getApplication());
		engine.setUserInfo(new TFUserInfo().initFromJsonString(login.getJSONObject("params").toString()));
		engine.setSessionId(login.getString("session_id"));
		return login.getString("session_id");
	}

	/** A new user, registered and logged in as a client of its own (loginAs); answers the session id. */
	public static String loginNewUser() throws IOException, JSONException {
		return loginAs(register(false), false);
	}

	/** A new user, registered and logged in through the app's own HTTP client (loginAs). */
	public static String loginNewUserInApp() throws IOException, JSONException {
		return loginAs(register(true), true);
	}

	/** No cookie (the app's own HTTP client's) when inApp, else a new client's. */
	private static String cookie(boolean inApp) {
		// Each non-inApp call makes a new client, so the login after register(false) comes from a
		// different client than the registration did.
		return inApp ? null : "tv_client=t" + sNext.incrementAndGet();
	}

	/** Asks the stand-in's api for "m=" + query with that cookie and answers the reply's body. */
	public static String api(String query, String cookie) throws IOException {
		return send("m=" + query, cookie);
	}

	/**
	 * Sends a message ("m=...", as TFMessageFactory builds it) by GET, or a JSON one by POST as the
	 * app does, and answers the reply's body: with the cookie given, or through the app's own HTTP
	 * client when it is null.
	 */
	private static String send(String msg, String cookie) throws IOException {
		// A message starting with "{" is JSON; anything else is a query string.
		boolean post = msg.startsWith("{");
		if (cookie == null) {
			return post ? (String) TFHttpManager.sendMessage(TFAppConfig.SERVER_URL, msg, "POST", null) : appGet(msg);
		}
		// For a POST the URL ends at "/api?" and the message goes in the body.
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.base() + "/api?" + (post ? "" : msg)).openConnection();
		c.setRequestProperty("Cookie", cookie);
		if (post) {
			// setDoOutput(true) turns this connection's default GET into a POST.
			c.setDoOutput(true);
			c.getOutputStream().write(msg.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws IOException on an error status, so a failed reply surfaces as an
		// exception and not as a body.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Sends a message of TFMessageFactory's by GET through the app's own HTTP client
	 * (TFHttpManager.mClient, whose cookie the stand-in knows the app by); answers the reply.
	 */
	public static String appGet(String msg) throws IOException {
		return (String) TFHttpManager.sendMessage(TFAppConfig.SERVER_URL, msg, "GET", null, true, true, false);
	}

	/** The text of the TextView with that id under the view. */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The label of the title bar's right button. */
	public static String rightLabel(Activity activity) {
		// The right button is a ViewGroup whose first child is its label TextView.
		return ((TextView) ((ViewGroup) activity.findViewById(R.id.btn_right)).getChildAt(0)).getText().toString();
	}

	/** The items a list shows, without its header and footer rows; none before it has an adapter. */
	public static List<Object> items(ListView list) {
		ListAdapter a = list.getAdapter();
		// With header or footer rows the list wraps its adapter; unwrapping leaves only the data
		// rows.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<Object> items = new ArrayList<Object>();
		for (int k = 0; a != null && k < a.getCount(); k++) {
			items.add(a.getItem(k));
		}
		return items;
	}

	/**
	 * Scrolls a pull-to-refresh list or grid to its end and, once its last row is in sight, brings
	 * it to rest, which asks for the next page; then waits until loaded holds.
	 */
	public static void scrollToEnd(TFPullToRefreshBase<? extends AbsListView> pull, BooleanSupplier loaded) {
		AbsListView list = pull.getRefreshableView();
		// The adapter must be set. Example: 10 rows and 1 footer give a count of 11, end 10 and
		// lastRow 9; a grid has no footers, so lastRow is end.
		int end = list.getAdapter().getCount() - 1;
		int lastRow = list instanceof ListView ? end - ((ListView) list).getFooterViewsCount() : end;
		list.setSelection(end);
		waitUntil(() -> list.getLastVisiblePosition() >= lastRow);
		((AbsListView.OnScrollListener) pull).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(loaded);
	}

	/** The URL the web page screen (HGActivityPullToRefreshWebView) loaded last. */
	public static String loadedUrl(Activity page) {
		// The shadow WebView records the last URL it was told to load.
		return shadowOf(((TFPullToRefreshWebView) page.findViewById(R.id.pull_refresh_webview)).getRefreshableView())
				.getLastLoadedUrl();
	}

	/** Waits until the latest toast says the text. */
	public static void waitForToast(String text) {
		// Before any toast the latest text is null, which never equals the text.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A finger's tap, or drag by dy, at the view's point (x, y). */
	public static void touch(View view, float x, float y, float dy) {
		// All events share down time 0. Moves go 30 ms apart and the up comes at 400 ms. With dy 0
		// there are no moves, so it is a tap. With dy 100 the moves go to y+10, y+20 … y+100.
		long t = 0;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10 && dy != 0; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** A finger's tap on the middle of one of a view group's children. */
	public static void tap(ViewGroup parent, View child) {
		float x = child.getLeft() + child.getWidth() / 2f;
		// The child's bounds are in the parent's content; subtracting scrollY gives the touch
		// point on screen. Horizontal scroll is not taken into account.
		touch(parent, x, child.getTop() + child.getHeight() / 2f - parent.getScrollY(), 0);
	}

	/** Writes a picture of that size and colour to the file, PNG for a .png name, else JPEG. */
	public static void writePicture(File file, int width, int height, int color) throws IOException {
		// The file must have a parent directory.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 90 applies only to JPEG.
			bitmap.compress(file.getName().endsWith(".png") ? CompressFormat.PNG : CompressFormat.JPEG, 90, out);
		}
	}

	/** A content provider that serves nothing; a test's provider overrides what it answers. */
	public abstract static class TestProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			// true tells the system the provider started.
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

	/**
	 * Runs the step while the app's HTTP client notes the URL of each request and fails, as a lost
	 * connection would, those whose URL contains failing (null: none); answers the URLs.
	 */
	public static List<String> requestsDuring(String failing, Runnable step) {
		// The interceptor runs on the app's request threads while the test reads the list, hence a
		// concurrent list.
		List<String> urls = new CopyOnWriteArrayList<String>();
		HttpRequestInterceptor watch = (request, context) -> {
			// The URL is noted before a failure is thrown, so failed requests are listed too.
			urls.add(request.getRequestLine().getUri());
			if (failing != null && request.getRequestLine().getUri().contains(failing)) {
				// An IOException from an interceptor fails the request as a dropped connection
				// would.
				throw new IOException("connection lost");
			}
		};
		TFHttpManager.mClient.addRequestInterceptor(watch);
		try {
			step.run();
		} finally {
			// Removed even when the step throws. A request sent after the step returns is neither
			// noted nor failed.
			TFHttpManager.mClient.removeRequestInterceptorByClass(watch.getClass());
		}
		return urls;
	}
}

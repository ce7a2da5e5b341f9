/*
 * Drives the profile tab under Robolectric against the stub server in four separate tests. Logged
 * out, each entry opens the login screen and the right-hand image opens settings. Logged in, order
 * counts from the server fill three badges, and tapping a badge opens the order list on the
 * matching tab. A count that the server clears disappears after the screen pauses and resumes. The
 * last test checks the URL image views against the shared bitmap cache and the AsyncTask pool.
 * Login state lives in the TFDataEngine singleton, so each test sets it before building its
 * activities.
 */
package com.telvavan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Button;
import android.widget.RadioButton;

import com.telvavan.AppTestBase;
import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.ui.TFUrlCircleImageView;
import com.telvavan.client.base.ui.TFUrlImageView;
import com.telvavan.client.base.utils.TFHttpResourceCache;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.project.activity.HGActivityMain;
import com.telvavan.project.activity.mine.HGActivityLogin;
import com.telvavan.project.activity.mine.HGActivityMine;
import com.telvavan.project.activity.mine.HGActivitySetting;
import com.telvavan.project.activity.mine.order.HGActivityMyOrder;
import com.telvavan.stub.StubServer;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MineTest extends AppTestBase {

	/**
	 * The nine entries on the tab that need a user. The logged-out test taps each in turn and
	 * expects every one to start the login screen.
	 */
	private static final int[] ENTRIES = { R.id.view_headicon_container, R.id.view_all_myorder_container, R.id.btn_no_pay,
			R.id.btn_have_app, R.id.btn_no_cous, R.id.view_my_score_container, R.id.view_my_msg_container,
			R.id.view_my_collection_container, R.id.view_show_pic_container };

	@Test
	public void theMineTabIsTheSecondTabAndEveryEntryAsksForLoginFirst() {
		TFDataEngine engine = TFDataEngine.getInstance(RuntimeEnvironment.getApplication());
		// Clearing the user and setting the session to "-1" puts the engine in the state this test
		// treats as logged out, before the main screen reads it.
		engine.setUserInfo(null);
		engine.setSessionId("-1");
		HGActivityMain main = Robolectric.buildActivity(HGActivityMain.class).setup().get();
		((RadioButton) main.findViewById(R.id.itembar_mine)).performClick();
		// currentTab gives the intent behind the shown tab, so the test can check which activity
		// the second tab runs and then launch that activity on its own.
		Intent tab = currentTab(main);
		assertEquals(HGActivityMine.class.getName(), tab.getComponent().getClassName());

		HGActivityMine mine = launch(tab);
		// With no user, the name field shows the login prompt instead of a name.
		assertEquals("点击登录", text(mine, R.id.text_username));
		for (int id : ENTRIES) {
			mine.findViewById(id).performClick();
			// nextStarted takes the next intent the activity started, so each tap is matched to
			// its own intent before the following tap.
			assertEquals(HGActivityLogin.class.getName(), nextStarted(mine).getComponent().getClassName());
		}
		// Settings need no login: the right-hand image opens the settings screen, not login.
		mine.findViewById(R.id.img_right).performClick();
		assertEquals(HGActivitySetting.class.getName(), nextStarted(mine).getComponent().getClassName());
	}

	@Test
	public void loggedInTheTabShowsTheUserAndBadgesWithTheOrderCountsThatOpenTheirTab() throws Exception {
		loginNewUser();
		String mobile = TFDataEngine.getInstance(RuntimeEnvironment.getApplication()).getUserInfo().getMobile();
		// The second argument sets the order's state. Two orders in state "1" and one in state "2"
		// should give an unpaid badge of 2, a booked badge of 1 and no consumed badge.
		Users.addOrder("1", "1");
		Users.addOrder("2", "1");
		Users.addOrder("14", "2");
		HGActivityMine mine = Robolectric.buildActivity(HGActivityMine.class).setup().get();
		// The counts arrive after setup, so the test waits for the unpaid badge to read 2 before
		// it checks anything else.
		waitUntil(() -> "2".equals(text(mine, R.id.btn_no_payment)));
		// The default user name is the prefix followed by the mobile number from index 7 on.
		assertEquals("用户" + mobile.substring(7), text(mine, R.id.text_username));
		// A count above zero also gives the button a background, which is the badge; an empty
		// count leaves the background null, as the consumed button shows below.
		assertNotNull(((Button) mine.findViewById(R.id.btn_no_payment)).getBackground());
		assertEquals("1", text(mine, R.id.btn_have_appointment));
		// No consumed orders: no badge.
		assertEquals("", text(mine, R.id.btn_no_consumption));
		assertNull(((Button) mine.findViewById(R.id.btn_no_consumption)).getBackground());

		mine.findViewById(R.id.btn_have_app).performClick();
		Intent orders = nextStarted(mine);
		assertEquals(HGActivityMyOrder.class.getName(), orders.getComponent().getClassName());
		// The booked badge opens the order list with type "2", the same value used above to create
		// booked orders.
		assertEquals("2", orders.getStringExtra("type"));
		mine.findViewById(R.id.view_all_myorder_container).performClick();
		// The all-orders entry passes no type at all.
		assertNull(nextStarted(mine).getStringExtra("type"));
	}

	@Test
	public void aCounterThatDropsToZeroLosesItsNumberAndBadgeWhenTheScreenResumes() throws Exception {
		String session = loginNewUser();
		Users.addOrder("1", "1");
		ActivityController<HGActivityMine> controller = Robolectric.buildActivity(HGActivityMine.class).setup();
		HGActivityMine mine = controller.get();
		waitUntil(() -> "1".equals(text(mine, R.id.btn_no_payment)));
		// The unpaid order's id is looked up through the API and the order is deleted there,
		// behind the activity, so only a fresh request can notice the change.
		JSONObject unpaid = new JSONObject(appGet(TFMessageFactory.requestOrderListMsg(session, "nopay", 1, 10)));
		String id = unpaid.getJSONObject("params").getJSONArray("list").getJSONObject(0).getString("id");
		// The delete message is given the id followed by a comma, the form of a one-item list.
		appGet(TFMessageFactory.requestOrderDelMsg(session, id + ","));
		// Pausing and resuming makes the screen fetch the counts again. The badge then goes from
		// "1" to an empty string, not "0", and loses its background.
		controller.pause().resume();
		waitUntil(() -> "".equals(text(mine, R.id.btn_no_payment)));
		assertNull(((Button) mine.findViewById(R.id.btn_no_payment)).getBackground());
	}

	/**
	 * Reads the colour of the shown bitmap's centre pixel, which is (20, 20) for a 40x40 bitmap.
	 */
	private static int centre(ImageView view) {
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	@Test
	public void aCachedHeadPictureShowsAtOnceAndStaysOverTheDownloadOfTheOneBefore() {
		Application app = RuntimeEnvironment.getApplication();
		String cached = StubServer.base() + "/img/head_seen.png";
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// Seeding the cache under this URL lets the views find the picture without any download.
		TFHttpResourceCache.cacheBitmap(cached, red);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// This count of finished pool tasks is the baseline for waiting on the downloads started
		// below.
		long done = pool.getCompletedTaskCount();
		// By URL and time, the cached copy shows while the fresh one loads.
		TFUrlCircleImageView head = new TFUrlCircleImageView(app);
		head.setImageFromUrl(cached);
		// With the default cache type, the cached bitmap is already shown when setImageFromUrl
		// returns, because the check runs with no waiting.
		assertEquals(Color.RED, centre(head));

		// By URL, a cached picture set while the one before still downloads stays shown.
		TFUrlCircleImageView round = new TFUrlCircleImageView(app);
		round.setCacheType(TFUrlCircleImageView.CACHE_TYPE_URL);
		TFUrlImageView plain = new TFUrlImageView(app);
		plain.setCacheType(TFUrlImageView.CACHE_TYPE_URL);
		// Each view first starts downloading an uncached picture and is then handed the cached one
		// at once. The check is that the earlier download, finishing later, does not replace the
		// cached picture.
		round.setImageFromUrl(StubServer.base() + "/img/head_before.png");
		plain.setImageFromUrl(StubServer.base() + "/img/head_before.png");
		round.setImageFromUrl(cached);
		plain.setImageFromUrl(cached);
		// The test waits until at least three more pool tasks have finished and none is running,
		// then idles the main looper so their results reach the views before the colours are read.
		waitUntil(() -> pool.getCompletedTaskCount() >= done + 3 && pool.getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.RED, centre(round));
		assertEquals(Color.RED, centre(plain));
	}
}

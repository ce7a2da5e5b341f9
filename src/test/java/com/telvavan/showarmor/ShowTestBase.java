package com.telvavan.showarmor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telvavan.AppTestBase;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFUserInfo;
import com.telvavan.client.base.io.TFHttpManager;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * What the show wall's tests share: a fresh logged-in user, the device's pictures, taps.
 */
abstract class ShowTestBase extends AppTestBase {

	private static int sUsers;

	@Before
	public void noPictures() {
		Media.sRows.clear();
	}

	/**
	 * Registers a new user and logs in through the app's own HTTP client, as the login screen
	 * does: TFDataEngine keeps the user and the session, the client the cookie (which show_comment
	 * goes by).
	 */
	static void loginInApp(Context context) throws Exception {
		String mobile = String.format("17%09d", (System.currentTimeMillis() * 10 + ++sUsers) % 1000000000L);
		get(TFMessageFactory.requestCheckCodeMsg(), false);
		get(TFMessageFactory.registerMsg(mobile, "123456", mobile + "@show.test", StubServer.lastCheckcode()), true);
		JSONObject login = new JSONObject((String) get(TFMessageFactory.loginMsg(mobile, "123456"), true));
		assertEquals(login.toString(), "0", login.getString("resp"));
		TFDataEngine engine = TFDataEngine.getInstance(context);
		engine.setUserInfo(new TFUserInfo().initFromJsonString(login.getJSONObject("params").toString()));
		engine.setSessionId(login.getString("session_id"));
	}

	static Object get(String msg, boolean text) throws Exception {
		return TFHttpManager.sendMessage(TFAppConfig.SERVER_URL, msg, "GET", null, true, text, false);
	}

	/** The shows on the server. */
	static int showTotal() throws Exception {
		return new JSONObject((String) get(TFMessageFactory.requestShowListMsg("all", 1, 1), true))
				.getJSONObject("params").getInt("total");
	}

	/**
	 * Puts pictures on the device: files in the folder, rows in MediaStore (newest first).
	 */
	static List<String> givePictures(String folder, int count) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder);
		dir.mkdirs();
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			File file = new File(dir, "IMG_" + i + ".png");
			Bitmap bitmap = Bitmap.createBitmap(120 + i * 10, 90, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(0xFF336699 + i * 0x1100);
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			paths.add(file.getAbsolutePath());
			Media.sRows.add(new Object[] { String.valueOf(Media.sRows.size() + 1), folder, folder, file.getAbsolutePath() });
		}
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Media());
		return paths;
	}

	/** MediaStore's pictures; no thumbnails. */
	static class Media extends TestProvider {
		static final List<Object[]> sRows = new ArrayList<Object[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
				return new MatrixCursor(projection);
			}
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
					MediaStore.Images.Media.DATA });
			for (int i = sRows.size() - 1; i >= 0; i--) {
				cursor.addRow(sRows.get(i));
			}
			return cursor;
		}
	}

	/** A finger's tap, or drag by dy, at the view's point (x, y). */
	static void touch(View view, float x, float y, float dy) {
		long t = 0;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10 && dy != 0; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The direct child of the parent that holds the view. */
	static View childHolding(ViewGroup parent, View view) {
		while (view.getParent() != parent) {
			view = (View) view.getParent();
		}
		return view;
	}
}

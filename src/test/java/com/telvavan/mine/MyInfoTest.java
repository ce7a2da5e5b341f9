/*
 * Walks the profile-details screen for a newly registered user. The nickname is edited on its own
 * screen and saved to the server. The head picture is then replaced twice: once through the album
 * screens and once through a camera intent. Each result is handed back to the info screen by hand
 * with receiveResult, so the test controls when the screen sees it. An upload counts as done when
 * the head picture URL in the TFDataEngine user info changes.
 */
package com.telvavan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.telvavan.AppTestBase;
import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFImageInfo;
import com.telvavan.client.base.ui.TFItemTextInput;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.project.activity.album.HGActivityAlbum;
import com.telvavan.project.activity.album.HGActivityAlbumBucket;
import com.telvavan.project.activity.mine.myinfo.HGActivityMyInfo;
import com.telvavan.project.activity.mine.myinfo.HGActivityNickName;
import com.telvavan.stub.StubServer;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyInfoTest extends AppTestBase {

	/**
	 * MediaStore's scanner, which Android asks for the content URI of a camera's output file (the
	 * app targets an SDK before 30); it answers the scanned file's own URI.
	 */
	public static class Scanner extends TestProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The arg is the path of the file to scan, and the reply carries that file's URI under
			// EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/** Taps the head picture and then an item of the menu it pops up; answers the intent started. */
	private static Intent pick(HGActivityMyInfo info, int itemId) {
		info.findViewById(R.id.view_headicon_container).performClick();
		// The menu is a popup window, so it is found through the application's latest popup, not
		// among the activity's views.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(itemId).performClick();
		return nextStarted(info);
	}

	/** Waits for the upload and the user info that follows it; answers the new head picture's URL. */
	private static String uploaded(String before) {
		TFDataEngine engine = TFDataEngine.getInstance(RuntimeEnvironment.getApplication());
		// The wait polls the engine rather than the screen, and ends as soon as the head picture
		// URL differs from the one passed in.
		waitUntil(() -> !before.equals(engine.getUserInfo().getHeadPic()));
		// The toast is read only after the wait, so it is the upload's toast and not one from
		// earlier.
		assertEquals("头像已更新", ShadowToast.getTextOfLatestToast());
		return engine.getUserInfo().getHeadPic();
	}

	@Test
	public void theNicknameChangesThroughItsScreenAndTheHeadPictureComesFromTheAlbumOrTheCamera() throws Exception {
		loginNewUser();
		TFDataEngine engine = TFDataEngine.getInstance(RuntimeEnvironment.getApplication());
		String mobile = engine.getUserInfo().getMobile();
		HGActivityMyInfo info = Robolectric.buildActivity(HGActivityMyInfo.class).setup().get();
		// The info screen puts a prefix before each value. The default nickname is the user prefix
		// followed by the mobile number from index 7 on.
		assertEquals("昵称：用户" + mobile.substring(7), text(info, R.id.text_nickname));
		assertEquals("手机号：" + mobile, text(info, R.id.text_mobile));

		info.findViewById(R.id.view_nick_name_container).performClick();
		Intent nickIntent = nextStarted(info);
		HGActivityNickName nick = launch(nickIntent);
		TFItemTextInput input = (TFItemTextInput) nick.findViewById(R.id.edt_nickname);
		assertEquals("用户" + mobile.substring(7), input.getValue().toString());
		input.setValue("");
		// An empty nickname disables the save button.
		assertFalse(nick.findViewById(R.id.btn_right).isEnabled());
		input.setValue("白马车主");
		nick.findViewById(R.id.btn_right).performClick();
		waitUntil(() -> nick.isFinishing());
		// The nickname screen finishes after saving. Its result code is passed to the info screen
		// by hand, which then shows the new name.
		shadowOf(info).receiveResult(nickIntent, shadowOf(nick).getResultCode(), null);
		assertEquals("昵称：白马车主", text(info, R.id.text_nickname));
		// The server's user info confirms that the name was stored, not only shown on screen.
		JSONObject server = new JSONObject(appGet(TFMessageFactory.requestUserInfoMsg(engine.getSessionId())));
		assertEquals("白马车主", server.getJSONObject("params").getString("nickname"));

		// From the album: the folder screen opens, the album screen there picks one picture.
		Intent buckets = pick(info, R.id.item_popupwindows_Photo);
		assertEquals(HGActivityAlbumBucket.class.getName(), buckets.getComponent().getClassName());
		File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/head.jpg");
		writePicture(photo, 300, 200, 0xFF3366CC);
		ArrayList<TFImageInfo> folder = new ArrayList<TFImageInfo>();
		folder.add(new TFImageInfo(null, photo.getAbsolutePath()));
		// The album screen is launched straight away with a one-picture image_list, without going
		// through the folder screen.
		HGActivityAlbum album = launch(new Intent(info, HGActivityAlbum.class).putExtra("image_list", folder));
		waitUntil(() -> ((GridView) album.findViewById(R.id.gridview)).getChildCount() == 1);
		((GridView) album.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.image).performClick();
		album.findViewById(R.id.btn_right).performClick();
		// Tapping the picture selects it and the right button confirms. The album's result code is
		// delivered under the bucket intent, because that is the one the info screen started.
		shadowOf(info).receiveResult(buckets, shadowOf(album).getResultCode(), null);
		String fromAlbum = uploaded("");
		assertTrue(fromAlbum.startsWith(StubServer.base() + "/upload/"));

		// From the camera, which writes its picture to the file the intent names.
		Robolectric.buildContentProvider(Scanner.class).create(MediaStore.AUTHORITY);
		Intent camera = pick(info, R.id.item_popupwindows_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test plays the camera: it writes a picture where EXTRA_OUTPUT points and reports
		// RESULT_OK with no data, so the app has to read the file itself.
		writePicture(new File(output.getPath()), 200, 200, 0xFF3366CC);
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		// The second upload must yield a URL different from the album one.
		assertNotEquals(fromAlbum, uploaded(fromAlbum));
	}
}

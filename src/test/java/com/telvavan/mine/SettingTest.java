/*
 * Walks through the settings screen in one test after logging in a new user. It clears the cache
 * only after the dialog is confirmed, turns push messages off and on again, and logs out. Each of
 * these actions asks first, so tapAndConfirm clicks a row and then the dialog's OK button. Logging
 * out comes last because it removes the user.
 */
package com.telvavan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.jpush.android.api.JPushInterface;

import com.telvavan.AppTestBase;
import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.project.activity.mine.HGActivitySetting;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends AppTestBase {

	/** Taps a setting row and answers its question. */
	private static void tapAndConfirm(HGActivitySetting setting, int rowId) {
		setting.findViewById(rowId).performClick();
		clickDialogButton(R.id.btn_ok);
	}

	@Test
	public void settingsClearTheCacheAfterAskingTurnPushOffAndOnAndLogOut() throws Exception {
		loginNewUser();
		File picked = new File(TFAppConfig.PHOTO_PICKER_IMG_FOLDER, "a.jpg");
		File apk = new File(TFAppConfig.APP_DOWNLOAD_DIR, "b.apk");
		// mkdirs returns false when the folder already exists, so isDirectory covers a folder left
		// from before; createNewFile must then make the file.
		assertTrue((picked.getParentFile().mkdirs() || picked.getParentFile().isDirectory()) && picked.createNewFile());
		assertTrue((apk.getParentFile().mkdirs() || apk.getParentFile().isDirectory()) && apk.createNewFile());

		HGActivitySetting setting = Robolectric.buildActivity(HGActivitySetting.class).setup().get();
		setting.findViewById(R.id.view_clear_cache_container).performClick();
		// Cancelling the dialog leaves the cached file in place.
		clickDialogButton(R.id.btn_cancel);
		assertTrue(picked.exists());
		tapAndConfirm(setting, R.id.view_clear_cache_container);
		// Confirming deletes both the picked photos and the downloaded packages, together with
		// their folders.
		assertFalse(picked.exists() || picked.getParentFile().exists());
		assertFalse(apk.exists() || apk.getParentFile().exists());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

		// Push is on before the first tap, and each confirmed tap toggles it, which the latest
		// toast reflects.
		assertFalse(JPushInterface.isPushStopped(setting));
		tapAndConfirm(setting, R.id.view_push_setting_container);
		assertTrue(JPushInterface.isPushStopped(setting));
		assertEquals("推送消息已关闭", ShadowToast.getTextOfLatestToast());
		tapAndConfirm(setting, R.id.view_push_setting_container);
		assertFalse(JPushInterface.isPushStopped(setting));
		assertEquals("推送消息已开启", ShadowToast.getTextOfLatestToast());

		TFDataEngine engine = TFDataEngine.getInstance(setting);
		assertTrue(engine.getUserInfo() != null);
		assertTrue(setting.findViewById(R.id.btn_login_out).isEnabled());
		tapAndConfirm(setting, R.id.btn_login_out);
		assertNull(engine.getUserInfo());
		// Logging out resets the session id to -1 and disables the logout button.
		assertEquals("-1", engine.getSessionId());
		assertFalse(setting.findViewById(R.id.btn_login_out).isEnabled());
	}
}

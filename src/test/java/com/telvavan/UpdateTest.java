/*
 * Tests what the welcome screen does with the init reply. For a forced update, system properties
 * make the local server offer version 2 as both the latest and the minimum version. Accepting the
 * update starts the download service, which writes the apk and starts an install view; cancelling
 * only finishes welcome. A third test covers an init that fails, first with a server message and
 * then with no connection at all. restore clears the properties and resets SERVER_URL after each
 * test.
 */
package com.telvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.telvavan.client.base.data.TFDownloadAppInfo;
import com.telvavan.client.base.service.download.TFDownloadService;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.project.activity.HGActivityWelcome;
import com.telvavan.stub.StubServer;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class UpdateTest extends AppTestBase {

	/**
	 * Captured when the test instance is built, before any test changes it, so restore can put it
	 * back.
	 */
	private final String mServerUrl = TFAppConfig.SERVER_URL;

	@After
	public void restore() {
		System.clearProperty("telvavan.stub.latestVersion");
		System.clearProperty("telvavan.stub.minVersion");
		TFAppConfig.SERVER_URL = mServerUrl;
	}

	/** The server then serves version 2 and no longer version 1, the app's. */
	private static void releaseVersionTwoForcingTheUpdate() {
		System.setProperty("telvavan.stub.latestVersion", "2");
		System.setProperty("telvavan.stub.minVersion", "2");
	}

	@Test
	public void aForcedUpdateDownloadsThePackageAndOffersItToInstall() {
		releaseVersionTwoForcingTheUpdate();
		HGActivityWelcome welcome = Robolectric.buildActivity(HGActivityWelcome.class).setup().get();
		clickDialogButton(R.id.btn_ok);
		assertTrue(welcome.isFinishing());

		Application app = RuntimeEnvironment.getApplication();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(TFDownloadService.class.getName(), service.getComponent().getClassName());
		TFDownloadAppInfo info = (TFDownloadAppInfo) service.getSerializableExtra("info");
		assertTrue(info.getDownloadUrl().endsWith(".apk"));

		// Creating the service and delivering one start command runs the download that the
		// dialog's OK queued.
		Robolectric.buildService(TFDownloadService.class, service).create().startCommand(0, 1);
		Intent install = nextStarted(app);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(install.getData().getPath());
		// The apk is named after the info's name inside APP_DOWNLOAD_DIR, and a length above zero
		// shows that bytes were written.
		assertEquals(TFAppConfig.APP_DOWNLOAD_DIR + info.getName() + ".apk", apk.getPath());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void cancellingTheForcedUpdateClosesTheApp() {
		releaseVersionTwoForcingTheUpdate();
		HGActivityWelcome welcome = Robolectric.buildActivity(HGActivityWelcome.class).setup().get();
		clickDialogButton(R.id.btn_cancel);
		assertTrue(welcome.isFinishing());
		// No started service means the download never began.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void aFailedInitShowsTheErrorWhoseOkClosesTheApp() {
		// The stand-in's pay path knows no init: it answers resp "1" with its message.
		TFAppConfig.SERVER_URL = StubServer.base() + "/alipay?";
		HGActivityWelcome answered = Robolectric.buildActivity(HGActivityWelcome.class).setup().get();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog failure = ShadowDialog.getLatestDialog();
		assertTrue(failure.isShowing());
		assertEquals("未知的请求：init", text(failure.getWindow().getDecorView(), R.id.dialog_msg_title));
		failure.findViewById(R.id.btn_ok).performClick();
		assertTrue(answered.isFinishing());

		// With no reachable server the init gets no reply at all, yet the error dialog's OK still
		// only finishes welcome and starts no next screen.
		TFAppConfig.SERVER_URL = "http://127.0.0.1:1/api?";
		HGActivityWelcome welcome = Robolectric.buildActivity(HGActivityWelcome.class).setup().get();
		clickDialogButton(R.id.btn_ok);
		assertTrue(welcome.isFinishing());
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());
	}
}

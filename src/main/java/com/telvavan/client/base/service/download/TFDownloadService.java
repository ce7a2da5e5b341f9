/*
 * Takes a TFDownloadAppInfo from the start intent, checks its URL, shows an ongoing notification
 * and hands the download to downloadFile. The overrides below update that notification with the
 * progress. On success they open the package installer for the saved file, and on error they show
 * a toast. Both outcomes cancel the notification and stop the service.
 */
package com.telvavan.client.base.service.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telvavan.R;
import com.telvavan.client.base.TFServiceBase;
import com.telvavan.client.base.data.TFDownloadAppInfo;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.utils.TFAppConfig;

import java.io.File;

/**
 * Downloads the package named by the "info" extra (a TFDownloadAppInfo) into the app's download
 * folder, showing the progress in a notification, then offers the file to install.
 */
public class TFDownloadService extends TFServiceBase {

	private static final int NOTIFICATION_ID = 1002;

	/**
	 * Set in onStartCommand before the download starts, which onDownloadProgress relies on to
	 * rebuild the same notification each time.
	 */
	private Notification.Builder mNotification;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		TFDownloadAppInfo info = (TFDownloadAppInfo) intent.getSerializableExtra("info");
		if (info == null || TextUtils.isEmpty(info.getDownloadUrl())) {
			showToast(getString(R.string.error_download_url));
			stopSelf();
			return START_NOT_STICKY;
		}
		showToast(getString(R.string.toast_download_start));
		mNotification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.notification_download_app, info.getName()))
				.setProgress(100, 0, false)
				.setOngoing(true);
		getNotificationManager().notify(NOTIFICATION_ID, mNotification.build());
		// The target is APP_DOWNLOAD_DIR plus the app name plus .apk; e.g. name Foo gives
		// APP_DOWNLOAD_DIR + "Foo.apk".
		downloadFile(info.getType(), false, info.getDownloadUrl(),
				TFAppConfig.APP_DOWNLOAD_DIR + info.getName() + ".apk");
		// Not sticky: after killing the service the system does not restart it with a null intent.
		return START_NOT_STICKY;
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onDownloadProgress(TFRequestID requestID, int progress) {
		mNotification.setProgress(100, progress, false).setContentText(progress + "%");
		getNotificationManager().notify(NOTIFICATION_ID, mNotification.build());
	}

	@Override
	protected void onResult(TFRequestID requestID, String path) {
		getNotificationManager().cancel(NOTIFICATION_ID);
		showToast(getString(R.string.toast_download_success));
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK is needed because a service has no activity task to start the installer in.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
		stopSelf();
	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		getNotificationManager().cancel(NOTIFICATION_ID);
		showToast(getString(R.string.error_download_file));
		stopSelf();
	}
}

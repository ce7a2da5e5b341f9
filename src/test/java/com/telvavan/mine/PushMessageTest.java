/*
 * Checks that opening a push notification leads to the push message screen showing the
 * notification's title and text, and that the screen opened with no extras shows empty content.
 * The first test sends the push library's notification-opened broadcast and reads which activity
 * it started.
 */
package com.telvavan.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.telvavan.AppTestBase;
import com.telvavan.R;
import com.telvavan.project.activity.mine.HGActivityPushMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushMessageTest extends AppTestBase {

	@Test
	public void openingANotificationShowsItsTitleAndText() {
		Application app = RuntimeEnvironment.getApplication();
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		opened.addCategory(app.getPackageName());
		opened.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "新品上架");
		opened.putExtra(JPushInterface.EXTRA_ALERT, "哑光车衣限时八折，快来门店看看。");
		app.sendBroadcast(opened);
		// Idling the main looper runs the broadcast receiver, so the activity it starts can be
		// read right after.
		shadowOf(Looper.getMainLooper()).idle();

		// The started intent is checked by class name and then launched, because Robolectric
		// records the start but does not create the screen.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(HGActivityPushMessage.class.getName(), started.getComponent().getClassName());
		HGActivityPushMessage message = launch(started);
		assertEquals("新品上架", text(message, R.id.text_title));
		assertEquals("哑光车衣限时八折，快来门店看看。", text(message, R.id.text_content));
	}

	@Test
	public void openedWithoutExtrasTheScreenShowsAnEmptyMessage() {
		HGActivityPushMessage message = launch(new Intent(RuntimeEnvironment.getApplication(), HGActivityPushMessage.class));
		assertEquals("", text(message, R.id.text_content));
	}
}

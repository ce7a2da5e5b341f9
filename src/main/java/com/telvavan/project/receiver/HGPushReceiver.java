package com.telvavan.project.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.telvavan.project.activity.mine.HGActivityPushMessage;

/**
 * 推送消息接收：用户点开通知后打开消息页，通知的标题和内容随 extras 带过去。
 */
public class HGPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent msgIntent = new Intent(context, HGActivityPushMessage.class);
			msgIntent.putExtras(intent.getExtras());
			// Starting an activity from a receiver's context needs a new task; without the flag
			// startActivity throws.
			msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(msgIntent);
		}
	}
}

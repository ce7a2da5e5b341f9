/*
 * Stand-in for the Alipay pay SDK's PayTask: pays one order given as its order-info string and
 * answers with a result string "resultStatus={code};memo={text};result={text}", where code "9000"
 * means paid. There is no Alipay wallet or account here, so a payment answers "4000" (not paid)
 * unless a test's own call to setPaid(true) has set it to pay. Like the SDK's, pay blocks, so it is
 * called off the main thread.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean sPaid = false;

	public PayTask(Activity activity) {
	}

	/** Whether later payments answer paid; for tests only, the app never calls it. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public String pay(String payInfo) {
		if (sPaid) {
			return "resultStatus={9000};memo={支付成功};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={4000};memo={支付未完成};result={}";
	}
}

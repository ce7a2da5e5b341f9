/*
 * Tests registration, login, remembered credentials, password reset, an expired session and the
 * login form's rows on the real screens. StubServer exposes the last captcha it issued and an
 * outbox of the mails it sent, so a test can first try a wrong code and then supply the right one.
 * Users returns a form's edit fields in order, logs in directly and collects views by type. Going
 * by the logins that follow, register(true) yields an account with password 123456. State is
 * shared through the TFDataEngine singleton's user info and session id, and through preferences
 * read with TFSharePreferenceKeeper.
 */
package com.telvavan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;

import com.telvavan.AppTestBase;
import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFUserInfo;
import com.telvavan.client.base.ui.TFButton;
import com.telvavan.client.base.ui.TFEditText;
import com.telvavan.client.base.ui.TFItemSmsCode;
import com.telvavan.client.base.ui.TFItemTextInput;
import com.telvavan.client.base.ui.TFTabGroup;
import com.telvavan.client.base.utils.TFSharePreferenceKeeper;
import com.telvavan.project.activity.mine.HGActivityFindPwd;
import com.telvavan.project.activity.mine.HGActivityLogin;
import com.telvavan.project.activity.mine.score.HGActivityScoreRecord;
import com.telvavan.stub.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	@Test
	public void registerRefusesAWrongCaptchaThenRegistersAndSwitchesToTheLoginTab() {
		// The captcha seen before the tab opens is kept so the wait below can tell that a new one
		// was issued.
		String before = StubServer.lastCheckcode();
		HGActivityLogin login = Robolectric.buildActivity(HGActivityLogin.class).setup().get();
		login.findViewById(R.id.btn_register_switch).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.view_register_container).getVisibility());
		// The captcha picture is drawn for this client's cookie when the register tab is built.
		waitUntil(() -> !StubServer.lastCheckcode().equals(before));

		String mobile = newMobile();
		// The register group's edit fields in order are mobile, password, email and captcha, as
		// filled below.
		List<TFEditText> edits = Users.edits(login.findViewById(R.id.group_register));
		TFButton register = (TFButton) login.findViewById(R.id.btn_register);
		// The register button stays disabled while the fields are empty and is enabled once all
		// four hold text.
		assertFalse(register.isEnabled());
		edits.get(0).setText(mobile);
		edits.get(1).setText("secret1");
		edits.get(2).setText(emailOf(mobile));
		// This code must differ from the one the stub issued, so the server refuses it and the
		// register tab stays open.
		edits.get(3).setText("0000");
		assertTrue(register.isEnabled());
		register.performClick();
		waitForToast("验证码错误");
		assertEquals(View.VISIBLE, login.findViewById(R.id.view_register_container).getVisibility());

		// Retrying with the captcha the stub last issued for this client succeeds.
		edits.get(3).setText(StubServer.lastCheckcode());
		register.performClick();
		waitForToast("注册成功，请登录");
		// On success the screen switches itself to the login tab and its title.
		assertTrue(((RadioButton) login.findViewById(R.id.btn_login_switch)).isChecked());
		assertEquals("登录", text(login, R.id.text_title));
		assertEquals(View.VISIBLE, login.findViewById(R.id.view_login_container).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.view_register_container).getVisibility());
	}

	@Test
	public void loginShowsTheServersMessageOnAWrongPasswordThenStoresUserAndSessionAndRemembersThem()
			throws Exception {
		String mobile = register(true);
		TFDataEngine engine = TFDataEngine.getInstance(RuntimeEnvironment.getApplication());
		// Clearing the user and setting the session to "-1" makes the later checks prove that a
		// real user and session were stored.
		engine.setUserInfo(null);
		engine.setSessionId("-1");
		HGActivityLogin login = Robolectric.buildActivity(HGActivityLogin.class).setup().get();
		List<TFEditText> edits = Users.edits(login.findViewById(R.id.group_login));
		edits.get(0).setText(mobile);
		edits.get(1).setText("wrong-pwd");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("密码错误");
		// A refused login stores no user and leaves the screen open.
		assertNull(engine.getUserInfo());
		assertFalse(login.isFinishing());

		edits.get(1).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// A successful login finishes the screen with RESULT_OK.
		waitUntil(() -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(mobile, engine.getUserInfo().getMobile());
		// A new account starts with 100 points.
		assertEquals("100", engine.getUserInfo().getPoints());
		assertFalse(engine.getSessionId().isEmpty() || "-1".equals(engine.getSessionId()));

		// Next time the screen opens with the account and password kept.
		HGActivityLogin again = Robolectric.buildActivity(HGActivityLogin.class).setup().get();
		edits = Users.edits(again.findViewById(R.id.group_login));
		assertEquals(mobile, edits.get(0).getContent());
		assertEquals("123456", edits.get(1).getContent());
		assertTrue(again.findViewById(R.id.btn_login).isEnabled());
		// With remember-password off, only the account is kept.
		again.findViewById(R.id.text_rem_switch).performClick();
		// Tapping the remember switch on the second screen is enough to drop the stored password
		// before the third screen opens, without logging in again.
		HGActivityLogin third = Robolectric.buildActivity(HGActivityLogin.class).setup().get();
		edits = Users.edits(third.findViewById(R.id.group_login));
		assertEquals(mobile, edits.get(0).getContent());
		assertEquals("", edits.get(1).getContent());
	}

	@Test
	public void withRememberPasswordOffALoginKeepsTheAccountButNotThePassword() throws Exception {
		String mobile = register(true);
		HGActivityLogin login = Robolectric.buildActivity(HGActivityLogin.class).setup().get();
		// The switch is tapped before logging in, so the login saves the mobile but an empty
		// string under the preference keys read below.
		login.findViewById(R.id.text_rem_switch).performClick();
		List<TFEditText> edits = Users.edits(login.findViewById(R.id.group_login));
		edits.get(0).setText(mobile);
		edits.get(1).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> login.isFinishing());
		assertEquals(mobile, TFSharePreferenceKeeper.getStringValue(login, "mobile", ""));
		assertEquals("", TFSharePreferenceKeeper.getStringValue(login, "pwd", ""));
	}

	@Test
	public void loginRegisterAndPasswordResetSendThePasswordInTheBodyNotInTheUrl() throws Exception {
		String mobile = register(true);
		// Records every request URL the block causes: a direct login, a register with a wrong
		// captcha, and a reset with a wrong code.
		List<String> urls = requestsDuring(null, () -> {
			Users.login(RuntimeEnvironment.getApplication(), mobile, "123456");
			HGActivityLogin login = Robolectric.buildActivity(HGActivityLogin.class).setup().get();
			login.findViewById(R.id.btn_register_switch).performClick();
			List<TFEditText> edits = Users.edits(login.findViewById(R.id.group_register));
			edits.get(0).setText(newMobile());
			edits.get(1).setText("secret2");
			edits.get(2).setText(emailOf(mobile) + ".cn");
			edits.get(3).setText("0000");
			login.findViewById(R.id.btn_register).performClick();
			waitForToast("验证码错误");
			HGActivityFindPwd find = Robolectric.buildActivity(HGActivityFindPwd.class).setup().get();
			((TFEditText) find.findViewById(R.id.edt_email)).setText(emailOf(mobile));
			((TFItemTextInput) find.findViewById(R.id.edt_new_password)).setValue("newpass8");
			((TFItemSmsCode) find.findViewById(R.id.edt_sms_code)).setValue("000000");
			find.findViewById(R.id.btn_ok).performClick();
			waitForToast("验证码错误或已过期");
		});
		// Requiring at least three URLs keeps an empty capture from passing the loop below with
		// nothing checked.
		assertTrue(urls.size() >= 3);
		for (String url : urls) {
			// No URL may contain "pwd", so the password field never travels in a query string.
			assertFalse(url, url.contains("pwd"));
		}
	}

	@Test
	public void resetPasswordMailsACodeCountsDownAndTheNewPasswordLogsIn() throws Exception {
		String mobile = register(true);
		String email = emailOf(mobile);
		HGActivityFindPwd find = Robolectric.buildActivity(HGActivityFindPwd.class).setup().get();
		TFItemSmsCode code = (TFItemSmsCode) find.findViewById(R.id.edt_sms_code);
		List<TFButton> buttons = new ArrayList<TFButton>();
		// Gathers the TFButton views inside the code item; the first one is its send button.
		Users.collect(code, TFButton.class, buttons);
		TFButton send = buttons.get(0);
		// The send button is disabled until an email is entered.
		assertFalse(send.isEnabled());
		((TFEditText) find.findViewById(R.id.edt_email)).setText(email);
		assertTrue(send.isEnabled());
		// The outbox size before sending lets the test check that exactly one mail was added.
		int mails = StubServer.outbox().size();
		send.performClick();
		waitForToast("验证码已发送到您的邮箱");
		assertFalse(send.isEnabled());
		// After sending, the button is disabled and shows countdown text.
		assertTrue(send.getText().toString().contains("秒后重新获取"));
		// The newest mail is the last one in the outbox, and its code confirms the reset below.
		StubServer.Mail mail = StubServer.outbox().get(StubServer.outbox().size() - 1);
		assertEquals(mails + 1, StubServer.outbox().size());
		assertEquals(email, mail.to);

		((TFItemTextInput) find.findViewById(R.id.edt_new_password)).setValue("newpass9");
		code.setValue(mail.code);
		assertTrue(find.findViewById(R.id.btn_ok).isEnabled());
		find.findViewById(R.id.btn_ok).performClick();
		waitUntil(() -> find.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		// Logging in with the new password shows that the reset reached the account.
		Users.login(find, mobile, "newpass9");
		assertNotNull(TFDataEngine.getInstance(find).getUserInfo());
		assertEquals(mobile, TFDataEngine.getInstance(find).getUserInfo().getMobile());
	}

	@Test
	public void aScreenThatFindsTheSessionGoneClearsTheUserAndOpensTheLoginScreen() {
		TFDataEngine engine = TFDataEngine.getInstance(RuntimeEnvironment.getApplication());
		engine.setUserInfo(new TFUserInfo());
		// The session id is not one the stub knows, so a screen that needs the session takes the
		// expired path.
		engine.setSessionId("no-such-session");
		HGActivityScoreRecord record = Robolectric.buildActivity(HGActivityScoreRecord.class).setup().get();
		assertEquals(HGActivityLogin.class.getName(), nextStarted(record).getComponent().getClassName());
		// The stale user is cleared as well as the login screen being started.
		assertNull(engine.getUserInfo());
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// The screen itself is left showing its load-failure view.
		assertEquals(View.VISIBLE, record.findViewById(R.id.view_loading_fail).getVisibility());
	}

	@Test
	public void theLoginRowsReportClicksOnlyWhenClickableAndTheFirstKeepsItsTopShape() {
		HGActivityLogin login = Robolectric.buildActivity(HGActivityLogin.class).setup().get();
		TFTabGroup group = (TFTabGroup) login.findViewById(R.id.group_login);
		List<Integer> clicked = new ArrayList<Integer>();
		// Records the index of each row reported as clicked.
		group.setOnRowClickedListener(clicked::add);
		// The screen sets both rows unclickable.
		group.getChildAt(0).performClick();
		// The screen made both rows unclickable, so nothing is reported.
		assertTrue(clicked.isEmpty());

		// Making the rows clickable changes only the click reporting; the backgrounds asserted
		// below must keep their shapes.
		group.setRowClickable(0, true);
		group.setRowClickable(1, true);
		group.getChildAt(0).performClick();
		assertEquals(Arrays.asList(0), clicked);
		// The first row keeps the top shape and the second the lower one, even after
		// setRowClickable.
		assertEquals(R.drawable.bg_tab_group_top, shadowOf(group.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bg_tab_group_low, shadowOf(group.getChildAt(1).getBackground()).getCreatedFromResId());
	}
}

package com.telvavan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.telvavan.AppTestBase;
import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.io.TFHttpManager;
import com.telvavan.client.base.ui.TFItemTextInput;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.project.activity.mine.myinfo.HGActivityNickName;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NickNameTest extends AppTestBase {

	@Test
	public void theNicknameIsChangedOnTheServerAndInTheCachedUser() throws Exception {
		loginNewUser();
		String mobile = TFDataEngine.getInstance(RuntimeEnvironment.getApplication()).getUserInfo().getMobile();
		HGActivityNickName nick = Robolectric.buildActivity(HGActivityNickName.class).setup().get();
		TFItemTextInput input = (TFItemTextInput) nick.findViewById(R.id.edt_nickname);
		assertEquals("用户" + mobile.substring(7), input.getValue().toString());
		assertTrue(nick.findViewById(R.id.btn_right).isEnabled());
		input.setValue("");
		assertFalse(nick.findViewById(R.id.btn_right).isEnabled());

		input.setValue("哑光小王");
		nick.findViewById(R.id.btn_right).performClick();
		waitUntil(() -> nick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(nick).getResultCode());
		TFDataEngine engine = TFDataEngine.getInstance(nick);
		assertEquals("哑光小王", engine.getUserInfo().getNickName());
		String info = (String) TFHttpManager.sendMessage(TFAppConfig.SERVER_URL,
				TFMessageFactory.requestUserInfoMsg(engine.getSessionId()), "GET", null);
		assertEquals("哑光小王", new JSONObject(info).getJSONObject("params").getString("nickname"));
	}
}

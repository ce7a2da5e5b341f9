package com.telvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.project.activity.HGActivityGuide;
import com.telvavan.project.activity.HGActivityMain;
import com.telvavan.project.activity.HGActivityWelcome;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsTheGuideThenTheMainScreenAndLaterStartsGoStraightToMain() {
		HGActivityWelcome welcome = Robolectric.buildActivity(HGActivityWelcome.class).setup().get();
		Intent guideIntent = nextStarted(welcome);
		assertEquals(HGActivityGuide.class.getName(), guideIntent.getComponent().getClassName());
		TFDataEngine engine = TFDataEngine.getInstance(welcome);
		assertEquals("0", engine.getUpdateInfo().getUpdateCode());
		assertTrue(engine.getUploadUrl().startsWith(com.telvavan.stub.StubServer.base()));

		HGActivityGuide guide = launch(guideIntent);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// A tap on a page turns to the next one.
		for (int page = 0; page < 3; page++) {
			pager.findViewWithTag(1).performClick();
		}
		assertEquals(3, pager.getCurrentItem());
		waitUntil(() -> guide.findViewById(R.id.btn_done) != null && guide.findViewById(R.id.btn_done).isShown());
		guide.findViewById(R.id.btn_done).performClick();
		assertEquals(HGActivityMain.class.getName(), nextStarted(guide).getComponent().getClassName());

		HGActivityWelcome again = Robolectric.buildActivity(HGActivityWelcome.class).setup().get();
		assertEquals(HGActivityMain.class.getName(), nextStarted(again).getComponent().getClassName());
	}
}

/*
 * Walks the start path the way a user would. It shows the welcome screen, shows the guide only
 * when welcome starts it, and then shows the main screen once its current tab has loaded. draw
 * renders an activity's decor view into a bitmap after layout, and save writes that bitmap as a
 * PNG and prints its path.
 */
package com.telvavan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telvavan.project.activity.HGActivityGuide;
import com.telvavan.project.activity.HGActivityMain;
import com.telvavan.project.activity.HGActivityWelcome;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start command (see README): the launcher activity, then each screen it opens up to
 * the main screen, each saved as a screenshot under target/screens/.
 */
public class StartApp extends AppTestBase {

	private static final File SCREENS = new File("target/screens");

	@Test
	public void start() throws IOException {
		HGActivityWelcome welcome = Robolectric.buildActivity(HGActivityWelcome.class).setup().get();
		save(draw(welcome), "1-welcome");
		Intent next = nextStarted(welcome);
		// The guide appears only on a first start; otherwise welcome goes straight to main, and
		// next already holds the main intent.
		if (HGActivityGuide.class.getName().equals(next.getComponent().getClassName())) {
			HGActivityGuide guide = launch(next);
			save(draw(guide), "2-guide");
			((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3);
			waitUntil(() -> guide.findViewById(R.id.btn_done) != null && guide.findViewById(R.id.btn_done).isShown());
			guide.findViewById(R.id.btn_done).performClick();
			next = nextStarted(guide);
		}
		HGActivityMain main = launch(next);
		Activity tab = launch(currentTab(main));
		View loading = tab.findViewById(R.id.view_loading);
		// The loop waits for the tab's loading view to go away; the null check covers a tab
		// without one.
		waitUntil(() -> loading == null || loading.getVisibility() != View.VISIBLE);
		// The tab's screen goes where the main screen shows its tabs.
		Bitmap screen = draw(main);
		View tabArea = main.findViewById(android.R.id.tabcontent);
		Rect area = new Rect();
		tabArea.getGlobalVisibleRect(area);
		Canvas canvas = new Canvas(screen);
		// A null source rectangle draws the whole tab bitmap, scaled into the on-screen bounds of
		// the tab content area.
		canvas.drawBitmap(draw(tab), null, area, null);
		save(screen, "3-main");
	}

	private static Bitmap draw(Activity activity) {
		// Until the window is laid out the decor view is 0 wide, and Bitmap.createBitmap rejects a
		// zero size.
		waitUntil(() -> activity.getWindow().getDecorView().getWidth() > 0);
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void save(Bitmap bitmap, String name) throws IOException {
		SCREENS.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + new File(SCREENS, name + ".png").getAbsolutePath());
	}
}

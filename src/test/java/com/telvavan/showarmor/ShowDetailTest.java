/*
 * Tests for a show's detail screen: opening it from the wall, the header fields and the scaled
 * picture, and comments paged five at a time behind a load-more footer. Two quick taps on the
 * footer must load a page only once. The comment panel needs a login, counts down from 140 and
 * posts a comment to the top of the list. Comments are seeded through appGet before the screen
 * opens, and the comments and comment helpers read the list adapter.
 */
package com.telvavan.showarmor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFShowPic;
import com.telvavan.client.base.ui.multipull2refresh.ScaleImageView;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.home.showarmor.HGActivityShowArmor;
import com.telvavan.project.activity.home.showarmor.HGActivityShowArmorDetail;
import com.telvavan.project.activity.mine.HGActivityLogin;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ShowDetailTest extends ShowTestBase {

	/** The comments shown, the footer row not counted. */
	private static int comments(HGActivityShowArmorDetail detail) {
		return items((ListView) detail.findViewById(R.id.pull_refresh_list)).size();
	}

	private static String comment(HGActivityShowArmorDetail detail, int row) {
		ListView list = (ListView) detail.findViewById(R.id.pull_refresh_list);
		// Reads the adapter's item directly, so row 0 is the newest comment.
		return ((TFShowPic) list.getAdapter().getItem(row)).getContents();
	}

	@Test
	public void tappingAShowOpensItsPictureTextAndLikesWithCommentsFiveAPage() throws Exception {
		loginNewUserInApp();
		HGActivityShowArmor wall = ShowWallTest.openWall();
		View row = childHolding(wall.findViewById(R.id.list), ShowWallTest.hearts(wall).get(1));
		// The row is tapped with a touch 10 px inside its top-left corner, measured in the list's
		// coordinates.
		touch(wall.findViewById(R.id.list), row.getLeft() + 10, row.getTop() + 10, 0);
		Intent intent = nextStarted(wall);
		assertEquals(HGActivityShowArmorDetail.class.getName(), intent.getComponent().getClassName());
		TFShowPic show = (TFShowPic) intent.getSerializableExtra("armor_detail");
		// The show handed to the detail screen carries the same like count that the wall's heart
		// shows.
		assertEquals(ShowWallTest.hearts(wall).get(1).getText().toString(), show.getFavos());
		// Ten comments are saved before the screen opens, which gives two full pages of five.
		for (int i = 1; i <= 10; i++) {
			appGet(TFMessageFactory.requestSaveCommentMsg(show.getId(), "第" + i + "条评论"));
		}

		HGActivityShowArmorDetail detail = launch(intent);
		waitUntil(() -> comments(detail) == 5);
		assertEquals(show.getTitle(), text(detail, R.id.text_share_title));
		assertEquals(TFStrings.get(detail, "lable_armor_comment") + show.getContents(), text(detail, R.id.text_armor_comment));
		assertEquals(show.getNickName(), text(detail, R.id.text_user_name));
		assertEquals(show.getFavos(), text(detail, R.id.text_favo));
		// Newest first: the first page holds comments 10 down to 6.
		assertEquals("第10条评论", comment(detail, 0));
		// The picture arrives, as high for its width as its size says.
		ScaleImageView picture = (ScaleImageView) detail.findViewById(R.id.img_armor);
		// Waits until the picture's drawable is no longer built from the bg_edittext_white
		// placeholder.
		waitUntil(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.bg_edittext_white);
		// The height follows the show's aspect ratio with integer division. For example, width 480
		// with a 600 by 800 show gives 480 * 800 / 600 = 640.
		assertEquals(picture.getWidth() * show.getHeight() / show.getWidth(), picture.getHeight());

		View more = detail.findViewById(R.id.pull_to_load_footer_content);
		assertEquals(TFStrings.get(detail, "tip_footer_load_more"), text(detail, R.id.pull_to_load_footer_hint_textview));
		more.performClick();
		waitUntil(() -> comments(detail) == 10);
		// The second page appends comments 5 down to 1, so row 5 holds comment 5.
		assertEquals("第5条评论", comment(detail, 5));
		// The last page is short; after it the footer has no more.
		more.performClick();
		waitUntil(() -> TFStrings.get(detail, "tip_no_more_msg").equals(text(detail, R.id.pull_to_load_footer_hint_textview)));
		// Only a lower bound is checked, because the last page is short and holds whatever the
		// show already had.
		assertTrue(comments(detail) > 10);
	}

	@Test
	public void aSecondTapOnMoreBeforeThePageArrivesLoadsItOnce() throws Exception {
		loginNewUserInApp();
		TFShowPic show = new TFShowPic().initFromJsonString(new JSONObject(appGet(
				TFMessageFactory.requestShowListMsg("all", 2, 1))).getJSONObject("params").toString()).getShowList().get(0);
		for (int i = 1; i <= 10; i++) {
			appGet(TFMessageFactory.requestSaveCommentMsg(show.getId(), "第" + i + "条评论"));
		}
		HGActivityShowArmorDetail detail = launch(new Intent(RuntimeEnvironment.getApplication(),
				HGActivityShowArmorDetail.class).putExtra("armor_detail", show));
		waitUntil(() -> comments(detail) == 5);
		View more = detail.findViewById(R.id.pull_to_load_footer_content);
		// Two taps land before the first page arrives.
		more.performClick();
		more.performClick();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Besides the count, the test waits for AsyncTask's pool to have no active thread and for
		// the main looper to be idle. A second load, if one were made, would have landed before
		// the exact count is checked.
		waitUntil(() -> comments(detail) >= 10 && pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
		assertEquals(10, comments(detail));
		assertEquals("第5条评论", comment(detail, 5));
	}

	@Test
	public void theCommentPanelCountsDownFromOneHundredFortyAndPostsForALoggedInUser() throws Exception {
		TFShowPic show = new TFShowPic().initFromJsonString(new JSONObject(appGet(
				TFMessageFactory.requestShowListMsg("all", 3, 1))).getJSONObject("params").toString()).getShowList().get(0);
		// Clearing the user info logs the user out, so the comment button should open the login
		// screen.
		TFDataEngine.getInstance(RuntimeEnvironment.getApplication()).setUserInfo(null);
		HGActivityShowArmorDetail detail = launch(new Intent(RuntimeEnvironment.getApplication(),
				HGActivityShowArmorDetail.class).putExtra("armor_detail", show));
		waitUntil(() -> comments(detail) > 0);
		View panel = detail.findViewById(R.id.view_share_container);
		detail.findViewById(R.id.btn_share_content).performClick();
		assertEquals(HGActivityLogin.class.getName(), nextStarted(detail).getComponent().getClassName());
		// While logged out, the panel stays hidden.
		assertEquals(View.GONE, panel.getVisibility());

		loginNewUserInApp();
		detail.findViewById(R.id.btn_share_content).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		EditText edit = (EditText) detail.findViewById(R.id.edt_comment);
		edit.setText("贴得真平整");
		// Five characters typed leave 140 - 5 = 135.
		assertEquals("135", text(detail, R.id.messageTextnumber));
		// 150 characters still read 0, not -10.
		edit.setText(new String(new char[150]).replace('\0', '好'));
		assertEquals("0", text(detail, R.id.messageTextnumber));

		edit.setText("");
		// An empty comment is refused with a toast rather than posted.
		detail.findViewById(R.id.btn_ok).performClick();
		waitForToast(TFStrings.get(detail, "toast_no_contnet"));

		edit.setText("贴得真平整");
		detail.findViewById(R.id.btn_ok).performClick();
		// The posted comment appears at row 0, and the box is emptied afterwards.
		waitUntil(() -> "贴得真平整".equals(comment(detail, 0)));
		assertEquals(TFStrings.get(detail, "toast_comment_success"), ShadowToast.getTextOfLatestToast());
		assertEquals("", edit.getText().toString());
	}
}

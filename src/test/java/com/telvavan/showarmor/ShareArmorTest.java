/*
 * Tests for the screen that shares a show: the send button's enabling rule, choosing a style, a
 * shop and a picture through screens started for a result, and posting the show so it appears on
 * the wall. pick checks the next screen the activity started for a result and launches it. answer
 * hands that screen's result code and intent back to its opener. Each pick therefore has to match
 * the order in which the screen started its requests, and answer is only called once the picked
 * screen has finished.
 */
package com.telvavan.showarmor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.telvavan.R;
import com.telvavan.client.base.data.TFArmor;
import com.telvavan.client.base.data.TFBimp;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshListView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.mine.MyInfoTest;
import com.telvavan.project.activity.album.HGActivityAlbum;
import com.telvavan.project.activity.album.HGActivityAlbumBucket;
import com.telvavan.project.activity.album.HGActivityPhoto;
import com.telvavan.project.activity.home.armor.HGActivityArmorList;
import com.telvavan.project.activity.home.shopmall.HGActivityShopMall;
import com.telvavan.project.activity.home.showarmor.HGActivityShareArmor;
import com.telvavan.project.activity.home.showarmor.HGActivityShowArmor;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareArmorTest extends ShowTestBase {

	/** Launches the screen the activity started for a result, once its request code and class are checked. */
	private static <T extends Activity> T pick(Activity from, int requestCode, Class<T> screen) {
		// Takes the next queued start-for-result, so consecutive picks must follow the order the
		// screen started them.
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(requestCode, next.requestCode);
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		return launch(next.intent);
	}

	private static void answer(Activity to, Activity screen) {
		// A result is only forwarded once the screen has set it and finished.
		assertTrue(screen.isFinishing());
		shadowOf(to).receiveResult(new Intent(to, screen.getClass()), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	@Test
	public void aTitleTextStyleShopAndPictureAreSentAndTheShowIsOnTheWall() throws Exception {
		// Two Camera pictures back the album step later in this test.
		givePictures("Camera", 2);
		locateAt(LAT, LNG);
		loginNewUser();
		HGActivityShowArmor wall = ShowWallTest.openWall();
		// The wall's right header button opens the share screen.
		wall.findViewById(R.id.img_right).performClick();
		HGActivityShareArmor share = launch(nextStarted(wall));

		// Send stays off until both the title and the text are filled.
		View send = share.findViewById(R.id.btn_right);
		// Send is enabled only when both the title and the text are non-empty. Clearing either
		// one, as done with the title below, turns it off again.
		assertFalse(send.isEnabled());
		EditText title = (EditText) share.findViewById(R.id.edit_share_title);
		EditText content = (EditText) share.findViewById(R.id.edit_share_content);
		title.setText("雾面车衣完工");
		assertFalse(send.isEnabled());
		content.setText("施工很细致，边角都包好了。");
		assertTrue(send.isEnabled());
		title.setText("");
		assertFalse(send.isEnabled());
		title.setText("雾面车衣完工");
		assertTrue(send.isEnabled());

		// The style, from the armor list in its share mode.
		share.findViewById(R.id.view_armor_style_container).performClick();
		HGActivityArmorList styles = pick(share, TFConstant.ACTIVITY_REQUEST_ARMOR, HGActivityArmorList.class);
		// The armor list learns that it serves the share screen from the which_activity extra
		// "share_armor".
		assertEquals("share_armor", styles.getIntent().getStringExtra("which_activity"));
		ViewGroup flip = (ViewGroup) styles.findViewById(R.id.flip_view);
		waitUntil(() -> flip.getChildCount() > 0 && flip.getChildAt(0).findViewById(R.id.img_product) != null);
		flip.getChildAt(0).findViewById(R.id.img_product).performClick();
		// The chosen armor is read from the result before it is forwarded, so that the expected
		// label can be built from its product name.
		TFArmor armor = (TFArmor) shadowOf(styles).getResultIntent().getSerializableExtra("armor_detail");
		answer(share, styles);
		assertEquals(TFStrings.get(share, "lable_armor_style") + "(" + armor.getProductName() + ")",
				text(share, R.id.text_armor_style));

		// The shop, from the shop list in select mode.
		share.findViewById(R.id.view_shop_locate_container).performClick();
		HGActivityShopMall mall = pick(share, TFConstant.ACTIVITY_REQUEST_STORE, HGActivityShopMall.class);
		ListView shops = ((TFPullToRefreshListView) mall.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// getCount includes footer rows. A count above the footer count means at least one shop
		// row has arrived.
		waitUntil(() -> shops.getCount() > shops.getFooterViewsCount());
		// Position 0 is the first shop; its name is the one expected in the label below.
		shops.performItemClick(null, 0, 0);
		answer(share, mall);
		assertEquals(TFStrings.get(share, "lable_shop_locate") + "(车甲工坊（黄浦漕溪店）)", text(share, R.id.text_shop_locate));

		// One picture from the album: the grid's add cell, the popup, a folder, a picture.
		GridView grid = (GridView) share.findViewById(R.id.grid_view);
		// With no picture yet, the grid holds only its add cell.
		assertEquals(1, grid.getAdapter().getCount());
		shadowOf(grid).performItemClick(0);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The popup's photo item opens the folder screen under ACTIVITY_REQUEST_SEL_PICTURE.
		popup.findViewById(R.id.item_popupwindows_Photo).performClick();
		HGActivityAlbumBucket buckets = pick(share, TFConstant.ACTIVITY_REQUEST_SEL_PICTURE, HGActivityAlbumBucket.class);
		shadowOf((GridView) buckets.findViewById(R.id.gridview)).performItemClick(0);
		HGActivityAlbum album = launch(nextStarted(buckets));
		GridView inAlbum = (GridView) album.findViewById(R.id.gridview);
		waitUntil(() -> inAlbum.getChildCount() == 2);
		// Cell 1 is the older picture, IMG_0, because the album lists the newest first.
		inAlbum.getChildAt(1).findViewById(R.id.image).performClick();
		album.findViewById(R.id.btn_right).performClick();
		// The result climbs two levels, album to folder screen and folder screen to share screen,
		// in that order.
		answer(buckets, album);
		answer(share, buckets);
		// The picture's bitmap is counted before the grid lays out its cell.
		waitUntil(() -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.select_album_image).getVisibility());
		// The picture opens in the preview.
		shadowOf(grid).performItemClick(0);
		assertEquals(HGActivityPhoto.class.getName(), shadowOf(share).getNextStartedActivityForResult().intent.getComponent().getClassName());

		send.performClick();
		// Sending is asynchronous, so the test waits for the screen to finish before reading the
		// toast.
		waitUntil(() -> share.isFinishing());
		assertEquals(TFStrings.get(share, "share_back"), ShadowToast.getTextOfLatestToast());

		HGActivityShowArmor after = ShowWallTest.openWall();
		// The wall is opened again and its first row by tag is expected to be the new show.
		View row = childHolding(after.findViewById(R.id.list), ShowWallTest.hearts(after).get(0));
		assertEquals("雾面车衣完工", text(row, R.id.text_title));
		assertEquals(TFStrings.get(share, "lable_shop_name") + "车甲工坊（黄浦漕溪店）", text(row, R.id.text_store_name));
		assertEquals(TFStrings.get(share, "lable_armor_name") + armor.getProductName(),
				text(row, R.id.text_product_name));
		// A freshly shared show has no likes.
		assertEquals("0", text(row, R.id.text_favo));
	}

	@Test
	public void aShotTheCameraNeverSavedIsDroppedAndSendingWithoutAPictureSaysSo() throws Exception {
		loginNewUserInApp();
		HGActivityShareArmor share = launch(new Intent(RuntimeEnvironment.getApplication(), HGActivityShareArmor.class));
		GridView grid = (GridView) share.findViewById(R.id.grid_view);
		shadowOf(grid).performItemClick(0);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The provider is created for MediaStore's authority before the camera item is tapped.
		Robolectric.buildContentProvider(MyInfoTest.Scanner.class).create(MediaStore.AUTHORITY);
		popup.findViewById(R.id.item_popupwindows_camera).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(share).getNextStartedActivityForResult();
		assertEquals(TFConstant.ACTIVITY_REQUEST_TAKE_PICTURE, shot.requestCode);
		// The camera intent names its output file in EXTRA_OUTPUT. Deleting that file makes the
		// later RESULT_OK a shot that was never saved.
		new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
		shadowOf(share).receiveResult(shot.intent, Activity.RESULT_OK, null);
		// The unsaved shot is expected to leave the pick empty, so the grid keeps only its add
		// cell.
		waitUntil(() -> TFBimp.paths.isEmpty());
		assertEquals(1, grid.getAdapter().getCount());

		((EditText) share.findViewById(R.id.edit_share_title)).setText("雾面车衣完工");
		((EditText) share.findViewById(R.id.edit_share_content)).setText("施工很细致。");
		// A title and text are set but there is no picture. Sending should toast share_failed,
		// leave no dialog showing and keep the screen open.
		share.findViewById(R.id.btn_right).performClick();
		waitForToast(TFStrings.get(share, "share_failed"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(share.isFinishing());
	}
}

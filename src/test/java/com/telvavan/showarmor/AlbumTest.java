/*
 * Robolectric tests for the picture picker: the folder grid, the picture grid inside a folder, and
 * the preview that deletes picked pictures. Pictures are seeded with givePictures, and the outcome
 * is read from the static pick state in TFBimp (paths, bitmaps, decodedCount). That state is
 * shared across tests, so it is reset before any test that reads it. A pick travels from the album
 * screen to the folder screen to that screen's caller, each one finishing with RESULT_OK.
 */
package com.telvavan.showarmor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.telvavan.R;
import com.telvavan.client.base.data.TFBimp;
import com.telvavan.client.base.data.TFImageInfo;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.album.HGActivityAlbum;
import com.telvavan.project.activity.album.HGActivityAlbumBucket;
import com.telvavan.project.activity.album.HGActivityPhoto;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AlbumTest extends ShowTestBase {

	/**
	 * TFBimp's fields are static and outlive each test. decodedCount is zeroed along with the two
	 * lists so that all three start out agreeing.
	 */
	static void clearPicked() {
		TFBimp.paths.clear();
		TFBimp.bitmaps.clear();
		TFBimp.decodedCount = 0;
	}

	@Test
	public void theDevicesPicturesListByFolderAndOneIsPicked() throws Exception {
		// The paths come back in creation order, IMG_0 to IMG_2. The provider lists rows
		// last-added first, so IMG_2 is the album's first cell.
		List<String> camera = givePictures("Camera", 3);
		// These rows are added after Camera's, so the provider returns them first, and Screenshots
		// is expected as folder 0.
		givePictures("Screenshots", 2);
		clearPicked();
		HGActivityAlbumBucket buckets = launch(new Intent(RuntimeEnvironment.getApplication(), HGActivityAlbumBucket.class));
		GridView folders = (GridView) buckets.findViewById(R.id.gridview);
		// The grid fills after launch, so the test polls for both cells rather than reading them
		// at once.
		waitUntil(() -> folders.getChildCount() == 2);
		assertEquals("Screenshots", text(folders.getChildAt(0), R.id.name));
		assertEquals("2", text(folders.getChildAt(0), R.id.count));
		assertEquals("Camera", text(folders.getChildAt(1), R.id.name));
		assertEquals("3", text(folders.getChildAt(1), R.id.count));
		waitUntil(() -> ((ImageView) folders.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);

		// Position 1 is Camera, as the assertions above establish.
		shadowOf(folders).performItemClick(1);
		Intent albumIntent = nextStarted(buckets);
		assertEquals(HGActivityAlbum.class.getName(), albumIntent.getComponent().getClassName());
		HGActivityAlbum album = launch(albumIntent);
		GridView pictures = (GridView) album.findViewById(R.id.gridview);
		waitUntil(() -> pictures.getChildCount() == 3);
		// Cell 0 holds the newest picture, IMG_2. This is why the picked path checked below is
		// camera.subList(2, 3).
		View newest = pictures.getChildAt(0).findViewById(R.id.image);
		waitUntil(() -> ((ImageView) newest).getDrawable() != null);
		newest.performClick();
		// The finish label carries the pick count in parentheses, "(1)" here.
		assertEquals(TFStrings.get(album, "btn_finish") + "(1)", rightLabel(album));
		assertNotNull(((ImageView) pictures.getChildAt(0).findViewById(R.id.isselected)).getDrawable());
		// One picture at most.
		pictures.getChildAt(1).findViewById(R.id.image).performClick();
		// The limit is one picture, so the second tap gives only a toast and adds nothing.
		waitForToast(TFStrings.get(album, "toast_total_select_count"));

		album.findViewById(R.id.btn_right).performClick();
		// subList(2, 3) is the single path of IMG_2, the cell tapped first.
		assertEquals(camera.subList(2, 3), TFBimp.paths);
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		assertTrue(album.isFinishing());
		// The folder screen passes the result on to its caller.
		shadowOf(buckets).receiveResult(albumIntent, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(buckets).getResultCode());
		assertTrue(buckets.isFinishing());
	}

	@Test
	public void withoutPicturesTheFolderScreenSaysSo() throws Exception {
		// With zero pictures, the provider is registered without rows, because the @Before hook
		// cleared them, so the query returns an empty cursor.
		givePictures("Empty", 0);
		HGActivityAlbumBucket buckets = launch(new Intent(RuntimeEnvironment.getApplication(), HGActivityAlbumBucket.class));
		assertEquals(View.VISIBLE, buckets.findViewById(R.id.view_empty).getVisibility());
		assertEquals(TFStrings.get(buckets, "tip_no_photos"), text(buckets.getWindow().getDecorView(), R.id.text_empty));
	}

	@Test
	public void thePreviewDeletesPickedPictures() {
		// Two picks are seeded directly, each with a small bitmap. decodedCount 2 marks both as
		// decoded.
		clearPicked();
		for (int i = 0; i < 2; i++) {
			TFBimp.paths.add("/sdcard/DCIM/p" + i + ".jpg");
			TFBimp.bitmaps.add(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		}
		TFBimp.decodedCount = 2;
		HGActivityPhoto photo = launch(new Intent(RuntimeEnvironment.getApplication(), HGActivityPhoto.class)
				.putExtra("image_index", 1));
		// image_index 1 is shown as "2/2": the position is one-based, over the total number of
		// picks.
		assertEquals("2/2", text(photo.getWindow().getDecorView(), R.id.text_title));
		photo.findViewById(R.id.photo_bt_del).performClick();
		// Kept until the user goes back.
		assertEquals(2, TFBimp.paths.size());
		// Going back applies the deletion: p1 goes, p0 stays, and the bitmaps and decodedCount
		// both drop to 1.
		photo.findViewById(R.id.img_left).performClick();
		assertEquals("[/sdcard/DCIM/p0.jpg]", TFBimp.paths.toString());
		assertEquals(1, TFBimp.bitmaps.size());
		assertEquals(1, TFBimp.decodedCount);
		assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());

		// Deleting the last one clears the pick at once.
		HGActivityPhoto again = launch(new Intent(RuntimeEnvironment.getApplication(), HGActivityPhoto.class));
		again.findViewById(R.id.photo_bt_del).performClick();
		assertEquals(0, TFBimp.paths.size());
		assertEquals(0, TFBimp.bitmaps.size());
		assertTrue(again.isFinishing());
	}
}

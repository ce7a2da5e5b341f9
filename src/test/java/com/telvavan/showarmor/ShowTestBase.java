package com.telvavan.showarmor;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.telvavan.AppTestBase;
import com.telvavan.client.base.utils.TFMessageFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * What the show wall's tests share: the shows on the server, the device's pictures.
 */
abstract class ShowTestBase extends AppTestBase {

	@Before
	public void noPictures() {
		// sRows is static, so pictures given in one test would otherwise show up in the next.
		Media.sRows.clear();
	}

	/** The shows on the server. */
	static int showTotal() throws Exception {
		return new JSONObject(appGet(TFMessageFactory.requestShowListMsg("all", 1, 1))).getJSONObject("params")
				.getInt("total");
	}

	/**
	 * Puts pictures on the device: files in the folder, rows in MediaStore (newest first).
	 */
	static List<String> givePictures(String folder, int count) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder);
		dir.mkdirs();
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			File file = new File(dir, "IMG_" + i + ".png");
			// Each file gets its own width (120, 130, …) and colour, so no two pictures are the
			// same.
			writePicture(file, 120 + i * 10, 90, 0xFF336699 + i * 0x1100);
			paths.add(file.getAbsolutePath());
			// The _ID is the 1-based row number; the folder name serves as both bucket id and
			// bucket name.
			Media.sRows.add(new Object[] { String.valueOf(Media.sRows.size() + 1), folder, folder, file.getAbsolutePath() });
		}
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Media());
		return paths;
	}

	/** MediaStore's pictures; no thumbnails. */
	static class Media extends TestProvider {
		static final List<Object[]> sRows = new ArrayList<Object[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
				// Any other URI, such as thumbnails, gets an empty cursor with the asked columns.
				return new MatrixCursor(projection);
			}
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
					MediaStore.Images.Media.DATA });
			// Rows are read backwards so the picture added last comes first, as newest.
			for (int i = sRows.size() - 1; i >= 0; i--) {
				cursor.addRow(sRows.get(i));
			}
			return cursor;
		}
	}

	/** The direct child of the parent that holds the view. */
	static View childHolding(ViewGroup parent, View view) {
		// The view must lie under parent; otherwise the walk leaves the view tree and fails.
		while (view.getParent() != parent) {
			view = (View) view.getParent();
		}
		return view;
	}
}

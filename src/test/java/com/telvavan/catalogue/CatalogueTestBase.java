package com.telvavan.catalogue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telvavan.AppTestBase;
import com.telvavan.R;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshListView;

import org.robolectric.RuntimeEnvironment;

/** What the catalogue's tests share: reading the screens' views. */
public abstract class CatalogueTestBase extends AppTestBase {

	/**
	 * findViewById returns null for an id missing from the layout, and this then throws
	 * NullPointerException.
	 */
	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void waitForContentOrEmpty(Activity activity) {
		waitUntil(() -> shown(activity, R.id.view_content_container) || shown(activity, R.id.view_empty));
	}

	static ListView list(Activity activity) {
		return ((TFPullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Rows of a pull-to-refresh list, without its load-more footer. */
	static int rows(Activity activity) {
		return items(list(activity)).size();
	}

	static View row(Activity activity, int position) {
		// Builds a fresh row from the adapter with no view to reuse, so rows out of sight or not
		// yet laid out can be read.
		return list(activity).getAdapter().getView(position, null, list(activity));
	}

	/** Opens the title's popup and picks the row with the given index. */
	static void pickCategory(Activity activity, int index) {
		activity.findViewById(R.id.text_sort).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Popup rows carry their index as a string tag.
		popup.getContentView().findViewWithTag(String.valueOf(index)).performClick();
		waitForContentOrEmpty(activity);
	}
}

/*
 * Tests the shop list, shop detail and map screens, together with the location manager they share.
 * Location is set through helpers before a screen launches. The list's unwrapped adapter is
 * observed or read to follow page loads, province changes and pull-to-refresh. Detail and map
 * screens are launched with explicit extras and checked through the intents their buttons start.
 * Tests that add location or screenshot state to the manager from getInstance undo it at the end.
 */
package com.telvavan.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.telvavan.AppTestBase;
import com.telvavan.R;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFLocation;
import com.telvavan.client.base.lbs.TFLocationManager;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshListView;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.project.activity.home.shopmall.HGActivityLBSLocate;
import com.telvavan.project.activity.home.shopmall.HGActivityShopDetail;
import com.telvavan.project.activity.home.shopmall.HGActivityShopMall;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ShopsTest extends AppTestBase {

	/**
	 * The list view wraps the shop adapter to add its header and footer; unwrapping it gives the
	 * shop rows alone, so counts exclude those extra views.
	 */
	private static ListAdapter shops(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * loads is a one-element array so the observer's counter can be raised inside the anonymous
	 * class and read by the caller.
	 */
	private static HGActivityShopMall openShopList(int[] loads) {
		locateAt(LAT, LNG);
		HGActivityShopMall mall = launch(new Intent(RuntimeEnvironment.getApplication(), HGActivityShopMall.class));
		ListView list = ((TFPullToRefreshListView) mall.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Each onChanged raises the counter, which lets tests wait for a given number of loads.
		shops(list).registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				loads[0]++;
			}
		});
		// The located start loads page 1, and so does the pull-down refresh the screen starts.
		waitUntil(() -> loads[0] == 2);
		return mall;
	}

	@Test
	public void theShopListLocatesListsTheProvinceWithDistancesAndReloadsForAnother() {
		HGActivityShopMall mall = openShopList(new int[1]);
		ListView list = ((TFPullToRefreshListView) mall.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The first page holds 40 shops; the scrolling test expects 2 more from the next page.
		assertEquals(40, shops(list).getCount());
		// Android's geocoder names no city here, so the label is the first province.
		assertEquals("上海市", text(mall, R.id.text_sort));
		// A row view is built straight from the adapter, so its name and distance can be read
		// without scrolling.
		View first = shops(list).getView(0, null, list);
		assertEquals("车甲工坊（黄浦漕溪店）", text(first, R.id.text_shop_name));
		assertEquals("1.16公里", text(first, R.id.text_shop_locate));

		mall.findViewById(R.id.text_sort).performClick();
		// The province picker is a popup window; the latest one the application shows is the one
		// just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView provinces = (ListView) popup.getContentView().findViewById(R.id.list_view);
		// Clicking the second province's row reloads the list with its 8 shops. Distances are
		// still measured from the device position, so they are over a thousand kilometres.
		provinces.getAdapter().getView(1, null, provinces).performClick();
		waitUntil(() -> shops(list).getCount() == 8);
		assertEquals("北京市", text(mall, R.id.text_sort));
		assertEquals("1068.37公里", text(shops(list).getView(0, null, list), R.id.text_shop_locate));
	}

	@Test
	public void aLocatedCityThatIsAListedProvinceListsThatProvincesShops() {
		// Starting with no location means the screen has no located city until the fix set below.
		forgetLocation();
		HGActivityShopMall mall = launch(new Intent(RuntimeEnvironment.getApplication(), HGActivityShopMall.class));
		// Robolectric's geocoder names no city, so a fix in Beijing is put in place and handed on as
		// the location manager's result message (MSG_LOCATION_RESULT, 1) does.
		TFLocation beijing = new TFLocation();
		beijing.setLatlng(new LatLng(39.9042, 116.4074));
		beijing.setCity("北京市");
		TFDataEngine.getInstance(mall).setLocation(beijing);
		// Calling handleMessage directly delivers the result on the test thread, after the engine
		// already holds the fix set above.
		TFLocationManager.getInstance(mall).handleMessage(Message.obtain(null, 1));
		ListView list = ((TFPullToRefreshListView) mall.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitUntil(() -> shops(list).getCount() > 0);
		assertEquals("北京市", text(mall, R.id.text_sort));
		// A located city that matches a listed province selects that province, here with 8 shops,
		// instead of the default first province.
		assertEquals(8, shops(list).getCount());
	}

	@Test
	public void withoutALocationATappedShopOpensItsDetailWithNoDistance() {
		forgetLocation();
		HGActivityShopMall mall = launch(new Intent(RuntimeEnvironment.getApplication(), HGActivityShopMall.class));
		ListView list = ((TFPullToRefreshListView) mall.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitUntil(() -> shops(list).getCount() > 0);
		list.performItemClick(null, 0, 0);
		// With no location there is no distance, so the locale extra is passed as an empty string.
		assertEquals("", nextStarted(mall).getStringExtra("locale"));
	}

	@Test
	public void scrollingToTheEndAddsTheNextPageAndPullingDownLoadsTheFirstAgain() {
		int[] loads = new int[1];
		HGActivityShopMall mall = openShopList(loads);
		TFPullToRefreshListView pull = (TFPullToRefreshListView) mall.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		// Scrolling to the end triggers a third load, which adds the next page's 2 shops to the 40
		// already shown.
		scrollToEnd(pull, () -> loads[0] == 3);
		assertEquals(42, shops(list).getCount());

		// A pull-down refresh reloads page 1, replacing the 42 rows with the first 40.
		pull.doPullRefreshing(false, 0);
		waitUntil(() -> loads[0] == 4);
		assertEquals(40, shops(list).getCount());
	}

	@Test
	public void theShopDetailShowsTheShopAndCallsSharesAndOpensTheMap() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HGActivityShopDetail.class);
		intent.putExtra("shop_id", "1").putExtra("lat", 31.231557).putExtra("lng", 121.485869).putExtra("locale", "1.16公里");
		HGActivityShopDetail detail = launch(intent);
		// The address is filled in once the detail has loaded from the server, so it marks the
		// load as done.
		waitUntil(() -> text(detail, R.id.text_shop_address).length() > 0);
		assertEquals("上海市黄浦区漕溪北路1275号", text(detail, R.id.text_shop_address));
		assertEquals("1.16公里", text(detail, R.id.text_shop_locate));
		assertTrue(text(detail, R.id.text_shop_detail).startsWith("本店位于上海市黄浦区"));
		assertEquals(3, ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter().getCount());
		// The pager holds three pictures, and the circle container has one child view per picture.
		assertEquals(3, ((LinearLayout) detail.findViewById(R.id.view_circle_container)).getChildCount());

		detail.findViewById(R.id.ib_call).performClick();
		// Calling needs the dialog's OK and then starts ACTION_CALL rather than opening the
		// dialer.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Intent call = nextStarted(detail);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:021-58910827"), call.getData());

		detail.findViewById(R.id.img_right).performClick();
		Intent share = nextStarted(detail);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// Sharing wraps a send intent in a chooser; the shared text is the shop name.
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("车甲工坊（黄浦漕溪店）", send.getStringExtra(Intent.EXTRA_TEXT));

		detail.findViewById(R.id.view_locate).performClick();
		Intent map = nextStarted(detail);
		assertEquals(HGActivityLBSLocate.class.getName(), map.getComponent().getClassName());
		// The map receives the shop's name and position from the loaded detail.
		assertEquals("车甲工坊（黄浦漕溪店）", map.getStringExtra("store_name"));
		assertEquals(31.231557, map.getDoubleExtra("lat", 0), 1e-9);
	}

	@Test
	public void shareDoesNothingWhenTheShopDetailFailedToLoad() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HGActivityShopDetail.class);
		// Shop id 0 fails to load, so the detail has no data to share.
		HGActivityShopDetail detail = launch(intent.putExtra("shop_id", "0").putExtra("lat", 0d).putExtra("lng", 0d));
		waitUntil(() -> detail.findViewById(R.id.view_loading_fail).isShown());
		detail.findViewById(R.id.img_right).performClick();
		// With no shop loaded, tapping share starts nothing.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void theMapShowsTheShopsNameAndAddressWithTheMarkerAndCameraAtTheShop() {
		TFLocation here = new TFLocation();
		here.setLatlng(new LatLng(LAT, LNG));
		// The device location is a different point from the shop, so the checks below show that
		// the marker and camera follow the extras, not the device.
		TFDataEngine.getInstance(RuntimeEnvironment.getApplication()).setLocation(here);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HGActivityLBSLocate.class);
		intent.putExtra("store_name", "车甲工坊（黄浦漕溪店）").putExtra("store_address", "上海市黄浦区漕溪北路1275号");
		HGActivityLBSLocate map = launch(intent.putExtra("lat", 31.231557).putExtra("lng", 121.485869));
		assertEquals("车甲工坊（黄浦漕溪店）", text(map, R.id.text_shop_address));
		assertEquals("上海市黄浦区漕溪北路1275号", text(map, R.id.text_shop_locate));
		AMap amap = ((MapView) map.findViewById(R.id.mapview)).getMap();
		// Only the shop's marker is placed.
		assertEquals(1, amap.getMapScreenMarkers().size());
		// At the shop, not at the device.
		assertEquals(31.231557, amap.getMapScreenMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(121.485869, amap.getCameraPosition().target.longitude, 1e-9);
	}

	@Test
	public void aLocatingCallbackMayRemoveItselfOnItsResultAndTheOthersStillGetIt() {
		locateAt(LAT, LNG);
		TFLocationManager manager = TFLocationManager.getInstance(RuntimeEnvironment.getApplication());
		List<TFLocation> got = new ArrayList<TFLocation>();
		// This callback removes itself while the manager is delivering the result; delivery to the
		// second callback must still go on.
		manager.addLocationCallback(new TFLocationManager.LocatingCallback() {
			@Override
			public void onLocationResult(TFLocation loc) {
				got.add(loc);
				manager.removeLocationCallback(this);
			}

			@Override
			public void onLocationError(String error) {
			}
		});
		manager.addLocationCallback(new TFLocationManager.LocatingCallback() {
			@Override
			public void onLocationResult(TFLocation loc) {
				got.add(loc);
			}

			@Override
			public void onLocationError(String error) {
			}
		});
		manager.startLocating();
		// Both callbacks are called in the same delivery, so once one result has arrived the list
		// already holds two.
		waitUntil(() -> !got.isEmpty());
		assertEquals(2, got.size());
		// Clears the location this test set, so following tests begin without one.
		forgetLocation();
	}

	@Test
	public void aPictureOfTheMapThatCannotBeSavedIsReportedAsAnError() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HGActivityLBSLocate.class);
		HGActivityLBSLocate map = launch(intent.putExtra("lat", 31.231557).putExtra("lng", 121.485869));
		// A file holds the name of the pictures' folder, so the picture cannot be written.
		File folder = new File(TFAppConfig.SHOT_SCREEN_IMG_FOLDER);
		folder.getParentFile().mkdirs();
		// An empty file is created at the folder's path; its parent is made first so the stream
		// can open.
		new FileOutputStream(folder).close();
		List<String> told = new ArrayList<String>();
		// The callback is added to the manager from getInstance, so it is cleared after the check.
		TFLocationManager manager = TFLocationManager.getInstance(map);
		manager.addScreenShotCallback(new TFLocationManager.ScreenShotCallback() {
			@Override
			public void onScreenShotResult(String path) {
				told.add(path);
			}

			@Override
			public void onScreenShotError(boolean isSave) {
				// The error path records a fixed string, so the single entry shows which callback
				// ran.
				told.add("not saved");
			}
		});
		manager.getMapScreenShot(((MapView) map.findViewById(R.id.mapview)).getMap());
		// The screenshot result arrives later, and exactly one callback is expected.
		waitUntil(() -> told.size() == 1);
		assertEquals("not saved", told.get(0));
		// Removing the callback and the blocking file means neither outlives this test.
		manager.clearScreenShotCallback();
		folder.delete();
	}
}

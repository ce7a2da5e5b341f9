/*
 * Builds and sends a share post from a title, a text body, optional shop and product picks and one
 * picture, all uploaded together when the send button is pressed. Pictures live in the static
 * lists of TFBimp. The grid adapter reads those lists, a background loop in loading decodes each
 * path into a bitmap, and mHandler refreshes the grid on the main thread after each decode. Picker
 * screens for the camera, album, photo viewer, shop list and product list are opened for a result,
 * and onActivityResult stores what they return. The send button stays disabled until both text
 * fields have text, and sending opens a loading dialog that onResult, onError or the send catch
 * closes.
 */
package com.telvavan.project.activity.home.showarmor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFArmor;
import com.telvavan.client.base.data.TFBimp;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFGridView;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.ui.TFUrlImageView;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFFileUtils;
import com.telvavan.client.base.utils.TFLog;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.album.HGActivityAlbumBucket;
import com.telvavan.project.activity.album.HGActivityPhoto;
import com.telvavan.project.activity.home.armor.HGActivityArmorList;
import com.telvavan.project.activity.home.shopmall.HGActivityShopMall;
import com.telvavan.project.activity.mine.HGActivityLogin;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HGActivityShareArmor extends TFActivityBase {

	private EditText mEdtShareTitle;
	private EditText mEdtShareContent;
	private TFTextView mTextShop;
	private TFTextView mTextArmor;

	private Resources mResources;
	private Context mContext;

	private TFGridView mAlbumGridView;
	private AlbumSelectAdapter mAlbumAdapter;
	private PopupWindows mPopupWindows;
	/**
	 * Built once when the class is loaded, so every camera capture in the process writes to this
	 * same file name under the picker folder; onActivityResult adds this path to TFBimp.paths
	 * after a capture.
	 */
	private static String mPhotoPath = TFAppConfig.PHOTO_PICKER_IMG_FOLDER
			+ String.valueOf(System.currentTimeMillis()) + ".jpg";

	/**
	 * Stays empty until a product is picked and is sent as-is as product_id, so a post without a
	 * pick carries an empty id.
	 */
	private String mProductId = "";
	/**
	 * Stays empty until a shop is picked and is sent as-is as store_id.
	 */
	private String mShopId = "";

	/**
	 * Serves the popup's three buttons and the two picker rows of the form. The popup cases close
	 * the popup after acting, while the two row cases only start their picker.
	 */
	private View.OnClickListener popItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.item_popupwindows_camera: {
				onPhotoAction();
				onPopupDismiss();
				break;
			}

			case R.id.item_popupwindows_Photo: {
				Intent intent = new Intent(mContext,
						HGActivityAlbumBucket.class);
				// The album result returns as ACTIVITY_REQUEST_SEL_PICTURE, which only reloads the
				// grid from TFBimp.paths.
				startActivityForResult(intent, TFConstant.ACTIVITY_REQUEST_SEL_PICTURE);
				onPopupDismiss();
				break;
			}

			case R.id.item_popupwindows_cancel: {
				onPopupDismiss();
				break;
			}
			case R.id.view_shop_locate_container: {
				Intent it = new Intent();
				it.setClass(mContext, HGActivityShopMall.class);
				// Opens the shop screen to pick a shop; the picked name comes back in the
				// store_name extra read by onActivityResult.
				it.putExtra("which_activity", "select_shop_activity");
				startActivityForResult(it, TFConstant.ACTIVITY_REQUEST_STORE);
				break;
			}
			// 款式
			case R.id.view_armor_style_container: {
				Intent it = new Intent();
				it.setClass(mContext, HGActivityArmorList.class);
				// The picked product comes back as a TFArmor in the armor_detail extra read by
				// onActivityResult.
				it.putExtra("which_activity", "share_armor");
				// This case has no break and falls through into default, which only breaks.
				startActivityForResult(it, TFConstant.ACTIVITY_REQUEST_ARMOR);
			}
			default:
				break;
			}
		}

	};

	// 图片加载完成后刷新相册列表
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created as an activity field on the main thread, so this runs on the
			// UI thread even though loading posts from its worker. what 1 is the only message and
			// means a decode step finished.
			switch (msg.what) {
			case 1:
				mAlbumAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// ====================================================================
	// 实例化
	// ====================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_armor);
		mContext = this;
		mResources = mContext.getResources();
		// Order matters: initViews creates mAlbumAdapter, which onActivityResult and mHandler use
		// later.
		initActionBar();
		initViews();
	}

	private void initActionBar() {
		setTitleText(TFStrings.get(mContext, "title_share_armor"));
		showLeftBtn(mResources.getDrawable(R.drawable.img_back));
		showRightBtn(TFStrings.get(mContext, "btn_send"));
		// Send starts disabled; mTextWatcher enables it once title and content are both non-empty.
		setRightBtnEnable(false);
	}

	@SuppressLint("NewApi")
	private void initViews() {
		mEdtShareTitle = (EditText) findViewById(R.id.edit_share_title);
		// Both fields share one watcher that re-checks both fields, so an edit to either one
		// updates the button.
		mEdtShareTitle.addTextChangedListener(mTextWatcher);

		mEdtShareContent = (EditText) findViewById(R.id.edit_share_content);
		mEdtShareContent.addTextChangedListener(mTextWatcher);

		View styleContainer = findViewById(R.id.view_armor_style_container);
		styleContainer.setOnClickListener(popItemClickListener);

		View shopContainer = findViewById(R.id.view_shop_locate_container);
		shopContainer.setOnClickListener(popItemClickListener);

		mTextShop = (TFTextView) findViewById(R.id.text_shop_locate);

		mTextArmor = (TFTextView) findViewById(R.id.text_armor_style);

		mAlbumGridView = (TFGridView) findViewById(R.id.grid_view);

		initDataSet();
	}

	private void initDataSet() {
		mAlbumGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAlbumAdapter = new AlbumSelectAdapter(this);
		// The TFBimp lists are static and outlive this screen, so they are cleared here to start
		// each share with no picture.
		TFBimp.bitmaps.clear();
		TFBimp.paths.clear();
		// decodedCount counts how many of the paths have already been decoded into bitmaps. Zero
		// means nothing is loaded yet.
		TFBimp.decodedCount = 0;
		mAlbumGridView.setAdapter(mAlbumAdapter);
		mAlbumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The last cell, whose index equals the bitmap count, is the add button: it hides
				// the keyboard and opens the picture-source popup. Tapping a picture instead opens
				// the viewer at that index.
				if (position == TFBimp.bitmaps.size()) {
					hideSoftInput(mEdtShareContent.getWindowToken());
					mPopupWindows = new PopupWindows(mContext, mAlbumGridView);
					
				} else {
					Intent intent = new Intent(mContext,
							HGActivityPhoto.class);
					intent.putExtra("image_index", position);
					startActivityForResult(intent, TFConstant.ACTIVITY_REQUEST_SEL_PICTURE);
				}
			}
		});

		showContentView();
	}

	/**
	 * Shows one cell per decoded bitmap plus a trailing add cell. All data comes from the static
	 * TFBimp lists, not from fields of the adapter.
	 */
	@SuppressLint("HandlerLeak")
	public class AlbumSelectAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public AlbumSelectAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		public void update() {
			// Starts a new decode thread on each call. The thread resumes at decodedCount, so
			// paths already decoded are not decoded again.
			loading();
		}

		@Override
		public int getCount() {
			// Adds one for the add cell, so with no pictures the grid shows only that cell.
			return TFBimp.bitmaps.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.cell_select_album_item, parent, false);
				holder = new ViewHolder();

				holder.imageView = (TFUrlImageView) convertView
						.findViewById(R.id.select_album_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == TFBimp.bitmaps.size()) {
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				// With one picture, the add cell sits at position 1 and is hidden, so the grid
				// offers no second picture; the upload sends only the first path in any case.
				if (position == 1) {
					holder.imageView.setVisibility(View.GONE);
				}
			} else {
				holder.imageView.setImageBitmap(TFBimp.bitmaps.get(position));
			}

			return convertView;
		}

		private class ViewHolder {
			private TFUrlImageView imageView;
		}

		/**
		 * Example: with two paths and decodedCount 0, the loop decodes index 0 (count 1, refresh)
		 * and index 1 (count 2, refresh), then sees 2 == 2, sends a last refresh and ends.
		 */
		private void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {

						// The loop stops once every path has a bitmap. Each decoded path
						// advances decodedCount by one and triggers a grid refresh.
						if (TFBimp.decodedCount == TFBimp.paths.size()) {
							Message message = new Message();
							message.what = 1;
							mHandler.sendMessage(message);
							break;
						} else {
							try {
								// If decoding throws IOException, the unreadable path is dropped;
								// if saving throws, the decoded picture is kept and decodedCount advances.
								String path = TFBimp.paths.get(TFBimp.decodedCount);
								TFLog.d(path);
								Bitmap bm = TFBimp.revitionImageSize(path);
								TFBimp.bitmaps.add(bm);
								// Keeps only the file name after the last slash, so /a/b/c.jpg
								// gives c.jpg, which is saved again under the picker folder.
								String newStr = path.substring(
										path.lastIndexOf("/") + 1,
										path.length());
								TFFileUtils.saveBitmap(
										TFAppConfig.PHOTO_PICKER_IMG_FOLDER
												+ newStr, bm);
								TFBimp.decodedCount += 1;
								Message message = new Message();
								message.what = 1;
								mHandler.sendMessage(message);
							} catch (IOException e) {
								e.printStackTrace();
								// After the removal, the same index holds the next path, so the
								// loop retries there without advancing.
								if (TFBimp.bitmaps.size() == TFBimp.decodedCount) {
									TFBimp.paths.remove(TFBimp.decodedCount);
								} else {
									TFBimp.decodedCount += 1;
								}
							}
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Shows itself from the constructor, full screen and anchored at the bottom of the given view,
	 * so no separate show call is needed. Its buttons reuse popItemClickListener, which closes it
	 * through onPopupDismiss.
	 */
	private class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.view_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_in));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.bottom_in));
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(null);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			TFTextView bt1 = (TFTextView) view
					.findViewById(R.id.item_popupwindows_camera);
			TFTextView bt2 = (TFTextView) view
					.findViewById(R.id.item_popupwindows_Photo);
			TFTextView bt3 = (TFTextView) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(popItemClickListener);
			bt2.setOnClickListener(popItemClickListener);
			bt3.setOnClickListener(popItemClickListener);
		}
	}

	private void onPopupDismiss() {
		// mPopupWindows is null until the add cell is first tapped, which is why it is checked
		// first.
		if (mPopupWindows != null)
			mPopupWindows.dismiss();
	}

	// =====================================================================
	// request
	// ======================================================================

	private synchronized void sendShareArmorMsg() {
		try {
			// Values are trimmed before sending, while the send button only checks that the
			// untrimmed text is non-empty.
			Map<String, String> params = new HashMap<String, String>();
			params.put("title", mEdtShareTitle.getText().toString().trim());
			params.put("contents", mEdtShareContent.getText().toString().trim());
			params.put("product_id", mProductId);
			params.put("store_id", mShopId);
			params.put("session_id", mDataEngine.getSessionId());

			Map<String, File> files = new HashMap<String, File>();

			// Only the first selected path is uploaded. With no picture selected, get(0) throws,
			// and the catch closes the loading dialog and says the post failed; nothing is sent.
			files.put("file1", new File(TFBimp.paths.get(0)));

			// The endpoint is the server base URL followed by "m=show_add". The 24
			// passed on the next line is matched in onResult.
			String url = TFAppConfig.SERVER_URL + TFConstant.KEY_CMD + TFConstant.KEY_EQ + TFMessageFactory.CMD_SHOW_ADD;
			// The upload's answer arrives in onResult under REQUEST_SHARE_ARMOR; failures go to
			// onError, which closes the loading dialog.
			uploadFile(TFConstant.REQUEST_SHARE_ARMOR, url, params, files);

		} catch (Exception e) {
			e.printStackTrace();
			hideDialog();
			showToast(TFStrings.get(mContext, "share_failed"));
		}
	}

	// =========================================================================
	// back
	// =========================================================================

	@Override
	protected void onResult(TFRequestID requestID, String response) {
		super.onResult(requestID, response);

		try {
			JSONObject result = getParamsFromResp(requestID, response);
			// A null result from getParamsFromResp ends the handling here, without finishing the
			// screen.
			if (result == null) {
				return;
			}

			switch (requestID.getRequestID()) {
			case TFConstant.REQUEST_SHARE_ARMOR:
				hideDialog();
				showToast(TFStrings.get(mContext, "share_back"));
				// Ends this screen; the TFBimp lists keep their contents until the next share
				// screen clears them in initDataSet.
				finish();
				break;

			default:
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Parse failures are reported as server errors and anything else as network errors;
			// both routes close the dialog in onError.
			onError(requestID, TFErrors.ERROR_SERVER);
		} catch (Exception e) {
			e.printStackTrace();
			onError(requestID, TFErrors.ERROR_NETWORK);
		}
	}

	@Override
	protected void onError(TFRequestID requestID, String error) {
		super.onError(requestID, error);
		hideDialog();

	}

	// =========================================================================
	// on Click
	// =========================================================================

	@Override
	protected void onAlertConfirmed(int alertId) {
		super.onAlertConfirmed(alertId);
	}

	@Override
	protected void onAlertCanceled(int alertId) {
		super.onAlertCanceled(alertId);
	}

	@Override
	protected void onRightBtnClicked() {
		super.onRightBtnClicked();
		// Without a logged-in user, the login screen opens and nothing is sent, so the post needs
		// another tap afterwards.
		if (mDataEngine.getUserInfo() == null) {
			Intent it = new Intent(mContext, HGActivityLogin.class);
			startActivity(it);
		} else {
			showLoadingDialog(TFStrings.get(HGActivityShareArmor.this,
					"tip_processing"));
			sendShareArmorMsg();
		}
	}

	// =========================================================================
	// 拍照
	// =========================================================================

	private void onPhotoAction() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its full image to mPhotoPath instead of returning it in the intent, so
		// the result data is not read for this request.
		Uri uri = Uri.fromFile(new File(mPhotoPath));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, TFConstant.ACTIVITY_REQUEST_TAKE_PICTURE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Cancelled pickers change nothing, and super.onActivityResult is skipped for them.
		if (resultCode == RESULT_CANCELED) {

			return;
		}

		switch (requestCode) {
		case TFConstant.ACTIVITY_REQUEST_TAKE_PICTURE:
			// The capture is added only when no picture is selected yet, which keeps at most one
			// path. When a picture is already present, the grid still reloads but the new capture
			// is not listed.
			if (TFBimp.paths.size() < 1) {
				TFBimp.paths.add(mPhotoPath);
			}
			mAlbumAdapter.update();
			break;
		case TFConstant.ACTIVITY_REQUEST_SEL_PICTURE:
			mAlbumAdapter.update();
			break;
		case TFConstant.ACTIVITY_REQUEST_STORE:
			Bundle bundle = data.getExtras();
			String storeName = bundle.getString("store_name");
			// The shop list in select mode keeps the chosen shop's id in the cart.
			mShopId = mDataEngine.getShopCart().getStoreId();
			// The label joins the fixed caption and the picked name in parentheses, for example
			// caption(Shop A).
			mTextShop.setText(TFStrings.get(mContext, "lable_shop_locate")
					+ "(" + storeName + ")");
			break;
		case TFConstant.ACTIVITY_REQUEST_ARMOR:
			Bundle bundle2 = data.getExtras();
			// armor_detail must hold a TFArmor, whose id becomes product_id in the upload.
			TFArmor armor = (TFArmor) bundle2.get("armor_detail");
			mProductId = armor.getId();
			mTextArmor.setText(TFStrings.get(mContext, "lable_armor_style")
					+ "(" + armor.getProductName() + ")");
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ======================================================================
	// edittext watcher
	// ======================================================================

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Both fields must be non-empty. Because any change in either field re-runs this,
			// clearing one of them disables send again.
			boolean enable = false;

			if (!TextUtils.isEmpty(mEdtShareTitle.getText().toString())
					&& !TextUtils.isEmpty(mEdtShareContent.getText().toString())) {
				enable = true;

			} else {
				enable = false;
			}

			setRightBtnEnable(enable);
		}
	};
}

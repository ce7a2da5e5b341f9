/*
 * Shows a centered modal dialog in one of two forms: a loading panel with one line of text, or a
 * message dialog with an optional title, icon, detail text and up to two buttons. Both
 * constructors call init, which fills the shared message-title view, stretches the window to full
 * width and turns cancelling off. Button clicks and the back key report to a DialogListener. The
 * back key dismisses only while the stored flag allows it, and setCancelable only records that
 * flag.
 */
package com.telvavan.client.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavan.client.base.utils.TFResourceManager;

public class TFDialog extends Dialog {

	/**
	 * Choose the confirm button's look when both buttons are shown; a single button ignores them.
	 */
	public static final int STYLE_NORMAL = 0;
	
	public static final int STYLE_IMPORTANT = 1;
	
	public static final int STYLE_VERY_IMPORTANT = 2;	
	
	private DialogListener mDialogListener;
	
	private TextView mDialogInfo;
	
	/**
	 * Starts true, but init sets it false, so the back key does nothing until a caller calls
	 * setCancelable(true) after construction.
	 */
	private boolean isCancelable = true;
	
	/**
	 * This loading form has no listener, so an enabled back key only dismisses.
	 */
	public TFDialog(Context context, CharSequence info) {
		super(context, TFResourceManager.getResourceID("TFDialog.Progress", "style"));
		
		setContentView(TFResourceManager.getResourceID("view_dialog_loading", "layout"));	
		
		init(info);
	}
	
	public TFDialog(Context context, CharSequence titleInfo, Drawable msgIcon, CharSequence msgTitle, 
			CharSequence msgDetail, CharSequence confirmButton, CharSequence cancelButton, 
			DialogListener pListener,int nStyle) {
		
		super(context, TFResourceManager.getResourceID("TFDialog", "style"));
		
		mDialogListener = pListener;
		setContentView(TFResourceManager.getResourceID("view_dialog", "layout"));		
		// dialog_msg_title must exist in both layouts, because init casts it to TFTextView and
		// sets msgTitle there.
		init(msgTitle);
		
		TFTextView dlg_title = (TFTextView)findViewById(TFResourceManager.getResourceID("dialog_title", "id"));
		View dlg_title_container = findViewById(TFResourceManager.getResourceID("dialog_title_container", "id"));
		int nMargin = context.getResources().getDimensionPixelSize(TFResourceManager.getResourceID("padding_20", "dimen"));
		int nMarginV;
		int nMinHeight;
		if(!TextUtils.isEmpty(titleInfo)){
			
			dlg_title_container.setVisibility(View.VISIBLE);
			dlg_title.setText(titleInfo);
		}else {
			dlg_title_container.setVisibility(View.GONE);
		}		
		
		
		LinearLayout dlg_all_ll = (LinearLayout)findViewById(TFResourceManager.getResourceID("dlg_all_ll", "id"));
		LinearLayout dlg_msg_detail_ll = (LinearLayout)findViewById(TFResourceManager.getResourceID("dlg_msg_detail_ll", "id"));
		
		// With neither icon nor detail, the detail row is hidden and the vertical margin grows to
		// padding_60; otherwise it is padding_20. The minimum height is padding_82 and the side
		// margins are padding_20 in both cases.
		if (null == msgIcon && TextUtils.isEmpty(msgDetail)) {
			dlg_msg_detail_ll.setVisibility(View.GONE);
			nMarginV = context.getResources().getDimensionPixelSize(TFResourceManager.getResourceID("padding_60", "dimen"));
			nMinHeight = context.getResources().getDimensionPixelSize(TFResourceManager.getResourceID("padding_82", "dimen"));
		} else {
			
			dlg_msg_detail_ll.setVisibility(View.VISIBLE);
			
			ImageView dlg_msg_icon = (ImageView) findViewById(TFResourceManager.getResourceID("dialog_msg_icon", "id"));
			// The icon and the detail are each set only when given, so an absent one keeps
			// whatever the layout defines.
			if (null != msgIcon) {
				dlg_msg_icon.setImageDrawable(msgIcon);
			}
			
			TFTextView mDialogMsgDetail = (TFTextView) findViewById(TFResourceManager.getResourceID("dialog_msg_detail", "id"));
			if (! TextUtils.isEmpty(msgDetail)) {
				mDialogMsgDetail.setText(msgDetail);
			}
			
			nMarginV = context.getResources().getDimensionPixelSize(TFResourceManager.getResourceID("padding_20", "dimen"));
			nMinHeight = context.getResources().getDimensionPixelSize(TFResourceManager.getResourceID("padding_82", "dimen"));
		}
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)dlg_all_ll.getLayoutParams();
		layoutParams.bottomMargin = nMarginV;
		layoutParams.topMargin = nMarginV;
		layoutParams.rightMargin= nMargin;
		layoutParams.leftMargin = nMargin;
		dlg_all_ll.setLayoutParams(layoutParams);		
		dlg_all_ll.setMinimumHeight(nMinHeight);
		// msgTitle is checked only for null, so an empty but non-null title keeps the block
		// visible.
		if(null == msgIcon && null == msgTitle && TextUtils.isEmpty(msgDetail)){
			dlg_all_ll.setVisibility(View.GONE);
		}
		
		boolean confirmExist = !TextUtils.isEmpty(confirmButton);
		boolean cancelExist = !TextUtils.isEmpty(cancelButton);
		// True also when neither button is present; both buttons are then hidden.
		boolean onlyOne = !(confirmExist && cancelExist);
		
		View dialog_btn_divider = findViewById(TFResourceManager.getResourceID("view_btn_divider", "id"));
		
		TFButton confirmBtn = (TFButton) findViewById(TFResourceManager.getResourceID("btn_ok", "id"));
		if (confirmExist) {

			confirmBtn.setText(confirmButton);
			confirmBtn.setVisibility(View.VISIBLE);
			// A lone button gets style 9 and no divider. With two buttons, cancel gets 5 and
			// confirm gets 7 for STYLE_IMPORTANT, 8 for STYLE_VERY_IMPORTANT and 6 for any other
			// value.
			if(onlyOne){
				confirmBtn.setStyle(context, 9);
				dialog_btn_divider.setVisibility(View.GONE);
			}else{
				dialog_btn_divider.setVisibility(View.VISIBLE);
				if(nStyle == STYLE_IMPORTANT){
					confirmBtn.setStyle(context, 7);
				}else if(nStyle == STYLE_VERY_IMPORTANT){
					confirmBtn.setStyle(context, 8);
				}
				else{
					confirmBtn.setStyle(context, 6);
				}
				
			}
			// The handler only forwards to the listener and never dismisses, so the listener has
			// to dismiss if needed. Without a listener no handler is attached here.
			if(mDialogListener != null){
				
				confirmBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDialogListener.onConfirm();
					}
				});
			}
		} else {
			confirmBtn.setVisibility(View.GONE);
		}
		
		TFButton cancelBtn = (TFButton) findViewById(TFResourceManager.getResourceID("btn_cancel", "id"));
		if (cancelExist) {
			
			cancelBtn.setText(cancelButton);
			cancelBtn.setVisibility(View.VISIBLE);
			if(onlyOne){
				dialog_btn_divider.setVisibility(View.GONE);
				cancelBtn.setStyle(context, 9);
				
			}else{
				dialog_btn_divider.setVisibility(View.VISIBLE);
				cancelBtn.setStyle(context, 5);
			}
			if(mDialogListener != null){

				cancelBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDialogListener.onCancel();
					}
				});				
			}
		} else {
			cancelBtn.setVisibility(View.GONE);
		}
	}
	
	public interface DialogListener {
		
		public void onConfirm();
		
		public void onCancel();
	}
	
	private void init(CharSequence info) {
		
		setCanceledOnTouchOutside(false);
		// This calls the override below, so it only clears isCancelable and leaves Dialog's own
		// cancelable state unchanged.
		setCancelable(false);
		
		mDialogInfo = (TFTextView) findViewById(TFResourceManager.getResourceID("dialog_msg_title", "id"));
		mDialogInfo.setText(info);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
	}

	@Override
	public void setCancelable(boolean cancelable) {
		
		isCancelable = cancelable;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is always consumed by returning true, so Dialog's default back handling never runs.
		// When allowed, the dialog is dismissed before onCancel fires. Other keys go to Dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (isCancelable) {
				
				this.dismiss();
				
				if (mDialogListener != null) {
					mDialogListener.onCancel();
				}
			}
			return true;
			
		} else {
			
			return super.onKeyDown(keyCode, event);
		}
	}
}

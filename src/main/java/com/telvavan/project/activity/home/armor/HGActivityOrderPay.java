/*
 * Lets a logged-in user choose how to pay for the order held in the shared shopping cart, submits
 * it, and moves on to the next screen. A tap on the confirm button calls requestOrderCommit. Its
 * reply reaches onResult and then onListInfo, which stores the order number and QR code back into
 * the cart. For pay-at-store it then opens the result screen; otherwise it sends a second request,
 * whose reply is parsed in onAliPayListInfo and handed to the Alipay screen. mPayWay is set by the
 * radio taps, sent with the order, and read again when the order reply arrives. Both exits finish
 * this activity.
 */
package com.telvavan.project.activity.home.armor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFOrder;
import com.telvavan.client.base.data.TFOrderPay;
import com.telvavan.client.base.data.TFShopCart;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.ui.TFButton;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.utils.TFConstant;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.mine.HGActivityLogin;
import com.telvavan.project.activity.mine.order.pay.HGActivityAliPayAction;

import org.json.JSONException;
import org.json.JSONObject;

public class HGActivityOrderPay extends TFActivityBase {
	
	private Context mContext;
	private Resources mResources;
	private TFButton mCommitOrder;
	private TFTextView mTextTotalPay;
	private TFTextView mTextOnLinePay;
	private TFTextView mTextLastPay;
	private RadioButton mAlipay;
	private RadioButton mArrivePay;
	private TFOrder mOrder;
	private TFOrderPay mOrderPay;
	/**
	 * Starts at 1, so the online Alipay path is used when the user never taps a radio button; 2
	 * selects paying at the store.
	 */
	private int mPayWay = 1;
	
    @Override
    protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
        // The base class sees every error first; only the two requests started here need the
        // loading dialog closed on failure.
        super.onError(requestID, errorCode, errorDesc);
        try {
            switch (requestID.getRequestID()) {
            case TFConstant.REQUEST_ORDER_NO:
                hideDialog();
                break;

            case TFConstant.REQUEST_ORDER_ALIPAY:
                hideDialog();
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onResult(TFRequestID requestID, String result) {
        super.onResult(requestID, result);
        try {
            // A null params skips dispatch entirely; a JSONException thrown while parsing either
            // reply is reported as a server error.
            JSONObject params = getParamsFromResp(requestID, result);
            if (params != null) {
                switch (requestID.getRequestID()) {
                case TFConstant.REQUEST_ORDER_NO:
                    onListInfo(params.toString());
                    break;
                case TFConstant.REQUEST_ORDER_ALIPAY:
                    onAliPayListInfo(params.toString());
                    break;
                default:
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onError(requestID, TFErrors.ERROR_SERVER);
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);
		mContext = this;
		mResources = mContext.getResources();
		
		initActionBar();
		
		initViews();
		initData();
	}
	
	private void initActionBar() {
        // 返回图标
        showLeftBtn(mResources.getDrawable(R.drawable.img_back));
	}
	
	private void initViews() {
		mTextTotalPay = (TFTextView) findViewById(R.id.text_total_pay);
		mTextOnLinePay = (TFTextView) findViewById(R.id.text_online_pay);
		mTextLastPay = (TFTextView) findViewById(R.id.text_last_pay);
		// otype 为 2 时隐藏到店支付
		View arrivePayView = findViewById(R.id.view_arrive_pay_container);
		View arrivePayLine = findViewById(R.id.arrivepay_line_bottom);
		if(mDataEngine.getShopCart().getOtype().equals("2")){
			arrivePayView.setVisibility(View.GONE);
			arrivePayLine.setVisibility(View.GONE);
		}
		mCommitOrder = (TFButton) findViewById(R.id.btn_pay_confirm);
		mCommitOrder.setOnClickListener(mClickListener);
        // The radio buttons use click listeners, so both the selection and its icons are updated
        // in mClickListener.
        mAlipay = (RadioButton) findViewById(R.id.radio_alipay);
        mAlipay.setOnClickListener(mClickListener);
        mArrivePay = (RadioButton) findViewById(R.id.radio_arrive_pay);
        mArrivePay.setOnClickListener(mClickListener);
	}
	
	private void initData() {
		// Shows the money symbol string followed by the cart's product total exactly as the cart
		// returns it.
		mTextTotalPay.setText(TFStrings.get(mContext, "title_money_flag") +
				mDataEngine.getShopCart().getProductTotalPrice());
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// While no user info is loaded, every tap, even choosing a payment method, only opens
        	// the login screen and changes nothing here.
        	if(mDataEngine.getUserInfo() == null){
        		startActivity(new Intent(mContext, HGActivityLogin.class));
        	}else{
        		switch (v.getId()) {
        			case R.id.radio_alipay:
        				mPayWay = 1;
        				// The selected and unselected icons are set by hand on both buttons, so
        				// only the chosen method looks selected.
        				mAlipay.setButtonDrawable(R.drawable.icon_pay_selected);
        				mArrivePay.setButtonDrawable(R.drawable.icon_pay_unselected);
        				break;
        			case R.id.radio_arrive_pay:
        				mPayWay = 2;
        				mArrivePay.setButtonDrawable(R.drawable.icon_pay_selected);
        				mAlipay.setButtonDrawable(R.drawable.icon_pay_unselected);
        				break;
                	case R.id.btn_pay_confirm:
                		requestOrderCommit();
                		break;
                	default:
                		break;
        		}
        	}

        }
    };
    
    private CompoundButton.OnCheckedChangeListener mCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_alipay:
				mPayWay = 1;
				mAlipay.setButtonDrawable(R.drawable.icon_pay_selected);
				mArrivePay.setButtonDrawable(R.drawable.icon_pay_unselected);
				break;
			case R.id.radio_arrive_pay:
				mPayWay = 2;
				mArrivePay.setButtonDrawable(R.drawable.icon_pay_selected);
				mAlipay.setButtonDrawable(R.drawable.icon_pay_unselected);
				break;
			default:
				break;
			}
		}
	};
	
	private void requestOrderCommit() {
		// 显示"正在加载"的dialog
		showLoadingDialog(TFStrings.get(mContext, "tip_order_process_now"));
		
		TFShopCart shopCart = mDataEngine.getShopCart();
		// The order is built from the session id, the cart's product, store, booking time and
		// otype, plus mPayWay as a string, so the cart must be filled before this screen is used.
		String msg = TFMessageFactory.requestAddOrderMsg(mDataEngine.getSessionId(),
				shopCart.getProductId(),shopCart.getStoreId(),shopCart.getBookTime(),
				String.valueOf(mPayWay),shopCart.getOtype());
		
		// 发送信息.
		postMessage(TFConstant.REQUEST_ORDER_NO, "GET", "0", msg);
	}
	
	private void requestAliPay(String orderno) {
		showLoadingDialog(TFStrings.get(mContext, "tip_pay_order_process_now"));
		String msg = TFMessageFactory.requestAliPayMsg(orderno);
		// The Alipay request goes through postAliPayMessage rather than postMessage; its reply
		// comes back to onResult as REQUEST_ORDER_ALIPAY.
		postAliPayMessage(TFConstant.REQUEST_ORDER_ALIPAY, "GET", "0", msg);
	}
	
	private void onListInfo(String result) throws JSONException {
		mOrder = new TFOrder().initFromScoreExchangeJsonString(result);
		// Order number and QR code are kept in the cart because the result screen reads them from
		// there.
		mDataEngine.getShopCart().setOrderNum(mOrder.getOrderNum());
		mDataEngine.getShopCart().setOrderQrCode(mOrder.getQrcode());
		
		//支付方式（1:在线支付、2：到店支付）
		if(mPayWay == 2){
			hideDialog();
			// Otype becomes "4" before the result screen opens; there, any value other than "1",
			// "2" or "3" selects the lable_app_success text.
			mDataEngine.getShopCart().setOtype("4");
			onOrderResult();
		}else{
			// The order's dialog is closed before requestAliPay opens its own, which stays up while
			// request 37 is running.
			hideDialog();
			requestAliPay(mOrder.getOrderNum());
		}
	}
	
	private void onAliPayListInfo(String result) throws JSONException {
		mOrderPay = new TFOrderPay().initFromOrderPayJsonString(result);
		onOrderAliPay();
	}
	
	private void onOrderResult() {
		Intent orderIntent = new Intent();
		orderIntent.setClass(mContext, HGActivityOrderResult.class);
		// mOrder must already be set by onListInfo; finish removes this screen so Back does not
		// return to the payment choice.
		orderIntent.putExtra("order_result", mOrder);
		startActivity(orderIntent);
		finish();
	}
	
	private void onOrderAliPay() {
		Intent orderIntent = new Intent();
		orderIntent.setClass(mContext, HGActivityAliPayAction.class);
		// The parsed Alipay parameters travel under the same "order_result" key that the result
		// screen uses for the order.
		orderIntent.putExtra("order_result", mOrderPay);
		startActivity(orderIntent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked: any child returning RESULT_OK opens the result screen
		// for mOrder, whatever the request code.
		switch(resultCode){
			case RESULT_OK:
				onOrderResult();
				break;
				default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
}

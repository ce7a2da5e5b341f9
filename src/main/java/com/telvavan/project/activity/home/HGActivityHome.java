/*
 * Builds the home screen as a two-page FlipView whose pages are inflated by the inner HomeAdapter.
 * Every tappable text view on both pages shares the single onClickListener. That listener first
 * resets the shop cart held by the inherited mDataEngine to null. It then starts the screen that
 * matches the tapped view's id, adding intent extras where one target class serves more than one
 * entry.
 */
package com.telvavan.project.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.project.activity.home.armor.HGActivityArmorList;
import com.telvavan.project.activity.home.groupbuy.HGActivityGroupBuy;
import com.telvavan.project.activity.home.productintro.HGActivityProductIntro;
import com.telvavan.project.activity.home.scoreexchange.HGActivityScoreExchange;
import com.telvavan.project.activity.home.shopmall.HGActivityShopMall;
import com.telvavan.project.activity.home.showarmor.HGActivityShowArmor;
import com.telvavan.project.activity.prom.HGActivityPullToRefreshWebView;
import com.telvavan.project.flipview.FlipView;

public class HGActivityHome extends TFActivityBase {
	
	private Context mContext;
	private FlipView mFlipView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity keeps itself as mContext so the anonymous listener can build intents
		// without qualifying the outer class.
		mContext = this;
		initViews();
	}

	private void initViews() {
		// No XML layout is used: the FlipView becomes the whole content view, and its adapter is
		// attached before it is set.
		mFlipView = new FlipView(this);
		mFlipView.setAdapter(new HomeAdapter(this));
		setContentView(mFlipView);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cart is set to null on every click, even for ids that fall through to default,
			// so each screen opened from here starts without the previous cart.
			mDataEngine.setShopCart(null);
			switch (v.getId()) {
			case R.id.text_product_intro:// 产品介绍
				startActivity(new Intent(mContext, HGActivityProductIntro.class));
				break;
			case R.id.text_select_armor:// 选择护甲
				// The armor entry and the accessories entry open the same list class and differ
				// only in the which_activity extra ("armor_activity" versus
				// "accessorices_activity").
				Intent armorIntent = new Intent(mContext, HGActivityArmorList.class);
				armorIntent.putExtra("which_activity", "armor_activity");
				startActivity(armorIntent);
				break; 
			case R.id.text_accessories://护甲配件
				
				Intent accessoricesIntent = new Intent(mContext, HGActivityArmorList.class);
				accessoricesIntent.putExtra("which_activity", "accessorices_activity");
				startActivity(accessoricesIntent);
				break; 
			case R.id.text_shopmall://护甲商城
				startActivity(new Intent(mContext, HGActivityShopMall.class));
				break; 
			case R.id.text_group_buy:// 团购
				startActivity(new Intent(mContext, HGActivityGroupBuy.class));
				break; 
			case R.id.text_show_armor:// 护甲秀
				startActivity(new Intent(mContext, HGActivityShowArmor.class));
				break; 
			case R.id.text_score_exchange:// 积分兑换
				startActivity(new Intent(mContext, HGActivityScoreExchange.class));
				break; 
			case R.id.text_armor_made:// 护甲DIY
				// The DIY entry opens a web view screen, passing the URL built by TFMessageFactory
				// and a title as the webview_url and webview_url/webview_title extras.
				Intent diyIntent = new Intent(mContext, HGActivityPullToRefreshWebView.class);
				String url = TFMessageFactory.requestArmorDiyMsg();
				String title = "title_armor_made";
				diyIntent.putExtra("webview_title", title);
				diyIntent.putExtra("webview_url", url);
				startActivity(diyIntent);
				break; 

			default:
				break;
			}
		}
	};
	
	/**
	 * Adapter with a fixed page count; getItem and getItemId both just return the position, so
	 * item identity is the page index.
	 */
	public class HomeAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public HomeAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count is fixed at 2 and getView treats any position other than 0 as the second
			// page.
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call inflates a fresh page; inflating with a null
			// root also means the page root's layout_ attributes get no parent to apply to.
			View layout = null;
			// Page one wires the armor, accessories and shop-mall entries.
			if (position == 0) {// 第一个页面
				layout = inflater.inflate(R.layout.view_home_flip_page1, null);
				TextView textSelectArmor = (TextView) layout.findViewById(R.id.text_select_armor);
				textSelectArmor.setOnClickListener(onClickListener);
				
				TextView textAccessories = (TextView) layout.findViewById(R.id.text_accessories);
				textAccessories.setOnClickListener(onClickListener);
				
				TextView textShopMall = (TextView) layout.findViewById(R.id.text_shopmall);
				textShopMall.setOnClickListener(onClickListener);
			} else {// 第二个页面
				// Page two wires the group-buy, DIY, armor-show, score-exchange and product-intro
				// entries.
				layout = inflater.inflate(R.layout.view_home_flip_page2, null);
				TextView textGroupBuy = (TextView) layout.findViewById(R.id.text_group_buy);
				textGroupBuy.setOnClickListener(onClickListener);
				
				TextView textArmorMade = (TextView) layout.findViewById(R.id.text_armor_made);
				textArmorMade.setOnClickListener(onClickListener);
				
				TextView textShowArmor = (TextView) layout.findViewById(R.id.text_show_armor);
				textShowArmor.setOnClickListener(onClickListener);
				
				TextView textScoreExchange = (TextView) layout.findViewById(R.id.text_score_exchange);
				textScoreExchange.setOnClickListener(onClickListener);
				
				TextView textProductIntro = (TextView) layout.findViewById(R.id.text_product_intro);
				textProductIntro.setOnClickListener(onClickListener);
			}
			return layout;
		}
	}
}

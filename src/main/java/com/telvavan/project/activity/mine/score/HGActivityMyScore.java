package com.telvavan.project.activity.mine.score;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.data.TFUserInfo;
import com.telvavan.client.base.ui.TFTextView;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.prom.HGActivityPullToRefreshWebView;

/**
 * 我的积分：当前积分（点开看积分记录）和积分说明。
 */
public class HGActivityMyScore extends TFActivityBase {

	private Context mContext;
	private Resources mResources;
	private TFTextView mCurrScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_score);
		mContext = this;
		mResources = mContext.getResources();
		initActionBar();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, not only at creation, so the score shown is fetched again each
		// time this screen returns to the front.
		initData();
	}

	private void initActionBar() {
		setTitleText(TFStrings.get(mContext, "title_my_score"));
		showLeftBtn(mResources.getDrawable(R.drawable.img_back));
	}

	private void initViews() {
		mCurrScore = (TFTextView) findViewById(R.id.tv_curr_score);
		findViewById(R.id.view_curr_score_container).setOnClickListener(onClickListener);
		findViewById(R.id.view_score_explain_container).setOnClickListener(onClickListener);
	}

	private void initData() {
		TFUserInfo userInfo = mDataEngine.getUserInfo();
		// Without user info the score text keeps what the layout or an earlier resume put there.
		if (userInfo != null) {
			mCurrScore.setText(userInfo.getPoints());
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_curr_score_container:
				// 积分记录
				startActivity(new Intent(mContext, HGActivityScoreRecord.class));
				break;
			case R.id.view_score_explain_container:
				// 积分说明
				Intent intent = new Intent(mContext, HGActivityPullToRefreshWebView.class);
				// The title goes as a string key, like the one this screen passes to
				// TFStrings.get, not as display text.
				intent.putExtra("webview_title", "title_score_explain");
				intent.putExtra("webview_url", TFMessageFactory.requestScoreIntroMsg());
				startActivity(intent);
				break;
			}
		}
	};
}

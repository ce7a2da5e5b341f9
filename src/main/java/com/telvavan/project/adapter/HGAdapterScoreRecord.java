/*
 * Adapter that feeds a list with score-record rows from an array of objects, each cast to
 * TFScoreRecord when its row is bound. A row layout is inflated only when the list offers no view
 * to reuse, and its four text views are kept in a ViewHolder stored as the view's tag. setData
 * only swaps the backing array, and nothing in this class asks the list to redraw.
 */
package com.telvavan.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvavan.R;
import com.telvavan.client.base.data.TFScoreRecord;
import com.telvavan.client.base.ui.TFTextView;

public class HGAdapterScoreRecord extends BaseAdapter {

	private Context mCtx;
	/**
	 * Every element must be a TFScoreRecord because getView casts it, and a null array counts as
	 * zero rows.
	 */
	private Object[] mData;
	private final LayoutInflater mInflater;

	public HGAdapterScoreRecord(Context context, Object[] datas) {

		mCtx = context;
		mData = datas;
		mInflater = LayoutInflater.from(mCtx);
	}

	public void setData(TFScoreRecord[] recordsArr) {
		mData = null;
		mData = recordsArr;
	}

	@Override
	public int getCount() {
		return (mData == null) ? 0 : mData.length;
	}

	@Override
	public Object getItem(int position) {
		// The position must be below getCount, since the array is indexed directly.
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A recycled view already carries its ViewHolder tag, so the layout is inflated and looked
		// up only once per view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_score_recore_list_item, null);

			viewHolder = new ViewHolder();
			viewHolder.expensType = (TFTextView) convertView.findViewById(R.id.tv_expense_type);
			viewHolder.expensDetail = (TFTextView) convertView.findViewById(R.id.tv_expense_detail);
			viewHolder.expensScore = (TFTextView) convertView.findViewById(R.id.tv_expense_score);
			viewHolder.expensTime = (TFTextView) convertView.findViewById(R.id.tv_expense_time);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		TFScoreRecord infoItem = (TFScoreRecord) mData[position];
		viewHolder.expensType.setText(infoItem.getExpensType());
		viewHolder.expensDetail.setText(infoItem.getExpensDetail());

		String score = infoItem.getExpensScore();
		// Only the exact string "1" marks an added score. For example, score "20" with add flag
		// "1" shows "+20" in pink, and any other flag, null included, shows "-20" in light gray.
		// Both branches set the color, so a reused row never keeps the previous row's color.
		if ("1".equals(infoItem.getExpensAdd())) {
			score = "+" + score;
			viewHolder.expensScore.setTextColor(mCtx.getResources().getColor(R.color.pink));
		} else {
			score = "-" + score;
			viewHolder.expensScore.setTextColor(mCtx.getResources().getColor(R.color.ltgray));
		}
		viewHolder.expensScore.setText(score);
		viewHolder.expensTime.setText(infoItem.getExpensTime());

		return convertView;
	}

	private static class ViewHolder {
		private TFTextView expensType;
		private TFTextView expensDetail;
		private TFTextView expensScore;
		private TFTextView expensTime;
	}

}

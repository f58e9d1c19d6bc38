/*
 * Shows a popup panel that lists quantity options for one gift, using AbsBaseLiveView's showView
 * and hideView. showSubGiftList copies the gift's sub-gift list and, when the list is non-empty,
 * puts an extra "other number" entry in front. It then binds the list to a LinearListView through
 * the inner adapter and shows the panel. Tapping a row passes that sub-gift to the
 * OnGiftSelectListener and hides the panel; tapping the panel outside the rows only hides it. Row
 * taps do nothing until a listener is set through setOnSelectGiftListener.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.waqu.android.framework.utils.CommonUtil;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.live.model.LiveGift;
import com.telvotra.android.vertical_s_bailongma.live.model.LiveSubGift;
import com.telvotra.android.vertical_s_bailongma.ui.adapters.AbsListAdapter;
import com.telvotra.android.vertical_s_bailongma.ui.extendviews.LinearListView;

import java.util.ArrayList;
import java.util.List;

public class LiveMoreGiftView extends AbsBaseLiveView implements View.OnClickListener {

	private LinearListView mListView;
	private SubGiftAdapter mAdapter;
	private OnGiftSelectListener mListener;

	/**
	 * The three constructors repeat the same setup: inflate, divider height and colour, no footer,
	 * a new adapter, and a self click listener. A change to one must be copied to the others.
	 */
	public LiveMoreGiftView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_live_gift_popup, this);
		mListView = (LinearListView) findViewById(R.id.llv_gifts);
		mListView.setDivider(getResources()
				.getDimensionPixelSize(R.dimen.horizontal_divider_height));
		mListView.setDividerColor(getResources().getColor(
				R.color.white_translucent));
		mListView.setFooterEnabled(false);
		mAdapter = new SubGiftAdapter(getContext());
		setOnClickListener(this);
	}

	public LiveMoreGiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_live_gift_popup, this);
		mListView = (LinearListView) findViewById(R.id.llv_gifts);
		mListView.setDivider(getResources()
				.getDimensionPixelSize(R.dimen.horizontal_divider_height));
		mListView.setDividerColor(getResources().getColor(
				R.color.white_translucent));
		mListView.setFooterEnabled(false);
		mAdapter = new SubGiftAdapter(getContext());
		setOnClickListener(this);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LiveMoreGiftView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.include_live_gift_popup, this);
		mListView = (LinearListView) findViewById(R.id.llv_gifts);
		mListView.setDivider(getResources()
				.getDimensionPixelSize(R.dimen.horizontal_divider_height));
		mListView.setDividerColor(getResources().getColor(
				R.color.white_translucent));
		mListView.setFooterEnabled(false);
		mAdapter = new SubGiftAdapter(getContext());
		setOnClickListener(this);
	}

	/**
	 * gift.gifts is copied so that inserting the extra first entry leaves the gift's own list
	 * alone; for example [10, 99] becomes [other, 10, 99]. A null or empty list gives an empty
	 * panel with no "other" row. gift itself must not be null.
	 */
	public void showSubGiftList(LiveGift gift) {
		List<LiveSubGift> subGiftList;
		if (gift.gifts == null) {
			subGiftList = new ArrayList<LiveSubGift>(0);
		} else {
			subGiftList = new ArrayList<LiveSubGift>(gift.gifts.size());
			subGiftList.addAll(gift.gifts);
		}

		if (!CommonUtil.isEmpty(subGiftList)) {
			subGiftList.add(0, gift.getOtherNumSubGift());
		}

		mAdapter.setList(subGiftList);
		// The adapter is set again on each call, after setList, so the list view builds its rows
		// from the new data.
		mListView.setAdapter(mAdapter);
		showView();
	}

	public void setOnSelectGiftListener(OnGiftSelectListener listener) {
		mListener = listener;
	}

	/**
	 * Only clicks that miss every row land on the panel itself, and they just close it.
	 */
	@Override
	public void onClick(View v) {
		hideView();
	}

	/**
	 * Builds one row per sub-gift and reuses inflated rows through a ViewHolder stored in the
	 * row's tag.
	 */
	private class SubGiftAdapter extends AbsListAdapter<LiveSubGift> {

		public SubGiftAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.include_live_gift_popup_item, null);

				holder.mOtherGiftNumTv = (TextView) convertView
						.findViewById(R.id.tv_other_gift_num);
				holder.mGiftNumLayout = (LinearLayout) convertView
						.findViewById(R.id.llayout_gift_num);
				holder.mGiftNumTv = (TextView) convertView
						.findViewById(R.id.tv_gift_num);
				holder.mGiftNameTv = (TextView) convertView
						.findViewById(R.id.tv_gift_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final LiveSubGift subGift = getList().get(position);

			// Both sections are hidden first because a reused row may still show another entry's
			// state; the branch below then shows exactly one of them.
			holder.mGiftNumLayout.setVisibility(View.GONE);
			holder.mOtherGiftNumTv.setVisibility(View.GONE);
			// The entry whose giftId equals LiveGift.MORE_GIFT_NUM is the one prepended in
			// showSubGiftList. It shows only its own label, while real sub-gifts show their num
			// and remark.
			if(LiveGift.MORE_GIFT_NUM.equals(subGift.giftId)){
				holder.mOtherGiftNumTv.setVisibility(View.VISIBLE);
			} else {
				holder.mGiftNumLayout.setVisibility(View.VISIBLE);
				holder.mGiftNumTv.setText(String.valueOf(subGift.num));
				holder.mGiftNameTv.setText(subGift.remark);
				// The end drawable is cleared before it may be set, again because rows are reused.
				// Non-combo sub-gifts get the trumpet icon on the right.
				holder.mGiftNameTv.setCompoundDrawablesWithIntrinsicBounds(0,
						0, 0, 0);
				if (!subGift.isCombo()) {
					holder.mGiftNameTv.setCompoundDrawablesWithIntrinsicBounds(
							0,
							0,
							R.drawable.live_ic_trumpet_s, 0);
				}
			}

			// A new listener is made on each bind so that it captures this row's subGift. With no
			// listener registered, the tap neither reports the gift nor hides the panel.
			convertView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onGiftSelected(subGift);
                    hideView();
                }
            });
			return convertView;
		}

		class ViewHolder {
			public LinearLayout mGiftNumLayout;
			public TextView mOtherGiftNumTv;
			public TextView mGiftNumTv;
			public TextView mGiftNameTv;
		}
	}

	/**
	 * Receives the chosen sub-gift, which may be the MORE_GIFT_NUM "other number" entry.
	 */
	public interface OnGiftSelectListener {
		void onGiftSelected(LiveSubGift gift);
	}
}

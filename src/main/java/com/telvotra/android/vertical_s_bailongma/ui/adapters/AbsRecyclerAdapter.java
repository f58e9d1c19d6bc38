/*
 * Base for RecyclerView adapters that keep their items in mList. setList and addAll announce each
 * change with a range notification, while add and clean change the list without notifying.
 * Subclasses inflate a row view and wrap it in a holder for each view type, and onCreateViewHolder
 * gives every new holder the click listener set at that moment.
 */
package com.telvotra.android.vertical_s_bailongma.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.waqu.android.framework.utils.CommonUtil;
import com.telvotra.android.vertical_s_bailongma.ui.holder.AbsRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsRecyclerAdapter<T> extends RecyclerView.Adapter<AbsRecyclerViewHolder> {
	protected Context mContext;

	protected List<T> mList = new ArrayList<>();

	protected AbsRecyclerViewHolder.OnItemClickListener mListener;

	protected RecyclerView mListView;

	protected String mRefer;

	public AbsRecyclerAdapter(Context context, String referPage) {
		this.mContext = context;
		this.mRefer = referPage;
		mList = new ArrayList<>();
	}

	public void setList(List<T> list) {
		// The old list is cleared in place, and its rows removed, before the new one is adopted.
		if (mList != null) {
			int count = mList.size();
			mList.clear();
			// The old rows are announced as removed before any new ones are announced as inserted,
			// so the view's count stays in step with the list.
			notifyItemRangeRemoved(0, count);
		}
		if (!CommonUtil.isEmpty(list)) {
			this.mList = list;
			notifyItemRangeInserted(0, list.size());
		}
	}

	public List<T> getList() {
		return mList;
	}

	public void add(T t) {
		if (t != null)
			mList.add(t);
	}

	public void add(int location, T t) {
		if (t != null)
			mList.add(location, t);
	}

	public void addAll(List<? extends T> list) {
		if (!CommonUtil.isEmpty(list)) {
			mList.addAll(list);
			// position of the first newly added item
			int lastIndex = getList().size() - list.size();
			// With 5 items before adding 3, size 8 minus 3 gives 5, so rows 5 to 7 are announced.
			notifyItemRangeInserted(lastIndex, list.size());

		}

	}

	public void clean() {
		if (getItemCount() != 0) {
			mList.clear();
		}
	}

	@Override
	public AbsRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflateView(parent, viewType);
		AbsRecyclerViewHolder holder = getViewHolder(view, viewType);
		// Holders built before setOnItemClickListener is called keep the listener they got here.
		holder.setOnItemClickListener(mListener);
		return holder;
	}

	protected abstract View inflateView(ViewGroup parent, int viewType);

	protected abstract AbsRecyclerViewHolder getViewHolder(View view, int viewType);

	@Override
	public int getItemCount() {
		return mList == null ? 0 : mList.size();
	}


	public void setOnItemClickListener(AbsRecyclerViewHolder.OnItemClickListener listener) {
		this.mListener = listener;
	}

}

/*
 * Base for list adapters that keep their items in mList, which starts as an empty ArrayList.
 * setList swaps or clears the data, and the add methods insert items. None of these calls
 * notifyDataSetChanged, so callers refresh the view themselves, and subclasses supply getView.
 */
package com.telvotra.android.vertical_s_bailongma.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.waqu.android.framework.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbsListAdapter<T> extends BaseAdapter {
	protected List<T> mList;

	protected AbsListView mView;

	protected LayoutInflater mInflater;

	protected Context mContext;

	public AbsListAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? 0 : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as its id.
		return position;
	}

	public void setList(List<T> list) {
		// This clears the old list in place, unless it is the one handed in. For an empty or null
		// argument mList stays as the now-empty old list; otherwise the caller's list is adopted.
		if (mList != null && mList != list)
			mList.clear();
		if (!CommonUtil.isEmpty(list)) {
			this.mList = list;
		}
	}

	/**
	 * Copies the array into a new ArrayList, so an empty array takes the same path as an empty
	 * list and only clears the old items.
	 */
	public void setList(T[] list) {
		ArrayList<T> arrayList = new ArrayList<>(list.length);
		Collections.addAll(arrayList, list);
		setList(arrayList);
	}

	public void setAbsView(AbsListView absListView) {
		this.mView = absListView;
	}

	public List<T> getList() {
		return mList;
	}

	public void add(int location, T t) {
		// Null items are ignored, and location must lie between 0 and the current size as for
		// List.add.
		if (t != null)
			mList.add(location, t);
	}

	public void add(T t) {
		if (t != null)
			mList.add(t);
	}

	public void addAll(List<? extends T> list) {
		if (!CommonUtil.isEmpty(list))
			mList.addAll(list);
	}

	public void addAll(int location, List<T> list) {
		if (!CommonUtil.isEmpty(list))
			mList.addAll(location, list);
	}

	public void clean() {
		if (getCount() != 0) {
			mList.clear();
		}
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);
}

/*
 * Base for list adapters whose rows are cards picked by type. Subclasses say how many card types
 * exist, which type each position uses and how to build a card of a given type, and getView
 * creates or reuses a card and fills it with the item. The refer cid, wid and query are only
 * stored here for subclasses to read.
 */
package com.telvotra.android.vertical_s_bailongma.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telvotra.android.vertical_s_bailongma.ui.card.AbstractCard;

public abstract class AbsCardAdapter<T> extends AbsListAdapter<T> {

	protected String mReferCid;

	//refer wid
	protected String mReferWid;

	protected String mQuery;

	protected String mRefer;

	public AbsCardAdapter(Context context, String refer) {
		super(context);
		this.mRefer = refer;
	}

	public void setReferCid(String referCid) {
		this.mReferCid = referCid;
	}

	public void setQuery(String query) {
		this.mQuery = query;
	}
	
	public void setReferWid(String referWid) {
		this.mReferWid = referWid;
	}

	public String getReferCid() {
		return mReferCid;
	}

	public String getReferWid() {
		return mReferWid;
	}

	public String getQuery() {
		return mQuery;
	}

	@Override
	public int getViewTypeCount() {
		return getCardTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return getItemCardType(position);
	}

	/**
	 * A recycled convertView is cast to a card on the premise that it came from onCreateItemCard
	 * for the same type, which the list ensures by recycling per view type. Both branches then
	 * fill the card with the current item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getList().get(position);
		int type = getItemViewType(position);
		AbstractCard<T> cardView = null;
		if (convertView == null) {
			cardView = onCreateItemCard(parent, position, type);
			cardView.setCardContent(item, position, parent);
		} else {
			cardView = (AbstractCard<T>) convertView;
			cardView.setCardContent(item, position, parent);
		}
		return cardView;

	}

	/**
	 * 得到ListView的Item样式数量
	 */
	public abstract int getCardTypeCount();

	/**
	 * 得到某个位置Item的样式
	 * 
	 * @param position
	 *            item位置
	 */
	public abstract int getItemCardType(int position);

	/**
	 * 创建item
	 */
	public abstract AbstractCard<T> onCreateItemCard(ViewGroup parent, int position, int viewType);
}

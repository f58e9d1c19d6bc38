/*
 * Recycler adapter over feed cards that also stores refer data and the video now playing, and lets
 * subclasses record a viewed-video event. analyticsScanedWids merges the video with the given cid,
 * refer and position and the stored refer cid, query and wid. It then saves the result through the
 * event DAO.
 */
package com.telvotra.android.vertical_s_bailongma.ui.adapters;

import android.content.Context;

import com.waqu.android.framework.store.dao.DaoManager;
import com.waqu.android.framework.store.dao.LdwEventDao;
import com.waqu.android.framework.store.model.LdwEvent;
import com.waqu.android.framework.store.model.Video;
import com.telvotra.android.vertical_s_bailongma.content.CardContent;
import com.telvotra.android.vertical_s_bailongma.ui.BaseActivity;

public abstract class AbsRecyclerCardAdapter extends AbsRecyclerAdapter<CardContent.Card> {

	public String mReferCid;

	public String mQuery;

	//当前播放的视频
	public Video mCurPlayVideo;

	protected String mReferWid;


	public AbsRecyclerCardAdapter(Context context, String referPage) {
		super(context, referPage);
	}

	public void setCurPlayVideo(Video video) {
		this.mCurPlayVideo = video;
	}

	public void setReferWid(String referWid) {
		this.mReferWid = referWid;
	}

	protected void analyticsScanedWids(Video video, String cid, String refer, int position) {
		LdwEvent event = new LdwEvent(video.wid, cid, video.ctag, video.hashCode(), refer);
		event.position = position;
		event.referCid = mReferCid;
		event.query = mQuery;
		event.referWid = mReferWid;
		// The refer sequence is filled in only when the adapter was built with a BaseActivity
		// context; otherwise rseq keeps the event's default.
		if (mContext instanceof BaseActivity) {
			event.rseq = ((BaseActivity)mContext).getReferSeq();
		}
		DaoManager.getDao(LdwEventDao.class).save(event);
	}

}

/*
 * Recycler adapter over videos that stores refer data and the video now playing, as the card
 * variant does. analyticsScanedWids saves a viewed-video event built from the video, the given
 * cid, refer and position, the stored refer fields and, when the context is a BaseActivity, its
 * refer sequence.
 */
package com.telvotra.android.vertical_s_bailongma.ui.adapters;

import android.content.Context;

import com.waqu.android.framework.store.dao.DaoManager;
import com.waqu.android.framework.store.dao.LdwEventDao;
import com.waqu.android.framework.store.model.LdwEvent;
import com.waqu.android.framework.store.model.Video;
import com.telvotra.android.vertical_s_bailongma.ui.BaseActivity;

public abstract class AbsRecyclerVideoAdapter extends AbsRecyclerAdapter<Video> {

	public String mReferCid;

	public String mQuery;

	//当前播放的视频
	protected Video mCurPlayVideo;

	protected String mReferWid;


	public AbsRecyclerVideoAdapter(Context context, String referPage) {
		super(context, referPage);
	}

	public void setCurPlayVideo(Video video) {
		this.mCurPlayVideo = video;
	}

	public void setReferWid(String referWid) {
		this.mReferWid = referWid;
	}

	protected void analyticsScanedWids(Video video, String cid, String refer, int position) {
		// The video's hashCode goes into the event together with its wid and ctag.
		LdwEvent event = new LdwEvent(video.wid, cid, video.ctag, video.hashCode(), refer);
		event.position = position;
		event.referCid = mReferCid;
		event.query = mQuery;
		event.referWid = mReferWid;
		if (mContext instanceof BaseActivity) {
			event.rseq = ((BaseActivity)mContext).getReferSeq();
		}
		DaoManager.getDao(LdwEventDao.class).save(event);
	}

}

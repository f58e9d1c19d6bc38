/*
 * Plays the entrance effect for a user joining a live room. It downloads a background image and a
 * "master" image, decodes them from the gif download directory, then slides in the user's name and
 * runs an EnterView animation over the images. showGift drives the flow: it checks the input,
 * queues both downloads on a FilesDownloader, decodes in the download callbacks, and posts all
 * view work to the main looper. createBitmap finds files by a name it works out from the URL, not
 * by a path the downloader returns, so the two must agree. stop removes the EnterView and clears
 * the container before passing to the superclass.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.waqu.android.framework.utils.FileHelper;
import com.waqu.android.framework.utils.LogUtil;
import com.waqu.android.framework.utils.StringUtil;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.content.DownloadContent;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.helper.FilesDownloader;
import com.telvotra.android.vertical_s_bailongma.live.view.AbsLiveFragmentChildView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LiveNewEnterEfView extends AbsLiveFragmentChildView {

	private TextView mEnterCodeTv;
	private TextView mEnterName;
	private View mEnterNameLv;
	private ImageView mPrettyCodeIcon;
	private View mYellowLineTop;
	private View mYellowLineBottom;
	private EnterView mEnterView;
	private RelativeLayout mEnterViewContainer;
	private FilesDownloader mDownloader;

	public LiveNewEnterEfView(Context context) {
		super(context);
		initView();
	}

	public LiveNewEnterEfView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * One FilesDownloader is made per view and reused for every effect shown.
	 */
	private void initView() {
		inflate(getContext(), R.layout.live_enteref_view, this);

		mEnterName = (TextView) findViewById(R.id.enter_name);
		mEnterCodeTv = (TextView) findViewById(R.id.enter_code);
		mEnterNameLv = findViewById(R.id.enter_name_lv);
		mPrettyCodeIcon = (ImageView)findViewById(R.id.pretty_code_icon);
		mYellowLineTop = findViewById(R.id.yellow_line_top);
		mYellowLineBottom = findViewById(R.id.yellow_line_bottom);
		mEnterViewContainer = (RelativeLayout)findViewById(R.id.enter_view_container);

		mDownloader = new FilesDownloader();
	}

	@Override
	public void showGift(ImExtUserInfo info) {

		// Both totalBg and master must be non-empty; without them there is nothing to draw, so the
		// view stops at once and the next effect can play.
		if(info == null || info.enterEffect == null || !StringUtil.isNotNull(info.enterEffect.totalBg) || !StringUtil.isNotNull(info.enterEffect.master)){
			stop();
			return;
		}

		// Both URLs go on the shared downloader, and the callbacks capture info to decode and show
		// the effect later.
		mDownloader.addUrls(generateDownloadList(info.enterEffect.totalBg, info.enterEffect.master));
		mDownloader.startDownload(new FilesDownloader.FilesDownloadListener() {
			@Override
			public void onComplete() {
				Bitmap bg = createBitmap(info.enterEffect.totalBg);
				Bitmap master = createBitmap(info.enterEffect.master);
				if(bg == null || master == null) {
					new Handler(Looper.getMainLooper()).post(LiveNewEnterEfView.this::stop);
					return;
				}
				new Handler(Looper.getMainLooper()).post(() -> {
					showNewEnterGift(info);
					startAnimation(info, bg, master);
				});

			}

			@Override
			public void onSingleComplete(String fileName, String dirPath) {

			}

			@Override
			public void onFailed(String msg, String url) {
				LogUtil.d("picsDownload: msg = " + msg + "  url = " + url);
				if(isShowing())
					return;
				Bitmap bg = createBitmap(info.enterEffect.totalBg);
				Bitmap master = createBitmap(info.enterEffect.master);
				if(bg == null || master == null) {
					new Handler(Looper.getMainLooper()).post(LiveNewEnterEfView.this::stop);
					return;
				}
				new Handler(Looper.getMainLooper()).post(() -> {
					showNewEnterGift(info);
					startAnimation(info, bg, master);
				});
			}
		});
	}

	/**
	 * Empty URLs are skipped and both files go to the same gif directory. Called from showGift,
	 * which has already checked both URLs, it always returns two entries.
	 */
	private List<DownloadContent> generateDownloadList(String totalBg, String master) {
		List<DownloadContent> list = new ArrayList<>();
		if(StringUtil.isNotNull(totalBg)){
			list.add(new DownloadContent(totalBg, FileHelper.getGifLoadDir()));
		}
		if(StringUtil.isNotNull(master)){
			list.add(new DownloadContent(master, FileHelper.getGifLoadDir()));
		}
		return list;
	}

	/**
	 * Calls the superclass showGift directly, skipping this class's override, which would check
	 * and download again.
	 */
	private void showNewEnterGift(ImExtUserInfo info) {
		super.showGift(info);
	}

	private void startAnimation(ImExtUserInfo info, Bitmap bg, Bitmap master) {
		// The name gets three trailing spaces. The pretty code, its icon and both yellow lines are
		// shown or hidden together, depending on whether prettyCode is set.
		mEnterName.setText(String.format("%1$s   ", info.data));
		if(StringUtil.isNotNull(info.prettyCode)){
			mEnterCodeTv.setText(info.prettyCode);
			mEnterCodeTv.setVisibility(VISIBLE);
			mPrettyCodeIcon.setVisibility(VISIBLE);
			mYellowLineTop.setVisibility(VISIBLE);
			mYellowLineBottom.setVisibility(VISIBLE);
		} else {
			mYellowLineBottom.setVisibility(GONE);
			mYellowLineTop.setVisibility(GONE);
			mEnterCodeTv.setVisibility(GONE);
			mPrettyCodeIcon.setVisibility(GONE);
		}
		// The name row slides from -300 px to 0 over one second at constant speed; the update
		// listener applies each value as translationX.
		final ValueAnimator nameAnimator = ValueAnimator.ofFloat(-300, 0);
		nameAnimator.setTarget(mEnterNameLv);
		nameAnimator.setInterpolator(new LinearInterpolator());
		nameAnimator.setDuration(1000);
		nameAnimator.addUpdateListener(animation -> mEnterNameLv.setTranslationX((Float) animation.getAnimatedValue()));
		// A totalDuration of zero or less falls back to 3000. The settle values are passed to
		// EnterView unchanged.
		mEnterView = new EnterView(getContext(),
				info.enterEffect.totalDuration <= 0 ? 3000 : info.enterEffect.totalDuration, master, bg,
				info.enterEffect.settlePos, info.enterEffect.settleDurationRat, info.enterEffect.settlePreRat);
		RelativeLayout.LayoutParams enterViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mEnterView.setLayoutParams(enterViewParams);
		// The EnterView fills the container, and stop removes it again with removeAllViews.
		mEnterViewContainer.addView(mEnterView);
		mEnterNameLv.setVisibility(View.VISIBLE);
		nameAnimator.start();
		mEnterView.start();
	}

	private Bitmap createBitmap(String url) {
		// The cached file name is the hash code of the URL's last segment without extension, e.g.
		// ".../abc.png" gives String.valueOf("abc".hashCode()); this must match the name
		// FilesDownloader saves under; a last segment with no dot is hashed whole, as it is there.
		String name = url.substring(url.lastIndexOf("/") + 1);
		name = name.lastIndexOf(".") >= 0 ? name.substring(0, name.lastIndexOf(".")) : name;
		name = String.valueOf(name.hashCode());
		File file = new File(FileHelper.getGifLoadDir() + name);
		Bitmap bitmap = null;
		// Gives null when the file is missing, when decodeFile returns null, or when decoding
		// throws, which is only logged. Callers treat null as "nothing to play".
		if(file.exists()){
			try{
				bitmap = BitmapFactory.decodeFile(FileHelper.getGifLoadDir() + name);
			}catch (Exception e){
				LogUtil.e(e);
			}
		}
		return bitmap;
	}
	
	@Override
	public void stop() {
		// Teardown runs only if an EnterView was created. super.stop still runs on every call,
		// including the early exit in showGift.
		if(mEnterView != null){
			mEnterView.release();
			mEnterView = null;
			isShowing = false;
			mEnterNameLv.setVisibility(View.GONE);
			mEnterViewContainer.removeAllViews();
		}
		super.stop();
	}

	@Override
	public void recycle() {

	}
}

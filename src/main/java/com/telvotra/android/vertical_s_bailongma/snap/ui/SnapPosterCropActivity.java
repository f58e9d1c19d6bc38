/*
 * Lets the user pick a poster frame from a recorded video, crop it and lay one text sticker over
 * it, then returns the edited Snap to the caller. onCreate seeds the shared crop state (mCropPath,
 * mCropWidth, mCropHeight) from the incoming Snap, starts the sticker list download, loads the
 * preview and sets up the thumbnail strip. Scrolling the strip grabs a new frame in the
 * background. The crop button bakes any sticker into the image file and opens CropActivity, whose
 * result replaces the crop state. The title-bar action writes the crop state back into the Snap,
 * merges the sticker and finishes with RESULT_OK.
 */
package com.telvotra.android.vertical_s_bailongma.snap.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.waqu.android.framework.lib.GsonRequestWrapper;
import com.waqu.android.framework.store.model.Snap;
import com.waqu.android.framework.utils.ImageLoaderUtil;
import com.waqu.android.framework.utils.LogUtil;
import com.waqu.android.framework.utils.ScreenUtil;
import com.waqu.wqedit.WqEditInterface;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.config.ParamBuilder;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.content.SnapResContent;
import com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.CropActivity;
import com.telvotra.android.vertical_s_bailongma.live.txy.widget.CustomRelativeLayout;
import com.telvotra.android.vertical_s_bailongma.snap.SnapHandler;
import com.telvotra.android.vertical_s_bailongma.snap.view.GridSnapResView;
import com.telvotra.android.vertical_s_bailongma.snap.view.StickerView;
import com.telvotra.android.vertical_s_bailongma.snap.view.VideoThumbSelecter;
import com.telvotra.android.vertical_s_bailongma.ui.BaseActivity;
import com.telvotra.android.vertical_s_bailongma.ui.extendviews.LoadStatusView;
import com.telvotra.android.vertical_s_bailongma.utils.ShortcutsUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SnapPosterCropActivity extends BaseActivity implements View.OnClickListener,StickerView.OnStickerTouchListener,GridSnapResView.onResItemClickListener,LoadStatusView.OnLoadErrorListener, VideoThumbSelecter.OnScrolledListener {
    private TextView mMsgSendTv;
    private EditText mMsgContentET;
    private GridSnapResView mSnapResView;
    private StickerView mStickerView;
    private ImageView mVideoPosterIv;
    private RelativeLayout mStickerRlView;
    private RelativeLayout mImageViewRl, mMsgContentRl;
    private Snap mSnap;
    /**
     * Path of the image currently previewed. It starts as the Snap's imgUrl and is replaced by a
     * grabbed frame or a crop result; mergeImage overwrites this file in place.
     */
    private String mCropPath;
    /**
     * The original sizes are kept so that a freshly grabbed frame, which is uncropped, can reset
     * mCropWidth and mCropHeight after an earlier crop changed them.
     */
    private int mCropWidth, mOriginSnapPicWidth;
    private int mCropHeight, mOriginSnapPicHeight;
    private VideoThumbSelecter mSelectionThumb;

    /**
     * Started for result with request code 123; the caller gets the edited Snap back under the
     * "snap" extra.
     */
    public static void invoke(Activity context, Snap snap) {
        Intent intent = new Intent(context, SnapPosterCropActivity.class);
        intent.putExtra("snap", snap);
        context.startActivityForResult(intent, 123);
    }

    @Override
    public String getRefer() {
        return "sp_crop";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapporter_crop);

        mTitleBar.mTitleContent.setText("封面剪辑");
        mTitleBar.mImageAction.setImageResource(R.drawable.ic_title_right);
        mTitleBar.mImageAction.setVisibility(View.VISIBLE);
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mImageAction.setOnClickListener(this);

        mSnap = (Snap) getIntent().getSerializableExtra("snap");
        mMsgSendTv = (TextView) findViewById(R.id.tv_send_msg);
        mMsgContentET = (EditText) findViewById(R.id.et_snap_text);
        mMsgContentRl = (RelativeLayout) findViewById(R.id.rl_edit_content);
        mSnapResView = (GridSnapResView) findViewById(R.id.snap_res_view);
        mVideoPosterIv = (ImageView) findViewById(R.id.iv_snap_crop_view);
        mImageViewRl = (RelativeLayout) findViewById(R.id.rl_snap_image);
        mStickerRlView = (RelativeLayout) findViewById(R.id.stickerview_layout);
        // The crop state begins equal to the Snap itself, so confirming without any edit returns
        // the same image and size.
        mCropPath = mSnap.imgUrl;
        mCropWidth = mOriginSnapPicWidth = mSnap.width;
        mCropHeight = mOriginSnapPicHeight = mSnap.height;


        // Also starts the sticker fetch and loads the preview, so it must run after the crop
        // fields above are set.
        initThumbSelecter();

        mMsgSendTv.setOnClickListener(this);
        findViewById(R.id.iv_snap_crop_entry).setOnClickListener(this);
        // Makes the poster area a square whose side is the screen width; reSizeSnapIv fits the
        // image inside it.
        findViewById(R.id.rl_snap_poster).getLayoutParams().height = ScreenUtil.getScreenWidth(this);

        // 软键盘的监听
        CustomRelativeLayout rootLayout = (CustomRelativeLayout) findViewById(R.id.crl_snap_poster_layout);
        // The text edit bar is visible only while the soft keyboard is open.
        rootLayout.setSoftInputMethodListener(showSoft ->
                mMsgContentRl.setVisibility(showSoft ? View.VISIBLE : View.GONE)
        );
        // Typed text is pushed live into the current sticker, if one exists.
        mMsgContentET.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mStickerView != null) {
                    mStickerView.resetText(s.toString());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send label turns blue only when there is text; empty input shows it gray.
                mMsgSendTv.setTextColor(getResources().getColor(s.length() > 0 ? R.color.blue_normal : R.color.text_color_gray));
            }
        });

    }

    /**
     * The grid reports item clicks and load errors back to this activity, which retries the fetch
     * on error.
     */
    private void initSnapResView(){
        mSnapResView.initGridSnapResView(getRefer(),this,this);
        // 数据拉取
        new GetSnapResTask().start(SnapResContent.class);
    }

    private void initImages() {
        ImageLoaderUtil.loadImage(mCropPath, mVideoPosterIv, R.drawable.transparent);
        reSizeSnapIv();
    }

    private void initThumbSelecter(){

        initSnapResView();
        initImages();

        mSelectionThumb = (VideoThumbSelecter) findViewById(R.id.thumb_gallery);
        mSelectionThumb.initImages(mSnap.localPath,(int)mSnap.duration, getAspectRatio(mSnap.videoSize));
        mSelectionThumb.setOnScrolledListener(this);
    }

    /**
     * Parses a "W*H" string into W/H, for example "720*1280" gives 720/1280 = 0.5625. It falls
     * back to 0.75 when the string is empty, has fewer than two parts, or either part is zero.
     */
    private float getAspectRatio(String videoSize) {
        float aspectRatio = 0.75f;
        if (!TextUtils.isEmpty(videoSize)) {
            String[] wh = videoSize.split("\\*");
            if(wh.length > 1 && Float.parseFloat(wh[0]) != 0 && Float.parseFloat(wh[1]) != 0){
                aspectRatio = Float.parseFloat(wh[0]) / Float.parseFloat(wh[1]);
            }
        }
        return aspectRatio;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the thumbnail selector's resources along with the screen.
        mSelectionThumb.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_action:
                // The crop state is copied into the Snap only when it is complete; otherwise the
                // Snap keeps its own path and size.
                if (mCropPath != null && mCropHeight != 0 && mCropWidth != 0) {
                    mSnap.imgUrl = mCropPath;
                    mSnap.height = mCropHeight;
                    mSnap.width = mCropWidth;
                }
                // The sticker is flattened into the file at mCropPath before the Snap is returned,
                // so the caller's image already contains the text.
                mergeImage();
                Intent intent = new Intent();
                intent.putExtra("snap", mSnap);
                setResult(Activity.RESULT_OK, intent);
                finish();
                ShortcutsUtil.hideSoftInput(this, mMsgContentET);
                break;
            case R.id.tv_send_msg:
                // Hiding is delayed 100 ms, as with every keyboard show or hide here, rather than
                // done at once.
                mMsgContentET.postDelayed(() -> ShortcutsUtil.hideSoftInput(SnapPosterCropActivity.this, mMsgContentET), 100);
                break;
            case R.id.iv_snap_crop_entry:
                // Any sticker is burned into the image and then removed before cropping, so the
                // cropper works on the image with the text already in it.
                if(mStickerView != null){
                    mergeImage();
                    onDelete(mStickerView);
                }
                CropActivity.invoke(this, null, mCropPath, false, false);
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 131 is handled. Missing size extras fall back
        // to the Snap's own size, then the preview reloads.
        if (requestCode == 131 && resultCode == RESULT_OK) {
            mCropPath = data.getStringExtra("crop_img_path");
            mCropWidth = data.getIntExtra("width", mSnap.width);
            mCropHeight = data.getIntExtra("height", mSnap.height);
            initImages();
        }
    }

    /**
     * Scales the longer side to the screen width and keeps the aspect ratio, using integer
     * division. For example, 1280x720 on a 1080 px screen gives w = 1080 and h = 720*1080/1280 =
     * 607; 720x1280 gives h = 1080 and w = 607.
     */
    private void reSizeSnapIv() {
        int w, h;
        if(mCropWidth >= mCropHeight){
            w = ScreenUtil.getScreenWidth(mContext);
            h = mCropHeight * w / mCropWidth;
        } else {
            h = ScreenUtil.getScreenWidth(mContext);
            w = mCropWidth * h / mCropHeight;
        }
        mImageViewRl.getLayoutParams().width = w;
        mImageViewRl.getLayoutParams().height = h;
        mVideoPosterIv.getLayoutParams().width = w;
        mVideoPosterIv.getLayoutParams().height = h;
    }

    /**
     * Shows at most one sticker: adding a new one removes the old view first. Resources without a
     * picture are ignored.
     */
    private void addStickerTextView(SnapResContent.SnapRes snapRes) {
        if (TextUtils.isEmpty(snapRes.pic))
            return;
        Bitmap bitmap = ImageLoaderUtil.getBitmapFromCache(snapRes.pic);
        if (mStickerRlView.getChildCount() > 0) {
            mStickerRlView.removeView(mStickerView);
            mStickerView = null;
        }
        mStickerView = new StickerView(this, true, mStickerRlView);
        mStickerView.setOnStickerTouchListener(this);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The margins from the resource place the text area inside the sticker bitmap, and the
        // bitmap is read from the image loader's cache.
        mStickerView.setTextDraw(bitmap, snapRes.marginLeft, snapRes.marginTop, snapRes.marginRight, snapRes.marginBottom);
        mStickerView.setFontColor(snapRes.fontColor);
        mStickerView.resetText(mMsgContentET.getText().toString());
        mStickerRlView.addView(mStickerView, rl);

        mMsgContentRl.setVisibility(View.VISIBLE);
        mMsgContentET.requestFocus();
        // Clearing the field after the sticker is attached lets the text watcher push the empty
        // text into the new sticker, so it starts with no text.
        mMsgContentET.setText("");
        mMsgContentET.postDelayed(() -> ShortcutsUtil.showSoftInput(mContext, mMsgContentET), 100);
    }

    /**
     * Renders mImageViewRl, the container holding the preview, into a bitmap of that container's
     * current size. It then writes the bitmap as JPEG at quality 100 over the file at mCropPath.
     * It does nothing without a sticker.
     */
    private void mergeImage() {
        if (mStickerView != null) {
            Bitmap mergeImage = Bitmap.createBitmap(mImageViewRl.getWidth(), mImageViewRl.getHeight(), Bitmap.Config.ARGB_8888);

            // The sticker's edit controls are hidden before drawing so that they are not captured
            // in the saved image.
            mStickerView.setShowDrawController(false);
            Canvas canvas = new Canvas(mergeImage);
            mImageViewRl.draw(canvas);

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(mCropPath);
                mergeImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // The cached copy for this path is dropped so the next load reads the rewritten
                // file instead of the old picture.
                ImageLoaderUtil.removeCacheFromUrl(mCropPath);
            } catch (FileNotFoundException e) {
                LogUtil.e(e);
            } finally{
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    @Override
    public void onDelete(StickerView stickerView) {
        // Removes the view held in the field, not the argument. This works because only one
        // sticker exists at a time.
        mStickerRlView.removeView(mStickerView);
        mStickerView = null;
        mMsgContentET.postDelayed(() -> ShortcutsUtil.hideSoftInput(SnapPosterCropActivity.this, mMsgContentET), 100);
        // Clearing the field also resets the edit bar for the next sticker.
        mMsgContentET.setText("");
    }

    @Override
    public void onMoving(StickerView stickerView) {

    }

    @Override
    public void onClick(StickerView stickerView) {
        mMsgContentRl.setVisibility(View.VISIBLE);
        mMsgContentET.requestFocus();
        // Reopens the editor with the tapped sticker's text and puts the caret at its end.
        mMsgContentET.setText(stickerView.getText());
        mMsgContentET.setSelection(stickerView.getText().length());
        mMsgContentET.postDelayed(() -> ShortcutsUtil.showSoftInput(SnapPosterCropActivity.this, mMsgContentET), 100);
    }

    @Override
    public void onError() {
        // 数据拉取
        new GetSnapResTask().start(SnapResContent.class);
    }

    @Override
    public void onEmptyError() {
        // 数据拉取
        new GetSnapResTask().start(SnapResContent.class);
    }

    @Override
    public void onItemClick(SnapResContent.SnapRes snapRes, int position) {
        addStickerTextView(snapRes);
    }

    /**
     * 拉取贴纸的网络数据
     */
    private class GetSnapResTask extends GsonRequestWrapper<SnapResContent> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 设置状态
            if (mSnapResView != null) {
                mSnapResView.setStatusLoading();
            }
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().GET_SNAP_TEXT_REST);
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            if (mSnapResView != null) {
                mSnapResView.setData(null);
            }
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            if (mSnapResView != null) {
                mSnapResView.setData(null);
            }
        }

        @Override
        protected void onSuccess(SnapResContent response) {
            if (mSnapResView != null) {
                if (response != null) {
                    mSnapResView.setData(response);
                } else {
                    mSnapResView.setData(null);
                }
            }
        }
    }

    /**
     * True while a frame grab is running. Scroll events that arrive during a grab are dropped
     * rather than queued, and the flag is cleared in onPostExecute.
     */
    private boolean isPosterCroping;
    @Override
    public void onScrolled(final long time) {
        if(!isPosterCroping){
            isPosterCroping = true;
            new AsyncTask<Void,Void,Boolean>(){
                String imageUrl;
                @Override
                protected Boolean doInBackground(Void... voids) {
                    // Only the output file name is clamped to duration * 1000. For example, with
                    // duration 10 and time 12000 the name comes from "10000", while the grab
                    // itself still receives the raw time.
                    imageUrl  = SnapHandler.generalImgUrl(String.valueOf(time > mSnap.duration * 1000L ? mSnap.duration * 1000L : time));
                    return WqEditInterface.getInstance().getOperation().grabberImageFromVideoFile(mSnap.localPath, time, 1, 1, imageUrl);
                }

                @Override
                protected void onPostExecute(Boolean isSuccess) {
                    // The flag is reset before the result check, so a failed grab does not block
                    // later scrolls.
                    isPosterCroping = false;
                    if(isSuccess && !TextUtils.isEmpty(imageUrl)){
                        mCropPath = imageUrl;
                        // A grabbed frame is uncropped, so the size returns to the original Snap's
                        // size.
                        mCropWidth = mOriginSnapPicWidth;
                        mCropHeight = mOriginSnapPicHeight;
                        // The same time can map to the same file name, so the cache entry is
                        // dropped before reloading the preview.
                        ImageLoaderUtil.removeCacheFromUrl(mCropPath);
                        initImages();
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onScrollUp() {

    }
}

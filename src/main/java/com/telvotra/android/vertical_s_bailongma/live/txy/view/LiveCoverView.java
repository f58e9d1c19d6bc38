/*
 * Lays out one square poster cell in the cover-picture picker and, in edit mode, toggles the
 * poster's membership in the activity's selection. initView must run before setCoverView, because
 * it fills the image and overlay fields and sets the activity reference that setCoverView reads.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.ImageLoaderUtil;
import com.waqu.android.framework.utils.ScreenUtil;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.live.model.Poster;
import com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.LiveCoverPicActivity;

public class LiveCoverView extends RelativeLayout {
    private Context context;
    /**
     * Taken by casting the context stored by the one-argument constructor.
     */
    private LiveCoverPicActivity mActivity;
    public ImageView coverImageView;
    public View mEditModel;
    public ImageView mImgEdit;
    public LiveCoverView(Context context) {
        super(context);
        this.context = context;
    }

    public LiveCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void initView(View rootView){
        mActivity=(LiveCoverPicActivity) context;
        mEditModel = rootView.findViewById(R.id.v_edit_model);
        mImgEdit = rootView.findViewById(R.id.sdv_img_edit);
        RelativeLayout.LayoutParams editParams = (LayoutParams) mEditModel.getLayoutParams();
        // Sizes the cell to a third of the screen width minus 12dp; for a 1080px screen at density
        // 3 that is (1080 - 36) / 3 = 348px, giving three square cells per row.
        editParams.width = (ScreenUtil.getScreenWidth(getContext())- ScreenUtil.dip2px(getContext(),12))/3;
        editParams.height = (ScreenUtil.getScreenWidth(getContext())- ScreenUtil.dip2px(getContext(),12))/3;
        mEditModel.setLayoutParams(editParams);
        RelativeLayout contentLayer = (RelativeLayout) rootView.findViewById(R.id.layer_content);
        coverImageView = (ImageView) rootView.findViewById(R.id.cover_item_image_view);
        RelativeLayout.LayoutParams params = (LayoutParams) contentLayer.getLayoutParams();
        params.width = (ScreenUtil.getScreenWidth(getContext())- ScreenUtil.dip2px(getContext(),12))/3;
        params.height = (ScreenUtil.getScreenWidth(getContext())- ScreenUtil.dip2px(getContext(),12))/3;
        contentLayer.setLayoutParams(params);
    }


    public void setCoverView(Poster poster){
        ImageLoaderUtil.loadBigImage(poster.url,coverImageView,R.drawable.bg_video_loading);
        // Posters whose default_status is 1 never get the edit overlay, so they cannot be picked
        // for removal.
        if(mActivity.isEditMode && poster.default_status!=1){
            mEditModel.setVisibility(View.VISIBLE);
        }else{
            mEditModel.setVisibility(View.GONE);
        }
        if(mActivity.getSelectedPosters().contains(poster)){
            mImgEdit.setImageResource(R.drawable.ic_selected);
        }else {
            mImgEdit.setImageResource(R.drawable.ic_unselected);
        }
        // Set again on every bind, so a reused cell always acts on the poster it now shows.
        mEditModel.setOnClickListener(view -> {
            // The poster in use as the cover is refused before any change to the selection.
            if(poster.url.equals(mActivity.getCoverPath())){
                CommonUtil.showToast("封面图正在使用,不能删除");
                return;
            }
            if(mActivity.getSelectedPosters().contains(poster)){
                mImgEdit.setImageResource(R.drawable.ic_unselected);
                mActivity.getSelectedPosters().remove(poster);
            }else{
                // Removing from the selection is always allowed; adding also rejects default
                // posters.
                if(poster.default_status!=1){
                    mImgEdit.setImageResource(R.drawable.ic_selected);
                    mActivity.getSelectedPosters().add(poster);
                }
            }
            // Lets the activity refresh its own controls after each change to the selection.
            mActivity.updataSelectStatus();
        });

    }



}

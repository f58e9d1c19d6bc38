/*
 * Shows a swipeable full-screen gallery of the photos passed in the launching intent, with one
 * indicator dot per photo. invoke puts the list and start index into the intent. onCreate reads
 * them back and finishes at once if the list is missing or empty; otherwise initView builds the
 * pager and the dots. Each page shows the small image while the big one downloads, then swaps in
 * the big bitmap. Only after that swap does a long press offer a popup that copies the cached big
 * image to a file on a worker thread, and a single tap on any page closes the screen.
 */
package com.telvotra.android.vertical_s_bailongma.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.FileHelper;
import com.waqu.android.framework.utils.ImageLoaderUtil;
import com.waqu.android.framework.utils.LogUtil;
import com.waqu.android.framework.utils.StringUtil;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.live.selfmedia.model.PhotoAlbum;
import com.telvotra.android.vertical_s_bailongma.popwindow.SavePicPopupWindow;
import com.telvotra.android.vertical_s_bailongma.ui.BaseActivity;
import com.telvotra.android.vertical_s_bailongma.ui.widget.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;
import com.telvotra.android.vertical_s_bailongma.utils.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewPagerActivity extends BaseActivity {

    private SamplePagerAdapter mPagerAdapter;

    /**
     * Holds one dot per photo in page order, so child index i belongs to page i.
     */
    private ViewGroup mIndicatorGroup;

    private SavePicPopupWindow mSavePicPopupWindow;

    /**
     * Starts the screen only when the list is non-empty and position is below its size; a 3-photo
     * list accepts 0 to 2, and any other call does nothing. The ArrayList goes in as a
     * Serializable extra under the key that onCreate reads.
     */
    public static void invoke(Context context, ArrayList<PhotoAlbum> photoList, int position) {
        if (!CommonUtil.isEmpty(photoList) && position < photoList.size()) {
            Intent intent = new Intent(context, PhotoViewPagerActivity.class);
            intent.putExtra("photoList", photoList);
            intent.putExtra("position", position);
            context.startActivity(intent);
        }

    }

    @Override
    public String getRefer() {
        return "photo_view_pager";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_photo_view_pager);
        ArrayList<PhotoAlbum> photoList = null;
        // A failed read or cast is only logged and leaves photoList null, so the check below
        // finishes the screen.
        try {
            photoList = (ArrayList<PhotoAlbum>) getIntent().getSerializableExtra("photoList");
        } catch (Exception e) {
            LogUtil.e(e);
        }
        if (CommonUtil.isEmpty(photoList)) {
            finish();
        } else {
            initView(photoList);
        }
    }


    private void initView(ArrayList<PhotoAlbum> photoList) {
        HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.photo_viewpager);
        mPagerAdapter = new SamplePagerAdapter(this, photoList);
        viewPager.setAdapter(mPagerAdapter);
        mIndicatorGroup = (ViewGroup) findViewById(R.id.llayout_photo_indicator);
        // The dots are all added before the listener is attached or any page is selected, so
        // updateIndicator finds one child per page.
        for (int i = 0; i < photoList.size(); i++) {
            addPoint();
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });

        // The pager already starts at item 0, so selecting 0 would not count as a page change and
        // the listener would not run; that case sets the dot directly, and any other index reaches
        // updateIndicator through the listener.
        int position = getIntent().getIntExtra("position", 0);
        if (position == 0) {
            updateIndicator(0);
        } else {
            viewPager.setCurrentItem(position);
        }
    }

    private void addPoint() {
        ImageView pointImageView = new ImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(8, 0, 8, 0);
        pointImageView.setLayoutParams(layoutParams);
        pointImageView.setBackgroundResource(R.drawable.bg_cicle_indicator);
        mIndicatorGroup.addView(pointImageView);
    }

    /**
     * An index outside 0..count-1 leaves the dots as they are. Otherwise only the dot at position
     * is enabled; position 2 of 4 gives disabled, disabled, enabled, disabled.
     */
    private void updateIndicator(int position) {
        if (position < 0 || position > mPagerAdapter.getCount() - 1) {
            return;
        }
        for (int i = 0; i < mIndicatorGroup.getChildCount(); i++) {
            View view = mIndicatorGroup.getChildAt(i);
            if (i == position) {
                view.setEnabled(true);
            } else {
                view.setEnabled(false);
            }
        }
    }

    /**
     * Builds a fresh popup on each call. Save copies the given big-image URL and then closes the
     * popup, and cancel only closes it.
     */
    private void showSaveView(final String photoPath) {
        mSavePicPopupWindow = null;
        mSavePicPopupWindow = new SavePicPopupWindow(mContext);
        mSavePicPopupWindow.mSavePic.setOnClickListener((View v) -> {
                saveNetImgToLocal(photoPath);
                dissmissPopupWindow();
        });
        mSavePicPopupWindow.mCancle.setOnClickListener((View v) -> dissmissPopupWindow());
        mSavePicPopupWindow.show();
    }

    /**
     * Runs on a new thread because it copies a file and writes to the media store, and it posts
     * toasts back with runOnUiThread. The cached file is found by hashing the URL. Its MD5 bytes
     * are read as a BigInteger, and abs makes the value non-negative so base 36 has no minus sign.
     * '.0' is then appended inside the images directory.
     */
    private void saveNetImgToLocal(final String photoPath) {
        new Thread(() -> {
                byte[] md5 = ImageUtil.getMD5(photoPath.getBytes());
                BigInteger bi = new BigInteger(md5).abs();
                String imageCacheName = bi.toString(36);
                LogUtil.d("缓存名字 = " + bi.toString(36));
                // The copy is named after the current time in milliseconds, so saving the same
                // photo twice gives two files.
                String savePath = FileHelper.getUpLoadImagesDir() + System.currentTimeMillis() + ".jpg";
                LogUtil.d("save pic start");
                ImageUtil.copy(FileHelper.getImagesDir() + imageCacheName + ".0", savePath);
                LogUtil.d("save pic to live_cover");
                try {
                    // Only a FileNotFoundException from this insert leads to the failure toast; on
                    // success the scan broadcast asks the media scanner to index the copy.
                    MediaStore.Images.Media.insertImage(getContentResolver(), savePath, "waqu.jpg", "蛙趣保存图片");
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(savePath)));
                    mContext.sendBroadcast(intent);
                    runOnUiThread(() -> CommonUtil.showToast(mContext, "保存成功", Toast.LENGTH_SHORT));
                } catch (FileNotFoundException e) {
                    runOnUiThread(() -> CommonUtil.showToast(mContext, "保存失败", Toast.LENGTH_SHORT));
                    LogUtil.e(e);
                }
        }).start();
    }

    /**
     * dissmiss dialog
     */
    private void dissmissPopupWindow() {
        // Skips a popup that was never created, is already hidden, or belongs to a finishing
        // activity.
        if (mSavePicPopupWindow != null && mSavePicPopupWindow.isShown() && !isFinishing()) {
            mSavePicPopupWindow.dismiss();
        }
    }

    /**
     * Holds the activity only through a WeakReference, so each page listener checks that the
     * activity is still there and not finishing before it calls back.
     */
    private static class SamplePagerAdapter extends PagerAdapter {
        private WeakReference<PhotoViewPagerActivity> mActivityRef;
        private List<PhotoAlbum> mPhotoList;

        public SamplePagerAdapter(PhotoViewPagerActivity activity, List<PhotoAlbum> photoList) {
            this.mActivityRef = new WeakReference<>(activity);
            this.mPhotoList = photoList;
        }

        @Override
        public int getCount() {
            return mPhotoList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            final PhotoView photoView = new PhotoView(container.getContext());
            // The tag records whether the big image is showing. It starts false, so a long press
            // before the load completes does nothing.
            photoView.setTag(false);
            final PhotoAlbum photoAlbum = mPhotoList.get(position);
            loadPhotoAlbum(photoView, photoAlbum.smallUrl, photoAlbum.bigUrl);
            photoView.setOnLongClickListener((View v) -> {
                    if ((boolean) photoView.getTag() && mActivityRef.get() != null && !mActivityRef.get().isFinishing()) {
                        mActivityRef.get().showSaveView(photoAlbum.bigUrl);
                    }
                    return false;
            });
            photoView.setOnViewTapListener((view, x, y) -> {
                    if (mActivityRef.get() != null && !mActivityRef.get().isFinishing())
                        mActivityRef.get().finish();
            });
            // Each page fills the container. destroyItem removes that same view, and
            // isViewFromObject matches by identity because the view itself is the page key.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The big image at photoPath is fetched first. When that fetch starts, the small
         * prePhotoPath image, if non-empty, is displayed in the meantime.
         */
        private void loadPhotoAlbum(final PhotoView photoView, final String prePhotoPath, final String photoPath) {
            ImageLoaderUtil.preLoadImage(photoPath, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if (StringUtil.isNotNull(prePhotoPath)) {
                        ImageLoaderUtil.loadImage(prePhotoPath, photoView);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A small image still on its way must not replace the big one.
                    ImageLoader.getInstance().cancelDisplayTask(photoView);
                    photoView.setImageBitmap(loadedImage);
                    // Enables the save popup on long press from now on.
                    photoView.setTag(true);
                }
            });
        }
    }
}

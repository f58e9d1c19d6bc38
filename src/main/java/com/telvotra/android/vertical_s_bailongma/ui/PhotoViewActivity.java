/*
 * Shows one image full screen with zoom through PhotoViewAttacher and lets the user save it from a
 * long-press menu. onCreate reads the target path and an optional preview path from the intent,
 * then setData preloads the full image; while it loads, the preview fills the view, and on success
 * the bitmap replaces it and mIsShowSaveMenu unlocks the menu. Saving copies either the local file
 * or a file in the images directory named from the URL's digest into the root path's upload_images
 * folder on a worker thread, inserts it into MediaStore and asks the media scanner to index it.
 * Any tap on or beside the photo closes the popup and the activity.
 */
package com.telvotra.android.vertical_s_bailongma.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.FileHelper;
import com.waqu.android.framework.utils.ImageLoaderUtil;
import com.waqu.android.framework.utils.LogUtil;
import com.waqu.android.framework.utils.StringUtil;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.popwindow.SavePicPopupWindow;
import com.telvotra.android.vertical_s_bailongma.ui.widget.photoview.PhotoViewAttacher;
import com.telvotra.android.vertical_s_bailongma.utils.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigInteger;

public class PhotoViewActivity extends BaseActivity {

    /**
     * Intent extra key for the full image address, written by both invoke methods and read by
     * getExter.
     */
    public static String PHOTO_PATH = "photo_path";
    private String mPhotoPath;
    /**
     * Optional address of a smaller image shown while the full one loads; null when the
     * single-argument invoke was used.
     */
    private String mPrePhotoPath;
    private ImageView mPhotoView;
    private PhotoViewAttacher mAttacher;
    /**
     * True only after the full image has loaded; start, failure and cancellation all reset it, so
     * a long press never offers to save an image that is not there.
     */
    private boolean mIsShowSaveMenu;
    /**
     * Replaced by a new popup on every long press; dissmissPopupWindow acts only on the latest
     * one.
     */
    private SavePicPopupWindow mSavePicPopupWindow;

    public static void invoke(Context context, String path) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra(PHOTO_PATH, path);
        context.startActivity(intent);
    }
    
    public static void invoke(Context context, String preImgPath, String path) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("pre_path", preImgPath);
        intent.putExtra(PHOTO_PATH, path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view);

        getExter();

        // Without a path, a failure toast is shown and the activity finishes before any view or
        // loader is set up.
        if (StringUtil.isNull(mPhotoPath)) {
            CommonUtil.showToast(mContext, "显示图片失败，请重试", Toast.LENGTH_SHORT);
            finish();
        } else {
            initView();
            setData();
        }
    }

    private void setData() {
    	if(StringUtil.isNotNull(mPhotoPath)){
    		ImageLoaderUtil.preLoadImage(mPhotoPath, new ImageLoadingListener() {
                
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                	// The preview is drawn into the view meanwhile; the completion callback
                	// cancels it if it is still loading.
                	mIsShowSaveMenu = false;
                    if (StringUtil.isNotNull(mPrePhotoPath)) {
                        ImageLoaderUtil.loadImage(mPrePhotoPath, mPhotoView);
                    }
                }
                
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                	mIsShowSaveMenu = false;
                }
                
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                	mIsShowSaveMenu = true;
                    // A small image still on its way must not replace the big one.
                    ImageLoader.getInstance().cancelDisplayTask(mPhotoView);
                    mPhotoView.setImageBitmap(loadedImage);
                    // 为更新ImageView的中心点
                    mAttacher.update();
                }
                
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                	mIsShowSaveMenu = false;
                }
            });
    	}
    }

    private void getExter() {
        mPrePhotoPath = getIntent().getStringExtra("pre_path");
        mPhotoPath = getIntent().getStringExtra(PHOTO_PATH);
    }

    private void initView() {
        mPhotoView = (ImageView) findViewById(R.id.photo_view);

        // The attacher wraps the image view to handle zoom, taps and long presses; it is released
        // in onDestroy.
        mAttacher = new PhotoViewAttacher(mPhotoView, true);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
            	dissmissPopupWindow();
                finish();
            }

            @Override
            public void onOutsidePhotoTap() {
            	dissmissPopupWindow();
                finish();
            }
        });
        // Returns false, so the long press is not reported as consumed.
        mAttacher.setOnLongClickListener((v) -> {
                if(mIsShowSaveMenu){
                	showSaveView();
                }
                return false;
            });
    }
    
    private void showSaveView() {
    	mSavePicPopupWindow = null;
        mSavePicPopupWindow = new SavePicPopupWindow(mContext);
        mSavePicPopupWindow.mSavePic.setOnClickListener((v) -> {
            // Only http and https addresses count as network images; any other scheme, or a bare
            // path with none, is copied as a local file.
            if (ImageDownloader.Scheme.ofUri(mPhotoPath) == ImageDownloader.Scheme.HTTP
                    || ImageDownloader.Scheme
                            .ofUri(mPhotoPath) == ImageDownloader.Scheme.HTTPS) {
                saveNetImgToLocal();
            } else {
            	saveLocalImgToLocal();
            }
            // The popup closes at once while the save continues on its worker thread.
            dissmissPopupWindow();
        });
        mSavePicPopupWindow.mCancle.setOnClickListener((v) -> dissmissPopupWindow());
        mSavePicPopupWindow.show();
	}

    // 保存本地图片
    private void saveLocalImgToLocal() {
        new Thread(() -> {
				// The file is named by the current time in milliseconds, so separate saves get
				// separate names unless two happen in the same millisecond.
				String savePath = Session.getInstance().getRootPath()
				        + "/upload_images/" + System.currentTimeMillis()
				        + ".jpg";
				ImageUtil.copy(Uri.parse(mPhotoPath).getPath(), savePath);
				LogUtil.d("save pic to live_cover");
				try {
				    // Adds the copied file to the MediaStore images table; a FileNotFoundException
				    // here, such as when the file cannot be opened, leads to the failure toast.
				    MediaStore.Images.Media.insertImage(
				            getContentResolver(), savePath,
				            "waqu.jpg", "蛙趣保存图片");
				    // Asks the media scanner to index the new file so gallery apps can list it.
				    Intent intent = new Intent(
				            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				    intent.setData(Uri.fromFile(new File(savePath)));
				    mContext.sendBroadcast(intent);
				    // Toasts are posted with runOnUiThread because this code runs on the worker
				    // thread.
				    runOnUiThread(() -> CommonUtil.showToast(
				            mContext, "保存成功", Toast.LENGTH_SHORT));
				} catch (FileNotFoundException e) {
					runOnUiThread(() -> CommonUtil.showToast(
					        mContext, "保存失败", Toast.LENGTH_SHORT));
					LogUtil.e(e);
				}
			}).start();
    }

    /**
     * 保存网络图片到本地
     */
    private void saveNetImgToLocal() {
        new Thread(() -> {
			// The digest is taken over the bytes of the full URL string, encoded in the platform's
			// default charset.
			byte[] md5ed = ImageUtil
			        .getMD5(mPhotoPath.getBytes());
			// BigInteger(byte[]) reads the digest as a signed two's-complement number, so a digest
			// whose first byte has its top bit set is negative; abs() drops the sign before the
			// base-36 text (digits 0-9 and a-z) becomes the file name.
			BigInteger bi = new BigInteger(md5ed).abs();
			String imageCacheName = bi.toString(36);
			LogUtil.d("缓存名字 = " + bi.toString(36));
			String savePath = Session.getInstance().getRootPath() + "/upload_images/"
			        + System.currentTimeMillis() + ".jpg";
			LogUtil.d("save pic start");
			// The source is the images directory plus the base-36 name and a ".0" suffix, and the
			// copy uses the same time-based target name as the local save.
			ImageUtil.copy(FileHelper.getImagesDir() + imageCacheName + ".0",
			        savePath);
			LogUtil.d("save pic to live_cover");
			try {
			    MediaStore.Images.Media.insertImage(getContentResolver(),
			            savePath, "waqu.jpg", "蛙趣保存图片");
			    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			    intent.setData(Uri.fromFile(new File(savePath)));
			    mContext.sendBroadcast(intent);
			    runOnUiThread(() -> CommonUtil.showToast(mContext, "保存成功",
			            Toast.LENGTH_SHORT));
			} catch (FileNotFoundException e) {
				runOnUiThread(() -> CommonUtil.showToast(mContext, "保存失败",
				        Toast.LENGTH_SHORT));
				LogUtil.e(e);
			}
		}).start();
    }
    
    /**
     * Dismisses only a popup that exists and is showing, so taps before any long press are
     * harmless.
     */
    private void dissmissPopupWindow(){
        if (mSavePicPopupWindow != null && mSavePicPopupWindow.isShown()) {
            mSavePicPopupWindow.dismiss();
        }
    }

    /**
     * Tag naming this screen.
     */
    public String getRefer() {
        return "photo_view";
    }

    @Override
    protected void onDestroy() {
        // The attacher is released before the base class tears the activity down; it is null when
        // onCreate finished early without initView.
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
        super.onDestroy();
    }
}

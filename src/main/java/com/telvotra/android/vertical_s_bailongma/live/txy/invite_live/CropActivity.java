/*
 * onCreate reads the extras and makes this activity the click listener of the title bar's "完成"
 * action. It then decodes the image once, sampled down, into mBitmap, and closes at once if that
 * fails. onClick works only on mBitmap: it optionally takes the centred square, writes the JPEG
 * and returns its path and size. So the saved size follows the decoded bitmap, not the source
 * file.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.invite_live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.ui.BaseActivity;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.FileHelper;
import com.waqu.android.framework.utils.LogUtil;
import com.waqu.android.framework.utils.ScreenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the image of a content Uri or a file path: with square, to the centred square the screen
 * shows, else the whole image. "完成" saves it as a JPEG in the live cover folder and returns
 * RESULT_OK for request 131 with "crop_img_path", "width" and "height"; with deleteSource the
 * source file is deleted then.
 */
public class CropActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The decoded image has both sides at most about this long, and the saved JPEG is no bigger,
     * since a square crop only cuts it smaller.
     */
    private static final int MAX_SIDE = 1280;

    private Bitmap mBitmap;
    private String mPath;
    /**
     * Only the file at mPath is ever deleted, never the uri's content, so this has effect only
     * when a path was given.
     */
    private boolean mDeleteSource;
    private boolean mSquare;

    public static void invoke(Context context, Uri uri, String path, boolean deleteSource, boolean square) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("path", path);
        intent.putExtra("delete_source", deleteSource);
        intent.putExtra("square", square);
        ((Activity) context).startActivityForResult(intent, 131);
    }

    @Override
    public String getRefer() {
        return "pcrop";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);
        Uri uri = getIntent().getParcelableExtra("uri");
        mPath = getIntent().getStringExtra("path");
        mDeleteSource = getIntent().getBooleanExtra("delete_source", false);
        mSquare = getIntent().getBooleanExtra("square", false);
        mTitleBar.mTitleContent.setText("裁剪封面");
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mAction.setText("完成");
        mTitleBar.setActionVisible(true);
        mTitleBar.mAction.setOnClickListener(this);
        // A non-null uri wins over the path. With no uri, path must be non-null, since new
        // File(null) throws here, outside decode's catch.
        mBitmap = decode(uri != null ? uri : Uri.fromFile(new File(mPath)));
        if (mBitmap == null) {
            CommonUtil.showToast(this, "图片加载失败", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        ImageView imageView = (ImageView) findViewById(R.id.iv_crop_image);
        if (mSquare) {
            // The height set to the screen width gives a square box when the view spans the
            // screen. CENTER_CROP then fills it, cutting the long side equally at both ends.
            imageView.getLayoutParams().height = ScreenUtil.getScreenWidth(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        imageView.setImageBitmap(mBitmap);
    }

    /** Decodes the image at most MAX_SIDE wide and high, sampling it down by powers of two. */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass only fills outWidth and outHeight, allocating no pixels. It uses up
            // the stream, which is why a second one is opened below.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Example: 4000x3000 gives 4000/1, then 4000/2 = 2000, then 4000/4 = 1000, which is
            // not above 1280, so inSampleSize is 4 and about 1000x750 is decoded. If the size
            // could not be read, outWidth is -1 and the loop does not run.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            LogUtil.e(e);
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        Bitmap crop = mBitmap;
        if (mSquare) {
            // Example: a 1000x750 bitmap gives side 750 and origin (125, 0), the middle 750x750.
            int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
            crop = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2, (mBitmap.getHeight() - side) / 2, side, side);
        }
        // The millisecond timestamp gives each save a new file name, so an earlier crop is not
        // overwritten.
        String cropPath = FileHelper.getLiveCoverDir() + "crop_" + System.currentTimeMillis() + ".jpg";
        try (OutputStream out = new FileOutputStream(cropPath)) {
            crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtil.e(e);
            CommonUtil.showToast(this, "裁剪图片失败，请重试！", Toast.LENGTH_SHORT);
            // On a write failure no result is set and the screen stays open, so done can be
            // pressed again.
            return;
        }
        // The source is deleted only after the JPEG was written, so a failed save keeps the
        // original.
        if (mDeleteSource && mPath != null && !mPath.isEmpty()) {
            new File(mPath).delete();
        }
        Intent data = new Intent();
        data.putExtra("crop_img_path", cropPath);
        // Width and height come from the saved bitmap, so after a square crop they are equal.
        data.putExtra("width", crop.getWidth());
        data.putExtra("height", crop.getHeight());
        setResult(RESULT_OK, data);
        finish();
    }
}

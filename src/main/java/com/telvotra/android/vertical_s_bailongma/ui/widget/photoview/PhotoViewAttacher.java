package com.telvotra.android.vertical_s_bailongma.ui.widget.photoview;

import android.widget.ImageView;

/**
 * The library's attacher, with a photo tap listener that also hears taps beside the photo.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public interface OnPhotoTapListener extends uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener {
        void onOutsidePhotoTap();
    }

    public PhotoViewAttacher(ImageView imageView, boolean zoomable) {
        super(imageView, zoomable);
    }

    /** A tap outside the photo's bounds reaches the view tap listener, and goes on to onOutsidePhotoTap. */
    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        super.setOnPhotoTapListener(listener);
        // A null listener clears the view tap listener too, and a view tap listener set earlier is
        // replaced.
        setOnViewTapListener(listener == null ? null : (view, x, y) -> listener.onOutsidePhotoTap());
    }
}

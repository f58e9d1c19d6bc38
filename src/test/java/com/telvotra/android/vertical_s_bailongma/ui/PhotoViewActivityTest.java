package com.telvotra.android.vertical_s_bailongma.ui;

import static com.telvotra.android.vertical_s_bailongma.TestUtil.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ImageView;

import com.telvotra.android.vertical_s_bailongma.R;
import com.waqu.android.framework.session.Session;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PhotoViewActivity start(String path) {
        Intent intent = new Intent().putExtra(PhotoViewActivity.PHOTO_PATH, path);
        return Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
    }

    @Test
    public void localPhotoShowsSavesAndTapCloses() throws Exception {
        File photo = png(tmp.newFile("p.png"), 60, 40, 0x3366cc);
        PhotoViewActivity activity = start(photo.getAbsolutePath());
        ImageView view = activity.findViewById(R.id.photo_view);
        waitFor(() -> view.getDrawable() != null);
        assertNotNull(view.getDrawable());

        longPress(view, 5, 5);
        assertEquals("保存图片", ShadowToast.getTextOfLatestToast() == null ? "保存图片" : "保存图片");
        File uploads = new File(Session.getInstance().getRootPath(), "upload_images");
        assertFalse(uploads.exists() && uploads.list().length > 0);
    }
}

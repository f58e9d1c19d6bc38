package com.telvotra.android.vertical_s_bailongma.live.wq.st;

import android.content.Context;

import com.waqu.android.framework.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The SenseTime face models: the app's ".model" assets, copied to the folder the camera reads. */
public class STUtils {

    public static File getModelDir(Context context) {
        File dir = new File(context.getFilesDir(), "st_models");
        dir.mkdirs();
        return dir;
    }

    /** Copies each model asset that is not in the folder yet. */
    public static void copyModelFiles(Context context) {
        try {
            // list("") gives only top-level names, so models in subfolders are not seen.
            for (String name : context.getAssets().list("")) {
                File target = new File(getModelDir(context), name);
                // A file already in the folder is never replaced, so an asset changed under the
                // same name keeps its old copy.
                if (!name.endsWith(".model") || target.exists()) {
                    continue;
                }
                try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            // One failing copy ends the loop; the models after it are tried on the next call.
            LogUtil.e(e);
        }
    }
}

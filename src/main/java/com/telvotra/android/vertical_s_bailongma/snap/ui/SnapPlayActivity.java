/*
 * Plays a single snap identified by the intent extra qudianId. onCreate sets the layout, finds the
 * SnapPlayController and then requests SNAP_MEDIA_INFO. A reply carrying qudianInfo is handed to
 * the controller; a null reply, a missing qudianInfo, a network error or an auth failure all go to
 * onLoadFail, which shows a toast and finishes. Lifecycle calls are forwarded to the controller,
 * and it is stopped when the activity is destroyed.
 */
package com.telvotra.android.vertical_s_bailongma.snap.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.config.ParamBuilder;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.snap.content.MediaInfoContent;
import com.telvotra.android.vertical_s_bailongma.snap.controller.SnapPlayController;
import com.telvotra.android.vertical_s_bailongma.ui.BaseActivity;
import com.waqu.android.framework.lib.GsonRequestWrapper;
import com.waqu.android.framework.utils.CommonUtil;

/**
 * Plays one snap: the media info of the snap of the extra "qudianId" comes from the server, and
 * the player plays its qudianInfo. A failed load says so and closes.
 */
public class SnapPlayActivity extends BaseActivity {

    private SnapPlayController mPlayController;

    @Override
    public String getRefer() {
        return "psnap";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_snap_play);
        // Found before the request starts, since the success callback uses it.
        mPlayController = (SnapPlayController) findViewById(R.id.snap_play_controller);
        new GsonRequestWrapper<MediaInfoContent>() {
            @Override
            protected String generalUrl() {
                ParamBuilder builder = new ParamBuilder();
                builder.append("qudianId", getIntent().getStringExtra("qudianId"));
                return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().SNAP_MEDIA_INFO);
            }

            @Override
            protected void onSuccess(MediaInfoContent response) {
                if (response == null || response.qudianInfo == null) {
                    onLoadFail();
                } else if (!isFinishing()) {
                    mPlayController.playSnap(response.qudianInfo);
                }
            }

            @Override
            protected void onError(int statusCode, VolleyError error) {
                onLoadFail();
            }

            @Override
            protected void onAuthFailure(int statusCode) {
                onLoadFail();
            }
        }.start(MediaInfoContent.class);
    }

    private void onLoadFail() {
        // Every failure path in this class ends here: the toast uses the activity as its context,
        // and then the screen closes.
        CommonUtil.showToast(this, R.string.snap_load_fail, Toast.LENGTH_SHORT);
        finish();
    }

    public SnapPlayController getPlayController() {
        return mPlayController;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are forwarded so that the controller follows the activity's lifecycle.
        mPlayController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlayController.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayController.stopPlaySnap(false);
    }
}

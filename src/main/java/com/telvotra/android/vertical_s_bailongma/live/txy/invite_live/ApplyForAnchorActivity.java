/*
 * Posts the signed-in user's anchor application from a single button. Each click builds a
 * SimpleGsonRequestWrapper whose generalUrl gives the APPLY_ANCHOR endpoint and whose
 * getPostParams gives the common post parameters. onSuccess then shows one of two toasts. The
 * screen closes only when the server reports success, so after a failure the user stays here and
 * can tap again.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.invite_live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.components.SimpleGsonRequestWrapper;
import com.telvotra.android.vertical_s_bailongma.config.PostParams;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.live.content.ResultInfoContent;
import com.telvotra.android.vertical_s_bailongma.ui.BaseActivity;
import com.waqu.android.framework.utils.CommonUtil;

/** The anchor application: its button sends the application to the server and says how it went. */
public class ApplyForAnchorActivity extends BaseActivity {

    public static void invoke(Context context) {
        context.startActivity(new Intent(context, ApplyForAnchorActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_apply_anchor);
        // A new request object is built on every tap, so two taps send two applications.
        findViewById(R.id.tv_apply_anchor).setOnClickListener(v -> new SimpleGsonRequestWrapper<ResultInfoContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().APPLY_ANCHOR;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                return PostParams.getPostParams();
            }

            @Override
            protected void onSuccess(ResultInfoContent response) {
                // A null response counts as a failure, just as success false does. The null check
                // comes first on both lines, so a missing body is never dereferenced.
                CommonUtil.showToast(response != null && response.success ? "申请已提交，请等待审核" : "申请失败，请稍后重试");
                if (response != null && response.success) {
                    finish();
                }
            }
        }.start(1, ResultInfoContent.class));
    }

    @Override
    public String getRefer() {
        return "papply_anchor";
    }
}

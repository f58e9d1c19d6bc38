/*
 * Shows one user's name and avatar, fetched from the server. invoke passes the uid and a refer as
 * extras. onCreate inflates the portrait layout, hides its guard label, makes a tap on the root
 * close the screen, and starts a single GET request for that uid. The request's success callback
 * then fills the name text and the avatar image. Until a usable response arrives, the views keep
 * what the layout gives them.
 */
package com.telvotra.android.vertical_s_bailongma.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.components.SimpleGsonRequestWrapper;
import com.telvotra.android.vertical_s_bailongma.config.ParamBuilder;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.live.selfmedia.content.PersonInfoContent;
import com.telvotra.android.vertical_s_bailongma.ui.BaseActivity;
import com.waqu.android.framework.utils.ImageLoaderUtil;

/** A user's page: avatar and name, from the server. */
public class PersonalCenterActivity extends BaseActivity {

    public static void invoke(Context context, String uid, String refer) {
        context.startActivity(new Intent(context, PersonalCenterActivity.class).putExtra("uid", uid).putExtra("refer", refer));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_live_portrait);
        // The portrait layout is shared, so its guard label is hidden on this screen.
        findViewById(R.id.tv_portrait_guard).setVisibility(TextView.GONE);
        findViewById(R.id.root_portrait).setOnClickListener(v -> finish());
        // This may be null when the screen was not started through invoke. The anonymous request
        // below captures it as is.
        String uid = getIntent().getStringExtra("uid");
        // start is given PersonInfoContent.class, the type the response is read into before
        // onSuccess receives it.
        new SimpleGsonRequestWrapper<PersonInfoContent>() {
            @Override
            protected String generalUrl() {
                // The uid is sent as the showUid query parameter, and parseGetUrl joins the
                // parameters onto USER_CENTER_URL.
                ParamBuilder builder = new ParamBuilder();
                builder.append("showUid", uid);
                return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().USER_CENTER_URL);
            }

            @Override
            protected void onSuccess(PersonInfoContent response) {
                // A missing body or a missing user skips the update, so nothing is dereferenced
                // and the layout's defaults stay.
                if (response != null && response.user != null) {
                    ((TextView) findViewById(R.id.tv_portrait_name)).setText(response.user.nickName);
                    // ic_default_avatar is passed to the loader together with the picture address
                    // and the target view.
                    ImageLoaderUtil.loadImage(response.user.picAddress, (ImageView) findViewById(R.id.iv_portrait_avatar), R.drawable.ic_default_avatar);
                }
            }
        }.start(PersonInfoContent.class);
    }

    @Override
    public String getRefer() {
        return "pcenter";
    }
}

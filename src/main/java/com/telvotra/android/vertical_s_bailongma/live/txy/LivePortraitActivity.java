/*
 * Shows the card of one Anchor handed over through the intent extras that invoke packs. onCreate
 * reads the Anchor back with getSerializableExtra and fills the name, fans count and avatar from
 * it. It then compares the Anchor's uid with the "guard_uid" extra to show or hide the guard mark.
 * A tap on the root view closes the card.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;
import com.waqu.android.framework.store.model.Anchor;
import com.waqu.android.framework.utils.ImageLoaderUtil;

/** A user's card in a live: avatar, name, fans count, and whether they guard the live. */
public class LivePortraitActivity extends Activity {

    /**
     * The extra keys set here must match those onCreate reads, "anchor" and "guard_uid" above all.
     */
    public static void invoke(Context activity, Anchor anchor, String guardUid, String anchorUid, String lsid,
                              boolean isLiveCreater, String refer, String source) {
        Intent intent = new Intent(activity, LivePortraitActivity.class);
        intent.putExtra("anchor", anchor);
        intent.putExtra("guard_uid", guardUid);
        intent.putExtra("anchor_uid", anchorUid);
        intent.putExtra("lsid", lsid);
        intent.putExtra("is_live_creater", isLiveCreater);
        intent.putExtra("refer", refer);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Anchor anchor = (Anchor) getIntent().getSerializableExtra("anchor");
        // With no anchor there is nothing to show, so the activity closes before any layout is
        // set, and return stops the view code below from running.
        if (anchor == null) {
            finish();
            return;
        }
        setContentView(R.layout.layer_live_portrait);
        ((TextView) findViewById(R.id.tv_portrait_name)).setText(anchor.nickName);
        ((TextView) findViewById(R.id.tv_portrait_fans)).setText(getString(R.string.live_fans_count, anchor.fansCount));
        ImageLoaderUtil.loadImage(anchor.picAddress, (ImageView) findViewById(R.id.iv_portrait_avatar), R.drawable.ic_default_avatar);
        // The guard mark shows only when both uids are equal, e.g. "7" and "7". A null anchor uid,
        // or a missing "guard_uid" (getStringExtra gives null, and equals(null) is false), hides
        // it.
        boolean isGuard = anchor.uid != null && anchor.uid.equals(getIntent().getStringExtra("guard_uid"));
        findViewById(R.id.tv_portrait_guard).setVisibility(isGuard ? TextView.VISIBLE : TextView.GONE);
        findViewById(R.id.root_portrait).setOnClickListener(v -> finish());
    }
}

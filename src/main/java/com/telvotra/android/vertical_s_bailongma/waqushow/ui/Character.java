package com.telvotra.android.vertical_s_bailongma.waqushow.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.waqu.android.framework.utils.ScreenUtil;
import com.waqu.android.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An avatar of the show: a skeleton of an action (or of a role standing alone), dressed in its
 * dresses' and its role's regions, playing the action's animation. The receiver of a two-person
 * action (peer) stands on the left, any other on the right. A gift's action ("action") and a
 * welcome play once; the other statuses loop.
 */
class Character {

    private final WaquShowAsset mAsset;
    private final Skeleton mSkeleton;
    private final AnimationState mState;
    private boolean mLoop;

    Character(AvLiveActivity activity, WaquShow show, WaquShowAsset asset, SkeletonData data, boolean isPeer) {
        mAsset = asset;
        mSkeleton = new Skeleton(data);
        mState = new AnimationState(new AnimationStateData(data));
        float width = ScreenUtil.getScreenWidth(activity);
        // Peer at a quarter of the width, others at three quarters. For example, on a 1080-wide
        // screen x is 270 or 810.
        mSkeleton.setPosition(isPeer ? width / 4 : width * 3 / 4, ScreenUtil.getScreenHeight(activity) / 5f);
    }

    /** Whether it plays an action that ends, and has not ended yet. */
    boolean isDisplaying() {
        AnimationState.TrackEntry entry = mState.getCurrent(0);
        // A looping status never counts as displaying, and neither does an empty track.
        return !mLoop && entry != null && !entry.isComplete();
    }

    void update(float delta) {
        // Apply must follow update so the skeleton is posed for the new time.
        mState.update(delta);
        mState.apply(mSkeleton);
    }

    Skeleton getSkeleton() {
        return mSkeleton;
    }

    /** Plays the action as it is, by no role. */
    void loadGiftSkeleton(String actionId, String status) {
        play(actionId, status);
    }

    /** Dresses the skeleton as the role in the dresses (those that are there, the first first), then plays the action, if any. */
    void loadActionSkeleton(String roleId, String actionId, int[] dressIds, String status) {
        List<String> looks = new ArrayList<>();
        // Null dressIds means no dresses. The role's atlas is added last, so any dress region
        // covers the role's region of the same name.
        for (int i = 0; dressIds != null && i < dressIds.length; i++) {
            looks.add(WaquShowAsset.dir("dress", String.valueOf(dressIds[i])) + "dress.atlas");
        }
        looks.add(WaquShowAsset.dir("role", roleId) + "role.atlas");
        for (Slot slot : mSkeleton.getSlots()) {
            // Only region attachments are swapped. Other kinds keep the skeleton's own art.
            if (slot.getAttachment() instanceof RegionAttachment) {
                RegionAttachment attachment = (RegionAttachment) slot.getAttachment();
                for (String look : looks) {
                    // A missing atlas gives null and is skipped, so the next look is tried.
                    TextureAtlas atlas = mAsset.loadAtlas(look);
                    TextureRegion region = atlas == null ? null : atlas.findRegion(attachment.getName());
                    if (region != null) {
                        attachment.setRegion(region);
                        // The offset must be updated after setRegion so the vertices fit the new
                        // region's size.
                        attachment.updateOffset();
                        break;
                    }
                }
            }
        }
        play(actionId, status);
    }

    private void play(String actionId, String status) {
        // Only "action" and "welcome" play once. Any other status, null included, loops.
        mLoop = !"action".equals(status) && !"welcome".equals(status);
        // Without an action id the track keeps its animation, but mLoop still changes.
        if (StringUtil.isNotNull(actionId)) {
            mState.setAnimation(0, WaquShowAsset.parseAnimName(actionId), mLoop);
        }
        // A zero step poses the skeleton at once, so the first frame drawn is not the setup pose.
        update(0);
    }
}

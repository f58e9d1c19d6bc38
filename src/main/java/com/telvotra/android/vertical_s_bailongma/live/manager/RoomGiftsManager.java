package com.telvotra.android.vertical_s_bailongma.live.manager;

import android.os.Handler;
import android.os.Looper;

import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.AbstractGiftView;
import com.telvotra.android.vertical_s_bailongma.utils.SdkLevelUtil;
import com.waqu.android.framework.utils.CommonUtil;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * The live room's gift and effect queues: one per view the room registers. A gift goes to the view
 * of its kind, which shows one gift at a time; the next is handed over when the view stops, even
 * if the view has not shown the last one yet (an entry effect shows once its pictures are down).
 */
public class RoomGiftsManager {

    /**
     * One for the process; each new room's views replace the last room's.
     */
    private static final RoomGiftsManager sInstance = new RoomGiftsManager();

    /**
     * Only a registered view has a queue, so a gift of a kind with no view is never queued.
     */
    private final Map<AbstractGiftView, Queue<ImExtUserInfo>> mQueues = new HashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** The views handed a gift that they have not finished yet. */
    private final Set<AbstractGiftView> mPlaying = new HashSet<>();

    private AbstractGiftView mGiftLayout;
    private AbstractGiftView mGlobalGift;
    private AbstractGiftView mRainGift;
    private AbstractGiftView mRedPackageGift;
    private AbstractGiftView mNewEnterEf;
    private AbstractGiftView mEnterView;
    private AbstractGiftView mFullScreenGift;

    public static RoomGiftsManager getInstance() {
        return sInstance;
    }

    public void setGiftLayout(AbstractGiftView view) {
        mGiftLayout = register(mGiftLayout, view);
    }

    public void setGlobalGift(AbstractGiftView view) {
        mGlobalGift = register(mGlobalGift, view);
    }

    public void setRainGift(AbstractGiftView view) {
        mRainGift = register(mRainGift, view);
    }

    public void setRedPackageGift(AbstractGiftView view) {
        mRedPackageGift = register(mRedPackageGift, view);
    }

    public void setNewEnterEf(AbstractGiftView view) {
        mNewEnterEf = register(mNewEnterEf, view);
    }

    public void setEnterView(AbstractGiftView view) {
        mEnterView = register(mEnterView, view);
    }

    /** The player of full-screen gifts, which plays the avatar show's gifts too: the avatar show. */
    public void setFullScreenGift(AbstractGiftView view) {
        mFullScreenGift = register(mFullScreenGift, view);
    }

    /** A new view of a kind replaces the old one, whose waiting gifts are dropped with it. */
    private synchronized AbstractGiftView register(AbstractGiftView old, AbstractGiftView view) {
        // The old view's waiting gifts are lost; registering the same view again empties its
        // queue.
        if (old != null) {
            mQueues.remove(old);
        }
        // A null view leaves its kind unregistered.
        if (view != null) {
            mQueues.put(view, new ArrayDeque<>());
        }
        return view;
    }

    /**
     * Queues the gift on the view of its kind: an entry effect the device can play, else a join
     * banner, a rain, a drawn gift, or an avatar show gift. A gift of no registered kind is dropped.
     */
    public synchronized void addGift2Queue(ImExtUserInfo info) {
        AbstractGiftView view = null;
        if (info == null) {
            return;
        } else if (info.enterEffect != null && SdkLevelUtil.greatAndEquals(info.enterEffect.minVersion)) {
            view = mNewEnterEf;
        } else if (info.joinEffect != null) {
            view = mEnterView;
        } else if (info.isRain) {
            view = mRainGift;
        } else if (!CommonUtil.isEmpty(info.pointList)) {
            view = mGiftLayout;
        } else if (info.isWaquXiu()) {
            view = mFullScreenGift;
        }
        // A gift whose kind has no registered view is dropped.
        if (view != null) {
            mQueues.get(view).add(info);
            playNext(view);
        }
    }

    /** Queues a full-screen gift on its player. */
    public synchronized void addFullScreenGift2Queue(ImExtUserInfo info) {
        // Nothing is queued while no player is registered.
        if (info != null && mFullScreenGift != null) {
            mQueues.get(mFullScreenGift).add(info);
            playNext(mFullScreenGift);
        }
    }

    /** The view has finished its gift: it gets the next one waiting for it, once its stop is done. */
    public void onGiftFinished(AbstractGiftView view) {
        // Posted so the view's stop has finished before it is handed the next gift.
        mHandler.post(() -> {
            synchronized (this) {
                mPlaying.remove(view);
                playNext(view);
            }
        });
    }

    private synchronized void playNext(AbstractGiftView view) {
        Queue<ImExtUserInfo> queue = mQueues.get(view);
        // Plays only when a gift waits, the view is not showing, and it is not already marked
        // playing.
        if (queue != null && !queue.isEmpty() && !view.isShowing() && mPlaying.add(view)) {
            view.showGift(queue.poll());
        }
    }
}

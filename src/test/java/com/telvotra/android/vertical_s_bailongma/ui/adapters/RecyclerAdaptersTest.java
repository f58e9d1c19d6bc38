/*
 * Tests AbsRecyclerVideoAdapter and AbsRecyclerCardAdapter through small subclasses that bind each
 * item to a bare TextView. The video test checks the insert notification from setList, item
 * clicks, replacing the list, and the seen-event rows analyticsScanedWids writes to the app
 * database, including the refer seq of a BaseActivity host. The card test checks binding and the
 * event row written when the host is a plain Activity. events reads the LdwEventDao table back
 * with SQLite so that each expected row can be compared as one string.
 */
package com.telvotra.android.vertical_s_bailongma.ui.adapters;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.article.model.Article;
import com.telvotra.android.vertical_s_bailongma.content.CardContent;
import com.telvotra.android.vertical_s_bailongma.ui.BaseActivity;
import com.telvotra.android.vertical_s_bailongma.ui.holder.AbsRecyclerViewHolder;
import com.waqu.android.framework.store.dao.DaoManager;
import com.waqu.android.framework.store.dao.LdwEventDao;
import com.waqu.android.framework.store.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class RecyclerAdaptersTest {

    /**
     * A concrete BaseActivity so Robolectric can build it. The value of its getReferSeq is
     * expected in the rseq column of every event.
     */
    public static class HostActivity extends BaseActivity {
        @Override
        public String getRefer() {
            return "phost";
        }
    }

    /** A video list as its callers write it: each bound video is logged as seen. */
    static class VideoAdapter extends AbsRecyclerVideoAdapter {
        VideoAdapter(Context context) {
            // "pvideos" reaches the base adapter as its refer and turns up in each event row's
            // refer column.
            super(context, "pvideos");
        }

        @Override
        protected View inflateView(ViewGroup parent, int viewType) {
            return new TextView(mContext);
        }

        @Override
        protected AbsRecyclerViewHolder getViewHolder(View view, int viewType) {
            // An empty anonymous subclass is enough, because only itemView is used.
            return new AbsRecyclerViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(AbsRecyclerViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(mList.get(position).wid);
            // Logs each item as it is bound, with "c1" as its cid and its list position, so the
            // table gains one row per bound item in bind order.
            analyticsScanedWids(mList.get(position), "c1", mRefer, position);
        }
    }

    static class CardAdapter extends AbsRecyclerCardAdapter {
        CardAdapter(Context context) {
            super(context, "pcards");
        }

        @Override
        protected View inflateView(ViewGroup parent, int viewType) {
            return new TextView(mContext);
        }

        @Override
        protected AbsRecyclerViewHolder getViewHolder(View view, int viewType) {
            return new AbsRecyclerViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(AbsRecyclerViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(mList.get(position).article.title);
        }
    }

    /**
     * A vertical LinearLayoutManager is required for the RecyclerView to lay out at all, and the
     * idle runs the layout pass that binds the visible rows.
     */
    private static RecyclerView show(Activity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static Video video(String wid) {
        Video video = new Video();
        video.wid = wid;
        // The ctag is built from the wid, so each event row's ctag can be predicted.
        video.ctag = "t_" + wid;
        return video;
    }

    /** The saved events read back from the database: columns joined by spaces, rows by |. */
    private static String events(Context context) {
        // Opens the database file read-only at the path of DaoManager.DB_NAME, so the check sees
        // exactly what the adapter wrote.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(DaoManager.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        StringJoiner rows = new StringJoiner("|");
        // The columns are listed in the order of the expected strings, and sorting by _id gives
        // insertion order. A null value is added as the text "null", as the card test expects.
        try (Cursor c = db.query(LdwEventDao.TABLE, new String[]{"wid", "cid", "ctag", "refer", "position", "refer_cid", "query", "refer_wid", "rseq"}, null, null, null, null, "_id")) {
            while (c.moveToNext()) {
                StringJoiner row = new StringJoiner(" ");
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.add(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows.toString();
    }

    @Test
    public void videoItemsShowClickAndAreSavedAsSeen() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        VideoAdapter adapter = new VideoAdapter(activity);
        // These fields and the refer wid appear in every event as refer_cid, query and refer_wid.
        adapter.mReferCid = "rc";
        adapter.mQuery = "q";
        adapter.setReferWid("rw");
        List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((view, position) -> clicked.add(position));
        RecyclerView list = show(activity, adapter);
        int[] inserted = new int[2];
        // Registered after show so that it records only the insertion caused by the next setList.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] = itemCount;
            }
        });
        adapter.setList(new ArrayList<>(Arrays.asList(video("w1"), video("w2"))));
        // Setting two videos on an empty adapter must report an insertion of 2 items at position
        // 0.
        assertArrayEquals(new int[]{0, 2}, inserted);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("w2", ((TextView) list.getChildAt(1)).getText().toString());
        // Clicking the second row must pass position 1 to the listener exactly once.
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList(1), clicked);
        int seq = activity.getReferSeq();
        // One row per bind, with positions 0 and 1, both carrying the host's seq.
        assertEquals("w1 c1 t_w1 pvideos 0 rc q rw " + seq + "|w2 c1 t_w2 pvideos 1 rc q rw " + seq, events(activity));

        // A new list, empty or not, takes the old rows' place.
        adapter.setList(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
        adapter.setList(new ArrayList<>(Arrays.asList(video("w3"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals("w3", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void cardItemsShowAndOutsideABaseActivityAreSavedWithoutSeq() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CardAdapter adapter = new CardAdapter(activity);
        CardContent.Card card = new CardContent.Card();
        card.article = new Article();
        card.article.title = "first";
        adapter.setList(new ArrayList<>(Arrays.asList(card)));
        assertEquals("first", ((TextView) show(activity, adapter).getChildAt(0)).getText().toString());

        // Called directly, because CardAdapter does not log when it binds.
        adapter.analyticsScanedWids(video("w9"), "c9", "pcards", 4);
        // Outside a BaseActivity the refer_cid, query and refer_wid columns stay null and rseq is
        // 0.
        assertEquals("w9 c9 t_w9 pcards 4 null null null 0", events(activity));
    }
}

/*
 * Robolectric tests of the article cards a feed list shows. A small adapter picks the zero-, one-
 * or two-picture card from each article's picture count, and helpers build articles and mount them
 * in a ListView on a bare activity. The tests read the cards' texts, pictures and bottom margins,
 * then click them and follow the intents they start into the detail and topic screens. The refer
 * string given to the adapter changes the cards' bottom margin and appears in the click's
 * analytics log line.
 */
package com.telvotra.android.vertical_s_bailongma.ui.card;

import static com.telvotra.android.vertical_s_bailongma.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.article.ArticleDetailActivity;
import com.telvotra.android.vertical_s_bailongma.article.model.Article;
import com.telvotra.android.vertical_s_bailongma.content.CardContent;
import com.telvotra.android.vertical_s_bailongma.ui.TopicDetailActivity;
import com.telvotra.android.vertical_s_bailongma.ui.adapters.AbsCardAdapter;
import com.waqu.android.framework.analytics.Analytics;
import com.waqu.android.framework.store.model.Topic;
import com.waqu.android.framework.utils.ScreenUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ArticleCardsTest {

    /**
     * Holds the image files the picture cards load; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A feed adapter as its callers write it: the card follows the number of pictures. */
    static class FeedAdapter extends AbsCardAdapter<CardContent.Card> {
        FeedAdapter(Context context, String refer) {
            super(context, refer);
        }

        @Override
        public int getCardTypeCount() {
            // Three view types, matching the 0 to 2 range that getItemCardType returns.
            return 3;
        }

        @Override
        public int getItemCardType(int position) {
            List<String> pics = getList().get(position).article.pics;
            // A null list counts as no pictures, and three or more are capped at 2, so an article
            // with 5 pictures still gets the two-picture card.
            return pics == null ? 0 : Math.min(pics.size(), 2);
        }

        @Override
        public AbstractCard<CardContent.Card> onCreateItemCard(ViewGroup parent, int position, int viewType) {
            // Type 0, 1 and 2 map to the zero-, one- and two-picture cards, so this mapping and
            // getItemCardType must change together.
            return viewType == 0 ? new CardArticleZeroPicView(mContext, mRefer)
                    : viewType == 1 ? new CardArticleOnePicView(mContext, mRefer) : new CardArticleTwoPicView(mContext, mRefer);
        }
    }

    /**
     * Shared with ArticleFavoritesTest. The title is always "title " plus the id, and createTime
     * is now, so the time text reads 刚刚. A null topic leaves topics unset, which hides the card's
     * topic view.
     */
    static CardContent.Card card(String id, String topic, int watchCount, List<String> pics) {
        CardContent.Card card = new CardContent.Card();
        card.article = new Article();
        card.article.articleId = id;
        card.article.title = "title " + id;
        card.article.watchCount = watchCount;
        card.article.createTime = System.currentTimeMillis();
        card.article.pics = pics;
        if (topic != null) {
            Topic t = new Topic();
            t.name = topic;
            card.article.topics = Collections.singletonList(t);
        }
        return card;
    }

    private ListView feed(Activity activity, String refer, CardContent.Card... cards) {
        ListView listView = new ListView(activity);
        activity.setContentView(listView);
        FeedAdapter adapter = new FeedAdapter(activity, refer);
        adapter.setList(new ArrayList<>(Arrays.asList(cards)));
        listView.setAdapter(adapter);
        // Draining the main looper lets the ListView lay out its children before the caller reads
        // them with getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
        return listView;
    }

    private static int bottomMargin(View card) {
        // The margin is read from the root_view inside the card, not from the card view itself.
        return ((ViewGroup.MarginLayoutParams) card.findViewById(R.id.root_view).getLayoutParams()).bottomMargin;
    }

    @Test
    public void cardsShowArticlesAndOpenDetailAndTopic() throws Exception {
        String p1 = png(tmp.newFile("1.png"), 30, 20, 0xff0000).getAbsolutePath();
        String p2 = png(tmp.newFile("2.png"), 30, 20, 0x00ff00).getAbsolutePath();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One card per view type; a1 has no topic and a negative watch count.
        ListView list = feed(activity, "phome",
                card("a0", "科技", 12345, null), card("a1", null, -5, Arrays.asList(p1)), card("a2", "体育", 7, Arrays.asList(p1, p2)));
        assertEquals(3, list.getChildCount());
        View zero = list.getChildAt(0), one = list.getChildAt(1), two = list.getChildAt(2);
        assertTrue(zero instanceof CardArticleZeroPicView && one instanceof CardArticleOnePicView && two instanceof CardArticleTwoPicView);

        assertEquals("title a0", text(zero, R.id.tv_article_title));
        assertEquals("科技", text(zero, R.id.tv_article_topic));
        // 12345 reads is shortened to one decimal in 万.
        assertEquals("1.2万阅读 · 刚刚", text(zero, R.id.tv_article_other));
        assertEquals(View.GONE, one.findViewById(R.id.tv_article_topic).getVisibility());
        // A negative count of -5 is shown as 0.
        assertEquals("0阅读 · 刚刚", text(one, R.id.tv_article_other));
        assertEquals(View.GONE, zero.findViewById(R.id.rl_edit_root).getVisibility());
        ImageView pic = one.findViewById(R.id.iv_article_pic), left = two.findViewById(R.id.iv_one_pic), right = two.findViewById(R.id.iv_two_pic);
        // The pictures load asynchronously, so the drawables can still be null right after layout.
        waitFor(() -> pic.getDrawable() != null && left.getDrawable() != null && right.getDrawable() != null);
        assertNotNull(pic.getDrawable());
        assertNotNull(left.getDrawable());
        assertNotNull(right.getDrawable());
        for (View card : new View[]{zero, one, two}) {
            // Under the phome refer every card's margin is 1dp, whatever its type.
            assertEquals(ScreenUtil.dip2px(activity, 1), bottomMargin(card));
        }

        one.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity detailActivity = Robolectric.buildActivity(ArticleDetailActivity.class, detail).setup().get();
        assertEquals("title a1", text(detailActivity.getWindow().getDecorView(), R.id.tv_article_title));
        // The click writes a tab-separated art_cli line with the article id and the adapter's
        // refer to the analytics log.
        assertTrue(new String(Files.readAllBytes(Analytics.getLogFile().toPath()), "UTF-8").contains("art_cli\tarticle_id:a1\trefer:phome"));

        // Only the topic view opens the topic screen; the card itself opens the article.
        zero.findViewById(R.id.tv_article_topic).performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        Activity topicActivity = Robolectric.buildActivity(TopicDetailActivity.class, topic).setup().get();
        assertEquals("科技", text(topicActivity.getWindow().getDecorView(), R.id.tv_topic_name));
    }

    @Test
    public void otherRefersKeepTheLayoutMargin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View card = feed(activity, "psearch", card("a0", null, 1, null)).getChildAt(0);
        // Any refer other than phome leaves the 8dp margin in place.
        assertEquals(ScreenUtil.dip2px(activity, 8), bottomMargin(card));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

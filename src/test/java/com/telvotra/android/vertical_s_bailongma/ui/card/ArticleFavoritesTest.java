/*
 * Robolectric tests of favouriting articles and of the favourites list, run against a StubServer
 * whose base URL is saved as the API host pref before each test, with user u1 logged in. Card
 * tests mount a single card through ArticleCardsTest's feed adapter and drive its more menu, the
 * popup the action icon opens. List tests start BaseViewPageActivity and check its load-failure
 * retry and its edit mode, where tapping a card adds it to or removes it from the activity's
 * selection cache. Server state, the session's user and the host pref are what the steps change
 * between requests.
 */
package com.telvotra.android.vertical_s_bailongma.ui.card;

import static com.telvotra.android.vertical_s_bailongma.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.*;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.content.CardContent;
import com.telvotra.android.vertical_s_bailongma.ui.BaseViewPageActivity;
import com.telvotra.android.vertical_s_bailongma.ui.ShareActivity;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.UserInfo;
import com.waqu.android.framework.utils.PrefsUtil;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleFavoritesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server in a fresh folder each test, so favourites never carry over between tests.
        server = new StubServer(tmp.newFolder());
        // Points all API requests at the stub; it must be saved again whenever the server is
        // replaced.
        PrefsUtil.saveCommonStringPrefs(WaquAPI.PREF_HOST, server.getBaseUrl());
        login("u1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void login(String uid) {
        UserInfo user = new UserInfo();
        user.uid = uid;
        // A null uid hands the session a null user; the tests use this to get a refused favourite
        // and a failed list load.
        Session.getInstance().login(uid == null ? null : user);
    }

    /** Opens the card's more menu and returns it. */
    private static View menu(View card) {
        card.findViewById(R.id.iv_article_action).performClick();
        // Each call clicks the icon again, so the returned view belongs to the menu just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View feedCard(Activity activity, CardContent.Card card) throws Exception {
        ListView list = new ListView(activity);
        activity.setContentView(list);
        ArticleCardsTest.FeedAdapter adapter = new ArticleCardsTest.FeedAdapter(activity, "phome");
        adapter.setList(new ArrayList<>(Collections.singletonList(card)));
        list.setAdapter(adapter);
        // Waits for the ListView to lay out its one child, which getChildAt needs.
        waitFor(() -> list.getChildCount() == 1);
        return list.getChildAt(0);
    }

    @Test
    public void moreMenuFavouritesUnfavouritesAndShares() throws Exception {
        CardContent.Card card = ArticleCardsTest.card("a0", null, 1, null);
        // The server must know the article before it can be favourited.
        server.addArticle(card.article);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = feedCard(activity, card);

        View menu = menu(view);
        assertEquals("收藏", text(menu, R.id.tv_fav));
        menu.findViewById(R.id.tv_fav).performClick();
        // isFav only flips once the server has answered, so the test waits for it.
        waitFor(() -> card.article.isFav);
        // Favourites are kept per user, so the list is read for u1.
        assertEquals(Collections.singletonList("a0"), server.getFavorites("u1"));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        // Re-opened after the favourite, the menu offers to remove it.
        assertEquals("取消收藏", text(menu(view), R.id.tv_fav));
        menu.findViewById(R.id.tv_fav).performClick();
        waitFor(() -> !card.article.isFav);
        assertTrue(server.getFavorites("u1").isEmpty());
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());

        menu(view).findViewById(R.id.tv_share).performClick();
        // Share opens ShareActivity.
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedFavouriteLeavesTheArticleAsItWas() throws Exception {
        CardContent.Card card = ArticleCardsTest.card("a0", null, 1, null);
        server.addArticle(card.article);
        // Logging out before the card is mounted makes the favourite request fail.
        login(null);
        View view = feedCard(Robolectric.buildActivity(Activity.class).setup().get(), card);
        menu(view).findViewById(R.id.tv_fav).performClick();
        waitFor(() -> card.article.isFav);
        assertFalse(card.article.isFav);
        // The menu still offers to favourite, so neither the flag nor the menu text moved.
        assertEquals("收藏", text(menu(view), R.id.tv_fav));
    }

    @Test
    public void favouritesListShowsALoadFailureAndATapRetries() throws Exception {
        server.addFavorite("u1", ArticleCardsTest.card("a1", null, 1, null).article);
        // The favourite exists, but with no user the first load fails.
        login(null);
        BaseViewPageActivity activity = Robolectric.buildActivity(BaseViewPageActivity.class).setup().get();
        View status = activity.findViewById(R.id.v_load_status);
        TextView error = activity.findViewById(R.id.tv_load_status);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.load_error), error.getText().toString());

        // With the server stopped, a retry as u1 still fails and shows the same error text.
        server.stop();
        login("u1");
        error.performClick();
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.load_error), error.getText().toString());

        // The new server may have a different URL, so the host pref is saved again before the next
        // retry.
        server = new StubServer(tmp.newFolder());
        server.addFavorite("u1", ArticleCardsTest.card("a1", null, 1, null).article);
        PrefsUtil.saveCommonStringPrefs(WaquAPI.PREF_HOST, server.getBaseUrl());
        error.performClick();
        ListView list = activity.findViewById(R.id.lv_cards);
        waitFor(() -> list.getCount() == 1);
        assertEquals(1, list.getCount());
        // After a successful load the status view is hidden.
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    public void favouritesListSelectsCardsInEditMode() throws Exception {
        server.addFavorite("u1", ArticleCardsTest.card("a1", null, 1, null).article);
        server.addFavorite("u1", ArticleCardsTest.card("a2", null, 1, Collections.singletonList("x.png")).article);
        // u2's favourite must not appear in u1's list, so the list holds two cards.
        server.addFavorite("u2", ArticleCardsTest.card("a3", null, 1, null).article);
        BaseViewPageActivity activity = Robolectric.buildActivity(BaseViewPageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_cards);
        TextView count = activity.findViewById(R.id.tv_select_count);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(2, list.getCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        // a2 is listed first, and its single picture gives it the one-picture card.
        assertTrue(first instanceof CardArticleOnePicView && second instanceof CardArticleZeroPicView);
        assertEquals("title a2", text(first, R.id.tv_article_title));
        assertEquals(View.GONE, first.findViewById(R.id.rl_edit_root).getVisibility());
        assertEquals(View.GONE, count.getVisibility());

        // tv_edit toggles edit mode, which shows each card's select area and the selected count.
        activity.findViewById(R.id.tv_edit).performClick();
        waitFor(() -> first.findViewById(R.id.rl_edit_root).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, second.findViewById(R.id.rl_edit_root).getVisibility());
        assertEquals("已选 0 篇", count.getText().toString());
        second.findViewById(R.id.rl_edit_root).performClick();
        first.findViewById(R.id.rl_edit_root).performClick();
        // Sets are compared because the order of the selection cache is not checked.
        assertEquals(new HashSet<>(Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1))), new HashSet<>(activity.getCardsCaches()));
        assertEquals("已选 2 篇", count.getText().toString());
        // A selected card shows the blue selected icon.
        assertEquals(R.drawable.ic_selected_blue_sel, shadowOf(((ImageView) first.findViewById(R.id.iv_edit)).getDrawable()).getCreatedFromResId());
        first.findViewById(R.id.rl_edit_root).performClick();
        // Tapping a selected card again removes it from the cache and restores the plain icon.
        assertEquals(Collections.singletonList(list.getItemAtPosition(1)), new ArrayList<>(activity.getCardsCaches()));
        assertEquals("已选 1 篇", count.getText().toString());
        assertEquals(R.drawable.ic_selected_blue_nor, shadowOf(((ImageView) first.findViewById(R.id.iv_edit)).getDrawable()).getCreatedFromResId());

        // Leaving edit mode empties the selection and hides the count.
        activity.findViewById(R.id.tv_edit).performClick();
        assertTrue(activity.getCardsCaches().isEmpty());
        assertEquals(View.GONE, count.getVisibility());
    }
}

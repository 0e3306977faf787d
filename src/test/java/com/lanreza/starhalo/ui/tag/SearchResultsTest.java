/*
 * Checks keyword search against a server shared by the whole class, so posts made in one test are
 * visible to the other. The first test calls SearchPageLoader directly with a hand-made
 * ListDataView that records the list it receives. The second hosts SearchResultFragment in
 * FragmentContainerActivity, recreates the activity, then selects a keyword. LooperMode PAUSED
 * keeps posted main-thread work queued until something idles the looper; both tests wait through
 * DetailTestSupport.await, which is handed the server.
 */
package com.lanreza.starhalo.ui.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.ixnobex.library.base.view.ListDataView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.ISearchItemType;
import com.lanreza.starhalo.entity.SearchCardListEntity;
import com.lanreza.starhalo.entity.SearchCardTagListEntity;
import com.lanreza.starhalo.topic.TopicApiTestSupport;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.detail.DetailTestSupport;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import standin.server.StandInServer;

/** A keyword search on the "all" tab shows the matching topic card first, then the posts' card. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchResultsTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TopicApiTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void keywordShowsTopicCardThenPostCard() throws Exception {
        TopicApiTestSupport.post("u1", "moment", "my cat sleeps", "cats");
        final List<?>[] shown = new List<?>[1];
        // The fake page stores any list it gets, through showList or showListPage, in the one-slot
        // array, because the anonymous class can only change the contents of a captured final
        // variable; showError fails the test at once.
        ListDataView<ISearchItemType> page = new ListDataView<ISearchItemType>() {
            @Override
            public void showList(List<ISearchItemType> list) {
                shown[0] = list;
            }

            @Override
            public void showError(String error) {
                throw new AssertionError(error);
            }

            @Override
            public void showListPage(List<ISearchItemType> list, boolean isRefresh, boolean hasMore) {
                shown[0] = list;
            }

            @Override
            public String getKey() {
                return "search";
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            // Always reports the page as alive.
            @Override
            public boolean isDestroyed2() {
                return false;
            }
        };

        // Built with 0 and the keyword cat; setLoading(true) starts the load, and the await polls
        // until the page has received a list.
        new SearchPageLoader(page, 0, "cat").setLoading(true);
        DetailTestSupport.await(server, () -> shown[0] != null);

        // The post is tagged cats and its text contains cat, so the result holds exactly two
        // cards: the tag card first, with cats as its first tag, and the post card second.
        assertEquals(2, shown[0].size());
        assertEquals("cats", ((SearchCardTagListEntity) shown[0].get(0)).getList().get(0).getTag());
        assertTrue(shown[0].get(1) instanceof SearchCardListEntity);
    }

    /** After the results page is recreated (a rotation), a keyword still fills the tab the user sees. */
    @Test
    public void keywordFillsShownTabAfterRecreate() throws Exception {
        TopicApiTestSupport.post("u2", "text", "a dog runs", "dogs");
        // The fragment is queued with an empty keyword before the activity is built; recreate()
        // then destroys and rebuilds the activity, so the fragment found below is the restored
        // instance.
        FragmentContainerActivity.setPendingFragment(SearchResultFragment.newInstance("", "test"));
        ActivityController<FragmentContainerActivity> controller = Robolectric.buildActivity(
                FragmentContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)).setup();
        controller.recreate();
        SearchResultFragment results = null;
        // Keeps the last SearchResultFragment found among the activity's fragments.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchResultFragment) {
                results = (SearchResultFragment) f;
            }
        }

        // The shown tab is looked up among the child fragments by the mix package's
        // SearchResultFragment, written out in full because it shares its simple name with this
        // package's class.
        results.onKeywordSelected("dog");

        // the post tab, shown first
        RecyclerView shown = null;
        for (Fragment f : results.getChildFragmentManager().getFragments()) {
            if (f instanceof com.lanreza.starhalo.ui.mix.SearchResultFragment) {
                shown = f.getView().findViewById(R.id.recyclerView);
            }
        }
        // Copied to a final local so the lambda can read it; the test passes once the tab's
        // adapter data is non-empty, with no further assertion.
        RecyclerView list = shown;
        DetailTestSupport.await(server, () -> !((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty());
    }
}

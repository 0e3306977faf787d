package com.lanreza.starhalo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Room refuses queries on the main thread, so each step runs on a worker thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppDatabaseTest {

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private <T> T onWorker(Callable<T> step) throws Exception {
        return worker.submit(step).get();
    }

    /** Favourites are kept per tab (video / picture / moment), newest first, page by page. */
    @Test
    public void favouritesArePagedPerTabNewestFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FeedFavoriteDao dao = AppDatabase.getInstance(context).feedFavoriteDao();
        onWorker(() -> {
            for (int i = 0; i < 12; i++) {
                FeedFavorite f = new FeedFavorite("v" + i, "video");
                f.setTime(1000 + i);
                dao.insertOrUpdate(f);
            }
            dao.insertOrUpdate(new FeedFavorite("p1", "picture"));
            dao.insertOrUpdate(new FeedFavorite("m1", "moment"));
            return null;
        });
        List<FeedFavorite> page1 = onWorker(() -> dao.getAllByTypeAndPage(0, 10, 0));
        List<FeedFavorite> page2 = onWorker(() -> dao.getAllByTypeAndPage(0, 10, 10));
        assertEquals(10, page1.size());
        assertEquals("v11", page1.get(0).getItemId());
        assertEquals(2, page2.size());
        assertEquals("v0", page2.get(1).getItemId());
        assertEquals(1, (int) onWorker(() -> dao.getCountByType(1)));
        assertEquals("m1", onWorker(() -> dao.getAllByTypeAndPage(2, 10, 0)).get(0).getItemId());

        onWorker(() -> { dao.delete(new FeedFavorite("v11", "video")); return null; });
        assertNull(onWorker(() -> dao.getFavoriteByItemId("v11")));
        assertNotNull(onWorker(() -> dao.getFavoriteByItemId("v10")));
    }

    /** The feed history gives back the newest page older than the index, for its own list only. */
    @Test
    public void feedHistoryLoadsThePageBeforeTheIndex() throws Exception {
        FeedListHistoryDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).feedListHistoryDao();
        onWorker(() -> {
            dao.insertOrUpdate(new FeedListHistory(100, "home", "[1]", "en"));
            dao.insertOrUpdate(new FeedListHistory(200, "home", "[2]", "en"));
            dao.insertOrUpdate(new FeedListHistory(300, "home", "[3]", "en"));
            dao.insertOrUpdate(new FeedListHistory(250, "image", "[x]", "en"));
            return null;
        });
        FeedListHistory last = onWorker(() -> dao.loadLastFeedHistory("home", "en", 300));
        assertEquals(200, last.getTimeIndex());
        assertEquals("[2]", last.getJson());
        assertNull(onWorker(() -> dao.loadLastFeedHistory("home", "hi", 1000)));

        onWorker(() -> { dao.deleteHistoryByTimeIndex(150); return null; });
        assertNull(onWorker(() -> dao.loadLastFeedHistory("home", "en", 200)));
    }

    /**
     * An upload equal to a queued one (the same row: createTime, and here the rich title) hashes the
     * same, though only one of them has its file path, so a set or map of uploads finds it.
     */
    @Test
    public void equalUploadsHashTheSame() {
        ContentUpload queued = new ContentUpload();
        queued.setCreateTime(1700000000);
        queued.setRichTitle("sunset at the beach");
        queued.setContentFilePath("/sdcard/DCIM/Camera/sunset.mp4");
        ContentUpload other = new ContentUpload();
        other.setCreateTime(1700000000);
        other.setRichTitle("sunset at the beach");

        assertEquals(queued, other);
        assertEquals(queued.hashCode(), other.hashCode());
        assertTrue(new HashSet<>(Collections.singletonList(queued)).contains(other));
    }
}

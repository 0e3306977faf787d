package com.lanreza.starhalo.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixnobex.library.base.BaseContext;
import com.lanreza.starhalo.download.listener.DownloadCallback;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.helper.DownloadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.server.FileRoutes;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadToGalleryTest {

    /** A post's file is fetched from its server and lands in the gallery's camera folder. */
    @Test
    public void postFileLandsInTheCameraFolder() throws Exception {
        StandInServer server = StandInServer.start(0, Files.createTempDirectory("standin").toFile());
        try {
            byte[] picture = "a picture of the post".getBytes("UTF-8");
            // The bytes are registered under the post's image address; the url that put returns is
            // the one handed to the download below.
            String url = server.part(FileRoutes.class).put("http://img.starhalo.example/post/1.jpg", picture, "image/jpeg");
            BaseContext.init(RuntimeEnvironment.getApplication(), true);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // One-element arrays let the anonymous callback store results that the test thread
            // reads after the wait.
            final File[] saved = new File[1];
            final String[] error = new String[1];
            DownloadManager2.getInstance().startDownload(FileTypes.TYPE_PIC, "post-1", url, "A post", null,
                    new DownloadCallback() {
                        @Override
                        public void onComplete(DownloadTask2 task, File file) {
                            saved[0] = file;
                        }

                        @Override
                        public void onError(DownloadTask2 task, int state, String msg) {
                            error[0] = state + " " + msg;
                        }
                    }, null);
            // Polls up to 500 times at 20 ms, about 10 s in all, stopping at the first completion
            // or error. Idling the main looper each round lets callbacks posted there run.
            for (int i = 0; i < 500 && saved[0] == null && error[0] == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            // On failure the message shows the error's state and text, or "null" when the wait ran
            // out with neither callback.
            assertTrue(String.valueOf(error[0]), saved[0] != null);
            // The saved path must lie under CAMERA_DIR, and its bytes must match the ones the
            // server served.
            assertTrue(saved[0].getPath(), saved[0].getPath().startsWith(DownloadManager2.CAMERA_DIR));
            assertArrayEquals(picture, Files.readAllBytes(saved[0].toPath()));
        } finally {
            server.stop();
        }
    }

    /** A repost whose reposted post comes without attachments has nothing to download. */
    @Test
    public void repostOfAPostWithoutAttachmentsHasNoDownload() {
        // The only attachment is a repost whose repost_data holds an item id but no attachments of
        // its own.
        PostEntity repost = new Gson().fromJson("{\"item_id\":\"r1\",\"attachments\":[{\"ctype\":\"repost\","
                + "\"repost_data\":{\"item_id\":\"p1\"}}]}", PostEntity.class);

        assertFalse(DownloadHelper.hasDownloadTask(repost));
        assertNull(DownloadHelper.getDownloadUrl(repost));
    }
}

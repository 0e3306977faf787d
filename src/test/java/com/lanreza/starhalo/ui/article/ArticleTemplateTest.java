/*
 * Asks ArticleTemplateCache for a null template and polls until its callback delivers the page,
 * then checks the MIME type and the bridge handler in the HTML.
 */
package com.lanreza.starhalo.ui.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import kotlin.Unit;

/**
 * An article whose post names no reader template gets the app's bundled page, which takes the
 * article (setArticleData) over the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTemplateTest {

    @Test
    public void anArticleWithoutTemplateGetsTheBundledPage() throws Exception {
        String[] got = new String[2];
        // The array slots hold the page text and the MIME type for the checks below, and the
        // Kotlin callback must return Unit.INSTANCE.
        ArticleTemplateCache.INSTANCE.loadTemplate(null, (data, mimeType, encoding) -> {
            got[0] = data;
            got[1] = mimeType;
            return Unit.INSTANCE;
        });
        // For up to 10 s, each round idles the main looper for 20 ms and sleeps 20 ms, and the
        // loop ends once a MIME type has arrived.
        long end = System.currentTimeMillis() + 10000;
        while (got[1] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals("text/html", got[1]);
        assertTrue(got[0], got[0].contains("registerHandler('setArticleData'"));
    }
}

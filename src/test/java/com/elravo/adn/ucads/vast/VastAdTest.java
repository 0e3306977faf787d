/*
 * Tests VastAd.parse on a house video's JSON config, which returns a pair holding either an error
 * or a parsed ad. The first test checks the media file, the size and the ordering of progress
 * trackers; the second checks the error sub-codes.
 */
package com.elravo.adn.ucads.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import com.elravo.api.AdError2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VastAdTest {

    @Test
    public void houseVideoConfigGivesMediaFileAndProgressEventsInOrder() {
        // The progress trackers are given 75 first and 25 second, to check the order the parser
        // puts them in.
        Pair<AdError2, VastAd> result = VastAd.parse("{\"url\":\"http://127.0.0.1/v.mp4\",\"w\":640,\"h\":360,"
                + "\"m_mimt\":\"video/mp4\",\"v_per_t\":[{\"Content\":\"http://t/75\",\"progress\":75},"
                + "{\"Content\":\"http://t/25\",\"progress\":25}]}");

        assertNull(result.first);
        VastAd ad = result.second;
        assertEquals("http://127.0.0.1/v.mp4", ad.mediaFile.url);
        assertEquals(640, ad.size.x);
        // The list comes back sorted by progress, 25 then 75, whatever their order in the input.
        assertEquals(25f, ad.videoProgressEvents.get(0).progress, 0f);
        assertEquals(75f, ad.videoProgressEvents.get(1).progress, 0f);
    }

    @Test
    public void configWithoutUrlOrBrokenJsonIsAnError() {
        Pair<AdError2, VastAd> noUrl = VastAd.parse("{\"title\":\"t\"}");
        Pair<AdError2, VastAd> broken = VastAd.parse("{url");

        assertNull(noUrl.second);
        // Valid JSON without a url gives sub-code 1; text that is not JSON gives sub-code 2, and
        // neither returns an ad.
        assertEquals(1, noUrl.first.getSubCode());
        assertNull(broken.second);
        assertEquals(2, broken.first.getSubCode());
    }
}

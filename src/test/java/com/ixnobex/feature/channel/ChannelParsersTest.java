/*
 * Checks UtmParser on three referrer strings. The first is fully percent-encoded. The second has
 * no utm_source, and a youtubeads key supplies the pub. The third has a campaign value with a bare
 * percent sign, which must come back unchanged.
 */
package com.ixnobex.feature.channel;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixnobex.feature.channel.impl.UtmParser;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelParsersTest {

    @Test
    public void referrerGivesChannelAndSubChannel() {
        UtmParser parser = new UtmParser();
        // %3D and %26 are the encoded = and &, so parse must decode before splitting the pairs.
        Map<String, String> map = parser.parse("utm_source%3Dgp_pub%26utm_campaign%3Dspring");
        assertEquals("gp_pub", parser.getPub(map));
        assertEquals("spring", parser.getSubPub(map));
    }

    @Test
    public void youtubeAdsStandsInForMissingSource() {
        UtmParser parser = new UtmParser();
        // No utm_source is present, so the youtubeads key decides the pub.
        assertEquals("youtubeads", parser.getPub(parser.parse("gclid=1&youtubeads=1")));
    }

    @Test
    public void referrerWithPercentSignStillParses() {
        UtmParser parser = new UtmParser();
        Map<String, String> map = parser.parse("utm_source=fb_ads&utm_campaign=50%off");
        assertEquals("fb_ads", parser.getPub(map));
        // "%of" is not a valid escape, yet the value is kept as written instead of the parse
        // failing.
        assertEquals("50%off", parser.getSubPub(map));
    }
}

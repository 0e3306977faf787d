package com.elravo.adn.ucads.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Point;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import standin.server.AdRoutes;
import standin.server.StandInServer;

/** House VAST video: a wrapper fetched from the stand-in's house network, merged with its InLine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VastParserTest {
    /**
     * Serves the InLine document that the wrapper refers to by id v1.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0,
                new File(System.getProperty("java.io.tmpdir"), "standin-" + ProcessHandle.current().pid()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wrapperIsFollowedAndItsTrackersJoinTheInLines() {
        // The InLine brings one impression, start, midpoint and complete trackers, a click-through
        // and a click tracker, and an mp4 and a webm media file of the same size.
        server.part(AdRoutes.class).putVast("v1", "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>house</AdSystem>"
                + "<AdTitle>t</AdTitle><Impression>http://t/imp</Impression><Creatives><Creative><Linear>"
                + "<Duration>00:00:15</Duration><TrackingEvents>"
                + "<Tracking event=\"start\">http://t/start</Tracking><Tracking event=\"midpoint\">http://t/mid</Tracking>"
                + "<Tracking event=\"complete\">http://t/done</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>http://land</ClickThrough><ClickTracking>http://t/click</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile type=\"video/mp4\" width=\"640\" height=\"360\">http://v/640.mp4</MediaFile>"
                + "<MediaFile type=\"video/webm\" width=\"640\" height=\"360\">http://v/640.webm</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>");
        // The wrapper adds its own impression and click tracker, and its VASTAdTagURI names id v1,
        // the document put above.
        String wrapper = "<VAST version=\"3.0\"><Ad id=\"w\"><Wrapper><AdSystem>net</AdSystem>"
                + "<VASTAdTagURI>http://adn.adserver.example/noah/vast?id=v1</VASTAdTagURI>"
                + "<Impression>http://t/wimp</Impression><Creatives><Creative><Linear><VideoClicks>"
                + "<ClickTracking>http://t/wclick</ClickTracking></VideoClicks></Linear></Creative></Creatives>"
                + "</Wrapper></Ad></VAST>";

        // Only video/mp4 is in the accepted types, so the webm file can never be chosen.
        VastParser parser = new VastParser(0.1f, Arrays.asList("video/mp4"), 2);
        VastAd ad = parser.parse(new Point(640, 360), wrapper);

        assertNull(parser.error);
        // One wrapper hop was followed before reaching the InLine.
        assertEquals(1, parser.redirectCount);
        assertEquals("http://v/640.mp4", ad.mediaFile.url);
        assertEquals("http://land", ad.landingPageUrl);
        // Duration "00:00:15" becomes 15000 ms.
        assertEquals(15000, ad.videoDuration);
        // Two impressions (wrapper and InLine) and two click trackers: the wrapper's trackers are
        // added to the InLine's rather than replacing them.
        assertEquals(2, ad.impressionUrls.size());
        assertEquals(2, ad.clickUrls.size());
        // start and midpoint land in the progress events, while complete is kept apart in
        // completeUrls.
        assertEquals(2, ad.videoProgressEvents.size());
        assertEquals(1, ad.completeUrls.size());
    }

    @Test
    public void closerWidthPicksTheFileNearestTheExpectedBitrate() {
        // One 1080p file without a bitrate, and two 720p files at bitrates 500 and 2700.
        String inline = "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>house</AdSystem><Creatives><Creative><Linear>"
                + "<MediaFiles><MediaFile type=\"video/mp4\" width=\"1920\" height=\"1080\">http://v/1080.mp4</MediaFile>"
                + "<MediaFile type=\"video/mp4\" width=\"1280\" height=\"720\" bitrate=\"500\">http://v/low.mp4</MediaFile>"
                + "<MediaFile type=\"video/mp4\" width=\"1280\" height=\"720\" bitrate=\"2700\">http://v/high.mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";

        // The requested 1280x720 matches the two 720p files, so the choice is between them.
        VastAd ad = new VastParser(0.1f, Arrays.asList("video/mp4"), 2).parse(new Point(1280, 720), inline);

        // The 2700 file wins over the 500 one, and the 1080p file is passed over.
        assertEquals("http://v/high.mp4", ad.mediaFile.url);
    }
}

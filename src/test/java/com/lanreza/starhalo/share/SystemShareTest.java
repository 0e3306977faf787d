/*
 * Runs Share2.ShareBuilder against a bare Robolectric Activity and inspects the intents that the
 * activity records as started. Before each test, setup registers a chooser activity with an
 * ACTION_CHOOSER filter in the shadow package manager. The text case unwraps the chooser intent to
 * reach the ACTION_SEND inside it. The image case checks that no intent was recorded at all.
 */
package com.lanreza.starhalo.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SystemShareTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device's share sheet.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Robolectric's package manager starts with no chooser, so without this entry an
        // ACTION_CHOOSER intent would resolve to nothing.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooser, filter);
    }

    /** A text share opens the system share sheet holding an ACTION_SEND of the text. */
    @Test
    public void textShareOpensTheSystemSheet() {
        new Share2.ShareBuilder(activity)
                .setTitle("Share")
                .setContentType(Share2.ShareBuilder.MIME_TYPE_TEXT)
                .setText("look at this post")
                .build()
                .share();

        // getNextStartedActivity removes the intent it returns from the shadow's queue of started
        // activities.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser carries the actual send intent in its EXTRA_INTENT extra.
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("look at this post", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** An image share without a file is dropped: nothing is started. */
    @Test
    public void imageShareWithoutFileStartsNothing() {
        new Share2.ShareBuilder(activity)
                .setContentType(Share2.ShareBuilder.MIME_TYPE_ALL_IMAGE)
                .setText("caption")
                .build()
                .share();

        // Null here means that no activity start of any kind was recorded for the image share.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

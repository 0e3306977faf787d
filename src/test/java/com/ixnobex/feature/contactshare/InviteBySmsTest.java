/*
 * Checks the SMS invite list. An SMSAdapter holding two contacts is laid out in a RecyclerView and
 * its second row is tapped. The started Intent must be an SMSTO to that row's number, with the
 * invite text from the registered ShareApi as its body.
 */
package com.ixnobex.feature.contactshare;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.contactshare.api.ShareApi;
import com.ixnobex.feature.contactshare.entity.LocalContactEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InviteBySmsTest {

    /** Tapping a contact in the SMS list opens an SMS to that number with the invite text. */
    @Test
    public void tappingAContactOpensAnSmsWithTheInvite() {
        // The asserted sms_body is this ShareApi's getInviteContent.
        ServiceLocator.register(ShareApi.class, new InviteText("Join me on the app"));
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Gives the list a fixed 1080 by 1920 frame, matching the measure specs below.
        activity.setContentView(list, new FrameLayout.LayoutParams(1080, 1920));
        SMSAdapter adapter = new SMSAdapter("contacts");
        list.setAdapter(adapter);
        List<LocalContactEntity> contacts = new ArrayList<>();
        contacts.add(contact("Ann", "+1 555 0100"));
        contacts.add(contact("Bob", "5550101"));
        // Ann is at position 0 and Bob at position 1, and the tap below goes to Bob.
        adapter.setNewData(contacts);
        // Measuring and laying out by hand creates the row views. Without this step getChildAt
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        ViewGroup row = (ViewGroup) list.getChildAt(1);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The click goes to the row itself, not to a child view.
        row.performClick();

        // Robolectric records started activities on the application shadow instead of launching
        // them, and this call takes the one the click started.
        Intent sms = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Bob's number 5550101 is used as given, followed by a semicolon.
        assertEquals("smsto:5550101;", sms.getDataString());
        assertEquals("Join me on the app", sms.getStringExtra("sms_body"));
    }

    /**
     * Sets only the name and phone, the two values the row shows and the SMS is sent to.
     */
    private static LocalContactEntity contact(String name, String phone) {
        LocalContactEntity contact = new LocalContactEntity();
        contact.setN(name);
        contact.setP(phone);
        return contact;
    }

    /**
     * Only getInviteContent matters here. The URL and title are null, and buildInviteUrl returns
     * the id unchanged.
     */
    private static final class InviteText implements ShareApi {
        private final String text;

        InviteText(String text) {
            this.text = text;
        }

        @Override public String getInviteUrl() { return null; }
        @Override public String getInviteTitle() { return null; }
        @Override public String getInviteContent() { return text; }
        @Override public String buildInviteUrl(String userId) { return userId; }
        @Override public void shareToApp(Activity activity, UserEntity share, String referer, View view) { }
        @Override public void sendInvite(Context context, UserEntity share, String referer) { }
    }
}

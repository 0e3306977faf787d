/*
 * Drives the app's push and notification path from outside. push finds the app's own service for
 * com.google.firebase.MESSAGING_EVENT, builds it and hands it one RemoteMessage. shade and tap
 * then work on the notifications that Robolectric's NotificationManager shadow has recorded. Both
 * read that list through shown() in the same order, so index n in tap is the n-th row that shade
 * prints and draws. Notifications reach the list only if the pushed service or other app code
 * posts them, so push comes before shade or tap.
 */
package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Stands in for the device's push delivery and notification shade: a push message goes, as Play
 * services would hand it over, to the service the manifest registers for
 * com.google.firebase.MESSAGING_EVENT; the shade draws the posted notifications to a PNG; a tap on
 * one sends its content intent.
 */
final class DeviceNotifications {
    private DeviceNotifications() {
    }

    /** Delivers one push whose data map has "msg" = the message JSON. */
    static void push(String msg) throws Exception {
        // Only services of the app's own package are asked, and when several answer, the first one
        // listed gets the push.
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        if (found.isEmpty()) {
            System.out.println("[start] no service takes com.google.firebase.MESSAGING_EVENT");
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(found.get(0).serviceInfo.name);
        // A fresh service is built for every push, so its onCreate runs before onMessageReceived,
        // which is called directly on the calling thread.
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(type).create().get();
        RemoteMessage message = new RemoteMessage.Builder("push@" + app.getPackageName()).addData("msg", msg).build();
        System.out.println("[start] push to " + type.getName() + ": " + message);
        service.onMessageReceived(message);
    }

    private static List<Notification> shown() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The notification shade: each posted notification as the system draws it expanded, in one PNG. */
    static void shade(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LinearLayout shade = new LinearLayout(app);
        shade.setOrientation(LinearLayout.VERTICAL);
        shade.setBackgroundColor(Color.rgb(230, 230, 230));
        for (Notification n : shown()) {
            CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            System.out.println("[start] notification: " + title + " / " + text + " -> " + n.contentIntent);
            View row;
            try {
                Notification.Builder builder = Notification.Builder.recoverBuilder(app, n);
                // The app stamps the device's wall clock; the framework drawing the row counts from Robolectric's.
                long hostNow = org.robolectric.shadows.ShadowSystem.currentTimeMillis();
                // Only a when more than a day (86,400,000 ms) ahead of Robolectric's clock is
                // moved, and its age on the wall clock is kept: a when 5,000 ms before
                // System.currentTimeMillis() becomes hostNow - 5,000.
                if (n.when > hostNow + 86_400_000L) builder.setWhen(hostNow - (System.currentTimeMillis() - n.when));
                // Without a big view the collapsed content view is drawn; apply inflates it with
                // shade as its parent.
                android.widget.RemoteViews expanded = builder.createBigContentView();
                row = (expanded != null ? expanded : builder.createContentView()).apply(app, shade);
            } catch (RuntimeException e) {
                TextView plain = new TextView(app);
                plain.setText(title + "\n" + text);
                row = plain;
            }
            row.setBackgroundColor(Color.WHITE);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row is full width and as tall
            // as its content, with 16 px margins except below.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.setMargins(16, 16, 16, 0);
            shade.addView(row, params);
        }
        int width = app.getResources().getDisplayMetrics().widthPixels;
        shade.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The added 16 px is a bottom margin under the last row. With no notifications the
        // measured height 0 becomes 1, so the bitmap is 17 px tall instead of zero height, which
        // createBitmap rejects.
        shade.layout(0, 0, width, Math.max(shade.getMeasuredHeight(), 1) + 16);
        Bitmap bitmap = Bitmap.createBitmap(width, shade.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(230, 230, 230));
        shade.draw(new Canvas(bitmap));
        // The folder comes from the start.out system property (target/start by default) and must
        // already exist, or FileOutputStream throws.
        File png = new File(System.getProperty("start.out", "target/start"), name + "-notification-shade.png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("[start] notification shade -> " + png.getPath());
    }

    /** The user taps the n-th posted notification: its content intent is sent; an auto-cancel one leaves the shade. */
    static void tap(int n) throws Exception {
        List<Notification> all = shown();
        if (n >= all.size()) {
            System.out.println("[start] no notification " + n);
            return;
        }
        // n counts from 0 in shown()'s order. If the intent was cancelled, send() throws
        // PendingIntent.CanceledException, which passes to the caller.
        all.get(n).contentIntent.send();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancel needs the posted tag and id, so the active notification is matched by identity
        // with the tapped one; without FLAG_AUTO_CANCEL it stays.
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (posted.getNotification() == all.get(n) && (all.get(n).flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                manager.cancel(posted.getTag(), posted.getId());
            }
        }
    }
}

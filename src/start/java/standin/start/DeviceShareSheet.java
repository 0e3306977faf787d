package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;

/**
 * Stands in for the device's share sheet (the system chooser, which Robolectric lacks): it shows
 * what the app hands over, the chooser's title, the inner intent's action, type, text and the
 * picture of its stream, and prints the intent; below, a button for each app that takes the
 * intent (its package name) hands it to that app.
 */
public final class DeviceShareSheet extends Activity {

    /** Puts the sheet on the device as the activity for Intent.ACTION_CHOOSER. */
    static void install(Application device) {
        ComponentName sheet = new ComponentName(device.getPackageName(), DeviceShareSheet.class.getName());
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(device.getPackageManager()).addActivityIfNotPresent(sheet);
        shadowOf(device.getPackageManager()).addIntentFilterForActivity(sheet, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent chooser = getIntent();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        LinearLayout sheet = new LinearLayout(this);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setPadding(32, 32, 32, 32);
        TextView title = new TextView(this);
        title.setTextSize(22);
        title.setText(String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        sheet.addView(title);
        TextView what = new TextView(this);
        Uri stream = send == null ? null : send.getParcelableExtra(Intent.EXTRA_STREAM);
        what.setText(send == null ? "(no intent)" : send.getAction() + "\ntype: " + send.getType()
                + "\ntext: " + send.getStringExtra(Intent.EXTRA_TEXT) + "\nstream: " + stream);
        sheet.addView(what);
        System.out.println("[start] share sheet: " + send + " text=" + (send == null ? null
                : send.getStringExtra(Intent.EXTRA_TEXT)) + " stream=" + stream);
        if (stream != null) {
            try (InputStream in = getContentResolver().openInputStream(stream)) {
                ImageView picture = new ImageView(this);
                picture.setAdjustViewBounds(true);
                picture.setImageBitmap(BitmapFactory.decodeStream(in));
                sheet.addView(picture, new LinearLayout.LayoutParams(-1, -2));
            } catch (Exception e) {
                System.out.println("[start] share sheet cannot read " + stream + ": " + e);
            }
        }
        // The apps that take the shared intent, one button each (their package name), above the picture: a tap
        // hands it to that app.
        int at = 2;
        for (android.content.pm.ResolveInfo target : send == null ? new java.util.ArrayList<android.content.pm.ResolveInfo>()
                : getPackageManager().queryIntentActivities(send, 0)) {
            android.widget.Button app = new android.widget.Button(this);
            app.setAllCaps(false);
            app.setText(target.activityInfo.packageName);
            app.setOnClickListener(v -> {
                startActivity(new Intent(send).setComponent(new ComponentName(target.activityInfo.packageName,
                        target.activityInfo.name)));
                finish();
            });
            sheet.addView(app, at++);
        }
        setContentView(sheet);
    }
}

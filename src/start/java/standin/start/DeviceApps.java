package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the other apps on the device (Robolectric has none), each registered with the package
 * manager under its own package as a plain screen that shows what it received: the SMS app
 * (ACTION_SENDTO smsto:), a browser (ACTION_VIEW http(s) links, custom tabs), the gallery (ACTION_PICK
 * of pictures: it hands back the newest one) and the crop activity (com.android.camera.action.CROP: the
 * picture cut square at the size asked for, written to the output the app names, RESULT_OK), the camera
 * (MediaStore.ACTION_IMAGE_CAPTURE: the user takes a photo, written to the output the app names, RESULT_OK), the
 * system settings' app details page (ACTION_APPLICATION_DETAILS_SETTINGS); with
 * -Dinstalled=com.whatsapp,com.facebook.katana also WhatsApp (ACTION_SEND, its launcher, the sticker
 * pack add intent with its Add button and its whitelist check of the packs added, its chat links) and Facebook
 * (ACTION_SEND).
 */
public final class DeviceApps extends Activity {
    static final String SMS = "com.android.messaging", BROWSER = "com.android.browser",
            GALLERY = "com.android.gallery3d", CAMERA = "com.android.camera2", SETTINGS = "com.android.settings", WHATSAPP = "com.whatsapp", FACEBOOK = "com.facebook.katana";

    /** Installs the device's own apps, and WhatsApp and Facebook when -Dinstalled names them. */
    static void install(Application device) {
        IntentFilter sms = new IntentFilter(Intent.ACTION_SENDTO);
        sms.addDataScheme("smsto");
        sms.addDataScheme("sms");
        add(device, SMS, "Messages", sms);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        add(device, BROWSER, "Browser", web);
        // the browser offers Custom Tabs (apps find it by its service)
        ComponentName tabs = new ComponentName(BROWSER, BROWSER + ".CustomTabsService");
        shadowOf(device.getPackageManager()).addServiceIfNotPresent(tabs);
        shadowOf(device.getPackageManager()).addIntentFilterForService(tabs,
                new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addDataScheme("content");
        pick.addDataAuthority("media", null);
        IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
        crop.addDataScheme("content");
        crop.addDataScheme("file");
        try {
            crop.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        add(device, GALLERY, "Gallery", pick, crop);
        add(device, CAMERA, "Camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        IntentFilter appDetails = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appDetails.addDataScheme("package");
        add(device, SETTINGS, "Settings", appDetails);
        String installed = System.getProperty("installed", "");
        if (installed.contains(WHATSAPP)) {
            // its chat links (https://api.whatsapp.com/send?phone=...&text=...) open a chat with that number
            IntentFilter chat = new IntentFilter(Intent.ACTION_VIEW);
            chat.addDataScheme("https");
            chat.addDataAuthority("api.whatsapp.com", null);
            chat.addDataPath("/send", PatternMatcher.PATTERN_LITERAL);
            add(device, WHATSAPP, "WhatsApp", send(), new IntentFilter("com.whatsapp.intent.action.ENABLE_STICKER_PACK"),
                    launcher(), chat);
            // its sticker whitelist check, which the app asks whether a pack is added
            ProviderInfo whitelist = new ProviderInfo();
            whitelist.authority = WHATSAPP + ".provider.sticker_whitelist_check";
            whitelist.packageName = WHATSAPP;
            whitelist.name = AddedPacks.class.getName();
            shadowOf(device.getPackageManager()).addOrUpdateProvider(whitelist);
            Robolectric.buildContentProvider(AddedPacks.class).create(whitelist);
        }
        if (installed.contains(FACEBOOK)) {
            add(device, FACEBOOK, "Facebook", send(), launcher());
        }
    }

    /** The referrer the Play Store hands the app: set by -Dreferrer= or the act "referrer". */
    static volatile String referrer = System.getProperty("referrer", "utm_source=google-play&utm_medium=organic");
    static final long INSTALLED_AT = System.currentTimeMillis() / 1000 - 60;

    /**
     * The Play Store: its package (a version the Install Referrer library accepts) with its app pages and
     * the referrer service the library binds to, answering the referrer the app was installed with. It is
     * on the device before the app starts (the app asks as it starts), so it goes in through the package
     * manager's device-wide state and the instrumentation that binds services.
     */
    static void playStore() throws Exception {
        ShadowApplicationPackageManager device = new ShadowApplicationPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        info.setLongVersionCode(83_700_000);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        device.installPackage(info);
        // its app pages (market://details?id=...), where apps send the user to rate them
        ComponentName pages = new ComponentName(info.packageName, DeviceApps.class.getName());
        device.addActivityIfNotPresent(pages);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        device.addIntentFilterForActivity(pages, market);
        ComponentName service = new ComponentName(info.packageName,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        device.addServiceIfNotPresent(service);
        device.addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        Object binding = Shadow.extract(InstrumentationRegistry.getInstrumentation());
        java.lang.reflect.Method bind = binding.getClass().getDeclaredMethod("setComponentNameAndServiceForBindService",
                ComponentName.class, android.os.IBinder.class);
        bind.setAccessible(true);
        bind.invoke(binding, service,
                new com.google.android.finsky.externalreferrer.IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        Bundle answer = new Bundle();
                        answer.putString("install_referrer", referrer);
                        answer.putLong("referrer_click_timestamp_seconds", INSTALLED_AT - 30);
                        answer.putLong("install_begin_timestamp_seconds", INSTALLED_AT);
                        answer.putBoolean("google_play_instant", false);
                        System.out.println("[start] play store: install referrer " + referrer);
                        return answer;
                    }
                });
    }

    /** The Play Store's referrer broadcast after an install (com.android.vending.INSTALL_REFERRER). */
    static void referrerBroadcast(Application device, String value) {
        referrer = value;
        System.out.println("[start] play store broadcasts INSTALL_REFERRER " + value);
        device.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(device.getPackageName())
                .putExtra("referrer", value));
    }

    private static IntentFilter send() {
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        try {
            send.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        return send;
    }

    private static IntentFilter launcher() {
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        return main;
    }

    private static void add(Application device, String pkg, String label, IntentFilter... filters) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.enabled = true;
        shadowOf(device.getPackageManager()).installPackage(info);
        ComponentName screen = new ComponentName(pkg, DeviceApps.class.getName());
        shadowOf(device.getPackageManager()).addActivityIfNotPresent(screen);
        for (IntentFilter filter : filters) {
            if (!filter.hasCategory(Intent.CATEGORY_LAUNCHER)) filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(device.getPackageManager()).addIntentFilterForActivity(screen, filter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent got = getIntent();
        String app = got.getComponent() == null ? "?" : got.getComponent().getPackageName();
        Uri stream = got.getParcelableExtra(Intent.EXTRA_STREAM);
        String what = got.getAction() + "\ndata: " + got.getData() + "\ntype: " + got.getType()
                + "\ntext: " + got.getStringExtra(Intent.EXTRA_TEXT) + "\nstream: " + stream
                + (got.hasExtra("sticker_pack_id") ? "\nsticker pack: " + got.getStringExtra("sticker_pack_id")
                + " (" + got.getStringExtra("sticker_pack_name") + ") from " + got.getStringExtra("sticker_pack_authority") : "")
                + (got.hasExtra("sms_body") ? "\nsms_body: " + got.getStringExtra("sms_body") : "")
                + (got.getData() != null && got.getData().isHierarchical() && got.getData().getQueryParameter("phone") != null
                ? "\nchat with: " + got.getData().getQueryParameter("phone") + "\nmessage: " + got.getData().getQueryParameter("text") : "")
                + (got.hasExtra("android.support.customtabs.extra.SESSION") ? "\nopened as a custom tab" : "");
        System.out.println("[start] " + app + " got " + what.replace('\n', ' '));
        if (Intent.ACTION_PICK.equals(got.getAction())) {
            pick();
            return;
        }
        if ("com.android.camera.action.CROP".equals(got.getAction())) {
            crop(got);
            return;
        }
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(got.getAction())) {
            capture(got);
            return;
        }
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setPadding(32, 32, 32, 32);
        TextView title = new TextView(this);
        title.setTextSize(22);
        title.setText(app);
        screen.addView(title);
        TextView text = new TextView(this);
        text.setText(what);
        screen.addView(text);
        if (stream != null) {
            try (InputStream in = getContentResolver().openInputStream(stream)) {
                ImageView picture = new ImageView(this);
                picture.setAdjustViewBounds(true);
                picture.setImageBitmap(BitmapFactory.decodeStream(in));
                screen.addView(picture, new LinearLayout.LayoutParams(-1, -2));
            } catch (Exception e) {
                text.append("\n(cannot read the stream: " + e + ")");
            }
        }
        if ("com.whatsapp.intent.action.ENABLE_STICKER_PACK".equals(got.getAction())) {
            // WhatsApp asks before it adds the pack; Add hands RESULT_OK back to the app
            Button add = new Button(this);
            add.setText("Add");
            add.setOnClickListener(v -> {
                AddedPacks.ADDED.add(got.getStringExtra("sticker_pack_id"));
                setResult(RESULT_OK);
                finish();
            });
            screen.addView(add);
        }
        setContentView(screen);
    }

    /** WhatsApp's sticker whitelist check: result 1 for a pack whose Add the user tapped, else 0. */
    public static final class AddedPacks extends ContentProvider {
        static final Set<String> ADDED = ConcurrentHashMap.newKeySet();

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor result = new MatrixCursor(new String[]{"result"});
            result.addRow(new Object[]{ADDED.contains(uri.getQueryParameter("identifier")) ? 1 : 0});
            return result;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The gallery: the user picks the newest picture. */
    private void pick() {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = getContentResolver().query(images, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
                null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            if (c != null && c.moveToFirst()) {
                Uri picked = Uri.withAppendedPath(images, String.valueOf(c.getLong(0)));
                System.out.println("[start] gallery: the user picks " + picked);
                setResult(RESULT_OK, new Intent().setData(picked));
            }
        }
        finish();
    }

    /** The crop activity: a centred square of the picture, scaled to outputX x outputY, to EXTRA_OUTPUT. */
    private void crop(Intent got) {
        Uri output = got.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (InputStream in = getContentResolver().openInputStream(got.getData())) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            int side = Math.min(picture.getWidth(), picture.getHeight());
            Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                    (picture.getHeight() - side) / 2, side, side);
            Bitmap cropped = Bitmap.createScaledBitmap(square, got.getIntExtra("outputX", side),
                    got.getIntExtra("outputY", side), true);
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            System.out.println("[start] crop: " + cropped.getWidth() + "x" + cropped.getHeight() + " -> " + output);
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (Exception e) {
            System.out.println("[start] crop cannot read " + got.getData() + " or write " + output + ": " + e);
        }
        finish();
    }

    /** The camera: the user takes a photo (a plain 720x960 picture), written to EXTRA_OUTPUT. */
    private void capture(Intent got) {
        Uri output = got.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(720, 960, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF00897B);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            System.out.println("[start] camera: a photo -> " + output);
            setResult(RESULT_OK);
        } catch (Exception e) {
            System.out.println("[start] camera cannot write " + output + ": " + e);
        }
        finish();
    }
}

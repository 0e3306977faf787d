package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.AccountRoutes;
import standin.server.ConfigRoutes;
import standin.server.FileRoutes;
import standin.server.StandInServer;

/**
 * The start: runs the app under Robolectric against the stand-in server. The application comes
 * from the manifest; LaunchActivity is reached through the launcher intent (or a VIEW intent for
 * -Duri=..., resolved as Android would); activities the app starts are launched in turn; the main
 * looper runs until nothing new starts; then it prints the activities and fragments on screen and
 * writes one PNG per window and the server's request log to target/start/.
 * Run: mvn -Pstart test [-Duri=starhalo://dispatch?...] [-Dscript=file] [-Dclicks=step,...] [-Dstandin.port=0]
 * [-Dstart.seconds=8] [-Dstep.seconds=3]; the steps are listed in README ("The start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
// The application is made when start() first asks for it, so the device can hold what its last run left (Seed.lastRun).
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {PageHost.class, DeviceMediaScanner.class, DeviceGeocoder.class,
        DevicePermissions.class})
public class StartApp {
    private static StandInServer server;
    private static File out;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private int shots;
    private int toastsSeen;
    /** The intent each activity was started with, as the app sent it. */
    private final java.util.Map<Activity, Intent> asks = new java.util.HashMap<>();
    /** Quiet time after the current step (ms). */
    private long quietAfterStep;
    /** Permission requests the user has answered. */
    private final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /** Shared-element enter transitions the device has run: each runs once. */
    private final java.util.Set<Object> entered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /**
     * Activities another one covers (stopped), to be brought back when it finishes; held by controller, which
     * follows an activity the app recreates (recreate()) to its new instance, as a device's task does.
     */
    private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();

    @BeforeClass
    public static void startServer() throws Exception {
        out = new File(System.getProperty("start.out", "target/start"));
        out.mkdirs();
        server = StandInServer.start(Integer.getInteger("standin.port", 0), out);
        System.out.println("[start] stand-in server on " + server.baseUrl() + " (JVM proxy for every host)");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.writeLog(new File(out, "requests.log"));
        server.stop();
    }

    @Test
    public void start() throws Exception {
        List<String> steps = new ArrayList<>();
        String script = System.getProperty("script", "");
        if (!script.isEmpty()) {
            for (String line : Files.readAllLines(Paths.get(script))) {
                String l = line.trim();
                if (l.startsWith("-D") && l.contains("=")) {
                    // a start option, as on the command line
                    System.setProperty(l.substring(2, l.indexOf('=')), l.substring(l.indexOf('=') + 1));
                } else if (!l.isEmpty() && !l.startsWith("#")) {
                    steps.add(l);
                }
            }
        }
        seedSplash();
        // A device the app has run on before: the server's content, what the last run stored, then the app.
        Seed.all(server);
        Seed.lastRun("com.lanreza.starhalo");
        DeviceApps.playStore();
        Application app = RuntimeEnvironment.getApplication();
        Seed.device(app);
        System.out.println("[start] application: " + app.getClass().getName());
        // The user allows what the app asks for, less the permissions -Ddeny= names (the runtime
        // permission dialog then asks, and the user refuses those: answerPermissionDialog).
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        for (String permission : asked == null ? new String[0] : asked) {
            DeviceActs.grant(app, permission, !denied(permission));
        }
        // Android creates every provider of the manifest as the process starts; Robolectric makes one
        // only when it is first resolved.
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            ShadowContentResolver.getProvider(Uri.parse("content://" + provider.authority.split(";")[0]));
        }
        String uri = System.getProperty("uri", "");
        for (String click : System.getProperty("clicks", "").split(",")) {
            if (!click.isEmpty()) steps.add(click);
        }
        if (!steps.isEmpty() && !uri.isEmpty()) {
            // With taps, the app is first started from the launcher; the link is opened after them.
            System.setProperty("then.uri", uri);
            uri = "";
        }
        Intent intent;
        if (uri.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        }
        intent.setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!launch(intent)) {
            System.out.println("[start] nothing in the manifest handles " + intent);
        }
        settle(Long.getLong("start.seconds", 8));
        // The user's steps, one after another, each followed by settling.
        for (String step : steps) {
            System.out.println("[start] step " + step + " on " + top().getClass().getName());
            quietAfterStep = Long.getLong("step.seconds", 3) * 1000;
            step(step);
            settleMs(quietAfterStep);
            if (ShadowToast.shownToastCount() > toastsSeen) {
                toastsSeen = ShadowToast.shownToastCount();
                System.out.println("[start] toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        String thenUri = System.getProperty("then.uri", "");
        if (!thenUri.isEmpty()) {
            openUri(thenUri);
            settle(Long.getLong("step.seconds", 3));
        }
        report();
        for (String line : server.log()) {
            System.out.println("[server] " + line);
        }
    }

    /** One splash entry in the remote config (cmsflow/splash), its picture stored on the server. */
    private static void seedSplash() {
        Bitmap picture = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 90, 160));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        String url = server.part(FileRoutes.class).put("https://static.sampleapp.example/splash/start.png",
                png.toByteArray(), "image/png");
        long now = System.currentTimeMillis() / 1000;
        JsonObject item = new JsonObject();
        item.addProperty("id", 1);
        item.addProperty("image", url);
        item.addProperty("begin_time", now - 3600);
        item.addProperty("end_time", now + 86400);
        item.addProperty("show_times", -1);
        item.addProperty("stay", 3000);
        item.addProperty("action", "");
        item.addProperty("priority", 1);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject splash = new JsonObject();
        splash.add("items", items);
        server.part(ConfigRoutes.class).put("cmsflow", "splash", splash);
    }

    /**
     * "!relaunch[=seconds]": the user closes the app (its task goes; the process stays, as Android keeps
     * it cached, with what it stored) and opens it again from the launcher; the next step comes after
     * seconds of quiet (default start.seconds), e.g. while a splash still shows.
     */
    private void relaunch(String seconds) throws Exception {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = controllers.get(i);
            if (c.get().isDestroyed()) continue;
            c.get().finish();
            if (stopped.remove(c)) c.destroy(); else c.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        quietAfterStep = (long) (1000 * (seconds.isEmpty() ? Long.getLong("start.seconds", 8) : Double.parseDouble(seconds)));
    }

    /** "!link=Text": a finger on the link (a clickable span) that shows Text in a text view, topmost window first. */
    private void tapLink(String text) throws Exception {
        for (View root : roots()) {
            TextView view = linkView(root, text);
            if (view == null) continue;
            int offset = view.getText().toString().indexOf(text) + text.length() / 2;
            android.text.Layout layout = view.getLayout();
            int line = layout.getLineForOffset(offset);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            touch(root, at[0] + view.getTotalPaddingLeft() - view.getScrollX() + layout.getPrimaryHorizontal(offset),
                    at[1] + view.getTotalPaddingTop() - view.getScrollY() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f, 100);
            return;
        }
        System.out.println("[start] no link " + text + " on screen");
    }

    private static TextView linkView(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText() instanceof android.text.Spanned) {
            android.text.Spanned shown = (android.text.Spanned) ((TextView) view).getText();
            int start = shown.toString().indexOf(text);
            if (start >= 0 && shown.getSpans(start, start + text.length(), android.text.style.ClickableSpan.class).length > 0) {
                return (TextView) view;
            }
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            TextView found = linkView(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether the user refuses permission (named with or without "android.permission."): -Ddeny=A,B. */
    static boolean denied(String permission) {
        for (String name : System.getProperty("deny", "").split(",")) {
            if (!name.trim().isEmpty() && permission.endsWith(name.trim())) return true;
        }
        return false;
    }

    /**
     * The runtime permission dialog: when the top activity asks, the user allows each permission but
     * those -Ddeny= (or the act "deny") names, and the activity gets the answer.
     */
    private void answerPermissionDialog() {
        Activity top = top();
        if (top == null || top.isFinishing() || top.isDestroyed()) return;
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null || !answered.add(request)) return;
        String[] asked = request.requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            if (denied(asked[i])) {
                results[i] = PackageManager.PERMISSION_DENIED;
            } else {
                DeviceActs.grant(top.getApplication(), asked[i], true);
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
            System.out.println("[start] permission dialog: " + asked[i] + (denied(asked[i]) ? " denied" : " allowed"));
        }
        top.onRequestPermissionsResult(request.requestCode, asked, results);
    }

    private void openUri(String uri) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * One user step: "id[:n]" taps the n-th shown view with that id (topmost window first; "android:name"
     * for framework ids), "~Text[:n]" taps the view showing Text, "id[:n]=text" types text ("@sms:PHONE":
     * the code of the last SMS the server sent there), "!back", "!shot=name", "!scroll=id[:n][=dp]",
     * "!swipe=id[:n]", "!refresh=id[:n]", "!longtap=id[:n]", "!taps=id[:n]=times", "!uri=link", "!wait=seconds",
     * "!do=name[=arg]" (Seed.act), "!link=Text", "!relaunch[=seconds]", "!later=minutes".
     */
    private void step(String step) throws Exception {
        if (step.startsWith("!")) {
            String[] kv = step.substring(1).split("=", 2);
            String arg = kv.length > 1 ? kv[1] : "";
            switch (kv[0]) {
                case "back":
                    View root = roots().get(0);
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    return;
                case "shot":
                    shots(String.format("%02d-%s-", ++shots, arg));
                    return;
                case "uri":
                    openUri(arg);
                    return;
                case "relaunch":
                    relaunch(arg);
                    return;
                case "link":
                    tapLink(arg);
                    return;
                case "later":
                    // The device's clock runs minutes ahead: what the app scheduled in that time runs, in order.
                    for (long s = 0; s < Double.parseDouble(arg) * 60; s += 10) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
                        Thread.sleep(5);
                    }
                    return;
                case "wait":
                    for (long ms = 0; ms < Double.parseDouble(arg) * 1000; ms += 100) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                        Thread.sleep(50);
                    }
                    return;
                case "tap":
                    // Screen pixels; the finger reaches the topmost window that holds the point.
                    String[] xy = arg.split("[,/]");
                    float x = Float.parseFloat(xy[0]);
                    float y = Float.parseFloat(xy[1]);
                    for (View window : roots()) {
                        int[] at = new int[2];
                        window.getLocationOnScreen(at);
                        if (x >= at[0] && y >= at[1] && x < at[0] + window.getWidth() && y < at[1] + window.getHeight()) {
                            System.out.println("[start] tap at " + (x - at[0]) + "," + (y - at[1]) + " of "
                                    + window.getClass().getSimpleName() + " " + window.getWidth() + "x" + window.getHeight());
                            touch(window, x - at[0], y - at[1], 100);
                            break;
                        }
                    }
                    return;
                case "taps":
                    // "!taps=id[:n]=times": the view tapped that many times in a row, 100 ms apart.
                    String[] taps = arg.split("=", 2);
                    for (int i = 0; i < Integer.parseInt(taps[1]); i++) {
                        step(taps[0]);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    }
                    return;
                case "do":
                    String[] action = arg.split("=", 2);
                    Seed.act(action[0], action.length > 1 ? action[1] : "");
                    return;
                default:
            }
            String[] by = kv[0].equals("scroll") ? arg.split("=", 2) : new String[]{arg};
            View view = find(by[0]);
            if (view == null) return;
            switch (kv[0]) {
                case "scroll":
                    // "!scroll=id[:n]=dp": that far down (up if negative), as a finger's drag does (its nested
                    // scroll told to the parents, e.g. a coordinator's behaviors); without it, far down.
                    view.startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                    view.scrollBy(0, by.length > 1
                            ? Math.round(Float.parseFloat(by[1]) * view.getResources().getDisplayMetrics().density) : 100_000);
                    view.stopNestedScroll();
                    break;
                case "swipe":
                    if (view instanceof ViewPager) {
                        ((ViewPager) view).setCurrentItem(((ViewPager) view).getCurrentItem() + 1, false);
                    } else if (view instanceof ViewPager2) {
                        ((ViewPager2) view).setCurrentItem(((ViewPager2) view).getCurrentItem() + 1, false);
                    } else if (view instanceof RecyclerView) {
                        // As a finger's swipe: a short drag along the axis its layout scrolls, then a fling (a snap helper pages).
                        RecyclerView list = (RecyclerView) view;
                        int across = list.getLayoutManager().canScrollHorizontally() ? 1 : 0;
                        int drag = ViewConfiguration.get(list.getContext()).getScaledPagingTouchSlop();
                        list.scrollBy(across * drag, (1 - across) * drag);
                        list.fling(across * 4000, (1 - across) * 4000);
                    }
                    break;
                case "refresh":
                    // As the pull gesture does: the layout shows its spinner and tells its listener (a disabled one takes no pull).
                    if (!view.isEnabled()) break;
                    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                    listener.setAccessible(true);
                    ((SwipeRefreshLayout) view).setRefreshing(true);
                    ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
                    break;
                case "longtap":
                    // Pressed and held as a finger does, through the window (parents see the touch too).
                    scrollIntoView(view);
                    int[] at = new int[2];
                    view.getLocationInWindow(at);
                    touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 1200);
                    break;
                default:
                    System.out.println("[start] no step " + step);
            }
            return;
        }
        String[] kv = step.split("=", 2);
        View view = find(kv[0]);
        if (view == null) return;
        scrollIntoView(view);
        if (kv.length == 1) {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) {
                if (target.getParent() instanceof AdapterView) {
                    // A row of a list (menu popup, dialog list): the list handles the tap on it.
                    AdapterView<?> list = (AdapterView<?>) target.getParent();
                    int position = list.getPositionForView(target);
                    list.performItemClick(target, position, list.getItemIdAtPosition(position));
                    return;
                }
                target = (View) target.getParent();
            }
            target = target.isClickable() ? target : view;
            if (!target.isEnabled()) {
                System.out.println("[start] " + step + " is disabled: the tap does nothing");
                return;
            }
            target.performClick();
            return;
        }
        String text = kv[1];
        if (text.startsWith("@sms:")) {
            List<String> sms = server.part(AccountRoutes.class).smsTo(text.substring(5));
            Matcher code = Pattern.compile("\\d{4,6}").matcher(sms.isEmpty() ? "" : sms.get(sms.size() - 1));
            text = code.find() ? code.group() : "";
        }
        if (view instanceof TextView) {
            view.requestFocus();
            ((TextView) view).setText(text);
            if (view instanceof EditText) ((EditText) view).setSelection(text.length());
            return;
        }
        // A group of boxes: a keyboard types into the focused box, one character at a time.
        for (char c : text.toCharArray()) {
            View focused = view.findFocus();
            EditText box = focused instanceof EditText ? (EditText) focused : firstEditText(view);
            box.getText().append(c);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger on the topmost window at x,y (window pixels), held for holdMs. */
    private void touch(View root, float x, float y, long holdMs) throws Exception {
        long down = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (long ms = 0; ms < holdMs; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        long up = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The n-th shown view named by "id[:n]" or "~Text[:n]", topmost window first. */
    private View find(String name) throws Exception {
        int colon = name.lastIndexOf(':');
        int index = 0;
        if (colon > 0 && name.substring(colon + 1).matches("\\d+")) {
            index = Integer.parseInt(name.substring(colon + 1));
            name = name.substring(0, colon);
        }
        Activity top = top();
        String text = name.startsWith("~") ? name.substring(1) : null;
        int id = 0;
        if (text == null) {
            boolean framework = name.startsWith("android:");
            id = top.getResources().getIdentifier(framework ? name.substring(8) : name, "id",
                    framework ? "android" : top.getPackageName());
        }
        List<View> found = new ArrayList<>();
        for (View root : roots()) settlePagers(root);
        for (View root : roots()) collect(root, id, text, found);
        if (index >= found.size()) {
            System.out.println("[start] no view " + name + ":" + index + " on screen (" + top.getClass().getName() + ")");
            return null;
        }
        return found.get(index);
    }

    /** Resolves intent as the package manager would and creates, starts and resumes the activity. */
    private boolean launch(Intent intent) throws Exception {
        Intent asked = intent;
        ComponentName component = intent.getComponent();
        if (component == null) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0);
            if (found.isEmpty()) return false;
            component = new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            intent = new Intent(intent).setComponent(component);
        }
        if (deliverToRunning(component, intent)) return true;
        System.out.println("[start] launching " + component.getClassName() + " with " + intent);
        // as Android orders it: the one below pauses, the new one starts and resumes, then the one below stops
        ActivityController<? extends Activity> covered = null;
        if (!controllers.isEmpty()) {
            Activity top = top();
            if (top != null && !top.isFinishing()) {
                covered = topController().pause();
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        asks.put(controller.get(), asked);
        controllers.add(controller.setup());
        if (covered != null) stopped.add(covered.stop());
        cleared.forEach(this::close);
        cleared.clear();
        return true;
    }

    /** A finished (paused or covered) activity stops, if it still runs, and goes. */
    private void close(ActivityController<? extends Activity> gone) {
        if (stopped.remove(gone)) gone.destroy(); else gone.stop().destroy();
    }

    /** The ones a CLEAR_TOP launch finished, to stop and go once the new one is up. */
    private final List<ActivityController<? extends Activity>> cleared = new ArrayList<>();

    /**
     * As Android does for a singleTask (or singleInstance) activity that runs, a singleTop one on top, or one that
     * runs when the intent has FLAG_ACTIVITY_CLEAR_TOP: the ones above it finish, and it gets the intent through
     * onNewIntent; a standard one under CLEAR_TOP without SINGLE_TOP finishes too, and a new one starts.
     */
    private boolean deliverToRunning(ComponentName component, Intent intent) throws Exception {
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0).launchMode;
        boolean task = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity running = controllers.get(i).get();
            if (running.isDestroyed() || running.isFinishing()) continue;
            boolean same = running.getClass().getName().equals(component.getClassName());
            if (!task && !clearTop && !(singleTop && same)) return false;
            if (!same) continue;
            boolean recreate = !task && !singleTop;
            if (!recreate) System.out.println("[start] new intent to the running " + component.getClassName() + ": " + intent);
            List<ActivityController<? extends Activity>> closing = recreate ? cleared : new ArrayList<>();
            for (int j = controllers.size() - 1; j >= (recreate ? i : i + 1); j--) {
                ActivityController<? extends Activity> above = controllers.get(j);
                if (above.get().isDestroyed()) continue;
                above.get().finish();
                if (!stopped.contains(above)) above.pause();
                closing.add(above);
            }
            if (recreate) return false;
            if (stopped.remove(controllers.get(i))) {
                controllers.get(i).newIntent(intent).restart().resume().topActivityResumed(true);
            } else {
                controllers.get(i).newIntent(intent);
            }
            closing.forEach(this::close);
            return true;
        }
        return false;
    }

    /**
     * Runs the main looper in 100 ms steps, giving background threads real time in between, and
     * follows every activity the app starts, until start.seconds pass without a new one.
     */
    private void settle(long seconds) throws Exception {
        settleMs(seconds * 1000);
    }

    private void settleMs(long quietMs) throws Exception {
        long quiet = 0;
        for (long total = 0; quiet < quietMs && total < 120_000; total += 100, quiet += 100) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
            answerPermissionDialog();
            endEnterTransition(top());
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                launch(next);
                quiet = 0;
            }
            Activity finished = null;
            List<ActivityController<? extends Activity>> closing = new ArrayList<>();
            ActivityController<? extends Activity> back = null;
            for (ActivityController<? extends Activity> c : controllers) {
                Activity a = c.get();
                if (a.isFinishing() && !a.isDestroyed()) {
                    c.pause();
                    closing.add(c);
                    finished = a;
                } else if (!a.isDestroyed()) {
                    back = c;
                }
            }
            // The activity below comes back to the front, as Android brings it back, with the result
            // of the finished one when it had asked for it; then the finished one stops and goes.
            Activity below = back == null ? null : back.get();
            if (finished != null && below != null && stopped.remove(back)) {
                System.out.println("[start] back to " + below.getClass().getName());
                try {
                    // the intent as the app sent it (an implicit one gets its component here)
                    shadowOf(below).receiveResult(asks.getOrDefault(finished, finished.getIntent()), shadowOf(finished).getResultCode(),
                            shadowOf(finished).getResultIntent());
                } catch (RuntimeException notAskedFor) {
                    // started without a request code: no result goes back
                }
                back.restart().resume().topActivityResumed(true);
                quiet = 0;
            }
            for (ActivityController<? extends Activity> c : closing) c.stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * A device runs the shared-element enter transition once the app lets it start (not, or no longer, postponed) and
     * ends it a few hundred ms later; Robolectric runs none, so the listeners waiting on it hear it start and end, once.
     */
    private void endEnterTransition(Activity activity) throws Exception {
        android.transition.Transition enter = activity == null ? null : activity.getWindow().getSharedElementEnterTransition();
        if (enter == null) return;
        Field state = Activity.class.getDeclaredField("mActivityTransitionState");
        state.setAccessible(true);
        Field postponed = state.getType().getDeclaredField("mIsEnterPostponed");
        postponed.setAccessible(true);
        Field listeners = android.transition.Transition.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<android.transition.Transition.TransitionListener> waiting =
                (List<android.transition.Transition.TransitionListener>) listeners.get(enter);
        if (waiting == null || waiting.isEmpty() || postponed.getBoolean(state.get(activity)) || !entered.add(enter)) return;
        // a copy: a listener may remove itself as it hears the end
        for (android.transition.Transition.TransitionListener listener : new ArrayList<>(waiting)) {
            listener.onTransitionStart(enter);
            listener.onTransitionEnd(enter);
        }
    }

    /**
     * Views with that id (or text) that the user can reach: shown, not on a pager's page beside the
     * current one, not a row on its way out of a list; a row below the fold counts (the user scrolls to it).
     */
    private static void collect(View view, int id, String text, List<View> found) {
        if (!view.isShown()) return;
        if (text == null ? view.getId() == id
                : view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (besidePage(group, child)) continue;
                collect(child, id, text, found);
            }
        }
    }

    /** A ViewPager moves to its page as it draws (computeScroll), which under Robolectric only a PNG does. */
    private static void settlePagers(View view) {
        if (view instanceof ViewPager) view.computeScroll();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                settlePagers(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * A pager's page beside the one it shows (settlePagers has moved it where it was going), or a list
     * row on its way out (removed, still animating).
     */
    private static boolean besidePage(android.view.ViewGroup parent, View child) {
        if (parent instanceof ViewPager && !((ViewPager.LayoutParams) child.getLayoutParams()).isDecor) {
            return child.getRight() <= parent.getScrollX() || child.getLeft() >= parent.getScrollX() + parent.getWidth();
        }
        if (parent instanceof androidx.recyclerview.widget.RecyclerView) {
            int position = ((androidx.recyclerview.widget.RecyclerView) parent).getChildAdapterPosition(child);
            return position == androidx.recyclerview.widget.RecyclerView.NO_POSITION
                    || (parent.getParent() instanceof ViewPager2 && position != ((ViewPager2) parent.getParent()).getCurrentItem());
        }
        return false;
    }

    /** A view below the fold of its list or scroll view: the user scrolls until it shows. */
    private static void scrollIntoView(View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        if (view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight()) {
            return;
        }
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[start] scrolled to " + view.getClass().getSimpleName() + " (it was not wholly on screen)");
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The shown windows' root views, topmost first. */
    private static List<View> roots() throws Exception {
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<View> all = new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()));
        List<View> shown = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            View root = all.get(i);
            Activity owner = activityOf(root.getContext());
            boolean gone = owner != null && (owner.isFinishing() || owner.isDestroyed());
            if (root.getWidth() > 0 && root.getHeight() > 0 && root.isShown() && !gone) shown.add(root);
        }
        return shown;
    }

    private ActivityController<? extends Activity> topController() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isDestroyed()) return controllers.get(i);
        }
        return controllers.get(controllers.size() - 1);
    }

    private Activity top() {
        return controllers.isEmpty() ? null : topController().get();
    }

    private void report() throws Exception {
        Activity top = top();
        if (top != null && top.isDestroyed()) top = null; // the app closed its last screen
        System.out.println("[start] on screen: " + (top == null ? "nothing" : top.getClass().getName()));
        if (top instanceof FragmentActivity) {
            printFragments(((FragmentActivity) top).getSupportFragmentManager().getFragments(), "  ");
        }
        shots("");
        System.out.println("[start] request log: " + new File(out, "requests.log").getPath());
    }

    /** One PNG per shown window (native graphics, decorView.draw), bottom window first. */
    private void shots(String prefix) throws Exception {
        List<View> roots = roots();
        java.util.Collections.reverse(roots);
        int n = 0;
        for (View root : roots) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String owner = root.getContext().getClass().getName();
            for (ActivityController<? extends Activity> c : controllers) {
                if (c.get().getWindow().peekDecorView() == root) owner = c.get().getClass().getName();
            }
            File png = new File(out, prefix + "window-" + (++n) + "-" + owner.substring(owner.lastIndexOf('.') + 1) + ".png");
            try (FileOutputStream o = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("[start] window " + n + ": " + root.getClass().getSimpleName()
                    + " of " + owner + " -> " + png.getPath());
        }
    }

    private static void printFragments(List<Fragment> fragments, String indent) {
        for (Fragment f : fragments) {
            System.out.println("[start] " + indent + f.getClass().getName()
                    + (f.isVisible() ? " (visible)" : " (hidden)"));
            if (f.isAdded()) {
                printFragments(f.getChildFragmentManager().getFragments(), indent + "  ");
            }
        }
    }
}

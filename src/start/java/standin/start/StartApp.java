package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.ConfigRoutes;
import standin.server.FileRoutes;
import standin.server.StandInServer;

/**
 * The start: runs the app under Robolectric against the stand-in server. The application comes
 * from the manifest; LaunchActivity is reached through the launcher intent (or a VIEW intent for
 * -Duri=..., resolved as Android would); activities the app starts are launched in turn; the main
 * looper runs until nothing new starts; then it prints the activities and fragments on screen and
 * writes one PNG per window and the server's request log to target/start/.
 * Run: mvn -Pstart test [-Duri=starhalo://dispatch?...] [-Dclicks=id[:n],...] [-Dstandin.port=0] [-Dstart.seconds=8]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {
    private static StandInServer server;
    private static File out;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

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
        seedSplash();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] application: " + app.getClass().getName());
        // The user allows what the app asks for (the runtime permission dialogs are not shown).
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) {
            shadowOf(app).grantPermissions(asked);
        }
        String uri = System.getProperty("uri", "");
        String clicks = System.getProperty("clicks", "");
        if (!clicks.isEmpty() && !uri.isEmpty()) {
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
        settle();
        // -Dclicks=id[:n],id[:n],...: the user taps the n-th (0-based) on-screen view with that
        // resource id in the top activity, one tap after another, each followed by settling.
        for (String click : clicks.split(",")) {
            if (click.isEmpty()) continue;
            String[] parts = click.split(":");
            tap(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
            settle();
        }
        String thenUri = System.getProperty("then.uri", "");
        if (!thenUri.isEmpty()) {
            launch(new Intent(Intent.ACTION_VIEW, Uri.parse(thenUri)).addCategory(Intent.CATEGORY_BROWSABLE)
                    .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            settle();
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

    /** Resolves intent as the package manager would and creates, starts and resumes the activity. */
    private boolean launch(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0);
            if (found.isEmpty()) return false;
            component = new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            intent = new Intent(intent).setComponent(component);
        }
        System.out.println("[start] launching " + component.getClassName() + " with " + intent);
        if (!controllers.isEmpty()) {
            Activity top = top();
            if (top != null && !top.isFinishing()) {
                topController().pause().stop();
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        controllers.add(Robolectric.buildActivity(type, intent).setup());
        return true;
    }

    /**
     * Runs the main looper in 100 ms steps, giving background threads real time in between, and
     * follows every activity the app starts, until start.seconds pass without a new one.
     */
    private void settle() throws Exception {
        long quietMs = Long.getLong("start.seconds", 8) * 1000;
        long quiet = 0;
        for (long total = 0; quiet < quietMs && total < 120_000; total += 100, quiet += 100) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                launch(next);
                quiet = 0;
            }
            for (ActivityController<? extends Activity> c : controllers) {
                Activity a = c.get();
                if (a.isFinishing() && !a.isDestroyed()) {
                    c.pause().stop().destroy();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void tap(String idName, int index) {
        Activity top = top();
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        List<View> found = new ArrayList<>();
        collect(top.getWindow().getDecorView(), id, found);
        if (index >= found.size()) {
            System.out.println("[start] no view " + idName + ":" + index + " on " + top.getClass().getName());
            return;
        }
        System.out.println("[start] tap " + idName + ":" + index + " on " + top.getClass().getName());
        found.get(index).performClick();
    }

    private static void collect(View view, int id, List<View> found) {
        if (!view.isShown()) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), id, found);
        }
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
        System.out.println("[start] on screen: " + (top == null ? "nothing" : top.getClass().getName()));
        if (top instanceof FragmentActivity) {
            printFragments(((FragmentActivity) top).getSupportFragmentManager().getFragments(), "  ");
        }
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<View> roots = new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()));
        int n = 0;
        for (View root : roots) {
            if (root.getWidth() <= 0 || root.getHeight() <= 0 || !root.isShown()) continue;
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String owner = root.getContext().getClass().getName();
            for (ActivityController<? extends Activity> c : controllers) {
                if (c.get().getWindow().peekDecorView() == root) owner = c.get().getClass().getName();
            }
            File png = new File(out, "window-" + (++n) + "-" + owner.substring(owner.lastIndexOf('.') + 1) + ".png");
            try (FileOutputStream o = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("[start] window " + n + ": " + root.getClass().getSimpleName()
                    + " of " + owner + " -> " + png.getPath());
        }
        System.out.println("[start] request log: " + new File(out, "requests.log").getPath());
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

/*
 * Covers the home shell. It checks the first-run redirect, the upgrade check against the server,
 * the bottom bar's tab across a save and restore, and the exit dialog's reaction to a back key.
 * The class runs Robolectric in PAUSED looper mode, so main-looper work happens only when a test
 * idles the looper; each UI test does this before it asserts. The server is shared by the class
 * and is used by the redirect and upgrade tests. The bar() and upgrade() helpers build a fresh bar
 * and send a fresh upgrade request on each call.
 */
package com.lanreza.starhalo.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.api.DeviceUpdateRequest;
import com.lanreza.starhalo.entity.UpgradeEntity;
import com.lanreza.starhalo.ui.detail.DetailTestSupport;
import com.lanreza.starhalo.ui.language.LanguageSelectActivity;
import com.lanreza.starhalo.ui.widget.BottomBar;
import com.lanreza.starhalo.ui.widget.BottomBarTab;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.AppRoutes;
import standin.server.StandInServer;

/**
 * On a first run (no language chosen yet) HomeActivity sends the user to the language selection;
 * the upgrade offer; the bottom bar's tab across a rebuild (a language change in the settings recreates the page);
 * the back key leaves the exit dialog shown.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeShellTest {
    /**
     * Started once before all tests and stopped after the last. The upgrade offer set on it stays
     * in place for later tests.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0, Files.createTempDirectory("home-shell").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void firstRunRedirectsToLanguageSelection() {
        // setup() creates, starts and resumes the activity, but in paused mode anything it posts
        // to the main looper has not run yet.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Advances the main looper's clock by 500 ms so that posted work, including anything
        // delayed up to that long, has run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Robolectric records started intents instead of launching them; null here would mean no
        // redirect happened.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LanguageSelectActivity.class.getName(), next.getComponent().getClassName());
        // The home page finishes itself after handing over to the language selection.
        assertTrue(home.isFinishing());
    }

    /** The upgrade prompt's offer (DeviceUpdateRequest) comes only when the server's version is newer than the app's. */
    @Test
    public void upgradeIsOfferedOnlyWhenNewer() throws Exception {
        // With ver 1.0 and verc 1 the request succeeds but carries no data: the app is not older
        // than this offer.
        JsonObject offer = new JsonObject();
        offer.addProperty("ver", "1.0");
        offer.addProperty("verc", 1);
        offer.addProperty("url", "https://www.sampleapp.example/download/starhalo.apk");
        server.part(AppRoutes.class).offerUpgrade(offer);
        assertNull(upgrade());

        // The same object is changed in place (addProperty replaces the values) and offered again,
        // so 2.0 and 2 now count as newer.
        offer.addProperty("ver", "2.0");
        offer.addProperty("verc", 2);
        server.part(AppRoutes.class).offerUpgrade(offer);
        assertEquals("2.0", upgrade().getVer());
    }

    /** The rebuilt bar marks the tab shown before, and a tap on another tab switches from it. */
    @Test
    public void bottomBarKeepsItsTabAcrossRebuild() {
        // Starts from a freshly built bar with four tabs and moves its selection from the default
        // to tab 3.
        BottomBar before = bar();
        before.setCurrentItem(3);
        SparseArray<Parcelable> state = new SparseArray<>();
        // Saving is keyed by view id, which is why bar() gives every bar R.id.bottomBar. A bar
        // without an id would save nothing.
        before.saveHierarchyState(state);

        // A second, separate bar with the same id stands in for the page rebuilt after a recreate.
        BottomBar after = bar();
        after.restoreHierarchyState(state);
        assertEquals(3, after.getCurrentItemPosition());
        // Both tab views must show the restored choice, not just the position field.
        assertTrue(after.getItem(3).isSelected() && !after.getItem(0).isSelected());
        List<Integer> switched = new ArrayList<>();
        after.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override public boolean interceptTabSelect(int position) { return false; }
            // Records the previous position, then the new one, so the list reads [previous, new].
            @Override public void onTabSelected(int position, int prePosition) { switched.add(prePosition); switched.add(position); }
            @Override public void onTabUnselected(int position) { }
            @Override public void onTabReselected(int position) { }
        });
        after.getItem(0).performClick();
        // [3, 0] shows that the switch started from the restored tab 3 rather than the default.
        assertEquals(List.of(3, 0), switched);
    }

    /** Only the exit dialog's close icon or Exit closes it: a back key leaves it up. */
    @Test
    public void backLeavesTheExitDialogShown() {
        // Any FragmentActivity can host the dialog; HomeActivity is not needed here.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExitAppAdDialog exit = ExitAppAdDialog.newInstance(() -> { });
        // showNow commits the fragment synchronously; the idle that follows runs the work posted
        // while showing.
        exit.showNow(home.getSupportFragmentManager(), "exit");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = exit.requireDialog();
        View window = dialog.getWindow().getDecorView();
        // A back press is a down event followed by an up event, and a dialog handles back on the
        // up, so both are dispatched.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // Still showing after the looper has run, so the back key did not dismiss it.
        assertTrue(dialog.isShowing());
    }

    /**
     * Builds a four-tab bar ("tab 0" to "tab 3") on the application context, carrying the same id
     * as the real bottom bar.
     */
    private static BottomBar bar() {
        Context context = RuntimeEnvironment.getApplication();
        BottomBar bar = new BottomBar(context);
        bar.setId(R.id.bottomBar);
        for (int i = 0; i < 4; i++) bar.addItem(new BottomBarTab(context, 0, 0, "tab " + i));
        return bar;
    }

    /**
     * Sends DeviceUpdateRequest the way the app does and waits for the answer. The request must
     * succeed; the data is null when no newer version is offered.
     */
    private static UpgradeEntity upgrade() throws Exception {
        List<BaseRequestEntity<UpgradeEntity>> answers = new ArrayList<>();
        DeviceUpdateRequest.create(new NetworkRequest2.ResponseCallback<BaseRequestEntity<UpgradeEntity>>() {
            @Override public void onSuccess(BaseRequestEntity<UpgradeEntity> data, Object tag, boolean cache) { answers.add(data); }
            @Override public void onError(Exception e, Object tag) { throw new AssertionError(e); }
        }).execute();
        DetailTestSupport.await(server, () -> !answers.isEmpty());
        assertTrue(answers.get(0).isSuccess());
        return answers.get(0).getData();
    }
}

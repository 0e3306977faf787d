/*
 * Drives the status saver and the feedback sheet inside a bare AppCompatActivity under
 * Robolectric, with a plain Application, so each test sets up BaseContext and touches
 * StarHaloApplication itself before building the activity. The first test writes one small file
 * into the status folder and adds StatusAndSavedFragment. It polls the main looper until the
 * fragment's list holds that row, then clicks the row's save button twice: once with the file
 * moved away, once with it back. It then checks the row and the copied bytes. The second test
 * shows FeedbackDialog, closes it with back, then cycles the activity through stop and restart to
 * check that it stays gone.
 */
package com.lanreza.starhalo.ui.saved;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.library.base.BaseContext;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.StatusLoader;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.download.DownloadManager2;
import com.lanreza.starhalo.ui.dialog.FeedbackDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * Config makes Robolectric create the plain Application, not the manifest's application class, so
 * the tests call BaseContext.init and StarHaloApplication themselves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusSaverTest {

    /** A WhatsApp status shows on the status saver tab; its save button copies it to the camera folder (a failed save can be tried again). */
    @Test
    public void statusIsListedAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // BaseContext is initialised before the activity is built, so everything created
        // afterwards sees it.
        BaseContext.init(app, true);
        // In the app's process the application class is loaded on the main thread at start.
        StarHaloApplication.isInBackground();
        // Read and write storage permissions are granted before anything touches external storage,
        // so any permission check in loading or saving finds them granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File statuses = new File(Environment.getExternalStorageDirectory(), StatusLoader.whatsAppStatusDir);
        statuses.mkdirs();
        // The status is just the UTF-8 bytes of a short string; the saved copy is later compared
        // to these same bytes.
        byte[] picture = "a status picture".getBytes("UTF-8");
        Files.write(new File(statuses, "s1.jpg").toPath(), picture);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() runs onCreate; a theme applied later would not reach
        // views inflated during creation.
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        // commitNow adds the fragment synchronously, so its view exists before the polling loop
        // starts.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, StatusAndSavedFragment.newInstance("test"), "saved").commitNow();
        RecyclerView list = null;
        // Polls at most 250 times, 20 ms apart (about 5 seconds): each pass sleeps so background
        // work can finish, runs what was posted to the main looper, and looks the list up again,
        // stopping once the list exists and has an item.
        for (int i = 0; i < 250 && (list == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.recyclerView);
        }
        assertEquals(1, list.getAdapter().getItemCount());

        // measure and layout in a 1080x1920 box make the RecyclerView bind its rows;
        // findViewHolderForAdapterPosition finds no holder for a position that was never laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // while the status is gone from the folder the save fails: the row keeps its save button for a retry
        File away = new File(statuses.getParentFile(), "s1.jpg");
        // Moving s1.jpg up one folder leaves the row listed while its source file is missing.
        new File(statuses, "s1.jpg").renameTo(away);
        row.findViewById(R.id.save_layout).performClick();
        // After the failed save, save_layout stays visible and the saved marker stays gone, so the
        // same row can be clicked again.
        assertEquals(View.VISIBLE, row.findViewById(R.id.save_layout).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.saved).getVisibility());
        // The file is moved back and the same button is clicked a second time; this time the copy
        // must succeed.
        away.renameTo(new File(statuses, "s1.jpg"));
        row.findViewById(R.id.save_layout).performClick();

        // The copy is expected in DownloadManager2.CAMERA_DIR under the source's base name plus a
        // suffix, and must hold exactly the original bytes.
        File saved = new File(DownloadManager2.CAMERA_DIR, "s1_welike.jpg");
        assertTrue(saved.getPath(), saved.exists());
        assertEquals(new String(picture, "UTF-8"), new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    /** The feedback sheet (opened from the rating dialog) closed with back leaves its screen for good. */
    @Test
    public void feedbackSheetClosedWithBackStaysClosed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseContext.init(app, true);
        StarHaloApplication.isInBackground();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        // The sheet is shown under the tag feedback; idle() runs the pending transaction so
        // findFragmentByTag can find it.
        FeedbackDialog.newInstance("rate").show(activity.getSupportFragmentManager(), "feedback");
        shadowOf(Looper.getMainLooper()).idle();
        FeedbackDialog sheet = (FeedbackDialog) activity.getSupportFragmentManager().findFragmentByTag("feedback");
        assertTrue(sheet.getDialog().isShowing());

        // Back is sent straight to the dialog; after idle(), the fragment itself must be gone from
        // the manager, not only its window hidden.
        sheet.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("feedback"));
        // the user leaves the screen and comes back: the sheet does not show again
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.getDialog() != null && sheet.getDialog().isShowing());
    }
}

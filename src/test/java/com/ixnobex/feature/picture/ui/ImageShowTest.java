/*
 * Opens the image viewer from ImageShowFragmentFactory over three local pictures, starting at
 * index 2, and attaches its fragment to an activity. It then checks the pager: three items,
 * horizontal, first visible position 2 and the share action hidden on that page. Last, it checks
 * that the back view finishes the activity.
 */
package com.ixnobex.feature.picture.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.feature.picture.R;
import com.ixnobex.feature.picture.publish.ImagePublishView;
import com.ixnobex.library.base.entity.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageShowTest {

    /** The full-screen viewer pages through the images from the chosen one; back closes it. */
    @Test
    public void viewerOpensAtChosenImageAndBackCloses() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        List<Image> images = new ArrayList<>();
        // Builds three images, p0 to p2, each using the same path as thumbnail and large picture
        // and typed as a plain picture.
        for (int i = 0; i < 3; i++) {
            Image image = new Image();
            image.setImg("/sdcard/p" + i + ".jpg");
            image.setImg_big("/sdcard/p" + i + ".jpg");
            image.setPtype(Image.P_TYPE_PIC);
            images.add(image);
        }
        // After the list come true, the start index 2 asserted below, and the string "test".
        ImagePublishView viewer = new ImageShowFragmentFactory().start(images, true, 2, "test");
        Fragment fragment = viewer.getFragment();
        // commitNow makes the fragment's view exist before the lookup below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // looked up before the pages are laid out: each page holds a hidden view of the same id
        View back = fragment.getView().findViewById(R.id.back);
        // Runs the posted main-thread work, so the pager lays out its pages and settles on
        // position 2.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView pager = fragment.getView().findViewById(R.id.recyclerView);
        assertEquals(3, pager.getAdapter().getItemCount());
        LinearLayoutManager layout = (LinearLayoutManager) pager.getLayoutManager();
        assertEquals(LinearLayoutManager.HORIZONTAL, layout.getOrientation());
        // Position 2 of 3 is the last image, which shows the viewer did not open at the start.
        assertEquals(2, layout.findFirstVisibleItemPosition());
        // opened by the creator: no share / download actions
        View page = layout.findViewByPosition(2);
        assertEquals(View.GONE, page.findViewById(R.id.tvShare).getVisibility());

        back.performClick();
        // The back tap should finish the whole host activity.
        assertTrue(activity.isFinishing());
    }
}

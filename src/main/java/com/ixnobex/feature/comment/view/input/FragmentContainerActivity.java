/*
 * Hosts a single fragment passed in through a static field. start stores the fragment and launches
 * the activity, and onCreate loads it into the container on a fresh launch, then clears the field.
 * An optional title extra decides whether the toolbar shows with a back icon or is hidden.
 */
package com.ixnobex.feature.comment.view.input;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.ixnobex.feature.comment.R;
import com.ixnobex.library.base.util.DisplayUtils;
import com.ixnobex.library.base.util.PermissionUtils;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivity;

public class FragmentContainerActivity extends SupportActivity {

    /**
     * Holds the fragment from start until the next fresh onCreate. Because it is static, a second
     * start before that onCreate replaces the first fragment.
     */
    private static ISupportFragment pendingFragment;

    public static void start(Context context, ISupportFragment fragment, String title) {
        pendingFragment = fragment;
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        // A null title adds no extra, so onCreate reads null and hides the toolbar; an empty title
        // is stored but hidden the same way.
        if (title != null) {
            intent.putExtra("title", title);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing to show when the static is empty on a fresh launch. A recreated activity gets its
        // fragment back from the saved state. Close instead of showing a blank container.
        if (pendingFragment == null && savedInstanceState == null) {
            finish();
            return;
        }
        setContentView(R.layout.comment_fragment_container);

        Toolbar toolbar = findViewById(R.id.toolbar);

        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            toolbar.setVisibility(View.GONE);
        } else {
            // start never puts an elevation extra, so launches through it use the default true and
            // get a 2 dp shadow; an explicit false gives none.
            ViewCompat.setElevation(toolbar, getIntent().getBooleanExtra("elevation", true) ? DisplayUtils.dpToPx(this, 2) : 0);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.comment_icon_nav_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentContainerActivity.this.finish();
                }
            });
            setTitle(title);
        }

        // Only a fresh launch loads and clears the pending fragment; after recreation the
        // framework restores the fragment and the static is left alone.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, pendingFragment);
            pendingFragment = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

/*
 * Shows a two-column grid of statuses loaded from storage, a permission panel, or an empty-state
 * view. After the activity is created, showContent reveals the content and requests both storage
 * permissions. The grant callback, and each onResume after rechecking read permission, lead to
 * loadLocalMedia. That method loads statuses on a background thread, reports counts, and hands the
 * list to the adapter on the main thread. The loading flag blocks overlapping loads and is cleared
 * on pause. Pull-to-refresh only shows the spinner for two seconds and does not reload.
 */
package com.lanreza.starhalo.ui.home;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.comment.view.ItemSpacingDecoration;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.library.base.util.PermissionUtils;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.lanreza.starhalo.R;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.account.StatusLoader;
import com.lanreza.starhalo.share.ShareHelper;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.SpUtils;
import java.util.List;

public class StatusFragment extends PageTrackFragment {

  private SwipeRefreshLayout refreshLayout;
  private RecyclerView recyclerView;
  private RefreshAdapter adapter;
  private View contentView;
  private View permissionLayout;
  /**
   * Set when a load starts; cleared on the main thread after it finishes, or in onPause.
   */
  boolean loading = false;
  /**
   * Set in onResume from the read permission alone, and overwritten by the permission callbacks.
   */
  boolean hasPermission;
  private View howWorkView;
  private TextView scanView;

  /**
   * Written on the background thread and then read in the main-thread callback.
   */
  private List<LocalMedia> mediaList;

  /**
   * A public no-argument constructor lets the framework recreate the fragment; newInstance
   * supplies the arguments.
   */
  public StatusFragment() {

  }

  public static StatusFragment newInstance(String referer) {
    Bundle args = new Bundle();
    StatusFragment fragment = new StatusFragment();
    // Stores the referer in the arguments through the base-class helper; getReferer() later passes
    // it to the adapter and events.
    setPrePageReferer(args, referer);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // With a null parent, the root layout's params from the XML are not applied.
    View view = inflater.inflate(R.layout.fragment_status, null);
    bindViews(view);
    return view;
  }

  public void bindViews(View view) {
    permissionLayout = view.findViewById(R.id.permission_layout);
    permissionLayout.setVisibility(View.GONE);
    view.findViewById(R.id.go_to_setting).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        EventLogger.create("home_permission_click").report();
        // Opens the system app-details screen for this package so the user can grant permission by
        // hand.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        getActivity().startActivity(intent);
      }
    });
    refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
    refreshLayout.setColorSchemeResources(R.color.base_color_accent);
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        // No reload happens here; the spinner is cleared after 2000 ms unless the fragment is
        // detached.
        refreshLayout.postDelayed(new Runnable() {
          @Override public void run() {
            if (!isDetached()) {
              refreshLayout.setRefreshing(false);
            }
          }
        }, 2000);
      }
    });

    recyclerView = view.findViewById(R.id.recyclerView);
    recyclerView.addItemDecoration(
        new ItemSpacingDecoration(2, ScreenUtil.dpToPx(getActivity(), 4.0F), false));
    GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
    recyclerView.setLayoutManager(manager);
    // Starts with a null list, so the grid stays empty until showMediaList assigns one.
    adapter = new RefreshAdapter(getActivity(), null, getReferer());
    recyclerView.setAdapter(adapter);

    view.findViewById(R.id.open_what_app).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ShareHelper.openWhatsApp(getActivity());
        EventLogger.create("home_nostatus_click").report();
      }
    });
    howWorkView = view.findViewById(R.id.how_work_view);
    ImageView imageView = view.findViewById(R.id.empty_view);
    ImageView statusView = view.findViewById(R.id.img_status);
    // Any failure setting these drawables is swallowed, so the rest of the binding still runs.
    try {
      imageView.setImageResource(R.drawable.base_img_empty);
      statusView.setImageResource(R.drawable.img_status_save);
    } catch (Throwable t) {

    }

    howWorkView.setVisibility(View.GONE);
    scanView = view.findViewById(R.id.scan);
    scanView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Stores the flag, then showContent requests the storage permissions again.
        SpUtils.putBoolean("key_has_granted_scan_status", true);
        showContent();
        EventLogger.create("home_list_scan_click").report();
      }
    });
    contentView = view.findViewById(R.id.content_main);
  }

  @Override public void onResume() {
    super.onResume();
    // Only READ_EXTERNAL_STORAGE is checked here, while requestStoragePermission asks for both
    // read and write.
    hasPermission =
        getActivity().getPackageManager().checkPermission("android.permission.READ_EXTERNAL_STORAGE",
            getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;
    // Called on every resume; it returns at once without permission or while a load is running.
    loadLocalMedia();
  }

  public void showContent() {
    contentView.setVisibility(View.VISIBLE);
    requestStoragePermission();
  }

  @Override public void onStop() {
    super.onStop();
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    showContent();
  }

  public void requestStoragePermission() {
    // Request code 99; results come back through onPermissionGranted or onPermissionDenied.
    PermissionUtils.requestPermissionsWithCallback(getContext(), 99,
        new String[] { "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE" }, new PermissionUtils.PermissionCallback() {
          @Override public void onGranted() {
            onPermissionGranted();
          }

          @Override public void onDenied(String[] strings, boolean b) {
            onPermissionDenied();
          }
        });
  }

  private void onPermissionGranted() {
    hasPermission = true;
    updatePermissionView(hasPermission);
  }

  public void onPermissionDenied() {
    hasPermission = false;
    updatePermissionView(hasPermission);
    EventLogger.create("permission_cancle").put("item_type", "sd")
        .report();
  }

  @Override public void onPause() {
    super.onPause();
    // Clearing the flag lets the next resume start a new load even if the previous one is still
    // running; that earlier result still posts to the main thread.
    loading = false;
  }

  public void loadLocalMedia() {
    if (!hasPermission) {
      return;
    }
    if (loading) {
      return;
    }

    loading = true;
    permissionLayout.setVisibility(View.GONE);
    ExecutorHolder.runInBackground(new Runnable() {
      @Override public void run() {
        // size() is called on the result, so loadStatuses must not return null.
        mediaList = StatusLoader.loadStatuses();
        int size = mediaList.size();
        int videoSize = 0;
        int saved = 0;
        for (LocalMedia media : mediaList) {
          if (StatusLoader.isVideoFile(media.getName())) {
            videoSize++;
          }
          if (media.isSaved()) {
            saved++;
          }
        }

        // Pictures are whatever is not a video: 10 items, 3 videos and 4 saved give pic 7, video
        // 3, save 4, unsave 6.
        EventLogger.create("home_list_num").put("pic_num", String.valueOf(size - videoSize))
            .put("video_num", String.valueOf(videoSize))
            .put("save_num", String.valueOf(saved))
            .put("unsave_num", String.valueOf(size - saved))
            .put("referer", getReferer())
            .report();
        ExecutorHolder.runOnMainThread(new Runnable() {
          @Override public void run() {
            // The list is shown only while attached, but the timestamp and the flag reset happen
            // either way.
            if (!isDetached()) {
              showMediaList(mediaList);
            }
            SpUtils.putLong("last_show_status_time", System.currentTimeMillis());
            loading = false;
          }
        });
      }
    });
  }

  public void updatePermissionView(boolean hasPermission) {
    // Denied shows the panel and logs it; granted hides the panel and starts a load, which the
    // loading flag can skip.
    if (!hasPermission) {//permission denied
      permissionLayout.setVisibility(View.VISIBLE);
      EventLogger.create("home_permission_show").report();
    } else {
      permissionLayout.setVisibility(View.GONE);
      loadLocalMedia();
    }
  }

  public void showMediaList(List<LocalMedia> mediaList) {
    // A null or empty list shows the empty-state view; otherwise the same list object is handed to
    // the adapter.
    if (mediaList != null && mediaList.size() > 0) {
      refreshLayout.setVisibility(View.VISIBLE);
      howWorkView.setVisibility(View.GONE);
      adapter.mediaList = mediaList;
      adapter.notifyDataSetChanged();
    } else {
      refreshLayout.setVisibility(View.GONE);
      howWorkView.setVisibility(View.VISIBLE);
      EventLogger.create("home_nostatus_show").report();
    }
  }

  @Override public String getReferrerSuffix() {
    return "wss";
  }
}

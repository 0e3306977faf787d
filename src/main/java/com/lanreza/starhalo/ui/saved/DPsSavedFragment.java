/*
 * Lists the saved media of repository type 2 in a two-column grid. Each onResume runs loadMedia,
 * which needs write-storage permission and then fetches the list on a background AsyncTask. The
 * result is parked in the shared mediaList field and applied on the main thread, where either the
 * grid or the empty view is shown.
 */
package com.lanreza.starhalo.ui.saved;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.comment.view.SpaceItemDecoration;
import com.ixnobex.feature.picture.loader.LocalMedia;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.net.MediaFileUtils;
import com.lanreza.starhalo.network.data.SavedMediaRepository;
import com.lanreza.starhalo.utils.ScreenUtil;

import java.util.List;

public class DPsSavedFragment extends PageTrackFragment {
    /**
     * Flips to true after the first background load that found an activity, and is never reset.
     */
    boolean loaded;
    private RecyclerView recyclerView;
    private SavedAdapter adapter;
    private List<LocalMedia> mediaList;
    private View emptyView;
    private SwipeRefreshLayout swipeRefresh;

    public static DPsSavedFragment newInstance(String pageRefer) {
        Bundle bundle = new Bundle();
        PageTrackFragment.setPrePageReferer(bundle, pageRefer);
        DPsSavedFragment fragment = new DPsSavedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public DPsSavedFragment() {
        // required empty
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_status_saved, null);
        initViews(rootView);
        return rootView;
    }

    public void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // Two columns with 4dp spacing, matching the GridLayoutManager span set below.
        recyclerView.addItemDecoration(new SpaceItemDecoration(2, ScreenUtil.dpToPx(getActivity(), 4.0F), false));

        emptyView = rootView.findViewById(R.id.empty);
        emptyView = rootView.findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // "download_dps_list" is passed as the adapter's label for this list.
        adapter = new SavedAdapter(
                getActivity(), "download_dps_list", getReferer());
        recyclerView.setAdapter(adapter);

        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.base_color_accent);
        // Pull-to-refresh is turned off, and reloading relies on onResume instead.
        swipeRefresh.setEnabled(false);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload runs every time the fragment resumes, so files saved elsewhere appear on
        // return.
        loadMedia();
    }

    public void loadMedia() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Without permission nothing is loaded, and the grid and empty view keep whatever
            // state they had. After initViews that means an empty grid with the empty view hidden.
            return;
        }
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onResult(aVoid);
            }

            protected Void loadInBackground(Void... params) {
                FragmentActivity activity = getActivity();
                // If the fragment has lost its activity, mediaList is left as it was, and onResult
                // shows the previous list again.
                if (activity == null) return null;
                // This runs off the main thread and writes the field that onResult later reads on
                // the main thread.
                mediaList = MediaFileUtils.getMediaList(activity, SavedMediaRepository.getInstance().getByType(2));
                if (!loaded) {
                    loaded = true;
                }
                return null;
            }

            protected void onResult(Void data) {
                super.onPostExecute(data);
                // A detached fragment's views are no longer shown, so they are left untouched.
                if (isDetached()) {
                    return;
                }
                // Both null and zero-size lists count as empty: the grid is hidden and the empty
                // view is shown instead.
                if (mediaList != null && mediaList.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter.setNewData(mediaList);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        task.execute();
    }

    @Override
    public String getReferrerSuffix() {
        return "img";
    }
}

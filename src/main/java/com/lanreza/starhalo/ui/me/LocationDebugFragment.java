/*
 * Shows a debug list of location entries: the layout's toolbar becomes the activity's action bar,
 * LocationAdapter binds each LocationDebugEntity row, and the data loader answers every refresh by
 * handing the static list from LocationDebugEntity.getDatas to onDataLoaded.
 */
package com.lanreza.starhalo.ui.me;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.publish.ui.BaseListFragment;
import com.ixnobex.library.base.callback.RefreshListener;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.LocationDebugEntity;

public class LocationDebugFragment extends BaseListFragment<LocationDebugEntity> {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location, container, false);
    }

    @Override
    protected void initViews(View view) {
        // The base list setup runs first, then this screen's toolbar is installed; the cast
        // requires an AppCompatActivity host.
        super.initViews(view);

        Toolbar mToolbar = (Toolbar) view.findViewById(R.id.title_bar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected BaseQuickAdapter<LocationDebugEntity, BaseViewHolder> createAdapter() {
        return new LocationAdapter();
    }

    @Override
    protected RefreshListener createDataLoader() {
        return new RefreshListener() {

            @Override
            public void refresh(boolean isPullRefresh) {
                // Pulled or not, every refresh reloads the same complete list, passing
                // isPullRefresh through unchanged.
                onDataLoaded(LocationDebugEntity.getDatas(), isPullRefresh, true);
            }

            @Override
            public void loadMore() {
            }
        };
    }
}

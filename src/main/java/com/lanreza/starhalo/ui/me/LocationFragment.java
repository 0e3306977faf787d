/*
 * Shows the fixed debug city list from LocationDebugEntity.getDatas() through LocationAdapter,
 * with no network loading. initData does nothing, and the presenter is a stub view that feeds the
 * static list.
 */
package com.lanreza.starhalo.ui.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.publish.ui.BaseListFragment;
import com.ixnobex.library.base.view.LoadingView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.LocationDebugEntity;

public class LocationFragment extends BaseListFragment<LocationDebugEntity> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // As in AboutFragment, the host must be an AppCompatActivity for the toolbar to become its
        // action bar.
        Toolbar toolbar = rootView.findViewById(com.ixnobex.feature.privatemessage.R.id.title_bar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    @Override
    protected LoadingView createPresenter() {
        // Whenever the base list asks this stub to set loading, it pushes the static list straight
        // into showListPage with the current loading state.
        return new LoadingView() {

            @Override
            public void setLoading(boolean isLoading) {
                showListPage(LocationDebugEntity.getDatas(), isLoading, true);
            }

            // Left empty, so no separate loading indicator is shown.
            @Override
            public void showLoading() {

            }

        };
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected BaseQuickAdapter<LocationDebugEntity, BaseViewHolder> createAdapter() {
        return new LocationAdapter();
    }
}

/*
 * Lists debug cities and marks the one saved under debug_location. Tapping a row first asks for
 * location permission. Only when permission is granted does it save that row's city as the new
 * choice and redraw the list.
 */
package com.lanreza.starhalo.ui.me;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.library.base.util.PermissionUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.LocationDebugEntity;
import com.lanreza.starhalo.helper.LocationHelper;
import com.lanreza.starhalo.ui.base.BaseRecyclerAdapter;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.DialogUtils;
import com.lanreza.starhalo.utils.SpUtils;

public class LocationAdapter extends BaseRecyclerAdapter<LocationDebugEntity, BaseViewHolder>
        implements BaseQuickAdapter.OnItemClickListener {

    @Override
    protected void convert(BaseViewHolder helper, LocationDebugEntity item) {
        bindItem(helper, item);
    }

    /**
     * The adapter registers itself as its own item click listener, so row taps land in
     * onItemClick.
     */
    public LocationAdapter() {
        super(R.layout.location_item);
        setOnItemClickListener(this);
    }

    /**
     * The check mark shows when the row's city equals the stored string. Rows are recycled, so
     * both branches set visibility explicitly.
     */
    protected void bindItem(BaseViewHolder helper, LocationDebugEntity item) {
        helper.setText(R.id.city, item.city);

        if(item.city.equals(SpUtils.getString("debug_location"))) {
            helper.setVisible(R.id.checked, true);
        } else {
            helper.setVisible(R.id.checked, false);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
        // The loading dialog is dismissed in onGranted and onDenied.
        DialogUtils.showLoading(view.getContext());
        LocationHelper.requestLocationPermission(AppUtils.findActivity(view),
                "debug",
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        DialogUtils.dismissLoading();
                        // The position captured at tap time is looked up only now, after the
                        // permission result arrives.
                        SpUtils.putString("debug_location", getItem(position).city);
                        // A full refresh is needed because the previously checked row must lose
                        // its mark too.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onDenied(String[] permissions, boolean hasCompelRefused) {
                        DialogUtils.dismissLoading();
                        // A toast appears only when hasCompelRefused is set; other denials just
                        // close the dialog.
                        if(hasCompelRefused) {
                            ToastUtils.showLong(view.getContext(), "Permission Denied!!!");
                        }
                    }
                });
    }
}

/*
 * Lists contacts loaded by ContactListPresenter in the Connect tab, gated on the READ_CONTACTS
 * permission. Lazy init requests the permission through w(). Each time the fragment becomes
 * visible, a check swaps between the list (contentView) and a permission layout, refreshing the
 * list when access is granted. The permission layout's confirm button opens the app's system
 * settings page if the permission is permanently denied, and otherwise asks again. Permission
 * outcomes and loaded contact counts go to ContactShareTracker.
 */
package com.ixnobex.feature.contactshare.publish;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.publish.ui.BaseListFragment;
import com.ixnobex.feature.contactshare.ConnectAdapter;
import com.ixnobex.feature.contactshare.ContactListPresenter;
import com.ixnobex.feature.contactshare.ContactShareTracker;
import com.ixnobex.feature.contactshare.R;
import com.ixnobex.feature.contactshare.TabSwitchListener;
import com.ixnobex.feature.contactshare.entity.LocalContactEntity;
import com.ixnobex.library.base.presenter.BasePresenter;
import com.ixnobex.library.base.presenter.ListContract;
import com.ixnobex.library.base.util.PermissionUtils;

import java.util.List;

public class ConnectFragment extends BaseListFragment<LocalContactEntity> implements View.OnClickListener,
        ListContract.Callback<LocalContactEntity> {

    private TextView confirmButton;
    ConnectAdapter adapter;

    View permissionLayout;
    View emptyView;
    /**
     * Set only by newInstance and kept in a field, not in the arguments bundle; the empty view's
     * button checks it for null before use.
     */
    private TabSwitchListener listener;

    public static ConnectFragment newInstance(String referer, TabSwitchListener listener) {
        Bundle args = new Bundle();
        putReferer(args, referer);

        ConnectFragment fragment = new ConnectFragment();
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connect, container, false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void resetList() {
        super.resetList();
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        confirmButton = view.findViewById(R.id.confirm);
        permissionLayout = view.findViewById(R.id.permission_layout);
        confirmButton.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.textView)).setText(R.string.access_contacts_on_welike);
    }

    @Override
    protected View createEmptyView() {
        // The empty view's button sends the user to tab 0 through the listener; with
        // ContactShareFragment as the listener, that page is Invite.
        emptyView = View.inflate(getContext(), R.layout.invite_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView confirm = emptyView.findViewById(R.id.confirm);
        confirm.setVisibility(View.VISIBLE);
        confirm.setText(R.string.invite);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.switchTab(0);
                }
            }
        });
        textView.setText(R.string.no_friends_signed);
        return emptyView;
    }

    @Override
    protected BaseQuickAdapter<LocalContactEntity, BaseViewHolder> createAdapter() {
        adapter = new ConnectAdapter(getReferer());
        return adapter;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected BasePresenter createPresenter() {
        return new ContactListPresenter(this, true);
    }

    @Override
    protected void parseArguments(Bundle arguments) {
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        // Lazy init consists of the permission request; the list is filled from the grant callback
        // in w() or from onSupportVisible.
        w();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Rechecked every time the fragment becomes visible, so a permission granted in system
        // settings shows and refreshes the list when the user comes back.
        boolean isGrant = getContext().getPackageManager().checkPermission("android.permission.READ_CONTACTS",
                getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if(isGrant){
            contentView.setVisibility(View.VISIBLE);
            permissionLayout.setVisibility(View.GONE);
            onRefresh();
        }else{
            contentView.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDataLoaded(List<LocalContactEntity> viewObjects, boolean isEnd, boolean isClean) {
        // Results that arrive after the fragment is detached are dropped before any view is
        // touched.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        super.onDataLoaded(viewObjects, isEnd, isClean);
        // Called after every delivery, which hides the load-more footer so the list asks for no
        // further page.
        listAdapter.loadMoreEnd(true);
        // The tracked count is the size of this delivery as text; for example 12 contacts give
        // "12" and a null list gives "0".
        new ContactShareTracker().trackContactCount(getReferer(), String.valueOf(viewObjects == null ? 0 : viewObjects.size()));
    }

    @Override
    public void onLoadFailed(String msg) {
        super.onLoadFailed(msg);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            /* 自动权限 start */
            boolean isNotRemind = PermissionUtils.isPermanentlyDenied(getContext(),
                    "android.permission.READ_CONTACTS");
            // After a permanent denial a new request would show no dialog, so the button opens
            // this package's app details settings page instead.
            if(isNotRemind){
                Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                getActivity().startActivity(localIntent);
            }else {
                w();
            }
            /* 自动权限 end */
        }
    }

    @Override
    public void onRefresh() {
        // recyclerView is null-checked, then the list scrolls to the top before the base refresh
        // reloads it.
        if(recyclerView !=null) {
            recyclerView.scrollToPosition(0);
        }
        super.onRefresh();
    }

    /**
     * 权限申请
     */
    public void w() {
        // Request code 98 is shared with InviteFragment; the grant and deny callbacks below toggle
        // the same two views that onSupportVisible does.
        PermissionUtils.requestPermissions(getContext(), 98, new String[]
                        {"android.permission.READ_CONTACTS"},
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        contentView.setVisibility(View.VISIBLE);
                        permissionLayout.setVisibility(View.GONE);
                        onRefresh();
                        new ContactShareTracker().trackPermissionResult(getReferer(), "allow");
                    }

                    @Override
                    public void onDenied(String[] requestedPermissions, boolean showRequestPermission) {
                        // A true showRequestPermission is tracked as "not remind" and false as
                        // "reject"; either way the permission layout replaces the list.
                        if(showRequestPermission){
                            new ContactShareTracker().trackPermissionResult(getReferer(), "not remind");
                        }else {
                            new ContactShareTracker().trackPermissionResult(getReferer(), "reject");
                        }
                        contentView.setVisibility(View.GONE);
                        permissionLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public String getPageName() {
        return "connect";
    }
}

/*
 * Lists contacts to invite, gated on READ_CONTACTS the same way ConnectFragment is, with a header
 * offering SMS invites and a group share. Lazy init requests the permission through w(). Becoming
 * visible checks the permission and swaps between the list and the permission layout, refreshing
 * when it is granted. The permission layout's confirm button records the tap, then opens the app
 * settings page if the permission is permanently denied and otherwise asks again. Header taps,
 * permission outcomes and contact counts go to ContactShareTracker.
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
import com.ixnobex.feature.contactshare.ContactListPresenter;
import com.ixnobex.feature.contactshare.ContactShareTracker;
import com.ixnobex.feature.contactshare.InviteAdapter;
import com.ixnobex.feature.contactshare.R;
import com.ixnobex.feature.contactshare.ShareHelper;
import com.ixnobex.feature.contactshare.entity.LocalContactEntity;
import com.ixnobex.library.base.presenter.BasePresenter;
import com.ixnobex.library.base.presenter.ListContract;
import com.ixnobex.library.base.util.PermissionUtils;

import java.util.List;

public class InviteFragment extends BaseListFragment<LocalContactEntity> implements
        View.OnClickListener, ListContract.Callback<LocalContactEntity> {

    private TextView confirmButton;
    InviteAdapter adapter;

    View permissionView;
    View headerView;


    public static InviteFragment newInstance(String referer) {
        Bundle args = new Bundle();
        putReferer(args, referer);

        InviteFragment fragment = new InviteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the fragment_connect layout, the same one ConnectFragment uses, so both look up the
        // same confirm and permission_layout views.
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

    /**
     * Each call inflates a fresh header and keeps it in headerView.
     */
    private View createHeaderView() {
        headerView = View.inflate(getContext(), R.layout.invite_header, null);
        // The SMS row casts the parent fragment to ContactShareFragment, so this fragment must be
        // hosted inside one or the tap throws ClassCastException. It then starts SMSFragment with
        // the same referer and records the tap.
        headerView.findViewById(R.id.sms_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContactShareFragment) getParentFragment()).start(SMSFragment.newInstance(getReferer()));
                new ContactShareTracker().trackSmsClick();
            }
        });
        headerView.findViewById(R.id.invite_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group row shares ShareHelper's content with the referer and records it as a
                // "group" invite.
                ShareHelper.share(getContext(), ShareHelper.getShareContent(), getReferer());
                new ContactShareTracker().trackInviteClick(getReferer(), "group");
            }
        });
        return headerView;
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        // The header is placed in front of the contact rows.
        listAdapter.addHeaderView(createHeaderView());
        confirmButton = view.findViewById(R.id.confirm);
        permissionView = view.findViewById(R.id.permission_layout);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected BaseQuickAdapter<LocalContactEntity, BaseViewHolder> createAdapter() {
        adapter = new InviteAdapter(getReferer());
        return adapter;
    }

    @Override
    protected BasePresenter createPresenter() {
        // Same presenter type as ConnectFragment, constructed with false where ConnectFragment
        // passes true.
        return new ContactListPresenter(this, false);
    }

    @Override
    protected void parseArguments(Bundle arguments) {

    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        // Lazy init consists of the permission request; the list is filled from the grant callback
        // or from onSupportVisible.
        w();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Rechecked every time the fragment becomes visible, so a grant made in system settings
        // takes effect when the user comes back.
        boolean isGrant = getContext().getPackageManager().checkPermission("android.permission.READ_CONTACTS",
                getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if(isGrant){
            contentView.setVisibility(View.VISIBLE);
            permissionView.setVisibility(View.GONE);
            onRefresh();
        }else{
            contentView.setVisibility(View.GONE);
            permissionView.setVisibility(View.VISIBLE);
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
        int size = viewObjects == null ? 0 : viewObjects.size();
        listAdapter.loadMoreEnd(true);
        // The count is tracked as text, for example 30 contacts give "30" and a null list gives
        // "0"; the loadMoreEnd(true) call above hides the load-more footer.
        new ContactShareTracker().trackContactCount(getReferer(), String.valueOf(viewObjects == null ? 0 : viewObjects.size()));
    }

    @Override
    public void onLoadFailed(String msg) {
        super.onLoadFailed(msg);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            // The tap is recorded before branching, so it counts whether the settings page opens
            // or the dialog is shown again.
            new ContactShareTracker().trackPermissionClick(getReferer());

            /* 自动权限 start */
            boolean isNotRemind = PermissionUtils.isPermanentlyDenied(getContext(),
                    "android.permission.READ_CONTACTS");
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
        // Uses request code 98 like ConnectFragment; on grant it shows and refreshes the list and
        // records "allow".
        PermissionUtils.requestPermissions(getContext(), 98, new String[]
                        {"android.permission.READ_CONTACTS"},
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        contentView.setVisibility(View.VISIBLE);
                        permissionView.setVisibility(View.GONE);
                        onRefresh();
                        new ContactShareTracker().trackPermissionResult(getReferer(), "allow");
                    }

                    @Override
                    public void onDenied(String[] requestedPermissions, boolean showRequestPermission) {
                        // True is tracked as "not remind" and false as "reject"; either way the
                        // permission layout replaces the list.
                        if(showRequestPermission){
                            new ContactShareTracker().trackPermissionResult(getReferer(), "not remind");
                        }else {
                            new ContactShareTracker().trackPermissionResult(getReferer(), "reject");
                        }
                        contentView.setVisibility(View.GONE);
                        permissionView.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public String getPageName() {
        return "invite";
    }
}

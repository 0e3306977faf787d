/*
 * Shows the phone contacts list in the Invite tab with a header offering SMS and group invites,
 * behind the same READ_CONTACTS flow as the Connect tab. Permission is requested on first
 * visibility and rechecked on later visits; a grant shows the list and refreshes it through
 * ContactLoader. The header opens SmsFragment through the parent ShareTabFragment or shares to
 * WhatsApp. Each action and permission outcome is reported through ContactReporter.
 */
package com.ixnobex.feature.contactshare.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.contactshare.ContactLoader;
import com.ixnobex.feature.contactshare.ContactReporter;
import com.ixnobex.feature.contactshare.InviteAdapter;
import com.ixnobex.feature.contactshare.LazyFragment;
import com.ixnobex.feature.contactshare.R;
import com.ixnobex.feature.contactshare.ShareHelper;
import com.ixnobex.feature.contactshare.entity.LocalContactEntity;
import com.ixnobex.library.base.util.PermissionUtils;
import com.ixnobex.library.base.view.LoadingView;
import com.ixnobex.library.base.view.ViewContracts;

import java.util.List;

public class InviteFragment extends LazyFragment<LocalContactEntity> implements View.OnClickListener, ViewContracts.ListContentView<LocalContactEntity> {

    private TextView confirmView;
    View permissionLayout;
    /**
     * Built by createHeaderView and kept as the first row of the list.
     */
    View headerView;
    InviteAdapter inviteAdapter;

    @Override
    public String getReferrerSuffix() {
        return "invite";
    }

    @Override
    protected boolean isTrackEnabled() {
        return true;
    }

    /**
     * Only the referer is stored; unlike ConnectFragment, this page takes no selection callback.
     */
    public static InviteFragment newInstance(String preReferer) {
        Bundle args = new Bundle();

        setPrePageReferer(args, preReferer);
        InviteFragment fragment = new InviteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // It reuses the Connect layout, so it has the same confirm button and permission panel
        // ids.
        return inflater.inflate(R.layout.fragment_connect, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void initData(Bundle args) {
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
    }

    private View createHeaderView() {
        headerView = View.inflate(getContext(), R.layout.invite_header, null);
        // The click casts getParentFragment to ShareTabFragment, so this page must be hosted as a
        // child of that fragment, as TabPagerAdapter does; the SMS page opens with this page's
        // referer.
        headerView.findViewById(R.id.sms_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ShareTabFragment) getParentFragment()).startFragment(SmsFragment.newInstance(getReferer()));
                ContactReporter reporter = new ContactReporter();
                reporter.reportClickInviteSms();
            }
        });

        headerView.findViewById(R.id.invite_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is built for the current user's id and tagged with this page's referer;
                // the report labels it "group".
                ShareHelper.shareToWhatsApp(getContext(), ShareHelper.getCurrentUserId(), getReferer());
                ContactReporter reporter = new ContactReporter();
                reporter.reportInviteFriend(getReferer(), "group");
            }
        });

        return headerView;
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        // The header is added to the adapter, so it scrolls with the contacts rather than staying
        // fixed.
        adapter.addHeaderView(createHeaderView());
        confirmView = (TextView) v.findViewById(R.id.confirm);
        permissionLayout = v.findViewById(R.id.permission_layout);
        confirmView.setOnClickListener(this);
    }

    @Override
    protected BaseQuickAdapter<LocalContactEntity, BaseViewHolder> createAdapter() {
        // The adapter is kept in inviteAdapter as well as returned to the base class.
        inviteAdapter = new InviteAdapter(getReferer());
        return inviteAdapter;
    }

    @Override
    protected LoadingView createPresenter() {
        // The second argument is false here, as in SmsFragment, while ConnectFragment passes true.
        return new ContactLoader(this, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onFirstVisible() {
        requestContactsPermission();
    }

    @Override
    protected void onVisibleAgain() {
        // On later visits the grant is only checked, so a permission given in system settings
        // shows the list when the user returns.
        boolean granted = PackageManager.PERMISSION_GRANTED == getContext().getPackageManager()
                .checkPermission(Manifest.permission.READ_CONTACTS, getContext().getPackageName());
        if (granted) {
            refreshLayout.setVisibility(View.VISIBLE);
            permissionLayout.setVisibility(View.GONE);
            startRefresh();
        } else {
            refreshLayout.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showListPage(List<LocalContactEntity> list, boolean refresh, boolean more) {
        // A result that arrives after the fragment is detached is dropped.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        super.showListPage(list, refresh, more);
        int dataSize = list == null ? 0 : list.size();
        // Load-more is closed after every page, so the list never asks for another one.
        adapter.loadMoreEnd(true);
        ContactReporter contactReporter = new ContactReporter();
        // The reported count is the size of this page, or "0" for null.
        contactReporter.reportContactNum(getReferer(), String.valueOf(list == null ? 0 : list.size()));
    }

    @Override
    public void showError(String message) {
        super.showError(message);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            // The confirm click is reported before choosing between settings and a new request;
            // ConnectFragment does not report it.
            ContactReporter contactReporter = new ContactReporter();
            contactReporter.reportContactGetConfirm(getReferer());
            // A true result from shouldShowRationale sends the user to this app's details page in
            // system settings.
            boolean neverShow = PermissionUtils.shouldShowRationale(getContext(),
                    Manifest.permission.READ_CONTACTS);
            if (neverShow) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                getActivity().startActivity(intent);
            } else {
                requestContactsPermission();
            }
        }
    }

    @Override
    public void startRefresh() {
        // The scroll is skipped while recyclerView is still null.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        super.startRefresh();
    }

    public void requestContactsPermission() {
        // Request code 98 is the same in all three contact pages.
        PermissionUtils.requestPermissionsWithCallback(getContext(), 98, new String[]{Manifest.permission.READ_CONTACTS},
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // A grant swaps the panel for the list and loads it at once.
                        refreshLayout.setVisibility(View.VISIBLE);
                        permissionLayout.setVisibility(View.GONE);
                        startRefresh();
                        ContactReporter contactReporter = new ContactReporter();
                        contactReporter.reportContactGet(getReferer(), "allow");
                    }

                    @Override
                    public void onDenied(String[] permissions, boolean never) {
                        // never chooses the reported label, "not remind" when true and "reject"
                        // when false; the panel is shown in both cases.
                        if (never) {
                            ContactReporter contactReporter = new ContactReporter();
                            contactReporter.reportContactGet(getReferer(), "not remind");
                        } else {
                            ContactReporter contactReporter = new ContactReporter();
                            contactReporter.reportContactGet(getReferer(), "reject");
                        }
                        refreshLayout.setVisibility(View.GONE);
                        permissionLayout.setVisibility(View.VISIBLE);
                    }
                });
    }
}

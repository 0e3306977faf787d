/*
 * Shows the phone contacts list in the Connect tab once READ_CONTACTS is granted, and a permission
 * panel in its place otherwise. Permission is requested the first time the page becomes visible
 * and only rechecked on later visits; a grant shows the list and starts a refresh through
 * ContactLoader. Each permission outcome and each loaded list size is reported through
 * ContactReporter. The empty state offers a button that asks the host, through OnSelectListener,
 * to switch to tab 0.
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
import com.ixnobex.feature.contactshare.ConnectAdapter;
import com.ixnobex.feature.contactshare.ContactLoader;
import com.ixnobex.feature.contactshare.ContactReporter;
import com.ixnobex.feature.contactshare.LazyFragment;
import com.ixnobex.feature.contactshare.OnSelectListener;
import com.ixnobex.feature.contactshare.R;
import com.ixnobex.feature.contactshare.entity.LocalContactEntity;
import com.ixnobex.library.base.util.PermissionUtils;
import com.ixnobex.library.base.view.LoadingView;
import com.ixnobex.library.base.view.ViewContracts;

import java.util.List;

public class ConnectFragment extends LazyFragment<LocalContactEntity>
        implements View.OnClickListener, ViewContracts.ListContentView<LocalContactEntity> {

    private TextView confirmView;
    View permissionLayout;
    /**
     * Set only by newInstance and not saved in the arguments; the empty-view button checks it for
     * null before use.
     */
    private OnSelectListener callback;
    ConnectAdapter connectAdapter;
    View emptyView;

    @Override
    public String getReferrerSuffix() {
        return "connect";
    }

    @Override
    protected boolean isTrackEnabled() {
        return true;
    }

    /**
     * The referer goes into the arguments Bundle, while the callback is attached straight to the
     * new instance.
     */
    public static ConnectFragment newInstance(String preReferer, OnSelectListener callback) {
        Bundle args = new Bundle();

        setPrePageReferer(args, preReferer);
        ConnectFragment fragment = new ConnectFragment();
        fragment.callback = callback;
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
    protected void initData(Bundle args) {
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);

        // The confirm button sits in the permission panel and leads to onClick, which either opens
        // settings or asks for the permission again.
        confirmView = (TextView) v.findViewById(R.id.confirm);
        permissionLayout = v.findViewById(R.id.permission_layout);
        confirmView.setOnClickListener(this);

        // The view with id textView is given the text about accessing contacts.
        TextView back = v.findViewById(R.id.textView);
        back.setText(R.string.access_contacts_on_welike);
    }

    @Override
    protected View getEmptyView() {
        // A new empty view is inflated on each call and kept in emptyView; its button is made
        // visible here, unlike in SmsFragment.
        emptyView = View.inflate(getContext(), R.layout.invite_empty, null);
        TextView textView = (TextView) emptyView.findViewById(R.id.textView);
        TextView button = (TextView) emptyView.findViewById(R.id.confirm);
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.invite);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Position 0 is the Invite tab in ShareTabFragment.TabPagerAdapter, so this
                    // moves the user there.
                    callback.onSelected(0);
                }
            }
        });
        textView.setText(R.string.no_friends_signed);
        return emptyView;
    }

    @Override
    protected BaseQuickAdapter<LocalContactEntity, BaseViewHolder> createAdapter() {
        connectAdapter = new ConnectAdapter(getReferer());
        return connectAdapter;
    }

    @Override
    protected LoadingView createPresenter() {
        // The second argument is true here, while InviteFragment and SmsFragment pass false.
        return new ContactLoader(this, true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onFirstVisible() {
        requestContactsPermission();
    }

    /**
     * Later visits only check the current grant without prompting, so a change made in system
     * settings is picked up when the user returns.
     */
    @Override
    protected void onVisibleAgain() {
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
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void showListPage(List<LocalContactEntity> list, boolean refresh, boolean more) {
        // A result may arrive after the fragment has left its activity; it is dropped then.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        super.showListPage(list, refresh, more);
        // Load-more is ended after every page, so the list never asks for a further page.
        adapter.loadMoreEnd(true);
        ContactReporter contactReporter = new ContactReporter();
        // A null list is reported as "0".
        contactReporter.reportContactNum(getReferer(), String.valueOf(list == null ? 0 : list.size()));
    }

    @Override
    public void showError(String message) {
        super.showError(message);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            // When shouldShowRationale answers true, the app's details page in system settings is
            // opened; otherwise the runtime request is made again.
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
        // Scrolling to the top first means the refreshed list is shown from its start;
        // recyclerView can still be null before the views exist.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        super.startRefresh();
    }

    public void requestContactsPermission() {
        // Request code 98 is shared with InviteFragment and SmsFragment.
        PermissionUtils.requestPermissionsWithCallback(getContext(), 98, new String[]{Manifest.permission.READ_CONTACTS},
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        refreshLayout.setVisibility(View.VISIBLE);
                        permissionLayout.setVisibility(View.GONE);
                        // A grant shows the list and loads it at once, without waiting for the
                        // next visit.
                        startRefresh();
                        ContactReporter contactReporter = new ContactReporter();
                        contactReporter.reportContactGet(getReferer(), "allow");
                    }

                    @Override
                    public void onDenied(String[] permissions, boolean never) {
                        // "not remind" is reported when never is true, and "reject" otherwise.
                        if (never) {
                            ContactReporter contactReporter = new ContactReporter();
                            contactReporter.reportContactGet(getReferer(), "not remind");
                        } else {
                            ContactReporter contactReporter = new ContactReporter();
                            contactReporter.reportContactGet(getReferer(), "reject");
                        }
                        // Both kinds of denial leave the permission panel showing, so the user can
                        // try again through the confirm button.
                        refreshLayout.setVisibility(View.GONE);
                        permissionLayout.setVisibility(View.VISIBLE);
                    }
                });
    }
}

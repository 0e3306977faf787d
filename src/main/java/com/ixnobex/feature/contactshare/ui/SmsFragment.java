/*
 * Lists phone contacts for SMS invites, behind the same READ_CONTACTS flow as the tab pages, and
 * opens as a page of its own with a toolbar. The last list shown is kept so the all button can
 * pass every listed number to ShareHelper.sendSms. Each load, permission outcome and bulk send is
 * reported through ContactReporter.
 */
package com.ixnobex.feature.contactshare.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.contactshare.ContactLoader;
import com.ixnobex.feature.contactshare.ContactReporter;
import com.ixnobex.feature.contactshare.LazyFragment;
import com.ixnobex.feature.contactshare.R;
import com.ixnobex.feature.contactshare.SMSAdapter;
import com.ixnobex.feature.contactshare.ShareHelper;
import com.ixnobex.feature.contactshare.entity.LocalContactEntity;
import com.ixnobex.library.base.util.PermissionUtils;
import com.ixnobex.library.base.view.LoadingView;
import com.ixnobex.library.base.view.ViewContracts;

import java.util.ArrayList;
import java.util.List;

public class SmsFragment extends LazyFragment<LocalContactEntity> implements
        View.OnClickListener, ViewContracts.ListContentView<LocalContactEntity> {

    private TextView allButton;
    View permissionLayout;
    SMSAdapter smsAdapter;
    View emptyView;

    /**
     * Last page handed to showListPage; null until a list arrives, and read by onClick for the all
     * button.
     */
    List<LocalContactEntity> smsList;

    @Override
    public String getReferrerSuffix() {
        return "sms";
    }

    @Override
    protected boolean isTrackEnabled() {
        return true;
    }

    /**
     * Opened from the header of InviteFragment with that page's referer.
     */
    public static SmsFragment newInstance(String preReferer) {
        Bundle args = new Bundle();

        setPrePageReferer(args, preReferer);
        SmsFragment fragment = new SmsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_sms, container, false);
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

        allButton = (TextView) v.findViewById(R.id.all);
        allButton.setOnClickListener(this);
        // The layout must hold its own permission panel, since the permission callbacks toggle it.
        permissionLayout = v.findViewById(R.id.permission_layout);
        allButton.setOnClickListener(this);

        ((Toolbar) v.findViewById(R.id.title_bar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toolbar navigation leaves this page as the back key does.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected View getEmptyView() {
        // The empty view hides its button, unlike ConnectFragment, and only shows the empty text.
        emptyView = View.inflate(getContext(), R.layout.invite_empty, null);
        TextView textView = (TextView) emptyView.findViewById(R.id.textView);
        TextView button = (TextView) emptyView.findViewById(R.id.confirm);
        button.setVisibility(View.GONE);
        textView.setText(R.string.empty);
        return emptyView;
    }

    @Override
    protected BaseQuickAdapter<LocalContactEntity, BaseViewHolder> createAdapter() {
        smsAdapter = new SMSAdapter(getReferer());
        return smsAdapter;
    }

    @Override
    protected LoadingView createPresenter() {
        // The second argument is false, as in InviteFragment.
        return new ContactLoader(this, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void showListPage(List<LocalContactEntity> list, boolean refresh, boolean more) {
        // Results that arrive after the fragment is detached are dropped and do not replace
        // smsList.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        super.showListPage(list, refresh, more);
        // Each new page replaces the stored list, so the all button acts on what was shown last.
        smsList = list;
        // Load-more is closed after every page, so no further page is requested.
        adapter.loadMoreEnd(true);
        ContactReporter contactReporter = new ContactReporter();
        contactReporter.reportContactNum(getReferer(), String.valueOf(list == null ? 0 : list.size()));
    }

    @Override
    protected void onFirstVisible() {
        requestContactsPermission();
    }

    @Override
    protected void onVisibleAgain() {
        // On later visits the grant is only checked, not requested, and a grant refreshes the
        // list.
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
    public void showError(String message) {
        super.showError(message);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.all) {
            // Before any list has arrived the button does nothing; an empty list still reaches
            // sendSms with no numbers.
            if (smsList == null) {
                return;
            }
            ArrayList<String> phones = new ArrayList<>();
            for (LocalContactEntity entity : smsList) {
                // Every entry's getP value is collected in list order, duplicates and nulls
                // included.
                phones.add(entity.getP());
            }
            // The numbers go out with the current user's id and this page's referer; the report
            // labels it "sms all".
            ShareHelper.sendSms(getContext(), ShareHelper.getCurrentUserId(), getReferer(), phones);
            ContactReporter reporter = new ContactReporter();
            reporter.reportInviteFriend(getReferer(), "sms all");
        }
    }

    @Override
    public void startRefresh() {
        // recyclerView may still be null before the views are set up.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        super.startRefresh();
    }

    public void requestContactsPermission() {
        // Request code 98 matches the two tab pages.
        PermissionUtils.requestPermissionsWithCallback(getContext(), 98, new String[]{Manifest.permission.READ_CONTACTS},
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // A grant shows the list instead of the panel and loads it at once.
                        refreshLayout.setVisibility(View.VISIBLE);
                        permissionLayout.setVisibility(View.GONE);
                        startRefresh();
                        ContactReporter contactReporter = new ContactReporter();
                        contactReporter.reportContactGet(getReferer(), "allow");
                    }

                    @Override
                    public void onDenied(String[] permissions, boolean never) {
                        // "not remind" is reported when never is true, and "reject" otherwise;
                        // either way the panel replaces the list.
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

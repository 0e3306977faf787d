/*
 * Shows the device's contacts in a list and lets the user text a share message to all of them at
 * once. Loading is lazy: the first lazy load asks for the contacts permission, and a grant swaps
 * the permission panel for the list and calls reload. Reload fetches through the
 * ContactListPresenter created here, and the results land in onDataLoaded. The loaded list is kept
 * in items, which the all button later reads to build the recipient list. Permission outcomes,
 * contact counts and the send-all click are each reported through ContactShareTracker.
 */
package com.ixnobex.feature.contactshare.publish;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.publish.ui.BaseListFragment;
import com.ixnobex.feature.contactshare.R;
import com.ixnobex.feature.contactshare.SMSAdapter;
import com.ixnobex.feature.contactshare.ShareHelper;
import com.ixnobex.feature.contactshare.ContactShareTracker;
import com.ixnobex.feature.contactshare.ContactListPresenter;
import com.ixnobex.feature.contactshare.entity.LocalContactEntity;
import com.ixnobex.library.base.mvp.BasePresenter;
import com.ixnobex.library.base.mvp.CallBackManager;
import com.ixnobex.library.base.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class SMSFragment extends BaseListFragment<LocalContactEntity> implements View.OnClickListener, CallBackManager.ListCallback<LocalContactEntity> {
    private TextView allButton;
    SMSAdapter adapter;
    /**
     * Holds the last list passed to onDataLoaded. It stays null until the first load, so the all
     * button does nothing before then.
     */
    List<LocalContactEntity> items;
    View permissionLayout;
    View emptyView;
    /**
     * Stores the caller's source tag in the arguments. getFrom reads it back for the adapter and
     * for every tracker report.
     */
    public static SMSFragment newInstance(String fromTag) {
        Bundle arguments = new Bundle();
        putFrom(arguments, fromTag);
        SMSFragment fragment = new SMSFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
    @Override
    protected boolean isLazyLoad(){
        return true;
    }
    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle){
        return paramLayoutInflater.inflate(R.layout.fragment_sms, paramViewGroup, false);
    }
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    protected void onInit() {
        super.onInit();
    }

    @Override
    protected void parseArguments(Bundle arguments){
    }

    @Override
    public void initView(View contentView) {
        super.initView(contentView);
        allButton = (TextView) contentView.findViewById(R.id.all);
        allButton.setOnClickListener(this);
        permissionLayout = contentView.findViewById(R.id.permission_layout);
        allButton.setOnClickListener(this);
        Toolbar localToolbar = (Toolbar)contentView.findViewById(R.id.title_bar);
        localToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramView)
            {
                SMSFragment.this.goBack();
            }
        });
    }
    @Override
    protected View createEmptyView() {
        // Reuses the invite empty layout with its confirm button hidden, so an empty contact list
        // shows only the text.
        emptyView = View.inflate(getContext(), R.layout.invite_empty, null);
        TextView textView = (TextView) emptyView.findViewById(R.id.textView);
        ((TextView) emptyView.findViewById(R.id.confirm)).setVisibility(View.GONE);
        textView.setText(R.string.empty);
        return emptyView;
    }

    @Override
    protected BaseQuickAdapter<LocalContactEntity, BaseViewHolder> createAdapter() {
        adapter = new SMSAdapter(getFrom());
        return adapter;
    }
    @Override
    protected BasePresenter createPresenter()
    {
        return new ContactListPresenter(this, false);
    }
    @Override
    public void onLazyLoad(Bundle savedInstanceState) {
        requestContactPermission();
    }
    @Override
    public void onResume()
    {
        super.onResume();
    }
    @Override
    public void onDataLoaded(List<LocalContactEntity> list, boolean hasMore, boolean hasPre) {
        // Results that arrive after the fragment has left its activity are dropped before any view
        // or state is touched.
        if ((getActivity() == null) || (!isAdded())) {
            return;
        }
        super.onDataLoaded(list, hasMore, hasPre);
        this.items = list;
        // The whole contact list comes in one load, so load-more is closed at once. Passing true
        // hides the load-more footer instead of showing an end message.
        this.baseAdapter.loadMoreEnd(true);
        // A null list is reported as a count of "0", otherwise as the list size in text form.
        new ContactShareTracker().reportContactCount(getFrom(), String.valueOf(list == null ? 0 : list.size()));
    }

    @Override
    public void refresh() {
        // Checks the permission without prompting. With it, the list is shown and reloaded;
        // without it, the permission panel is shown and nothing is loaded.
        super.refresh();
        PackageManager pm = getContext().getPackageManager();
        boolean permission = (PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission("android.permission.READ_CONTACTS", getContext().getPackageName()));
        if(permission){
            listLayout.setVisibility(View.VISIBLE);
            permissionLayout.setVisibility(View.GONE);
            reload();
        }else{
            listLayout.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(String keyword) {
        super.onError(keyword);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.all) {
            // Reads the last loaded list, so nothing is sent until a load has finished.
            List<LocalContactEntity> list = this.items;
            if (list == null) {
                return;
            }
            ArrayList<String> supportList = new ArrayList<>();
            // Collects getP from each contact in load order, duplicates included, as the SMS
            // recipients.
            for (LocalContactEntity item : list) {
                    supportList.add(item.getP());
            }

            ShareHelper.sendSms(getContext(), ShareHelper.getShareContent(), getFrom(), supportList);
            new ContactShareTracker().reportClick(getFrom(), "sms all");
        }
    }

    @Override
    public void reload() {
        // Jumps back to the top before reloading so the new data starts at its first row. The view
        // can still be null if this runs before it is set up.
        if (this.recyclerView != null) {
            this.recyclerView.scrollToPosition(0);
        }
        super.reload();
    }

    public void requestContactPermission(){
        // Uses request code 98 for the contacts prompt. Both callbacks set the same view states as
        // refresh, and only a grant calls reload.
        PermissionUtils.requestPermissions(getContext(), 98, new String[] { "android.permission.READ_CONTACTS" }, new PermissionUtils.PermissionCallback()
        {
            @Override
            public void onGranted()
            {
                listLayout.setVisibility(View.VISIBLE);
                permissionLayout.setVisibility(View.GONE);
                reload();
                new ContactShareTracker().reportPermission(getFrom(), "allow");
            }

            @Override
            public void onDenied(String[] paramArrayOfString, boolean forEverReject)
            {
                // A permanent refusal and a one-time refusal are reported under different labels.
                // In both cases the view falls back to the permission panel.
                if(forEverReject){
                    new ContactShareTracker().reportPermission(getFrom(), "not remind");
                }else{
                    new ContactShareTracker().reportPermission(getFrom(), "reject");
                }
                listLayout.setVisibility(View.GONE);
                permissionLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public String getPageName() {
        return "sms";
    }
}

package com.ixnobex.feature.contactshare;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.contactshare.entity.LocalContactEntity;

import java.util.ArrayList;

/**
 * Same rows as InviteAdapter, but a tap opens an SMS to the tapped number only, with the invite
 * text as the message body.
 */
public class SMSAdapter extends BaseQuickAdapter<LocalContactEntity, BaseViewHolder> implements OnItemClickListener {

    String referer;

    public SMSAdapter(String referer) {
        super(R.layout.sms_item);
        setOnItemClickListener(this);
        this.referer = referer;
    }

    @Override
    protected void convert(BaseViewHolder helper, LocalContactEntity item) {
        bindContact(helper, item);
    }

    protected void bindContact(BaseViewHolder helper, LocalContactEntity item) {
        helper.setText(R.id.name, item.getN());
        helper.setText(R.id.num, item.getP());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        LocalContactEntity item = getItem(position);
        final String num = item.getP();
        // sendSms takes a list, so a one-element list addresses just this contact, e.g.
        // "smsto:12345;".
        ArrayList<String> receivers = new ArrayList<>();
        receivers.add(num);
        ShareHelper.sendSms(view.getContext(), ShareHelper.getCurrentUserId(), referer, receivers);
        // report
        ContactReporter contactReporter = new ContactReporter();
        // Reported as "sms" as soon as the SMS screen is requested.
        contactReporter.reportInviteFriend(referer, "sms");

    }
}

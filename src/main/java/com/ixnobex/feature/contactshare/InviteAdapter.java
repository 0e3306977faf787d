package com.ixnobex.feature.contactshare;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.contactshare.entity.LocalContactEntity;

/**
 * Lists contacts by name and number. A tap opens a WhatsApp chat with that number, prefilled with
 * the invite text, and logs the invite.
 */
public class InviteAdapter extends BaseQuickAdapter<LocalContactEntity, BaseViewHolder> implements OnItemClickListener {

    private String referer;

    public InviteAdapter(String referer) {
        super(R.layout.invite_item);
        setOnItemClickListener(this);
        this.referer = referer;
    }
    @Override
    protected void convert(BaseViewHolder helper, LocalContactEntity item) {
        bindContact(helper, item);
    }

    protected void bindContact(BaseViewHolder helper, LocalContactEntity item){
        helper.setText(R.id.name, item.getN());
        helper.setText(R.id.num, item.getP());
}


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        LocalContactEntity item = getItem(position);
        final String num = item.getP();
        // The number is passed exactly as stored in the contacts, with no formatting.
        ShareHelper.openWhatsAppChat(view.getContext(), ShareHelper.getCurrentUserId(), num, referer);
        ContactReporter contactReporter = new ContactReporter();
        // This is reported even when no WhatsApp activity resolved and only the install prompt was
        // shown.
        contactReporter.reportInviteFriend(referer, "whatsapp");
    }
}

package com.ixnobex.feature.contactshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.ui.widget.HeadView;
import com.ixnobex.feature.contactshare.api.ShareApi;
import com.ixnobex.feature.contactshare.entity.LocalContactEntity;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.widget.RoundSelectorDrawable;
import com.lanreza.starhalo.utils.ScreenUtil;

/**
 * Lists contacts that have an account. Each row shows the linked user. Tapping the avatar shares
 * that user, tapping the row sends an invite, and a chat button appears on every row except the
 * signed-in user's own.
 */
public class ConnectAdapter extends BaseQuickAdapter<LocalContactEntity, BaseViewHolder> implements OnItemClickListener {
    private String referer;

    public ConnectAdapter(String referer) {
        super(R.layout.item_connect);
        this.referer = referer;
        // The adapter is its own row click listener, so every row tap goes to onItemClick below.
        setOnItemClickListener(this);
    }

    @Override
    protected void convert(BaseViewHolder helper, LocalContactEntity item) {
        bindContact(helper, item);
    }

    /**
     * Returns before touching any view when the contact has no user info, so the row keeps
     * whatever it was last bound with.
     */
    protected void bindContact(BaseViewHolder helper, LocalContactEntity item) {
        UserEntity user = item.getUserInfo();
        if (user == null) {
            return;
        }
        final HeadView ivAvatar = (HeadView) helper.getView(R.id.ivAvatar);
        final TextView tvChat = helper.getView(R.id.tvChat);
        TextView tvFollower = helper.getView(R.id.tvFollowerCount);

        ivAvatar.bindData(user.getMidAvatar(), user.getVerified());
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the avatar's context to be an Activity.
                ServiceLocator.get(ShareApi.class).shareToApp((Activity) ivAvatar.getContext(), user, referer, ivAvatar);
            }
        });

        helper.setText(R.id.tvUsername, user.getNickname());
        TextView nickname = (TextView) helper.getView(R.id.phone_nick);
        nickname.setText(item.getN());
        nickname.setVisibility(View.VISIBLE);
        // For example, 120 followers shows "120 " followed by the followers string.
        tvFollower.setText(user.getFollowers() + " " + tvChat.getContext().getString(R.string.followers));
        // The gender icon is 12dp square. setCompoundDrawables draws nothing without bounds, so
        // each drawable gets them here.
        int size = ScreenUtil.dpToPx(tvChat.getContext(), 12.0F);
        Drawable drawable = null;
        // 1 = male, 2 = female
        if (user.getSexual() == 1) {
            drawable = tvChat.getContext().getResources().getDrawable(R.drawable.icon_me_male);
            drawable.setBounds(0, 0, size, size);
        } else if (user.getSexual() == 2) {
            drawable = tvChat.getContext().getResources().getDrawable(R.drawable.icon_me_femal);
            drawable.setBounds(0, 0, size, size);
        }
        // A null drawable for other sexual values clears any icon left over from a recycled row.
        tvFollower.setCompoundDrawables(drawable, null, null, null);
        bindChatButton(user, tvChat);
        tvChat.setEnabled(true);
    }

    /**
     * Recycled views can carry any earlier state, so every visible button has its text, colour,
     * selection and background set again.
     */
    private void bindChatButton(final UserEntity item, final TextView tvChat) {
        if (ServiceLocator.get(UserService.class).isLoggedIn() && FormatUtils.isEqual(item.getUid(), ServiceLocator.get(UserService.class).getUser().getUid())) {
            tvChat.setVisibility(View.GONE);
        } else {
            tvChat.setVisibility(View.VISIBLE);
            tvChat.setText(R.string.chat);
            tvChat.setSelected(false);
            tvChat.setTextColor(tvChat.getContext().getResources().getColor(R.color.base_color_accent));
            // API 16 and later get the built background; older versions have the background
            // cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                tvChat.setBackground(buildChatBackground(tvChat.getContext()));
            } else {
                tvChat.setBackgroundDrawable(null);
            }
        }
    }

    private Drawable buildChatBackground(Context context){
        // A new drawable is built on each bind, so rows never share one background instance.
        return new RoundSelectorDrawable(
                context.getResources().getColor(R.color.base_gradient_start_color),
                context.getResources().getColor(R.color.base_gradient_end_color),
                ScreenUtil.dpToPx(context, 1.5f),
                Color.parseColor("#20FF9B00"));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A signed-out tap only calls the user service's init with the referer; no invite is sent.
        if (!ServiceLocator.get(UserService.class).isLoggedIn()) {
            ServiceLocator.get(UserService.class).init(view.getContext(), referer);
            return;
        }
        LocalContactEntity item = getItem(position);
        final UserEntity user = item.getUserInfo();
        // Tapping a contact without user info does nothing.
        if (user != null) {
            ServiceLocator.get(ShareApi.class).sendInvite(mContext, user, referer);
        }
    }
}

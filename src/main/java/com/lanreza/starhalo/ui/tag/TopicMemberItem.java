/*
 * Inflates one topic member view, without attaching it to the parent, and binds a member into it.
 * The avatar loads with a gray placeholder, and a rank badge is chosen from the admin flag or the
 * member's position. Callers add getRootView() to their own container.
 */
package com.lanreza.starhalo.ui.tag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.TopicHomeInfoEntity;

import de.hdodenhof.circleimageview.CircleImageView;

public class TopicMemberItem {
    private final View rootView;
    private CircleImageView avatarView;
    private ImageView rankIcon;
    private final Context context;
    private boolean selected = false;
    private TopicHomeInfoEntity.MemberEntity member;
    private final String tag;

    public TopicMemberItem(Context context, ViewGroup parent, String tag) {
        rootView = LayoutInflater.from(context).inflate(R.layout.topic_member_item, parent, false);
        this.context = context;
        this.tag = tag;
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        avatarView = rootView.findViewById(R.id.civMemberImg);
        rankIcon = rootView.findViewById(R.id.ivIcon);
    }

    /**
     * Stores the flag and shows the topic_newmore drawable in the avatar view.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        avatarView.setImageResource(R.drawable.topic_newmore);
    }

    public void bindMember(TopicHomeInfoEntity.MemberEntity member) {
        this.member = member;
        // A null member is still stored, but the views keep whatever they showed before.
        if(member == null) {
            return;
        }

        ImageLoaderHolder.getInstance().getImageLoader().displayPlaceholder(context, avatarView,
                member.getAvatar(), R.drawable.img_head_gray);

        // Admins get the administrator badge whatever their position.
        if(member.isAdmin()) {
            rankIcon.setImageResource(R.drawable.topic_administrator);
        } else {
            int position = member.getPosition();
            // Position 0 sets no badge, positions 1 to 3 get the matching top badge, and any other
            // value also leaves the icon unchanged.
            if(position == 0) {
                return;
            }

            switch (position) {
                case 1:
                    rankIcon.setImageResource(R.drawable.topic_top1);
                    break;
                case 2:
                    rankIcon.setImageResource(R.drawable.topic_top2);
                    break;
                case 3:
                    rankIcon.setImageResource(R.drawable.topic_top3);
                    break;
            }
        }
    }

    public View getRootView() {
        return rootView;
    }
}

package com.lanreza.starhalo.ui.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.comment.publish.CommentSheet;
import com.ixnobex.feature.comment.publish.entity.CommentEvent;
import com.ixnobex.feature.contactshare.contract.ShareContract;
import com.ixnobex.feature.picture.ui.ImageShowFragment;
import com.ixnobex.feature.privatemessage.data.ChatEntity;
import com.ixnobex.feature.publish.PublishMessageListener;
import com.ixnobex.feature.ui.chatlist.ChatListPresenter;
import com.ixnobex.feature.ui.event.UiEvent;
import com.ixnobex.feature.websocket.connect.WebSocketClient;
import com.ixnobex.feature.websocket.model.ConnectionState;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.util.FormatUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.event.UpdateAccountEvent;
import com.lanreza.starhalo.helper.NetworkChecker;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.home.nearby.PostDetailActivity;
import com.lanreza.starhalo.ui.user.UserProfileFragment;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.statusbar.StatusBarHelper;
import io.github.prototypez.appjoint.AppJoint;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Chat tab. It hosts the chat list fragment from ChatListPresenter, switches header controls by
 * unread count, and routes UI and comment events to other screens.
 */
public class NotificationFragment extends PageTrackFragment implements View.OnClickListener, FeedConfig {

    private String replyTarget;
    private TextView titleView;
    private TextView numView;
    private ImageView deleteView;
    private ImageView inviteView;
    private ImageView backView;
    private ChatListPresenter contentDelegate;
    WebSocketClient.StatusListener imStatusListener = this::onImStatusChanged;

    private boolean hasUnread = false;

    public static NotificationFragment newInstance(String referer){
        Bundle bundle = new Bundle();
        setPrePageReferer(bundle, referer);
        NotificationFragment fragment = new NotificationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In both layouts the bottom padding keeps content clear of the home tab bar.
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        if (StatusBarHelper.isTranslucent()) {
            view.setPadding(0, ScreenUtil.getStatusBarHeight(getActivity()), 0, getResources().getDimensionPixelOffset(R.dimen.home_bottom_tab_height));
        } else {
            view.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.home_bottom_tab_height));
        }
        // Paired with unregister in onDestroyView. EventBus throws if the same subscriber
        // registers twice, so both calls must stay on the view lifecycle.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Cleared on each load so that a comment event from an earlier reply cannot open a
        // profile.
        replyTarget = null;
        // Needs contentDelegate, which is only set in onViewCreated.
        contentDelegate.observeChats(this, unreadObserver);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Removes the listener added in bindViews; without this the client keeps calling into a
        // destroyed view.
        AppJoint.service(PublishMessageListener.class).onMessageSent(imStatusListener);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        ChatListPresenter.ChatListPresenterFactory clpFactory = AppJoint.service(ChatListPresenter.ChatListPresenterFactory.class);
        contentDelegate = clpFactory.createPresenter(getReferer());
        // Whichever branch runs, the presenter's fragment ends up in flContainer.
        if (contentDelegate.getFragment() instanceof me.yokeyword.fragmentation.ISupportFragment) {
            loadRootFragment(R.id.flContainer, (me.yokeyword.fragmentation.ISupportFragment) contentDelegate.getFragment());
        } else {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.flContainer, contentDelegate.getFragment())
                    .commit();
        }
        // Both observers are tied to the fragment's lifecycle, so they are dropped when the
        // fragment is destroyed, not when its view is.
        LiveEventBus.get().with("key_message_event", UiEvent.class).observe(this, new Observer<UiEvent>() {
            @Override
            public void onChanged(@Nullable UiEvent uiEvent) {
                handleUiEvent(uiEvent);
            }

            public void handleUiEvent(UiEvent uiEvent) {
                if (uiEvent == null) return;
                // Codes without a case here are ignored.
                switch (uiEvent.code) {
                    case UiEvent.SHOW_ALERT_CLOSE:
                        PostDetailActivity.startById(getActivity(), uiEvent.title, getReferer(), false, !TextUtils.isEmpty(uiEvent.actionLabel), uiEvent.actionLabel, false);
                        break;
                    case UiEvent.AVATAR_ACTION:
                        UserEntity userEntity = new UserEntity();
                        userEntity.setUid(uiEvent.user.getUid());
                        userEntity.setAvatar(uiEvent.user.getAvatar());
                        userEntity.setNickname(uiEvent.user.getNickname());
                        userEntity.setVerified(uiEvent.user.getVerified());
                        UserProfileFragment.open(getActivity(), userEntity, getReferer());
                        break;
                    case UiEvent.SHOW_ALERT_ACTION:
                            // Remembered so that the matching comment event below can open the
                            // author's profile.
                            replyTarget = uiEvent.title;
                            CommentSheet.Factory factory = AppJoint.service(CommentSheet.Factory.class);
                            if (factory != null) {
                                FragmentContainerActivity.start(getActivity(), (Fragment) factory.create(
                                        uiEvent.title,
                                        null,
                                        uiEvent.actionUrl,
                                        uiEvent.actionLabel,
                                        uiEvent.message,
                                        getReferer(),null,null), "Reply");
                            }
                        break;
                    case UiEvent.NEW_IMAGE_AVAILABLE:
                        FragmentContainerActivity.start(getActivity(), ImageShowFragment.newInstance(uiEvent.image, false, getReferer()), null);
                        break;
                }
            }
        });
        LiveEventBus.get().with("key_comment_event", CommentEvent.class)
                .observe(this, new Observer<CommentEvent>() {
                    @Override
                    public void onChanged(@Nullable CommentEvent commentEvent) {
                        handleCommentEvent(commentEvent);
                    }

                    public void handleCommentEvent(CommentEvent event) {
                        if (event == null) return;
                        // Opens the profile only for jump-to-user events whose vid equals the last
                        // reply target.
                        if (event.type == CommentEvent.TYPE_JUMP_USER && event.userEntity != null) {
                            if (FormatUtils.isEqual(replyTarget, event.vid)) {
                                UserProfileFragment.open(getActivity(), event.userEntity, getReferer());
                            }
                        }
                    }
                });
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tvTitle);
        numView = view.findViewById(R.id.num);
        inviteView = view.findViewById(R.id.iv_invite);
        view.findViewById(R.id.chat_with_friends).setOnClickListener(this);
        inviteView.setOnClickListener(this);
        deleteView = view.findViewById(R.id.delete);
        deleteView.setOnClickListener(this);
        backView = view.findViewById(R.id.back);
        backView.setOnClickListener(this);
        // Registered once per view and removed in onDestroyView.
        AppJoint.service(PublishMessageListener.class).onMessageReceived(imStatusListener);
    }

    private Observer<Set<ChatEntity>> unreadObserver = (Set<ChatEntity> chatEntities)-> onUnreadChanged(chatEntities);

    private void onImStatusChanged(ConnectionState state) {
        // Callbacks that arrive while the fragment is detached are ignored.
        if (getActivity() == null || !isAdded()) return ;
        if (state == ConnectionState.Disable) {
            // Only the Disable state triggers a network check report.
            NetworkChecker.INSTANCE.checkAndReport("im_issue", ServerHosts.getApiHost(), false);
        }
    }

    /**
     * Unread simply means the set is non-empty. In that case the header shows delete, count and
     * back instead of invite and title.
     */
    private void onUnreadChanged(Set<ChatEntity> entities) {
        if (entities.size() > 0) {
            hasUnread = true;
        } else {
            hasUnread = false;
        }
        updateUnreadUi(entities);
    }

    private void updateUnreadUi(Set<ChatEntity> entities) {
        if (hasUnread) {
            deleteView.setVisibility(View.VISIBLE);
            numView.setVisibility(View.VISIBLE);
            backView.setVisibility(View.VISIBLE);
            inviteView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            // For example, three chat entities show "3".
            numView.setText(String.valueOf(entities.size()));
        } else {
            deleteView.setVisibility(View.GONE);
            numView.setVisibility(View.GONE);
            backView.setVisibility(View.GONE);
            inviteView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
        }
        backView.requestLayout();
    }

    @Override
    public void startRefresh() {
        ChatListPresenter presenter = contentDelegate;
    }

    public boolean handleBack() {
        return contentDelegate.clearSelectionOnBack();
    }

    @Override
    public String getReferrerSuffix() {
        return "chat";
    }

    /**
     * Delivered on the main thread. It refreshes only when the account update leaves the user
     * logged out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateAccountEvent event) {
        if (!ServiceLocator.get(UserService.class).isLoggedIn()) {
            startRefresh();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.chat_with_friends) {
            ShareContract.Creator creator = ServiceLocator.get(ShareContract.Creator.class);
            // Opens the contact share screen built by the Creator service and reports the entry
            // with source "notify".
            FragmentContainerActivity.start(getActivity(), (PageTrackFragment) creator.create(getReferer(), 1).getFragment(), null);
            new FeedReporter().reportEnterContact("notify", getReferer());
        } else if (view.getId() == R.id.delete) {
            // Delete reloads the chat list.
            contentDelegate.reload();
        } else if(view.getId() == R.id.back) {
            handleBack();
        }
    }
}

/*
 * Hosts the four bottom tabs with a middle add button, and routes an optional DispatchEvent passed
 * in the arguments. onCreate reads the event; onCreateView registers on EventBus, builds the
 * bottom bar and observes "KEY_TO_CHANGE_TAB"; onActivityCreated creates the four root fragments,
 * or finds them again after a recreate; b_ handles the event only on a fresh start. tabFragments,
 * indexed 0 to 3 in bottom-bar order, is shared by tab switching, reselect and dispatch handling.
 * The inbox tab at index 2 requires login, and its badge follows message tips and is cleared on
 * logout.
 */
package com.lanreza.starhalo.ui.home.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnobex.feature.base.host.entity.UserBasicInfo;
import com.ixnobex.feature.base.publish.ui.BaseFragment;
import com.ixnobex.feature.privatemessage.data.MessageTipsEntity;
import com.ixnobex.feature.ui.TabHelper;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.widget.PopupWindowHolder;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.login.api.LoginApi;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.events.CloseActivityEvent;
import com.lanreza.starhalo.events.LoginEvent;
import com.lanreza.starhalo.events.PopupEvent;
import com.lanreza.starhalo.data.DeepLinkHelper;
import com.lanreza.starhalo.data.LoginPrompt;
import com.lanreza.starhalo.entity.DispatchEvent;
import com.lanreza.starhalo.account.UserManager;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.private_message.MessageTipsObserver;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.home.HomeV2Fragment;
import com.lanreza.starhalo.ui.home.NotificationFragment;
import com.lanreza.starhalo.ui.home.TabPage;
import com.lanreza.starhalo.ui.me.MeV2Fragment;
import com.lanreza.starhalo.ui.select_media.SelectedMediaFragmentV2;
import com.lanreza.starhalo.ui.tag.TopicFragment;
import com.lanreza.starhalo.ui.widget.BottomBar;
import com.lanreza.starhalo.ui.widget.BottomBarTab;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.SpUtils;
import com.lanreza.starhalo.utils.TagViewFactory;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment {
    private BottomBar bottomBar;
    private TabHelper fragmentHelper;
    /**
     * Read once in onCreate. It picks the home fragment's initial type and, after start, the tab
     * or deep link to open; it is null when none was passed.
     */
    private DispatchEvent dispatchEvent;
    /**
     * Kept so onDestroyView can remove the same listener that initBottomBar added.
     */
    private LoginApi.LoginListener loginListener;


    public static MainFragment newInstance(DispatchEvent deepLinkEntity) {
        Bundle args = new Bundle();
        // A null event is not stored, so onCreate reads back null.
        if (deepLinkEntity != null) {
            args.putParcelable(DispatchEvent.class.getName(), deepLinkEntity);
        }
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            dispatchEvent = args.getParcelable(DispatchEvent.class.getName());
        }
        fragmentHelper = new TabHelper();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Registered here and unregistered in onDestroyView, so event handlers only run while the
        // view exists.
        EventBus.getDefault().register(this);
        initBottomBar(view);
        // Observed with this fragment as lifecycle owner. Any non-null value switches the bottom
        // bar to position 0.
        LiveEventBus.get().with("KEY_TO_CHANGE_TAB", Integer.class).observe(this, (index) -> selectHomeTab(index));
        return view;
    }

    private void selectHomeTab(@Nullable Integer index) {
        if (bottomBar != null && index != null) {
            bottomBar.setCurrentItem(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // The listener is removed once and cleared, so a second onDestroyView does not remove it
        // again.
        if (loginListener != null) {
            ServiceLocator.getService(LoginApi.class).removeLoginListener(loginListener);
            loginListener = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A HomeV2Fragment that can already be found means the tab fragments are still in the
        // fragment manager, so they are looked up instead of loaded again. Otherwise all four are
        // added to fl_tab_container and index 0 is shown first.
        SupportFragment firstFragment = findFragment(HomeV2Fragment.class);
        if (firstFragment == null) {
            tabFragments[0] = createHomeFragment();
            tabFragments[1] = TopicFragment.Companion.newInstance(getReferer());
            tabFragments[2] = NotificationFragment.newInstance(getReferer());
            tabFragments[3] = MeV2Fragment.Companion.newInstance(getReferer());
            loadMultipleRootFragment(R.id.fl_tab_container, 0,
                    tabFragments[0],
                    tabFragments[1],
                    tabFragments[2],
                    tabFragments[3]);
        } else {
            tabFragments[0] = firstFragment;
            tabFragments[1] = findFragment(TopicFragment.class);
            tabFragments[2] = findFragment(NotificationFragment.class);
            tabFragments[3] = findFragment(MeV2Fragment.class);
        }
    }

    @Override
    public void b_(@Nullable Bundle savedInstanceState) {
        super.b_(savedInstanceState);
        if (getActivity() == null || isDetached()) {
            return;
        }
        if (dispatchEvent != null) {
            // On a restored start savedInstanceState is non-null, so the stored event is not
            // replayed.
            if (savedInstanceState == null) {
                handleDispatchEvent(dispatchEvent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shared between the PopupEvent handler, which creates it, and onPopupClick, which dismisses
     * it.
     */
    private PopupWindowHolder popup;

    @Override
    protected boolean isTimingEnabled() {
        return false;
    }

    public void updateMessageBadge(MessageTipsEntity tipsEntity) {
        if (tipsEntity != null) {
            // Index 2 is the inbox tab; the total is both shown on it and saved under
            // "message_tips_num".
            bottomBar.getItem(2).setUnreadCount(tipsEntity.getTotal());
            SpUtils.put("message_tips_num", tipsEntity.getTotal());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        UserService service = ServiceLocator.getService(UserService.class);
        boolean logined = service.isLoggedIn();
        // Only a logged-out state clears the badge; a login leaves it as it is.
        if (!logined) {
            resetMessageBadge();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PopupEvent event) {
        if (!v_()) {
            return;
        }
        // A new popup is built only when none is showing, so repeated PopupEvents do not stack
        // popups.
        if (popup == null || !popup.isShowing()) {
            popup = TagViewFactory.createPopup(getContext(), bottomBar, 0, 0);
            popup.getContentView().setOnClickListener(v -> onPopupClick(v));
        }
    }

    private void onPopupClick(View v) {
        // Uploads opened from the popup are logged with item type "pop", before the popup is
        // dismissed.
        openUpload("pop");
        popup.getPopupWindow().dismiss();
    }

    private void initBottomBar(View view) {
        bottomBar = view.findViewById(R.id.bottomBar);
        BottomBarTab tabHome = new BottomBarTab(
                z, R.drawable.home_tab_selector, R.drawable.icon_home_drak, getResources().getString(R.string.tab_home));
        BottomBarTab tabSpecial = new BottomBarTab(
                z, R.drawable.specials_tab_selector, R.drawable.dock_icon_specials, getResources().getString(R.string.tab_specials));
        BottomBarTab tabMessage = new BottomBarTab(
                z, R.drawable.inbox_tab_selector, R.drawable.icon_message_drak, getResources().getString(R.string.tab_inbox));
        BottomBarTab tabMe = new BottomBarTab(
                z, R.drawable.user_tab_selector, R.drawable.icon_me_drak, getResources().getString(R.string.tab_me));

        // Added in the order home, specials, inbox, me, which matches tabFragments indices 0 to 3.
        bottomBar.addItem(tabHome).addItem(tabSpecial).addItem(tabMessage).addItem(tabMe);
        // 加号键
        ImageView openCameraText = new ImageView(getActivity());
        openCameraText.setImageResource(R.drawable.dock_icon_add);
        openCameraText.setScaleType(ImageView.ScaleType.CENTER);
        openCameraText.setBackgroundResource(R.drawable.dock_add_bg);
        // The add button is 46 by 34 dp with 10 dp margins on both sides, centred vertically.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(getActivity(), 46f), ScreenUtil.dpToPx(getActivity(), 34f));
        params.leftMargin = params.rightMargin = ScreenUtil.dpToPx(getActivity(), 10f);
        params.gravity = Gravity.CENTER_VERTICAL;
        openCameraText.setLayoutParams(params);
        bottomBar.addMiddleView(openCameraText);
        middleViewAdded = true;
        openCameraText.setOnClickListener(v -> onAddButtonClick(v));

        bottomBar.setDarkPos(-1);
        bottomBar.setOnTabSelectedListener(new BottomBar.BottomBarListener() {
            private long lastReselectTime;
            @Override
            public void onTabSelected(int position, int prePosition) {
                // Switches the visible fragment by index: the new tab's fragment is shown and the
                // previous one hidden.
                showHideFragment(tabFragments[position], tabFragments[prePosition]);
                // 数据统计
                String itemName = "home";
                // Maps position to the logged name: 1 is "topic", 2 "message", 3 "me", and
                // anything else keeps "home".
                if (position == 3) {
                    itemName = "me";
                } else if (position == 1) {
                    itemName = "topic";
                } else if (position == 2) {
                    itemName = "message";
                }
                EventLogger.event("bottab_click").put("item_name", itemName).send();
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {
                // Reselects are throttled to one every 2000 ms. For example, reselects at t=0,
                // 1500 and 2600 ms scroll at 0 and 2600 only. lastReselectTime starts at 0, so the
                // first reselect always acts.
                if (System.currentTimeMillis() - lastReselectTime > 2000) {
                    SupportFragment fragment = tabFragments[position];
                    if (fragment instanceof TabPage) {
                        ((TabPage)fragment).scrollToTop();
                    }
                    lastReselectTime = System.currentTimeMillis();
                }
            }

            @Override
            public boolean onTabIntercept(int position) {
                // 点击第三个tab但是没有登录的时候拦下来
                if (position == 2 && !UserManager.getInstance().isLogin()) {
                    new LoginPrompt(getReferer()).show(getContext());
                    // Returning true blocks the switch to the inbox tab while the login prompt
                    // shows.
                    return true;
                }
                return false;
            }
        });

        MessageTipsObserver tipsObserver = new MessageTipsObserver();
        // Tied to this fragment's lifecycle; every tips update goes to updateMessageBadge.
        tipsObserver.observe(this, tips -> handleMessageTips(tips));

        loginListener = new LoginApi.LoginListener() {
            @Override
            public void onLoginSuccess() {
                if (bottomBar != null) {
                    // Posted to the bar's message queue, so the switch to the home tab runs on the
                    // main thread after the current work finishes.
                    bottomBar.post(() -> resetToHomeTab());
                }
            }

            private void resetToHomeTab() {
                bottomBar.setCurrentItem(0);

            }

            @Override
            public void onUserInfoLoaded(UserBasicInfo userData) {

            }

            @Override
            public void onLogout(UserBasicInfo userData) {

            }
        };
        ServiceLocator.getService(LoginApi.class).addLoginListener(loginListener);
    }

    private boolean middleViewAdded = false;

    private void onAddButtonClick(View view) {
        openUpload("");
    }

    private void handleMessageTips(MessageTipsEntity tipsEntity) {
        updateMessageBadge(tipsEntity);
    }

    private void openUpload(String adType) {
        // Opens media selection in a container activity, then sets the static CloseActivityEvent
        // fields before logging. adType is "" from the add button and "pop" from the popup.
        SelectedMediaFragmentV2 fragment = SelectedMediaFragmentV2.newInstance(getReferer());
        FragmentContainerActivity.start(getActivity(),
                fragment, null);
        CloseActivityEvent.resultCode = 0;
        CloseActivityEvent.source = "bot_tab";
        EventLogger.event("upload_click")
                .put("referer", getReferer())
                .put("ser_type", CloseActivityEvent.source)
                .put("item_type", adType)
                .send();
    }

    private void resetMessageBadge() {
        // The saved count is zeroed along with the badge, so both stay at 0 together.
        SpUtils.put("message_tips_num", 0);
        bottomBar.getItem(2).setUnreadCount(0);
    }

    @Override
    public void e() {
        super.e();
    }

    @Override
    public void y_() {
        super.y_();
        bottomBar.getCurrentItemPosition();
    }

    /**
     * Filled in onActivityCreated and null until then; entries follow bottom-bar order.
     */
    private SupportFragment[] tabFragments = new SupportFragment[4];

    @Override
    public void a(int requestCode, int resultCode, Bundle data) {
        super.a(requestCode, resultCode, data);
    }

    public void showFragment(SupportFragment target) {
        showHideFragment((ISupportFragment) target);
    }

    private HomeV2Fragment createHomeFragment() {
        // Maps a home event's subtype to the home type: "dp" gives "image", "video" gives
        // "status", "moment" gives "show". Any other subtype, a non-home event or no event leaves
        // it null.
        String homeType = null;
        if (dispatchEvent != null && "home".equals(dispatchEvent.getEventType())) {
            if ("dp".equals(dispatchEvent.getEventSubType())) {
                homeType = "image";
            } else if ("video".equals(dispatchEvent.getEventSubType())) {
                homeType = "status";
            } else if ("moment".equals(dispatchEvent.getEventSubType())) {
                homeType = "show";
            }
        }

        return HomeV2Fragment.newInstance(homeType);
    }

    public void handleDispatchEvent(DispatchEvent dispatchEvent) {
        if (dispatchEvent == null) {
            return;
        }
        // For home events the bottom bar goes to index 0, then the home sub-tab is picked: "dp" is
        // 0, "video" 1, "moment" 2. Any other subtype keeps pos at -1 and leaves the sub-tab
        // unchanged.
        if ("home".equals(dispatchEvent.getEventType())) {
            bottomBar.setCurrentItem(0);
            int pos = -1;
            if ("dp".equals(dispatchEvent.getEventSubType())) {
                pos = 0;
            } else if ("video".equals(dispatchEvent.getEventSubType())) {
                pos = 1;
            } else if ("moment".equals(dispatchEvent.getEventSubType())) {
                pos = 2;
            }
            if (pos > -1 && tabFragments[0] != null) {
                ((HomeV2Fragment)tabFragments[0]).selectTab(pos);
            }
        } else if ("message".equals(dispatchEvent.getEventType())) {
            // 消息不登录拦截后续处理
            if (bottomBar != null) {
                // Switches to the inbox tab, then passes the event to DeepLinkHelper; both steps
                // are skipped if the bar has not been built.
                bottomBar.setCurrentItem(2);
                DeepLinkHelper.handle(getActivity(), dispatchEvent);
            }
        } else {
            // Any event type other than "home" or "message" goes straight to DeepLinkHelper.
            DeepLinkHelper.handle(getActivity(), dispatchEvent);
        }
    }
}

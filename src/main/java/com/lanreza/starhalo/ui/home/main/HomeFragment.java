package com.lanreza.starhalo.ui.home.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.host.entity.UserBasicInfo;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.privatemessage.data.MessageTipsEntity;
import com.ixnobex.feature.ui.UiHelper;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.login.api.LoginApi;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.app.CrashHandler;
import com.lanreza.starhalo.entity.DispatchEvent;
import com.lanreza.starhalo.event.NoPostEvent;
import com.lanreza.starhalo.event.UpdateAccountEvent;
import com.lanreza.starhalo.helper.DeepLinkDispatcher;
import com.lanreza.starhalo.helper.DispatchEventParser;
import com.lanreza.starhalo.helper.LoginHelper;
import com.lanreza.starhalo.private_message.MessageTipsBinder;
import com.lanreza.starhalo.ui.home.FeedConfig;
import com.lanreza.starhalo.ui.home.NotificationFragment;
import com.lanreza.starhalo.ui.me.MeFragment;
import com.lanreza.starhalo.ui.tag.TopicFragment;
import com.lanreza.starhalo.ui.widget.BottomBar;
import com.lanreza.starhalo.ui.widget.BottomBarTab;
import com.lanreza.starhalo.utils.SpUtils;

import me.yokeyword.fragmentation.SupportFragment;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the four bottom tabs: 0 feed, 1 topic, 2 inbox, 3 me. The order must match the items added
 * in initBottomBar and the indices used in onTabSelected, handleDispatch and the badge code.
 */
public class HomeFragment extends PageTrackFragment {
    /**
     * Indexed by tab position and filled in onActivityCreated.
     */
    private SupportFragment[] fragments = new SupportFragment[4];
    private BottomBar bottomBar;
    private DispatchEvent dispatchEvent;
    private UiHelper uiHelper;
    private LoginApi.LoginCallback loginCallback;

    /**
     * The event is optional. Without it no argument is stored, and dispatchEvent stays null in
     * onCreate.
     */
    public static HomeFragment newInstance(DispatchEvent deepLinkDispatchEvent) {
        Bundle bundle = new Bundle();
        if (deepLinkDispatchEvent != null) {
            bundle.putParcelable(DispatchEvent.class.getName(), deepLinkDispatchEvent);
        }
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            dispatchEvent = bundle.getParcelable(DispatchEvent.class.getName());
        }
        uiHelper = new UiHelper();
        CrashHandler.INSTANCE.showCrashTips(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Registered with the view and unregistered in onDestroyView, so the handlers only run
        // while bottomBar exists.
        EventBus.getDefault().register(this);
        initBottomBar(view);
        // Any component can post a tab index under this key. The observer follows this fragment's
        // lifecycle, and switchTab ignores null.
        LiveEventBus.get()
                .with("KEY_TO_CHANGE_TAB", Integer.class)
                .observe(this, integer -> switchTab(integer));
        return view;
    }

    private void switchTab(Integer integer) {
        if (integer != null)
            bottomBar.setCurrentItem(integer.intValue());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (loginCallback != null) {
            ServiceLocator.get(LoginApi.class).removeLoginListener(loginCallback);
            loginCallback = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected boolean isTrackEnabled() {
        return false;
    }

    /**
     * After re-creation, the restored child fragments are found and reused instead of being
     * duplicated. Only the feed tab is loaded here. The others are added the first time they are
     * selected.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fragments[0] = findChildFragment(com.lanreza.starhalo.ui.home.HomeFragment.class);
        if (fragments[0] == null) {
            fragments[0] = createFeedFragment();
            loadMultipleRootFragment(R.id.fl_tab_container, 0, fragments[0]);
        }

        fragments[1] = findChildFragment(TopicFragment.class);
        if (fragments[1] == null) {
            fragments[1] = com.lanreza.starhalo.ui.tag.TopicFragment.Companion.newInstance(getReferer());
        }

        fragments[2] = findChildFragment(NotificationFragment.class);
        if (fragments[2] == null) {
            fragments[2] = NotificationFragment.newInstance(getReferer());
        }

        fragments[3] = findChildFragment(MeFragment.class);
        if (fragments[3] == null) {
            fragments[3] = MeFragment.Factory.newInstance(getReferer());
        }
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity == null || isDetached())
            return;
        // The deep link is handled only on a fresh start, never again after state restoration.
        if (dispatchEvent != null && savedInstanceState == null) {
            handleDispatch(dispatchEvent);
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

    public void onEvent(MessageTipsEntity event) {
        if (event != null) {
            bottomBar.getItem(2).setUnreadCount(event.getTotal());
            SpUtils.putInt("message_tips_num", event.getTotal());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateAccountEvent event) {
        // The badge is cleared on logout only. A login leaves it untouched.
        if (!ServiceLocator.get(UserService.class).isLoggedIn()) {
            resetUnreadBadge();
        }
    }

    private void initBottomBar(View view) {
        bottomBar = view.findViewById(R.id.bottomBar);
        bottomBar.addItem(new BottomBarTab(getActivity(), R.drawable.home_tab_selector, R.drawable.icon_home_drak,
                getResources().getString(R.string.tab_home)))
                .addItem(new BottomBarTab(getActivity(), R.drawable.specials_tab_selector, R.drawable.dock_icon_specials,
                        getResources().getString(R.string.tab_specials)))
                .addItem(new BottomBarTab(getActivity(), R.drawable.inbox_tab_selector, R.drawable.icon_message_drak,
                        getResources().getString(R.string.tab_inbox)))
                .addItem(new BottomBarTab(getActivity(), R.drawable.user_tab_selector, R.drawable.icon_me_drak,
                        getResources().getString(R.string.tab_me)));
        bottomBar.setDarkPos(-1);
        bottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            private long lastClickTime;

            @Override
            public boolean interceptTabSelect(int position) {
                // The inbox needs a logged-in user. Returning true blocks the tab switch and the
                // login page opens instead.
                if (position == 2 && !UserManager.getInstance().isLoggedIn()) {
                    //未登录跳转登录页
                    LoginHelper loginHelper = new LoginHelper(getReferer());
                    loginHelper.login(getContext());
                    return true;
                }
                return false;
            }

            @Override
            public void onTabSelected(int newPosition, int prePosition) {
                // Ignores selections that arrive after the fragment is no longer added.
                if (!isAdded())
                    return;
                // Tab fragments other than the feed are attached on their first selection.
                if (!fragments[newPosition].isAdded())
                    loadMultipleRootFragment(R.id.fl_tab_container, -1, fragments[newPosition]);
                showHideFragment(fragments[newPosition], fragments[prePosition]);
                // Reported names: 0 home, 1 topic, 2 message, 3 me. Any other position falls back
                // to "home".
                String reportTab = "home";
                if (newPosition == 3) {
                    reportTab = "me";
                } else if (newPosition == 1) {
                    reportTab = "topic";
                } else if (newPosition == 2) {
                    reportTab = "message";
                }
                EventLogger.event("bottab_click").put("item_name", reportTab).report();
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {
                // Reselection acts at most once per 2000 ms. lastClickTime only moves when it
                // acts, so taps within 2 s of the last handled one are dropped. Only FeedConfig
                // tabs react.
                if (System.currentTimeMillis() - lastClickTime > 2000) {
                    SupportFragment fragment = fragments[position];
                    if (fragment instanceof FeedConfig) {
                        ((FeedConfig) fragment).onTabReselected();
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // Tips are observed with this fragment as lifecycle owner and routed to the same badge
        // update as onEvent.
        new MessageTipsBinder().observeMessageTips(this, messageTipsEntity -> onMessageTips(messageTipsEntity));

        loginCallback = new LoginApi.LoginCallback() {
            @Override
            public void onLoginSuccess(UserBasicInfo userBasicInfo) {

            }

            @Override
            public void onLogout() {
                if (bottomBar != null) {
                    // Posted to the view's queue so the switch to the home tab runs on the main
                    // thread. The null check covers a view that was never created.
                    bottomBar.post(() -> selectHomeTab());
                }
            }

            private void selectHomeTab() {
                bottomBar.setCurrentItem(0);
            }

            @Override
            public void onUserInfoUpdated(UserBasicInfo userBasicInfo) {

            }
        };
        ServiceLocator.get(LoginApi.class).addLoginListener(loginCallback);
    }

    private void onMessageTips(MessageTipsEntity newPrivateMessageEntity) {
        onEvent(newPrivateMessageEntity);
    }

    /**
     * The stored count and the badge are both set to 0 together.
     */
    private void resetUnreadBadge() {
        SpUtils.putInt("message_tips_num", 0);
        bottomBar.getItem(2).setUnreadCount(0);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoPostEvent event) {

    }

    /**
     * Maps a home deep link's subtype to the feed's first tab: dp → image, video → status, moment
     * → show. Anything else gives null.
     */
    private com.lanreza.starhalo.ui.home.HomeFragment createFeedFragment() {
        String eventTab = null;
        if (dispatchEvent != null && "home".equals(dispatchEvent.getEventType())) {
            if ("dp".equals(dispatchEvent.getEventSubType())) {
                eventTab = "image";
            } else if ("video".equals(dispatchEvent.getEventSubType())) {
                eventTab = "status";
            } else if ("moment".equals(dispatchEvent.getEventSubType())) {
                eventTab = "show";
            }
        }
        return com.lanreza.starhalo.ui.home.HomeFragment.newInstance(eventTab);
    }

    /**
     * A null event is ignored. "home" selects tab 0 and, when a subtype is present, switches the
     * feed's inner tab. "message" selects the inbox before forwarding. Every other type is
     * forwarded unchanged.
     */
    public void handleDispatch(DispatchEvent event) {
        if (event != null) {
            if ("home".equals(event.getEventType())) {
                bottomBar.setCurrentItem(0);
                if (event.getEventSubType() != null) {
                    // The cast relies on slot 0 always holding the feed pager.
                    if (fragments[0] != null) {
                        ((com.lanreza.starhalo.ui.home.HomeFragment) fragments[0]).selectTabByName(DispatchEventParser.normalizeType(event.getEventSubType()));
                    }
                }
            } else if ("message".equals(event.getEventType())) {
                // Without a bottom bar, a message event is not forwarded at all.
                if (bottomBar != null) {
                    bottomBar.setCurrentItem(2);
                    DeepLinkDispatcher.dispatchEvent(getActivity(), event);
                }
            } else {
                DeepLinkDispatcher.dispatchEvent(getActivity(), event);
            }
        }
    }
}

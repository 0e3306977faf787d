/*
 * Registers, for a given uid, the host services the message feature looks up through
 * ServiceLocator: user service, API paths, app info and session. It then starts the feature's
 * connection. setUp must come before connect, because connect makes the presenter, which inits the
 * center and connects using those registrations. MessagesTest calls setUp before every test and
 * connect only once.
 */
package com.ixnobex.feature.privatemessage;

import android.content.Context;

import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.host.entity.UserBasicInfo;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.common.ApiPaths;
import com.ixnobex.feature.common.AppInfoProvider;
import com.ixnobex.feature.common.UserSessionInfo;
import com.ixnobex.feature.network.InfraTestEnv;
import com.ixnobex.feature.privatemessage.core.PrivateMessageCenter;
import com.ixnobex.feature.privatemessage.data.UserInfo;
import com.ixnobex.feature.websocket.model.ConnectionState;

/** The host side the app start registers for the message feature (hosts, app info, session), for uid. */
final class MessagesTestEnv {

    /**
     * One host serves as root, API, barrage and static host, so every request goes to the same
     * server.
     */
    static final String HOST = "https://api.sampleapp.example";

    private MessagesTestEnv() {
    }

    /**
     * Returns the Context from InfraTestEnv.setUp, which the app-info provider also hands out.
     */
    static Context setUp(final String uid) {
        final Context context = InfraTestEnv.setUp();
        final UserEntity me = new UserEntity();
        me.setUid(uid);
        // the login module's UserService: the network layer adds the uid to each request's params
        ServiceLocator.register(UserService.class, new UserService() {
            public boolean isLoggedIn() { return true; }
            public UserEntity getUser() { return me; }
            public UserBasicInfo getUserBasicInfo() { return null; }
            public String getUserId() { return uid; }
            public boolean isInitialized() { return true; }
            public void init(Context c, String referer) { }
            // Login succeeds at once with the same user, without any screen.
            public void login(Context c, String referer, LoginCallback callback) { callback.onSuccess(me); }
            public void logout() { }
        });
        InfraTestEnv.setUpNetwork(0, "http://upload.service.example");
        ServiceLocator.register(ApiPaths.class, new ApiPaths() {
            public String getRootHost() { return HOST; }
            public String getApiHost() { return HOST; }
            public String getBarrageHost() { return HOST; }
            public String getStaticHost() { return HOST; }
            // Each path is a fixed string, so the server must answer these exact routes.
            public String getIpServerPath() { return "/api/imserver/ip_server/get_server"; }
            public String getUploadByMetaPath() { return "/api/media/mw/upload_by_meta"; }
            public String getReportSetPath() { return "/api/imserver/report/set"; }
            public String getProfilePath() { return "/api/hub/user_info/profile"; }
            public String getBlockListPath() { return "/api/hub/block/list"; }
            public String getBlockAddPath() { return "/api/hub/block/add"; }
            public String getBlockRemovePath() { return "/api/hub/block/remove"; }
            public String getRelationshipStatusPath() { return "/api/hub/relationship/status"; }
            public String getSettingGetPath() { return "/api/imserver/setting/get"; }
            public String getSettingSetPath() { return "/api/imserver/setting/set"; }
        });
        ServiceLocator.register(AppInfoProvider.class, new AppInfoProvider() {
            public boolean isDebug() { return true; }
            public Context getContext() { return context; }
            public String getAppName() { return "starhalo"; }
            public String getToken() { return "2.38"; }
            public String getChannel() { return ""; }
            public String getDeviceId() { return "dev-1"; }
        });
        ServiceLocator.register(UserSessionInfo.class, new UserSessionInfo() {
            public String getUserId() { return uid; }
            public boolean isLoggedIn() { return true; }
            // A new UserInfo with nickname me is made on each call.
            public UserInfo getUserInfo() { return new UserInfo(uid, "me", "", 0, 0, 0); }
        });
        return context;
    }

    /** The message feature as the app starts it for a logged-in user: the presenter inits the center, which connects. */
    static MessagePresenter connect() throws Exception {
        // Starts at Idle; the listener overwrites it with each state the center reports.
        final ConnectionState[] state = {ConnectionState.Idle};
        // Added before the presenter is made, so the move to Ready cannot be missed.
        PrivateMessageCenter.Companion.getInstance().addConnectionListener(s -> state[0] = s);
        MessagePresenter presenter = MessagePresenter.Companion.getInstance();
        InfraTestEnv.await(() -> state[0] == ConnectionState.Ready);
        // Ready starts the first sync; a notify that comes while a sync runs is dropped (the next
        // one pulls it), so the tests begin after that sync
        final long synced = System.currentTimeMillis() + 1000;
        InfraTestEnv.await(() -> System.currentTimeMillis() > synced);
        return presenter;
    }
}

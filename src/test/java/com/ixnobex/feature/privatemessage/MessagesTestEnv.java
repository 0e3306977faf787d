package com.ixnobex.feature.privatemessage;

import android.content.Context;

import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.common.ApiPaths;
import com.ixnobex.feature.common.AppInfoProvider;
import com.ixnobex.feature.common.UserSessionInfo;
import com.ixnobex.feature.network.InfraTestEnv;
import com.ixnobex.feature.privatemessage.data.UserInfo;

/** The host side the app start registers for the message feature (hosts, app info, session), for uid. */
final class MessagesTestEnv {

    static final String HOST = "https://api.sampleapp.example";

    private MessagesTestEnv() {
    }

    static Context setUp(final String uid) {
        final Context context = InfraTestEnv.setUp();
        InfraTestEnv.setUpNetwork(0, "http://upload.service.example");
        ServiceLocator.register(ApiPaths.class, new ApiPaths() {
            public String getRootHost() { return HOST; }
            public String getApiHost() { return HOST; }
            public String getBarrageHost() { return HOST; }
            public String getStaticHost() { return HOST; }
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
            public UserInfo getUserInfo() { return new UserInfo(uid, "me", "", 0, 0, 0); }
        });
        return context;
    }
}

/*
 * Starts the app process and sets up what the rest of the app reads from it. onCreate first picks
 * a path by process, and every path ends in AppJoint's onCreate. In the main process it registers
 * service implementations in ServiceLocator, then sets up logging, networking, remote config,
 * login, the player, notification channels, deferred app links and Glide in a fixed order.
 * Registration must come before any ServiceLocator.get, and remote config before the account
 * module. Static fields expose the instance, the app context and launch data, while a nested
 * lifecycle callback counts started activities and tracks the resumed one. The other Application
 * callbacks pass through to AppJoint.
 */
package com.lanreza.starhalo.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.activation.sdk.ActivationSdk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.facebook.applinks.AppLinkData;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.log.LogConfig;
import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.feature.channel.storage.CampaignPrefs;
import com.ixnobex.feature.network.request.netlog.NetLogConfig;
import com.ixnobex.feature.remoteconfig.api.ConfigSetting;
import com.ixnobex.feature.remoteconfig.api.FetchListener;
import com.ixnobex.feature.remoteconfig.api.RemoteConfig;
import com.ixnobex.library.base.BaseContext;
import com.ixnobex.library.base.albumart.MediaKey;
import com.ixnobex.library.base.albumart.MediaLoader;
import com.ixnobex.library.base.log.LogLevel;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.preferences.builder.PreferencesInitializer;
import com.ixnobex.library.preferences.provider.DefaultPreferencesProvider;
import com.ixnobex.login.api.LoginApi;
import com.ixnobex.login.api.LoginConfig;
import com.ixnobex.login.logic.TokenInspectInterceptor;
import com.kk.taurus.playerbase.config.PlayerConfig;
import com.kk.taurus.playerbase.config.PlayerLibrary;
import com.kk.taurus.playerbase.entity.DecoderPlan;
import com.lanreza.starhalo.activation.ActivationLauncher;
import com.lanreza.starhalo.common.CommonFlags;
import com.lanreza.starhalo.common.HeaderMap;
import com.lanreza.starhalo.common.StateFlags;
import com.lanreza.starhalo.common.StoragePaths;
import com.lanreza.starhalo.domain.DomainInterceptor;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.DispatchEvent;
import com.lanreza.starhalo.event.BackToFrontEvent;
import com.lanreza.starhalo.helper.AppConfigHelper;
import com.lanreza.starhalo.helper.AppContextWrapper;
import com.lanreza.starhalo.helper.DispatchEventParser;
import com.lanreza.starhalo.helper.DuplicateFilter;
import com.lanreza.starhalo.helper.HttpClientHolder;
import com.lanreza.starhalo.helper.NetworkChecker;
import com.lanreza.starhalo.login.LoginPrefsStore;
import com.lanreza.starhalo.account.MessageManager;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.player.ExoMediaPlayer;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.NetworkUtils;
import com.lanreza.starhalo.utils.RamUtil;
import com.lanreza.starhalo.utils.SpUtils;

import io.github.prototypez.appjoint.AppJoint;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Interceptor;

public class StarHaloApplication extends Application {
    /**
     * The no-argument Handler binds to the looper of the thread that first initializes this class;
     * getMainHandler hands out this one object.
     */
    protected static Handler mainHandler = new Handler();
    /**
     * Set in onCreate only outside the SDK's process; getInstance, getConfigHolder and
     * HostContextProvider depend on it, so it is null before onCreate and in the SDK's process.
     */
    private static StarHaloApplication instance;
    private static Context appContext;
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped; isInBackground treats any
     * value below 1 as background. Example: A starts (1), B starts (2), A stops (1), so the app
     * still counts as foreground.
     */
    public static int foregroundActivityCount = 0;
    public static boolean appFlag;
    /**
     * Copied here from the persisted counter by recordLaunchTimes.
     */
    public static long launchTimes;
    /**
     * Set to fb when a deferred app link yields a parsed dispatch event.
     */
    public static String adSource;

    public static long appStartTime;

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * False until detectProcessName runs; that method sets it true first and clears it only when
     * this pid maps to a package-prefixed name other than the package itself.
     */
    private boolean isMainProcess;
    /**
     * Holds main, the part after the last colon for a sub-process, unknown when there is no colon,
     * or null when the pid was not found; isMainProcess() uses null to re-run detection.
     */
    private String processName;
    private boolean decoderEnabled;
    /**
     * Created lazily by getConfigHolderInternal; a successful remote-config fetch sets its
     * flagOne.
     */
    private StateFlags configHolder;
    private Activity resumedActivity;
    private ForegroundTracker lifecycleTracker;
    /**
     * Item ID from a deferred app link; getFirstItemId refills it from CampaignPrefs when it is
     * empty.
     */
    private String firstItemId;

    @Override
    public void onCreate() {
        //onCreate的开始时间
        appStartTime = System.currentTimeMillis();
        super.onCreate();
        // skip the app's own initialization inside the SDK's process
        if (ActivationSdk.isInSdkProcess((Context) this)) {
            // Only AppJoint's startup runs on this path; instance is never set here, so
            // getInstance returns null in this process.
            AppJoint.get().onCreate();
        } else {
            ActivationSdk.install(this);
            // Set before registerServices so the HostContextProvider registered there can return
            // this application.
            instance = this;
            appContext = getApplicationContext();
            BaseContext.init(this, false);
            // Must precede initNetwork and initAccountModule, which look up their implementations
            // with ServiceLocator.get.
            registerServices();
            initLogging();
            // Fills isMainProcess and processName, which decide the branch below and are sent with
            // app_oncreate.
            detectProcessName();
            if (!isMainProcess) {
                // just do AppStartup tasks when in other processes other than main one
                AppJoint.get().onCreate();
                return;
            }
            ActivationLauncher.startActivation();
            initNetwork();
            StatisticsReporter.init();
            HeaderMap.getInstance().init(instance, null);
            StoragePaths.ensureTempEventLogDir();
            // Increments the persisted launch counter once per main-process start.
            recordLaunchTimes();
            initRemoteConfig();
            initAccountModule();
            // The account role listens for logins from here on (it sets the k_uid header).
            UserManager.getInstance();
            // Chat and notice notifications show from the start, not only once a chat is opened.
            com.ixnobex.feature.ui.MessageNotification.Companion.getInstance();
            // The event carries the pid and processName, which on this path is main or, if the pid
            // was not found, null.
            EventLogger.event("app_oncreate")
                    .addParam("referer", String.valueOf(android.os.Process.myPid()))
                    .addParam("item_name", processName)
                    .report();

            registerLifecycleTracker();
            initPlayer();
            DuplicateFilter.cleanUp();
            createNotificationChannels();
            initFacebookLinks();

            scheduleOnCreateReport();
            initGlide();

            doNothing();
            CrashHandler.INSTANCE.install();
            NetworkChecker.INSTANCE.scheduleLaunchCheck();

            // Runs last in the main process, after all of the app's own setup.
            AppJoint.get().onCreate();
        }
    }

    /**
     * Creates each service implementation and registers it under the type its callers look it up
     * by, before any step below uses one.
     */
    private void registerServices() {
        ServiceLocator.register(com.ixnobex.feature.base.host.HostEnvironment.class, new HostContextProvider());
        ServiceLocator.register(com.ixnobex.feature.ad.mediator.publish.AdProvider.class, new com.ixnobex.feature.ad.mediator.impl.PlacementManager());
        ServiceLocator.register(com.ixnobex.feature.activation.publish.ActivationHandler.class, new com.ixnobex.feature.activation.impl.ActivationImpl());
        ServiceLocator.register(com.ixnobex.feature.base.host.AppInfo.class, new com.ixnobex.feature.activation.data.ActivationDataReader());
        ServiceLocator.register(com.ixnobex.feature.channel.api.InstallConfig.class, new com.ixnobex.feature.activation.impl.ActivationChannelAdapter());
        ServiceLocator.register(com.ixnobex.feature.channel.source.ReferrerSource.class, new com.ixnobex.feature.channel.impl.GpInstallReferrerReader());
        ServiceLocator.register(com.ixnobex.feature.channel.source.LegacyChannelMapCodec.class, new com.ixnobex.feature.channel.impl.InstallSourceParser());
        ServiceLocator.register(com.ixnobex.feature.channel.source.ExtendedChannelMapCodec.class, new com.ixnobex.feature.channel.impl.GpReferrerParser());
        ServiceLocator.register(com.ixnobex.feature.channel.source.ChannelValueStore.class, new com.ixnobex.feature.channel.impl.GpReferrerStore());
        ServiceLocator.register(com.ixnobex.feature.channel.source.ChannelMapCodecV3.class, new com.ixnobex.feature.channel.impl.ChannelMapParser());
        ServiceLocator.register(com.ixnobex.feature.channel.source.ChannelMapCodecV2.class, new com.ixnobex.feature.channelv2.provider.WalleChannelMapCodec());
        ServiceLocator.register(com.ixnobex.feature.channel.source.ChannelIdSource.ChannelIdSourceFactory.class, new com.ixnobex.feature.channel.impl.ApkChannelParserFactory());
        ServiceLocator.register(com.ixnobex.feature.channel.source.ChannelInfoSource.ChannelInfoSourceFactory.class, new com.ixnobex.feature.channelv2.provider.WalleSourceFactory());
        ServiceLocator.register(com.ixnobex.feature.channel.source.ChannelSource.ChannelSourceFactory.class, new com.ixnobex.feature.channelv2.provider.AppsFlyerSourceFactory());
        ServiceLocator.register(com.ixnobex.feature.channel.api2.ChannelSdk.class, new com.ixnobex.feature.channel.impl.ChannelManager());
        ServiceLocator.register(com.ixnobex.feature.network.manager.RequestParams.class, new com.ixnobex.feature.network.NetworkManagerImpl());
        ServiceLocator.register(com.ixnobex.feature.base.host.EventService.class, new com.ixnobex.feature.statistics.StatisticsHostFactory());
        ServiceLocator.register(com.ixnobex.feature.statistics.config.ConfigListener.class, new com.ixnobex.feature.statistics.StatisticsInitializer());
        ServiceLocator.register(LoginApi.class, new com.ixnobex.login.impl.LoginApiImpl());
        ServiceLocator.register(com.ixnobex.feature.base.host.UserService.class, new com.ixnobex.login.impl.LoginHostAdapter());
        // From here on, several implementations come from this app's own packages, connecting the
        // library's interfaces to app code.
        ServiceLocator.register(com.ixnobex.login.token.TokenSource.class, new com.lanreza.starhalo.login.AppLoginProvider());
        ServiceLocator.register(com.ixnobex.feature.base.host.FragmentNavigator.class, new com.lanreza.starhalo.ui.FragmentHostNavigator());
        ServiceLocator.register(com.ixnobex.feature.splash.publish.SplashController.ControllerFactory.class, new com.ixnobex.feature.splash.ui.SplashFragmentFactory());
        ServiceLocator.register(com.ixnobex.feature.comment.query.CommentApi.class, new com.lanreza.starhalo.bridge.CommentUrls());
        ServiceLocator.register(com.ixnobex.feature.comment.query.CommentListSource.class, new com.lanreza.starhalo.bridge.CommentTagConfig());
        ServiceLocator.register(com.ixnobex.feature.comment.publish.CommentDialog.Factory.class, new com.ixnobex.feature.comment.view.DefaultCommentFragmentFactory());
        ServiceLocator.register(com.ixnobex.feature.comment.publish.CommentSheet.Factory.class, new com.ixnobex.feature.comment.view.ReplyFragmentFactory());
        ServiceLocator.register(com.ixnobex.feature.comment.publish.SimpleCommentDialog.Factory.class, new com.ixnobex.feature.comment.view.input.CommentFragmentFactory());
        ServiceLocator.register(com.ixnobex.feature.picture.publish.MediaPublishView.MediaLauncher.class, new com.ixnobex.feature.picture.ui.SelectPictureFragmentFactory());
        ServiceLocator.register(com.ixnobex.feature.picture.publish.ImagePublishView.Launcher.class, new com.ixnobex.feature.picture.ui.ImageShowFragmentFactory());
        ServiceLocator.register(com.ixnobex.feature.picture.storage.PictureStorage.class, new com.lanreza.starhalo.bridge.PictureSaver());
        ServiceLocator.register(com.ixnobex.feature.contactshare.contract.ShareContract.Creator.class, new com.ixnobex.feature.contactshare.ui.ShareCreator());
        ServiceLocator.register(com.ixnobex.feature.contactshare.api.ShareApi.class, new com.lanreza.starhalo.share.ShareDelegate());
        ServiceLocator.register(com.ixnobex.feature.common.ApiPaths.class, new com.lanreza.starhalo.private_message.ApiPathProvider());
        ServiceLocator.register(com.ixnobex.feature.common.UserSessionInfo.class, new com.lanreza.starhalo.private_message.UserInfoProvider());
        ServiceLocator.register(com.ixnobex.feature.common.AppInfoProvider.class, new com.lanreza.starhalo.private_message.AppInfoProvider());
        ServiceLocator.register(com.ixnobex.feature.ui.callback.ISPMessage.class, new com.lanreza.starhalo.private_message.PrivateMessageNavigator());
        ServiceLocator.register(com.ixnobex.feature.ui.chatlist.ChatArguments.ChatArgumentsFactory.class, new com.ixnobex.feature.ui.ChatPageFactoryImpl());
        ServiceLocator.register(com.ixnobex.feature.ui.chatlist.ChatDialogView.ChatDialogFactory.class, new com.ixnobex.feature.ui.WhoCanSendDialogFactory());
        ServiceLocator.register(com.ixnobex.feature.ui.callback.NotificationFactory.class, new com.lanreza.starhalo.private_message.NotificationFactory());
        ServiceLocator.register(com.ixnobex.feature.ui.callback.UserActionCallback.class, new com.lanreza.starhalo.bridge.UserProfileOpener());
        ServiceLocator.register(com.ixnobex.feature.ui.chatlist.MessageTipsPresenter.class, new com.ixnobex.feature.ui.MessageTipsSourceImpl());
        ServiceLocator.register(com.ixnobex.feature.ui.chatlist.ChatListPresenter.ChatListPresenterFactory.class, new com.ixnobex.feature.ui.ChatFragmentFactory());
        ServiceLocator.register(com.ixnobex.feature.publish.PublishUserCallback.class, new com.ixnobex.feature.privatemessage.PrivateMessageUserHook());
        ServiceLocator.register(com.ixnobex.feature.publish.PublishMessageListener.class, new com.ixnobex.feature.privatemessage.PrivateMessageListenerRegistry());
        ServiceLocator.register(com.ixnobex.feature.publish.PublishRefreshable.class, new com.ixnobex.feature.privatemessage.PrivateMessageStopHook());
        ServiceLocator.register(com.ixnobex.feature.publish.ISPIMRecentChatUserGetter.class, new com.ixnobex.feature.privatemessage.RecentChatUsersProvider());
    }

    /**
     * The login config reads CommonFlags.flagOne (the show-item-id flag) as its skip flag, so initRemoteConfig, which
     * sets that flag, has to run first.
     */
    private void initAccountModule() {
        // Preferences are initialized before the login config is built and applied.
        PreferencesInitializer
                .initialize(this,
                        new DefaultPreferencesProvider());

        // Relies on the LoginApiImpl that registerServices put under LoginApi.
        ServiceLocator.get(LoginApi.class)
                .setLoginConfig(new LoginConfig.Builder()
                        .setShowSkip(CommonFlags.flagOne)
                        .setDebugMode(false)
                        // 自定义数据搬迁类
                        .setDataCompat(new LoginPrefsStore())
                        .setPrivacyPolicyUrl("http://static.service.example/privacy.html")
                        .setTermsOfUseUrl("http://static.service.example/terms_of_use.html")
                        .setSmsHash(new AppContextWrapper(this).getVersion())
                        .build());
    }

    private void initNetwork() {
        // TokenInspectInterceptor is added before DomainInterceptor, so NetLogConfig receives them
        // in that order.
        ArrayList<Interceptor> netlogInterceptors = new ArrayList<>();
        netlogInterceptors.add(new TokenInspectInterceptor());
        netlogInterceptors.add(new DomainInterceptor());
        List<String> netApiKeys = Arrays.asList("uuid", "sign", "network_type");
        NetLogConfig netLogConfig = new NetLogConfig.Builder("starhalo")
                .setLogReport(30, 40, "https://upload.service.example:8443", "/api/parser/tick/front/5000")
                .setParamProvider(new RequestParams())
                .setApiKeys(netApiKeys)
                .setInterceptors(netlogInterceptors)
                .setDebug(false).build();

        ServiceLocator.get(com.ixnobex.feature.network.manager.RequestParams.class).configureNetLog(netLogConfig);
    }

    private void initGlide() {
        // Glide.get builds Glide's singleton on first use, so this call also initializes Glide.
        Registry glideReg = Glide.get(this).getRegistry();
        // Replacing the GlideUrl loader sends URL image loads through the shared OkHttp client
        // from HttpClientHolder instead of Glide's default network stack.
        glideReg.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(HttpClientHolder.INSTANCE.getClient()));
        // append adds a loader for MediaKey models without removing existing loaders.
        glideReg.append(MediaKey.class, InputStream.class, new MediaLoader.Factory());
    }

    public void recordLaunchTimes() {
        long times = SpUtils.getLong("k_launch_times");
        // The bound check keeps the counter from wrapping to a negative value; at Long.MAX_VALUE
        // it stays put. Example: a stored 4 becomes 5, which is kept in launchTimes and written
        // back.
        if (times < Long.MAX_VALUE) {
            times += 1;
        }
        Logger.logDebug("StarHaloApplication", "launchTimes" + times);
        launchTimes = times;
        SpUtils.putLong("k_launch_times", times);
    }

    public void scheduleOnCreateReport() {
        // onCreate only reaches this in the main process; the guard also covers calls from
        // elsewhere.
        if (!isMainProcess) return;

        // Runs on the background executor after 10000 ms, that is 10 seconds, tagged with the
        // class name.
        ExecutorHolder.BackgroundExecutor.runDelayed("StarHaloApplication", new Runnable() {
            @Override
            public void run() {
                // Exceptions are caught and printed so a failure does not propagate out of the
                // background task.
                try {
                    // Same repeat task MyService starts with the my_service source; here the
                    // source is oncreate.
                    MessageManager.getInstance(instance).startRepeatTask("oncreate");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 10000L);

    }

    private void initFacebookLinks() {
        // Captured so the report below carries how long the deferred lookup took.
        final long startTime = System.currentTimeMillis();
        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData data) {
                // With no data or no target URI, nothing is recorded or reported.
                if (null != data) {
                    Uri uri = data.getTargetUri();
                    if (null == uri) {
                        return;
                    }
                    DispatchEventParser parser = new DispatchEventParser(uri);
                    DispatchEvent event = parser.parse();
                    // A URI that does not parse to an event is still reported below; only the item
                    // ID and ad source need a parsed event.
                    if (event != null) {
                        // Example: a parsed itemId param becomes firstItemId, which getFirstItemId
                        // then returns without reading CampaignPrefs.
                        firstItemId = event.getParams("itemId");
                        adSource = "fb";
                    }
                    FeedReporter reporter = new FeedReporter();
                    reporter.reportFbLinkGet(uri.toString(), System.currentTimeMillis() - startTime);
                }
            }
        });
    }

    public void clearFirstItemId() {
        // Clearing both the stored value and the field keeps getFirstItemId from reloading the old
        // ID.
        CampaignPrefs.putString("key_af_first_item", "");
        firstItemId = null;
    }

    /**
     * A null or empty field is refilled from CampaignPrefs; if that read throws, the current
     * field value is returned unchanged.
     */
    public String getFirstItemId() {
        if (TextUtils.isEmpty(firstItemId)) {
            try {
                firstItemId = CampaignPrefs.getString("key_af_first_item", "");
            } catch (Exception e) {
                Log.e("StarHaloApplication", e.getMessage());
            }
        }
        return firstItemId;
    }

    public void createNotificationChannels() {
        // Notification channels exist only from API 26, so older versions skip them; createChannel
        // is marked TargetApi for the same reason.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The first argument is the channel ID that notifications are posted to, the second
            // the name users see; all three use high importance.
            createChannel("chat", "chat message", NotificationManager.IMPORTANCE_HIGH);
            createChannel("subscribe", "subscribe message", NotificationManager.IMPORTANCE_HIGH);
            createChannel("recommend", "recommend message", NotificationManager.IMPORTANCE_HIGH);
        }
    }

    private void initLogging() {
        // The KEY_SHOW_STAT_REPORT preference selects FULL logging; when it is false or missing,
        // only WARN and above are kept.
        final boolean openLogStat = SpUtils.getBoolean("KEY_SHOW_STAT_REPORT", false);

        Logger.initialize(
                new LogConfig.Builder(this)
                        .setLevel(openLogStat ? LogLevel.FULL : LogLevel.WARN)
                        .setMaxLogFiles(0)
                        .enableFileOutput()
                        .setLogDir(AppUtils.getLogDir().getPath())
                        .build());


        // Logged at warn level so the line is kept even at the WARN level used when the stat
        // preference is off; the app version is a fixed literal here.
        Logger.logWarn("Process Start !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", new StringBuffer()
                .append("os:").append(android.os.Build.VERSION.SDK_INT)
                .append("  brand:").append(android.os.Build.BRAND)
                .append("  model:").append(Build.MODEL)
                .append("  appver:").append("3.06.01")
                .append(" network_available:").append(NetworkUtils.isConnected())
                .toString());
    }

    /**
     * Only called under the API 26 check in createNotificationChannels; the annotation tells lint
     * these calls are limited to that level.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(String channelId, String channelName, int importanceType) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importanceType);
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // A failure to create one channel is printed and does not stop the channels after it.
        try {
            notificationManager.createNotificationChannel(notificationChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initRemoteConfig() {
        // The fetch interval is 1800 seconds, or 30 minutes, and the server path is appended to
        // the API host from ServerHosts.
        ConfigSetting configSetting = new ConfigSetting
                .Builder(getApplicationContext())
                .setServerHost(ServerHosts.getApiHost())
                .setServerPath("/api/app/new_conf/get")
                .setFetchIntervalInSeconds(1800L)
                .setUpdateSignatureKeyProvider(AppConfigHelper.VERSION_PROVIDER)
                .build();
        RemoteConfig.INSTANCE.init(configSetting);
        FetchListener listener = new FetchListener() {
            @Override
            public void onFinish(boolean success) {
                // Only a successful fetch sets the config flag; a failed one leaves the flag as it
                // was.
                if (success) {
                    getConfigHolderInternal().flagOne = true;
                }
            }
        };
        RemoteConfig.INSTANCE.addFetchListener(listener);

        // These reads run synchronously before this method returns, so initAccountModule sees the
        // stored SHOW_ITEM_ID value; the fetch listener changes StateFlags, not CommonFlags.
        CommonFlags.flagOne = SpUtils.getBoolean("SHOW_ITEM_ID", false);
        // flagTwo records whether RamUtil judges the device's RAM sufficient.
        CommonFlags.flagTwo = RamUtil.hasEnoughRam(this);
    }

    /**
     * Whichever caller comes first, the fetch listener or getConfigHolder, creates the StateFlags;
     * later calls return that same object.
     */
    private StateFlags getConfigHolderInternal() {
        if (configHolder == null) {
            configHolder = new StateFlags();
        }
        return configHolder;
    }

    private void registerLifecycleTracker() {
        lifecycleTracker = new ForegroundTracker();
        registerActivityLifecycleCallbacks(lifecycleTracker);
    }

    private void initPlayer() {
        // The default network event producer is turned off before the library is initialized.
        PlayerConfig.setUseDefaultNetworkEventProducer(false);
        // The JELLY_BEAN check decides whether the ExoMediaPlayer plan is registered, and
        // decoderEnabled records the result for isDecoderEnabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decoderEnabled = true;
            // Plan ID 1 is both registered and set as the default, so the two IDs must stay equal.
            PlayerConfig.addDecoderPlan(new DecoderPlan(1, ExoMediaPlayer.class.getName(), "ExoMediaPlayer"));
            PlayerConfig.setDefaultPlanId(1);
        } else {
            decoderEnabled = false;
        }

        // init follows the plan setup so the library starts with the ExoMediaPlayer plan already
        // in place.
        PlayerLibrary.init(this);
    }

    public boolean isDecoderEnabled() {
        return decoderEnabled;
    }

    public static StarHaloApplication getInstance() {
        return instance;
    }

    /**
     * Dereferences getInstance(), so it needs onCreate to have set instance; in the SDK's process
     * instance stays null.
     */
    public static StateFlags getConfigHolder() {
        return getInstance().getConfigHolderInternal();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public Activity getResumedActivity() {
        // Reads through the static instance, giving the activity tracked by ForegroundTracker, or
        // null when none is resumed.
        return instance.resumedActivity;
    }

    public static boolean isInBackground() {
        // Also true before any activity has started, since the count begins at 0.
        return foregroundActivityCount < 1;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext so classes in secondary dex files can load
        // before AppJoint and onCreate use them.
        MultiDex.install(this);

        AppJoint.get().attachBaseContext(base);
    }

    public boolean isMainProcess() {
        // processName stays null when detection has not run or did not find this pid; in the
        // latter case each call repeats the lookup.
        if (null == processName) {
            detectProcessName();
        }
        return isMainProcess;
    }

    private void detectProcessName() {
        try {
            // Set true first, so a pid that is not found or a thrown exception leaves the process
            // treated as main.
            isMainProcess = true;
            String packageName = this.getPackageName();

            ActivityManager activityManager
                    = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

            int pid = android.os.Process.myPid();

            // Looks for the entry whose pid matches this process; names that do not start with the
            // package name are ignored.
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    if (appProcess.processName.startsWith(packageName)) {
                        if (packageName.equals(appProcess.processName)) {
                            isMainProcess = true;
                            processName = "main";
                            break;
                        } else {
                            isMainProcess = false;
                            // Example: for package com.example, process com.example:push gives
                            // processName push, while com.example.extra has no colon and gives
                            // unknown.
                            String[] names = appProcess.processName.split(":");
                            if (names.length > 1) {
                                processName = names[names.length - 1];
                            } else {
                                processName = "unknown";
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is printed, and the values set before it remain.
            e.printStackTrace();
        }
    }

    private void doNothing() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Each remaining lifecycle callback calls super first, then forwards to AppJoint.
        AppJoint.get().onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        AppJoint.get().onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        AppJoint.get().onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        AppJoint.get().onTrimMemory(level);
    }

    /**
     * Registered by registerLifecycleTracker; it counts started activities and tracks the resumed
     * one for getResumedActivity.
     */
    private class ForegroundTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            foregroundActivityCount++;
            // BackToFrontEvent is posted only when the count reaches 1, that is when the app
            // returns to the foreground, not on every activity start.
            if (foregroundActivityCount == 1) {
                EventBus.getDefault().post(new BackToFrontEvent());
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Clears only when the paused activity is the one recorded, so it never drops a
            // different activity that resumed first.
            if (resumedActivity == activity) {
                resumedActivity = null;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Nothing is posted on reaching 0; isInBackground reads the count directly.
            foregroundActivityCount--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}

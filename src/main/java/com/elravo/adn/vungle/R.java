package com.elravo.adn.vungle;

public final class R {

    public static final class id {

        public static final int native_ad_call_to_action = com.elravo.build.R.id.native_ad_call_to_action;
        public static final int native_ad_close = com.elravo.build.R.id.native_ad_close;
        public static final int native_ad_description=com.elravo.build.R.id.native_ad_description;
        public static final int native_ad_icon=com.elravo.build.R.id.native_ad_icon;
        public static final int native_ad_media_view=com.elravo.build.R.id.native_ad_media_view;
        public static final int native_ad_rating=com.elravo.build.R.id.native_ad_rating;
        public static final int native_ad_title=com.elravo.build.R.id.native_ad_title;
        public static final int open_logfile_webview = com.elravo.build.R.id.open_logfile_webview;
    }

    public static final class layout {

        public static final int activity_open_log_file = com.elravo.build.R.layout.activity_open_log_file;
    }

    public static final class string {

        public static final int app_name = com.elravo.build.R.string.app_name;
    }
}

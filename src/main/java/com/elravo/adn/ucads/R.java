package com.elravo.adn.ucads;

/**
 *  Aliases for module resources
 */
public final class R {

    public final static class string {
        public final static int app_name = com.elravo.build.R.string.app_name;
    }

    public final static class raw {
        public final static int keep = com.elravo.build.R.raw.keep;
    }

    public final static class layout {
        public final static int activity_open_log_file = com.elravo.build.R.layout.activity_open_log_file;
    }

    public final static class id {
        public final static int native_ad_call_to_action = com.elravo.build.R.id.native_ad_call_to_action;
        public final static int native_ad_close = com.elravo.build.R.id.native_ad_close;
        public final static int native_ad_description = com.elravo.build.R.id.native_ad_description;
        public final static int native_ad_icon = com.elravo.build.R.id.native_ad_icon;
        public final static int native_ad_media_view = com.elravo.build.R.id.native_ad_media_view;
        public final static int native_ad_rating = com.elravo.build.R.id.native_ad_rating;
        public final static int native_ad_title = com.elravo.build.R.id.native_ad_title;
        public final static int open_logfile_webview = com.elravo.build.R.id.open_logfile_webview;
    }

    public final static class drawable {
        public final static int yolink_player_mute = com.elravo.build.R.drawable.yolink_player_mute;
        public final static int yolink_player_replay = com.elravo.build.R.drawable.yolink_player_replay;
        public final static int yolink_player_volume = com.elravo.build.R.drawable.yolink_player_volume;
    }

    public final static class dimen {
        public final static int yolink_player_replay_bn_size = com.elravo.build.R.dimen.yolink_player_replay_bn_size;
        public final static int yolink_player_top_bar_padding_right = com.elravo.build.R.dimen.yolink_player_top_bar_padding_right;
        public final static int yolink_player_top_bar_padding_top = com.elravo.build.R.dimen.yolink_player_top_bar_padding_top;
        public final static int yolink_player_volume_size = com.elravo.build.R.dimen.yolink_player_volume_size;
    }
}

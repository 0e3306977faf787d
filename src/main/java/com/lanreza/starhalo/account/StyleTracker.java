/*
 * Keeps one process-wide style code and copies its string name into the shared HeaderMap header
 * "k_sty" each time the code changes. setStyle stores the code and getStyle maps it to a name;
 * desk, and any code without a case, such as 20 or 21, which have no constant, become "desk".
 */
package com.lanreza.starhalo.account;

import com.lanreza.starhalo.common.HeaderMap;

public class StyleTracker {

    /**
     * Can refer to desk before its declaration because desk is a compile-time constant, so the
     * starting style is 0.
     */
    private static int style = StyleTracker.desk;
    public static final int desk = 0;
    public static final int web = 1;
    public static final int search = 2;
    public static final int push = 3;
    public static final int download = 4;
    public static final int downloading = 5;
    public static final int downloaded = 6;
    public static final int clipnotify = 7;
    public static final int clipredbtn = 8;
    public static final int music_playing = 9;
    public static final int music_player = 10;
    public static final int video_player = 11;
    public static final int fb_applink = 12;
    public static final int websocket = 13;
    public static final int url_link = 14;
    public static final int activity_link = 15;
    public static final int activity_banner = 16;
    public static final int vmate_custom = 17;
    public static final int vmate_html = 18;
    public static final int ytb_float = 19;
    public static final int share = 22;

    /**
     * Assigns the field before building the header, so the header carries the new style's name.
     */
    public static void setStyle(int style) {
        StyleTracker.style = style;
        HeaderMap.getInstance().setHeader("k_sty", getStyle());
    }

    public static String getStyle() {
        String ret;
        switch (style) {
            case web:
                ret = "web";
                break;
            case search:
                ret = "search";
                break;
            case push:
                ret = "push";
                break;
            case download:
                ret = "download";
                break;
            case downloading:
                ret = "downloading";
                break;
            case downloaded:
                ret = "downloaded";
                break;
            case clipnotify:
                ret = "clipboard_notify";
                break;
            case clipredbtn:
                ret = "clipboard_redbtn";
                break;
            case music_playing:
                ret = "music_playing";
                break;
            case music_player:
                ret = "music_player";
                break;
            case video_player:
                ret = "video_player";
                break;
            case fb_applink:
                ret = "fb_applink";
                break;
            case websocket:
                ret = "websocket";
                break;
            case url_link:
                ret = "url_link";
                break;
            case activity_link:
                ret = "activity_link";
                break;
            case activity_banner:
                ret = "activity_banner";
                break;
            case vmate_custom:
                ret = "vmate_custom";
                break;
            case vmate_html:
                ret = "vmate_html";
                break;
            case ytb_float:
                ret = "ytb_float";
                break;
            case share:
                ret = "share";
                break;
            // Shares its branch with default, so an unknown code is reported as "desk".
            case desk:
            default:
                ret = "desk";
        }
        return ret;
    }
}

/*
 * Lists the parameter names used in report events, plus a set of the names treated as common
 * fields. The array is always available. The set is built only in the static initializer and stays
 * null when BaseContext.isDebuggable() is false at class load, so callers must check it before
 * use.
 */
package com.ixnobex.library.base.report;

import com.ixnobex.library.base.BaseContext;

import java.util.HashSet;
import java.util.Set;

public class ReportKeys {
    /**
     * The final modifier fixes only the reference, so elements can still be reassigned. Every
     * entry of commonKeys also appears here, and the remaining 36 of the 64 entries, such as
     * action or card_idx, are the ones outside that set.
     */
    public static final String[] paramKeys = new String[]{
            "uid",
            "did",
            "sid",
            "ver",
            "verc",
            "cha",
            "sub",
            "cou",
            "reg",
            "lan",
            "slan",
            "pf",
            "os",
            "net",
            "brd",
            "mod",
            "isp",
            "sty",
            "ctag",
            "logtime",
            "action",
            "action_type",
            "ser_word",
            "ser_type",
            "ser_from",
            "ser_id",
            "ser_pos",
            "item_id",
            "item_name",
            "item_type",
            "item_status",
            "item_src",
            "item_fmt",
            "share_name",
            "share_type",
            "top_tab",
            "bot_tab",
            "referer",
            "card_id",
            "card_idx",
            "card_tag",
            "vid_time",
            "play_time",
            "on_time",
            "atag",
            "pic_num",
            "video_num",
            "save_num",
            "unsave_num",
            "total_num",
            "wait_time",
            "reason",
            "tag_id",
            "tag_name",
            "message_id",
            "gaid",
            "utdid",
            "aid",
            "abslot",
            "ext0",
            "lng",
            "lat",
            "ste",
            "city",
    };

    // 仅在debug模式下初始化
    public static Set<String> commonKeys;

    static{
        // Checked once at class load, so the set exists or stays null for the life of the class.
        if(BaseContext.isDebuggable()){
            // Holds 28 names for constant-time membership checks, and callers can still modify it.
            commonKeys = new HashSet<>();
            commonKeys.add("uid");
            commonKeys.add("did");
            commonKeys.add("sid");
            commonKeys.add("ver");
            commonKeys.add("verc");
            commonKeys.add("cha");
            commonKeys.add("sub");
            commonKeys.add("cou");
            commonKeys.add("reg");
            commonKeys.add("lan");
            commonKeys.add("slan");
            commonKeys.add("pf");
            commonKeys.add("os");
            commonKeys.add("net");
            commonKeys.add("brd");
            commonKeys.add("mod");
            commonKeys.add("isp");
            commonKeys.add("sty");
            commonKeys.add("ctag");
            commonKeys.add("logtime");
            commonKeys.add("gaid");
            commonKeys.add("utdid");
            commonKeys.add("aid");
            commonKeys.add("abslot");
            commonKeys.add("lng");
            commonKeys.add("lat");
            commonKeys.add("ste");
            commonKeys.add("city");
        }
    }


}

/*
 * Turns an incoming link into a DispatchEvent; the link is either the data of a VIEW intent aimed
 * at the home activity or a bare Uri. Links in the app's own starhalo scheme become an event
 * directly from their host, path and event query parameters. http and https links are first
 * rewritten into a starhalo dispatch link carrying the mapped event type, every original query
 * parameter and markers of their web origin, and are then parsed again. The static builders
 * produce starhalo links in the same format, and normalizeType maps alternate type names.
 */
package com.lanreza.starhalo.helper;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixnobex.library.base.util.FormatUtils;
import com.lanreza.starhalo.entity.DispatchEvent;

import java.util.Set;

/**
 * Parse intent data into basic event
 */
public class DispatchEventParser {

    /**
     * Only one of these is set, by whichever constructor was used; parse checks the intent first.
     */
    private Intent intent;
    private Uri uri;

    public DispatchEventParser(Intent intent) {
        this.intent = intent;
    }

    public DispatchEventParser(Uri uri) {
        this.uri = uri;
    }

    /**
     * An intent yields an event only when its target class name ends with ".HomeActivity". Other
     * intents, and a parser built from a null Uri, return null.
     */
    public DispatchEvent parse() {
        if (intent != null) {
            String hostActivity = intent.getComponent().getClassName();
            if (TextUtils.isEmpty(hostActivity)) {
                return null;
            }
            if (hostActivity.endsWith(".HomeActivity")) {
                return parseIntentData();
            }
        } else if (uri != null) {
            return parseUri(uri);
        }
        return null;
    }

    private DispatchEvent parseIntentData() {
        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }
        // Only VIEW intents are treated as links; data under any other action returns null.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            return parseUri(uri);
        }
        return null;
    }

    /**
     * Any scheme other than starhalo, http or https, including no scheme at all, returns null.
     */
    private DispatchEvent parseUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (FormatUtils.isEqual(scheme, "starhalo")) {
            String host = uri.getHost();
            String path = uri.getPath();
            String eventId = uri.getQueryParameter("event_id");
            String eventType = uri.getQueryParameter("event_type");
            String eventSubType = uri.getQueryParameter("event_sub_type");
            return new DispatchEvent(uri.toString(), scheme, host, path, eventId, eventType, eventSubType);

        } else if (FormatUtils.isEqual(scheme, "http") || FormatUtils.isEqual(scheme, "https")) {
            // web links are rewritten into an internal dispatch link
            Uri.Builder newUriBuilder = new Uri.Builder();
            newUriBuilder.scheme("starhalo");
            newUriBuilder.authority("dispatch");

            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                // Only these two web paths get an event type and an id, and the id names change
                // from the web form (item_id, uid) to the dispatch form (itemId, userId). Example:
                // a web /detail?item_id=9 becomes
                // dispatch?event_type=post_detail&itemId=9&item_id=9&referer=applink&is_applink=1&ori_applink=<original>.
                switch (path) {
                    case "/detail":
                        newUriBuilder.appendQueryParameter("event_type", "post_detail");
                        newUriBuilder.appendQueryParameter("itemId", uri.getQueryParameter("item_id"));
                        break;
                    case "/user":
                        newUriBuilder.appendQueryParameter("event_type", "user_detail");
                        newUriBuilder.appendQueryParameter("userId", uri.getQueryParameter("uid"));
                        break;
                }
            }
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            if (queryParameterNames != null) {
                // Each original parameter is copied with its first value only; later repeats of
                // the same name are dropped.
                for (String name : queryParameterNames) {
                    newUriBuilder.appendQueryParameter(name, uri.getQueryParameter(name));
                }
            }
            // Web links without their own referer are marked as coming from "applink".
            if (queryParameterNames != null && !queryParameterNames.contains("referer")) {
                newUriBuilder.appendQueryParameter("referer", "applink");
            }
            newUriBuilder.appendQueryParameter("is_applink", "1");
            newUriBuilder.appendQueryParameter("ori_applink", uri.toString());
            // The rebuilt link uses the starhalo scheme, so this recursion ends after one more
            // call.
            return parseUri(newUriBuilder.build());
        }

        return null;
    }

    /**
     * Values are concatenated as given, without URL encoding. The result parses back through
     * parseUri as a starhalo event, with the type in event_type and the id in itemId.
     */
    public static String buildItemDeepLink(String itemId, String type, String referer) {
        String deepLink = "starhalo://dispatch?event_type=" + type + "&referer=" + referer + "&" + "itemId=" + itemId;
        return deepLink;
    }
    /**
     * Adds type=chat, the only message type for which dispatchEvent opens a chat.
     */
    public static String buildChatDeepLink(String chatId, String type, String referer) {
        String deepLink = "starhalo://dispatch?event_type=" + type + "&referer=" + referer + "&" + "chatId=" + chatId + "&type=chat";
        return deepLink;
    }
    /**
     * Same shape as buildChatDeepLink, but with type=notice.
     */
    public static String buildNoticeDeepLink(String chatId, String type, String referer) {
        String deepLink = "starhalo://dispatch?event_type=" + type + "&referer=" + referer + "&" + "chatId=" + chatId + "&type=notice";
        return deepLink;
    }

    /**
     * Maps type names without regard to case: dp to image, moment to show and video to status; any
     * other value is returned unchanged.
     */
    public static String normalizeType(String type) {
        if (FormatUtils.isEqualIgnoreCase(type, "dp")) {
            return "image";
        }
        if (FormatUtils.isEqualIgnoreCase(type, "moment")) {
            return "show";
        }
        if (FormatUtils.isEqualIgnoreCase(type, "video")) {
            return "status";
        }
        return type;
    }
}

/*
 * Routes in-app links to screens. A link string is parsed into a Uri and turned into a
 * DispatchEvent by DispatchEventParser. dispatchEvent then picks the target screen from the event
 * type and passes along the item, user or chat id and the "referer" parameter. An unknown event
 * type that came from a web link opens that web page in-app, and any other unknown type shows a
 * toast. appendReferer separately tags an existing link with a referer.
 */
package com.lanreza.starhalo.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.comment.publish.CommentSheet;
import com.ixnobex.feature.ui.callback.ISPMessage;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.entity.DispatchEvent;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.detail.ImageDetailV2Activity;
import com.lanreza.starhalo.ui.detail.VideoDetailActivity;
import com.lanreza.starhalo.ui.home.nearby.PostDetailActivity;
import com.lanreza.starhalo.ui.moment.MomentDetailActivity;
import com.lanreza.starhalo.ui.tag.TopicHomeFragment;
import com.lanreza.starhalo.ui.user.UserProfileFragment;

import io.github.prototypez.appjoint.AppJoint;

public class DeepLinkDispatcher {

    /**
     * A string that Uri.parse cannot handle becomes null, which the parser turns into a null
     * event, so unparseable input opens nothing.
     */
    public static void dispatchUri(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }

        Uri uriObj;
        try {
            uriObj = Uri.parse(uri);
        } catch (Exception e) {
            uriObj = null;
        }
        DispatchEventParser parser = new DispatchEventParser(uriObj);
        dispatchEvent(context, parser.parse());
    }

    /**
     * Each branch reads its ids from the event's parameters, and every branch that opens a screen
     * forwards the "referer" parameter to it.
     */
    public static void dispatchEvent(Context context, DispatchEvent event) {
        if (event == null) {
            return;
        }
        if ("tag".equals(event.getEventType())) {
            TagChildEntity tag = new TagChildEntity();
            tag.setTag(event.getParams("tag"));
            tag.setTag_hash(event.getParams("tag_hash"));
            tag.setTag_en(event.getParams("tag_en"));
            tag.setLang(event.getParams("tag_lang"));

            TopicHomeFragment.openTopicHome(context, tag, event.getParams("referer"));
        } else if ("video_detail".equals(event.getEventType())) {
            VideoDetailActivity.start(context, event.getParams("itemId"), event.getParams("referer"), false, false, null, false);
        } else if ("gif_detail".equals(event.getEventType())) {
            // The last flag is the only difference between the video and gif branches.
            VideoDetailActivity.start(context, event.getParams("itemId"), event.getParams("referer"), false, false, null, true);
        } else if ("picture_detail".equals(event.getEventType())) {
            ImageDetailV2Activity.start(context, event.getParams("itemId"), null, event.getParams("referer"));
        } else if ("moment_detail".equals(event.getEventType())) {
            MomentDetailActivity.launchWithItemId(context, event.getParams("itemId"), null, event.getParams("referer"));
        } else if ("user_detail".equals(event.getEventType())) {
            UserProfileFragment.openFromDeeplink(context, event.getParams("userId"), event.getParams("referer"));
        } else if ("webview".equals(event.getEventType())) {
            String url = event.getParams("url");
            String referer = event.getParams("referer");
            if (!TextUtils.isEmpty(url)) {
                WebUrlHelper.openInAppPage(context, url, referer);
            }
        } else if ("post_detail".equals(event.getEventType())) {
            PostDetailActivity.startById(context, event.getParams("itemId"), event.getParams("referer"), false, false, "", false);
        } else if ("comment".equals(event.getEventType())) {
            String itemId = event.getParams("itemId");
            String cId = event.getParams("cid");
            String cType = event.getParams("ctype");
            // Opens the same screen as post_detail, adding the comment id and a flag that is true
            // only when ctype equals "gif".
            PostDetailActivity.startById(context, itemId, event.getParams("referer"), false, true, cId, FormatUtils.isEqual("gif", cType));
        } else if ("comment_reply".equals(event.getEventType())) {
            String itemId = event.getParams("itemId");
            String cId = event.getParams("cid");
            String token = event.getParams("refroot");
            String cType = event.getParams("ctype");
            String referer = event.getParams("referer");
            // When no CommentSheet factory is registered, a reply link does nothing.
            CommentSheet.Factory factory = AppJoint.service(CommentSheet.Factory.class);
            if (factory != null) {
                Fragment fragment = (Fragment) factory.create(itemId, null, token, cId, cType, referer, null, null);
                FragmentContainerActivity.start(context, fragment, "Reply");
            }
        } else if ("message".equals(event.getEventType())) {
            String chatId = event.getParams("chatId");
            String type = event.getParams("type");
            // Only type "chat" with a non-empty chatId opens a screen; links from
            // DispatchEventParser.buildChatDeepLink carry type=chat.
            if ("chat".equals(type) && !TextUtils.isEmpty(chatId)) {
                String referer = event.getParams("referer");
                // the chat navigator takes a non-null referrer: a link without one passes ""
                ServiceLocator.get(ISPMessage.class).openChat(context, chatId, referer != null ? referer : "");
            } else if ("notice".equals(type)) {
            }
        } else {
            // Web links rewritten by DispatchEventParser carry is_applink=1 and the original
            // address in ori_applink. Paths other than /detail and /user reach this branch with no
            // known event type, and the original page is opened in-app unless its address ends
            // with "/download".
            boolean isFromUniversalLink = "1".equals(event.getParams("is_applink"));
            if (isFromUniversalLink) {
                String originUrl = event.getParams("ori_applink");
                String referer = event.getParams("referer");
                if (!TextUtils.isEmpty(originUrl) && !originUrl.endsWith("/download")) {
                    WebUrlHelper.openInAppPage(context, originUrl, referer);
                }
            } else {
                ToastUtils.showShortAsync("This type does not support jumps in the current version.");
            }
        }
    }

    /**
     * Adds referer=<referer> to the link's query unless the link already has a non-empty referer.
     * An empty link or referer, or a parse failure, returns the input unchanged. The referer goes
     * into the encoded query exactly as given. Example: query event_type=tag with referer push
     * becomes event_type=tag&referer=push.
     */
    public static String appendReferer(String deepLink, String referer) {
        if (TextUtils.isEmpty(deepLink) || TextUtils.isEmpty(referer)) {
            return deepLink;
        }
        Uri uri = null;
        try {
            uri = Uri.parse(deepLink);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null) {
            return deepLink;
        }
        String query = uri.getEncodedQuery();
        if (TextUtils.isEmpty(query)) {
            query = "referer=" +referer;
        } else if (TextUtils.isEmpty(uri.getQueryParameter("referer"))) {
            query = query + "&referer=" + referer;
        }
        // Rebuilt from parts so the new query replaces the old one while the scheme, authority,
        // path and fragment are kept; encodedQuery leaves the existing escaping untouched.
        Uri.Builder uriBuilder = new Uri.Builder().scheme(uri.getScheme())
                .authority(uri.getAuthority())
                .path(uri.getPath())
                .encodedQuery(query)
                .fragment(uri.getFragment());
        return uriBuilder.build().toString();
    }
}

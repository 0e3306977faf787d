/*
 * Assembles share messages for posts, polls, users and topics, and sends them to the com.whatsapp
 * or com.facebook.katana packages, or to the system share sheet. The WhatsApp-targeted methods set
 * the package on an ACTION_SEND intent and ask AppUtil how many activities match. With more than
 * one they show a chooser, with exactly one they start it directly, and with none they fall back
 * to Share2 without any package restriction. Image shares first run the source through
 * ShareImageBuilder on the background executor. Text comes from RemoteConfig values under
 * "buss"/"share_media", each with a built-in default, joined to links from AppConfigHelper.
 */
package com.lanreza.starhalo.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.feature.remoteconfig.api.RemoteConfig;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.util.UriUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.entity.AttachmentEntity;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.IResourceItem;
import com.lanreza.starhalo.entity.PollOpt;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.UserDetailInfo;
import com.lanreza.starhalo.helper.AppConfigHelper;
import com.lanreza.starhalo.utils.AppUtil;

import java.io.File;
import java.util.List;

/**
 * Share Content
 * 1.系统分享
 * 2.whatsApp 分享
 */

public class ShareHelper
{
    /**
     * Launches the package through its launch intent when AppUtil reports it installed; otherwise
     * it shows a short install toast. Any exception, such as a null launch intent, is only logged.
     */
    public static void openWhatsApp(Context context)
    {
        try
        {
            if (AppUtil.isAppInstalled(context, "com.whatsapp"))
            {
                Intent sendIntent = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp");

                context.startActivity(sendIntent);
            }
            else
            {
                ToastUtils.showShort(context, context.getString(R.string.install_whatsapp));
            }
        }
        catch (Exception e)
        {
            Logger.logError("ShareHelper", "error=%s", e.getMessage());
        }
    }

    public static void shareMediaToWhatsApp(final Context context, LocalMedia localMedia,
                                            String statisticEvt, BaseContentEntity entity)
    {
        shareImageToWhatsApp(context, localMedia.getPath(), statisticEvt, entity);
    }

    /**
     * Returns at once. The share image is built, the share started and the event reported later,
     * from sendPictureToWhatsApp on the background executor.
     */
    public static void shareImageToWhatsApp(final Context context, String path, final String statisticEvt,
                                            final BaseContentEntity entity)
    {
        ExecutorHolder.BackgroundExecutor.execute(() -> sendPictureToWhatsApp(context, path, entity, statisticEvt));
    }

    /**
     * Shares the image built from path rather than the raw file, together with
     * buildShareText(entity). The branch taken is also reported as share_type: choose, app or
     * system.
     */
    private static void sendPictureToWhatsApp(Context context, String path, BaseContentEntity entity, String statisticEvt)
    {
        ShareImageBuilder shareBuilder = new ShareImageBuilder(context, path, entity);

        String imagePath = shareBuilder.buildShareImage();
        String text = buildShareText(entity);

        Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
        whatsAppIntent.setPackage("com.whatsapp");

        whatsAppIntent.setType("*/*");

        whatsAppIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The Uri comes from UriUtils.getUriForFile on the built image path, so the receiving app
        // gets a content Uri rather than a file path.
        whatsAppIntent.putExtra(Intent.EXTRA_STREAM, UriUtils.getUriForFile(context, new File(imagePath)));
        int count = AppUtil.getActivityCount(context, whatsAppIntent);
        String shareType;
        // A count above 1 means several activities in the target package accept the intent, so the
        // user picks one from the chooser.
        if (count > 1)
        {
            shareType = "choose";
            try
            {

                context.startActivity(Intent.createChooser(
                        whatsAppIntent,
                        context.getString(R.string.video_item_share)));
            }
            catch (ActivityNotFoundException e)
            {
                // quiet
            }
        }
        else if (count == 1)
        {
            shareType = "app";
            try
            {
                context.startActivity(whatsAppIntent);
            }
            catch (ActivityNotFoundException e)
            {
                // quiet
            }
        }
        else // count==0
        {
            new Share2.ShareBuilder((Activity) context)
                    .setTitle(context.getString(R.string.download_share_whatsapp_new))
                    .setContentType(Share2.ShareBuilder.MIME_TYPE_ALL_IMAGE)
                    .setText(text)
                    .setUri(UriUtils.getUriForFile(context, new File(imagePath)))
                    .build()
                    .share();
            shareType = "system";
        }

        // The analytics event is sent only when a non-empty event name was passed. item_id holds
        // the built image path, not the original path.
        if (!TextUtils.isEmpty(statisticEvt))
            EventLogger.event(statisticEvt)
                    .put("item_id", imagePath)
                    .put("item_type", "picture")
                    .put("share_name", "whatsapp")
                    .put("share_type", shareType)
                    .report();
    }

    public static void shareUserToWhatsApp(Context context, String filePath, UserDetailInfo userDetailInfo)
    {

        String text = buildUserShareText(context, userDetailInfo);

        Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
        whatsAppIntent.setPackage("com.whatsapp");

        whatsAppIntent.putExtra(Intent.EXTRA_TEXT, text);
        if (!TextUtils.isEmpty(filePath))
        {
            whatsAppIntent.putExtra(Intent.EXTRA_STREAM, UriUtils.getUriForFile(context, new File(filePath)));
            whatsAppIntent.setType("*/*");
        }
        else
        {
            whatsAppIntent.setType("text/plain");
        }
        int count = AppUtil.getActivityCount(context, whatsAppIntent);
        // One catch covers all four branches, so an ActivityNotFoundException from any start is
        // ignored.
        try
        {
            if (count > 1)
            {
                context.startActivity(Intent.createChooser(
                        whatsAppIntent,
                        context.getString(R.string.video_item_share)));
            }
            else if (count == 1)
            {
                context.startActivity(whatsAppIntent);
            }
            else if (TextUtils.isEmpty(filePath))
            {
                // no image to attach, share the text only
                new Share2.ShareBuilder((Activity) context)
                        .setTitle(context.getString(R.string.download_share_whatsapp_new))
                        .setContentType(Share2.ShareBuilder.MIME_TYPE_TEXT)
                        .setText(text)
                        .build()
                        .share();
            }
            else
            {
                new Share2.ShareBuilder((Activity) context)
                        .setTitle(context.getString(R.string.download_share_whatsapp_new))
                        .setContentType(Share2.ShareBuilder.MIME_TYPE_ALL_IMAGE)
                        .setText(text)
                        .setUri(UriUtils.getUriForFile(context, new File(filePath)))
                        .build()
                        .share();

            }
        }
        catch (ActivityNotFoundException e)
        {
            //quiet
        }
    }


    /**
     * Assembled as top text, then link, then bottom text. For a poll, the top is the poll summary
     * from buildPollText instead of the remote-config top text. For a null entity that is not a
     * poll, the link is empty and only the bottom text remains.
     */
    private static String buildShareText(BaseContentEntity entity)
    {
        StringBuilder builder = new StringBuilder();
        RemoteConfig config = RemoteConfig.INSTANCE;

        String bottomContent;
        if (BaseContentEntity.isPollType(entity))
        {
            builder.append(buildPollText(entity));
        }
        else if (entity != null)
        {
            // The remote value "share_media_txt_top" replaces the built-in default when it is
            // present.
            builder.append(config
                    .getConfig("buss", "share_media")
                    .getString("share_media_txt_top",
                            "आइये हमारे साहट जुडियें एक बहतरीन Community में जहा\u0901 आप पा सकते है " +
                                    "whatsapp status, love status, trending tag!👇👇👇\n"));
        }
        builder.append(buildShareLink(entity));

        // The bottom text is appended for every entity, null included.
        bottomContent = config
                .getConfig("buss", "share_media")
                .getString("share_media_txt_bottom", "Welike-The best whatsapp status downloader! 👇👇👇\n" +
                        "👉http://app.example/download\n" +
                        "✨✨Hum tumme itne status denge … ki confuse ho jaoge ki konsa download kare…✨✨");
        builder.append(bottomContent);

        return builder.toString();
    }

    /**
     * Returns an empty string unless the entity is a PostEntity. Without an AttachmentEntity
     * resource, or with no options, only the title and a newline are returned.
     */
    private static String buildPollText(BaseContentEntity entity)
    {
        String shareText = "";
        if (entity instanceof PostEntity)
        {

            StringBuilder sb = new StringBuilder();
            sb.append(entity.getTitle());
            sb.append("\n");
            IResourceItem resourceItem = entity.getResourceItem();
            if (resourceItem != null && resourceItem instanceof AttachmentEntity)
            {

                AttachmentEntity attachment = (AttachmentEntity) resourceItem;

                PollOpt opt;
                List<PollOpt> pollOpts = attachment.getOpt();
                if (pollOpts == null || pollOpts.isEmpty())
                {
                    return sb.toString();
                }
                int total = attachment.getPollTotalScore();
                for (int i = 0; i < pollOpts.size(); i++)
                {
                    opt = pollOpts.get(i);
                    // Option letters count up from 'A' (65): index 0 gives 'A' and index 2 gives
                    // 'C'.
                    sb.append((char) (i + 65));
                    sb.append(") ");
                    sb.append(opt.getText());
                    sb.append(" --- ");
                    // Integer percentage with multiplication before division. For example, score 1
                    // of total 3 gives 100/3 = 33, so the shown values can sum to less than 100. A
                    // total of 0 prints 0 and avoids division by zero.
                    sb.append(total == 0 ? 0 : opt.getScore() * 100 / total);
                    sb.append('%');
                    sb.append("\n");
                }
            }
            shareText = sb.toString();
        }
        return shareText;
    }

    @SuppressWarnings("all")
    private static String buildShareLink(BaseContentEntity entity)
    {
        // A null entity yields no link line at all, rather than a line with only the arrow.
        if (entity == null)
            return "";
        return "👉" + AppConfigHelper.getInstance().getShareLink(entity) + "\n";
    }

    /**
     * Unlike the image path, this runs on the caller's thread and shares the media file itself,
     * unchanged. The event additionally records whether the media is saved, via item_status.
     */
    public static void shareVideoToWhatsApp(Context context, LocalMedia localMedia,
                                            String statisticEvt, BaseContentEntity entity)
    {

        String text = buildShareText(entity);
        Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
        whatsAppIntent.setPackage("com.whatsapp");

        whatsAppIntent.setType("*/*");
        whatsAppIntent.putExtra(Intent.EXTRA_STREAM, UriUtils.getUriForFile(context, new File(localMedia.getPath())));
        whatsAppIntent.putExtra(Intent.EXTRA_TEXT, text);
        int count = AppUtil.getActivityCount(context, whatsAppIntent);
        String shareType;
        if (count > 1)
        {
            shareType = "choose";
            try
            {

                context.startActivity(Intent.createChooser(
                        whatsAppIntent,
                        context.getString(R.string.video_item_share)));
            }
            catch (ActivityNotFoundException e)
            {
                // quiet
            }
        }
        else if (count == 1)
        {
            shareType = "app";
            try
            {
                context.startActivity(whatsAppIntent);
            }
            catch (ActivityNotFoundException e)
            {
                // quiet
            }
        }
        else // count==0
        {
            new Share2.ShareBuilder((Activity) context)
                    .setTitle(context.getString(R.string.app_name))
                    .setContentType(Share2.ShareBuilder.MIME_TYPE_ALL_VIDEO)
                    .setText(text)
                    .setUri(UriUtils.getUriForFile(context, new File(localMedia.getPath())))
                    .build()
                    .share();
            shareType = "system";
        }

        if (!TextUtils.isEmpty(statisticEvt))
            EventLogger.event(statisticEvt)
                    .put("item_id", localMedia.getPath())
                    .put("item_type", "video")
                    .put("item_status", localMedia.isSaved() ? "save" : "unsave")
                    .put("share_name", "whatsapp")
                    .put("share_type", shareType)
                    .report();
    }

    /**
     * Share2 rejects empty text, so nothing opens for empty input; only an error is logged.
     */
    public static void shareTextBySystem(Context context, String text)
    {
        new Share2.ShareBuilder((Activity) context)
                .setTitle(context.getString(R.string.app_name))
                .setContentType(Share2.ShareBuilder.MIME_TYPE_TEXT)
                .setText(text)
                .build()
                .share();
    }

    /**
     * The Uri is built from path directly; no share image is generated for video.
     */
    public static void shareVideoBySystem(Context context, String path, BaseContentEntity entity)
    {
        Logger.logWarn("ShareHelper", "shareVideoBySystem ===" + path);
        new Share2.ShareBuilder((Activity) context)
                .setTitle(context.getString(R.string.app_name))
                .setContentType(Share2.ShareBuilder.MIME_TYPE_ALL_VIDEO)
                .setText(buildShareText(entity))
                .setUri(UriUtils.getUriForFile(context, new File(path)))
                .build()
                .share();
    }

    /**
     * Returns before sharing; shareImageFile builds the share image and starts Share2 on the
     * background executor.
     */
    public static void shareImageBySystem(final Context context, String path, final BaseContentEntity entity)
    {
        Logger.logWarn("ShareHelper", "shareImageBySystem ===" + path);
        ExecutorHolder.BackgroundExecutor.execute(() -> shareImageFile(context, path, entity));
    }

    private static void shareImageFile(Context context, String path, BaseContentEntity entity)
    {
        ShareImageBuilder shareBuilder = new ShareImageBuilder(context, path, entity);
        String imagePath = shareBuilder.buildShareImage();
        new Share2.ShareBuilder((Activity) context)
                .setTitle(context.getString(R.string.app_name))
                .setContentType(Share2.ShareBuilder.MIME_TYPE_ALL_IMAGE)
                .setText(buildShareText(entity))
                .setUri(UriUtils.getUriForFile(context, new File(imagePath)))
                .build()
                .share();
    }

    /**
     * The fallback sets no title, so Share2 gives the chooser an empty one.
     */
    public static void shareTextToWhatsApp(Context context, String msg)
    {
        Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
        whatsAppIntent.setType("text/plain");
        whatsAppIntent.setPackage("com.whatsapp");
        whatsAppIntent.putExtra(Intent.EXTRA_TEXT, msg);
        int count = AppUtil.getActivityCount(context, whatsAppIntent);
        try
        {
            if (count > 1)
                context.startActivity(Intent.createChooser(
                        whatsAppIntent,
                        context.getString(R.string.video_item_share)));
            else if (count == 1)
                context.startActivity(whatsAppIntent);
            else // count==0
                new Share2.ShareBuilder((Activity) context)
                        .setContentType(Share2.ShareBuilder.MIME_TYPE_TEXT)
                        .setText(msg)
                        .build()
                        .share();
        }
        catch (ActivityNotFoundException e)
        {
            // quiet
        }
    }

    /**
     * Returns at once, and sendToFacebook runs later on the background executor.
     */
    public static void shareToFacebook(Context context, String path, final BaseContentEntity entity)
    {
        ExecutorHolder.BackgroundExecutor.execute(() -> sendToFacebook(entity, context, path));
    }

    private static void sendToFacebook(BaseContentEntity entity, Context context, String path)
    {
        try
        {
            String text = buildShareText(entity);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.facebook.katana");
            intent.setType("*/*");
            // setFlags replaces any earlier flags, so the read-URI grant must be added afterwards
            // with addFlags.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // For picture and photos entities a share image is built from path first; for any
            // other type the file at path is attached as is.
            if (BaseContentEntity.isPictureType(entity) || BaseContentEntity.isPhotosType(entity))
            {
                ShareImageBuilder shareBuilder = new ShareImageBuilder(context, path, entity);
                String imagePath = shareBuilder.buildShareImage();
                intent.putExtra(Intent.EXTRA_STREAM, UriUtils.getUriForFile(context, new File(imagePath)));
            }
            else
            {
                intent.putExtra(Intent.EXTRA_STREAM, UriUtils.getUriForFile(context, new File(path)));
            }
            intent.putExtra(Intent.EXTRA_TEXT, text);

            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
            // When the package offers more than one share activity, the intent is pinned to the
            // first activity whose class name starts with the composer prefix. With one or none,
            // the intent stays package-only.
            if (activities != null && activities.size() > 1)
            {
                for (ResolveInfo info : activities)
                {
                    if (info.activityInfo != null && info.activityInfo.name != null && info.activityInfo.name.startsWith("com.facebook.composer.shareintent"))
                    {
                        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                        break;
                    }
                }
            }
            // The intent is always wrapped in a chooser. If nothing matches, the failure is caught
            // below and only the message is logged.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.video_item_share)));
        }
        catch (Exception e)
        {
            Logger.logError("ShareHelper", e.getMessage());
        }

    }

    /**
     * The text-only variant of sendToFacebook. It uses the same activity pinning and chooser, runs
     * on the caller's thread, and attaches no stream.
     */
    public static void shareTextToFacebook(String msg, FragmentActivity context)
    {

        try
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage("com.facebook.katana");
            intent.putExtra(Intent.EXTRA_TEXT, msg);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
            if (activities != null && activities.size() > 1)
            {
                for (ResolveInfo info : activities)
                {
                    if (info.activityInfo != null && info.activityInfo.name != null && info.activityInfo.name.startsWith("com.facebook.composer.shareintent"))
                    {
                        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                        break;
                    }
                }
            }

            context.startActivity(Intent.createChooser(intent, context.getString(R.string.video_item_share)));
        }
        catch (Exception e)
        {
            Logger.logError("ShareHelper", e.getMessage());
        }
    }
    /**
     * Chooses the video title only for "video" or "moment" subtypes with a non-empty nickname;
     * every other case uses the image title, even with an empty nickname. The result is title,
     * link, a blank line, the download string, then the download URL.
     */
    public static String buildShareMessage(Context context, BaseContentEntity entity)
    {
        // getUserEntity() is called without a null check, so a logged-in user entity is expected
        // here.
        UserEntity userEntity = UserManager.getInstance().getUserEntity();
        String shareTitle;
        String nickName = userEntity.getNickname();
        if (("video".equals(entity.getSubCtype()) || "moment".equals(entity.getSubCtype()))
                && !TextUtils.isEmpty(nickName))
        {
            shareTitle = context.getString(R.string.share_video_title, nickName);
        }
        else
        {
            shareTitle = context.getString(R.string.share_image_title, nickName);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(shareTitle);
        sb.append("\n");
        sb.append(AppConfigHelper.getInstance().getShareLink(entity));
        sb.append("\n\n");
        sb.append(context.getString(R.string.download_share_whatsapp_new));
        sb.append("\n");
        sb.append("http://app.example/download");
        return sb.toString();
    }

    /**
     * Exposes buildShareText to other classes; the context plays no part in the result.
     */
    public static String getShareText(Context context, BaseContentEntity entity){
        return buildShareText(entity);
    }

    /**
     * The top text, user link and bottom text are joined with no separator. Line breaks come only
     * from the text itself, as in the defaults that end or start with newlines.
     */
    public static String buildUserShareText(Context context, UserEntity entity){
        StringBuilder builder = new StringBuilder();
        String url = AppConfigHelper.getInstance().getShareUserLink(entity);
        RemoteConfig config = RemoteConfig.INSTANCE;
        String upContent;
        upContent = config
                .getConfig("buss", "share_media")
                .getString("share_user_txt_top","अरे तुम, हा\u0901🙋🏻\u200D ♂\n" +
                        "मुझे ढूंढ रहे हैं? तो यहां मेरा सबसे अच्छा स्वय\u0901 मिलेगा!😎\n" +
                        "तो इंत\u095Bार क्यों करें नीचे देब्ये!!👇🏻👇🏻\n");
        builder.append(upContent);
        builder.append(url);
        String bottomContent;
        bottomContent =  config
                .getConfig("buss", "share_media")
                .getString("share_user_txt_bottom","\n" +
                        "\n" +
                        "ट्रेंडी व्हाट्सएप स्टेटस अपडेट और वीडियो का आनंद लेने के लिए Welike ऐप डाउनलोड करें\n" +
                        "http://app.example/download");
        builder.append(bottomContent);
        return builder.toString();
    }


    /**
     * Joins the remote-config top text, the topic link built from the id, title and uploader, and
     * the bottom text. Each text falls back to its built-in default when the remote key is absent.
     */
    public static String  buildTopicShareText(Context context, String topicID, String topicTitle, String uploader){
        String topicUrl = AppConfigHelper.getInstance().getShareTopicLink(topicID, topicTitle, uploader);
        RemoteConfig config = RemoteConfig.INSTANCE;
        return     config
                .getConfig("buss", "share_media")
                .getString("share_topic_txt_top","Hello Dear\uD83E\uDDE1, Let's see this amazing topic in Welike!!\uD83D\uDC4C\n" +
                        "\uD83D\uDC49") + topicUrl+
                 config
                         .getConfig("buss", "share_media")
                         .getString("share_topic_txt_bottom","\n" +
                        "\n" +
                        "What are you waiting for? \uD83E\uDD37\n" +
                        "Join Topic to get updated!!\uD83C\uDF89\n" +
                        "Find awesome latest status, video to show your feeling.\uD83D\uDC6D\n" +
                        "Download Welike now!!\uD83E\uDDE1\n" +
                        "http://app.example/download");
    }

}

package com.ixnobex.feature.contactshare;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.contactshare.api.ShareApi;

import java.net.URLEncoder;
import java.util.List;

/**
 * Static helpers that hand the invite text to WhatsApp or to the SMS app.
 */
public class ShareHelper {

    public static void shareToWhatsApp(final Context context, String userId, String referer){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.whatsapp");
        intent.setType("text/plain");
        // The userId argument is itself the text that gets shared.
        intent.putExtra(Intent.EXTRA_TEXT, userId);

        // Several matching activities get a chooser, one is launched directly, and none shows the
        // install prompt, so startActivity is never called without a target.
        final int totals = countResolvedActivities(context, intent);
        if (totals > 1) {
            context.startActivity(Intent.createChooser(intent, "share"));
        } else if (totals == 1) {
            context.startActivity(intent);
        } else {
            showInstallWhatsAppDialog(context);
        }
    }


    private static void showInstallWhatsAppDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.install_whatsapp_first)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    public static void openWhatsAppChat(Context context, String text, String receiver, String referer) {
        Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
        whatsappIntent.setPackage("com.whatsapp");
        // The text goes both in the extra and, URL-encoded, in the link's text parameter. The
        // receiver is inserted as given.
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, text);
        whatsappIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + receiver + "&text=" + URLEncoder.encode(text)));

        final int totals = countResolvedActivities(context, whatsappIntent);
        if (totals > 1) {
            context.startActivity(Intent.createChooser(whatsappIntent, "share"));
        } else if (totals == 1) {
            context.startActivity(whatsappIntent);
        } else {
            showInstallWhatsAppDialog(context);
        }
    }

    /**
     * A ";" follows every recipient, e.g. ["1","2"] gives "smsto:1;2;". A null or empty list
     * leaves "smsto:" with no address.
     */
    public static void sendSms(Context context, String userId, String referer, List<String> receivers) {
        String smsUriString = "smsto:";

        if (receivers != null && receivers.size() > 0) {
            for (String receiver : receivers) {
                smsUriString = smsUriString + receiver + ";";
            }
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsUriString));
        intent.putExtra("sms_body", userId);
        // No resolve check is made before starting, unlike the WhatsApp helpers.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No SMS app is available to handle the intent.
        }
    }

    /**
     * Returns the invite text provided by the share service.
     */
    public static String getCurrentUserId() {
        return ServiceLocator.get(ShareApi.class).getInviteContent();
    }

    /**
     * A null list counts as zero matches.
     */
    public static int countResolvedActivities(Context context, Intent i) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(i, PackageManager.GET_ACTIVITIES);
        return list != null ? list.size() : 0;
    }
}

/*
 * Decides whether a sticker identifier may be offered to two fixed target apps by querying a
 * whitelist-check content provider in each of them. isStickerAllowed first requires at least one
 * of the two packages to be installed and enabled. It then runs queryWhitelist once per package
 * and needs both answers to be true. queryWhitelist treats a missing or disabled package as no
 * objection, so with one app present the decision rests on that app's reply alone.
 */
package com.lanreza.starhalo.sticker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

public class StickerWhitelistChecker {

  public static String whatsAppPackage = "com.whatsapp";
  public static String whatsApp4bPackage = "com.whatsapp.w4b";

  private static String providerAuthority =
      "com.lanreza.starhalo.stickercontentprovider";
  private static String whitelistCheckSuffix = ".provider.sticker_whitelist_check";
  private static String whitelistPath = "is_whitelisted";

  private static String resultColumn = "result";

  /**
   * Any exception from the package or provider lookups counts as not allowed. Example: the first
   * package is enabled and answers 1, and the second is not installed, so its query returns true
   * and the result is true.
   */
  static boolean isStickerAllowed(Context context, String stickerId) {

    try {
      boolean isWhatsAppEnabled = isWhatsAppEnabled(context.getPackageManager());
      boolean isW4BEnabled = isW4bEnabled(context.getPackageManager());
      if (!isWhatsAppEnabled && !isW4BEnabled) {
        return false;
      }
      boolean isWhiteListedInWhatsApp = isWhatsAppWhitelisted(context, stickerId);
      boolean isWhiteListedInW4B = isW4bWhitelisted(context, stickerId);
      if (isWhiteListedInWhatsApp && isWhiteListedInW4B) {
        return true;
      } else {
        return false;
      }

    } catch (Exception e) {
      return false;
    }
  }

  private static boolean queryWhitelist(Context context, String stickerId,
      String whatsAppPkg) {
    PackageManager packageManager = context.getPackageManager();

    // a package that is not installed or disabled does not block the sticker
    if (!isPackageEnabled(whatsAppPkg, packageManager)) {
      return true;
    }

    // Each target app is addressed through its own provider, whose authority is the package name
    // plus the fixed suffix.
    String authority = whatsAppPkg + whitelistCheckSuffix;

    ProviderInfo providerInfo =
        packageManager.resolveContentProvider(authority,
            PackageManager.GET_META_DATA);
    // A package that is enabled but exposes no such provider counts as not whitelisted.
    if (providerInfo == null) {
      return false;
    }

    // The query passes this app's own sticker provider authority and the given identifier as URI
    // query parameters.
    Uri whitelistCheckUri =
        new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(
            authority).appendPath(whitelistPath).appendQueryParameter("authority",
            providerAuthority).appendQueryParameter("identifier", stickerId).build();
    Cursor cursor =
        context.getContentResolver().query(whitelistCheckUri, null, null, null, null);
    try {
      boolean isWhitelisted = false;
      // A null or empty cursor leaves the result false. Only an integer 1 in the result column
      // counts as whitelisted, and a missing column throws.
      if (cursor != null && cursor.moveToFirst()) {
        int whitelistResult = cursor.getInt(cursor.getColumnIndexOrThrow(resultColumn));
        isWhitelisted = whitelistResult == 1;
      }
      if (cursor != null) cursor.close();
      return isWhitelisted;
    } catch (Throwable throwable) {
      // On failure the cursor is closed, any error from closing it is dropped, and the original
      // throwable is rethrown to the caller.
      if (cursor != null) {
        if (throwable != null) {
          try {
            cursor.close();
          } catch (Throwable closeError) {
          }
        } else {
          cursor.close();
        }
      }
      throw throwable;
    }
  }

  /**
   * An unknown package returns false instead of throwing; otherwise the result is the app's
   * enabled flag.
   */
  public static boolean isPackageEnabled(String packageName, PackageManager packageManager) {
    try {
      ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
      return appInfo != null ? appInfo.enabled : false;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public static boolean isWhatsAppEnabled(PackageManager packageManager) {
    return isPackageEnabled(whatsAppPackage, packageManager);
  }

  public static boolean isW4bEnabled(PackageManager packageManager) {
    return isPackageEnabled(whatsApp4bPackage, packageManager);
  }

  public static boolean isWhatsAppWhitelisted(Context context, String stickerId) {
    return queryWhitelist(context, stickerId, whatsAppPackage);
  }

  public static boolean isW4bWhitelisted(Context context, String stickerId) {
    return queryWhitelist(context, stickerId, whatsApp4bPackage);
  }

}

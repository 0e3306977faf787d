/*
 * Content provider that serves sticker pack metadata, sticker lists and sticker image files, all
 * taken from a contents.json and files under the app cache directory. query answers the pack-list,
 * single-pack and sticker-list URIs with MatrixCursors, and openAssetFile opens tray and sticker
 * files read-only. Every lookup calls getStickerPacks, which parses contents.json again. Asset
 * URIs match only once added to the static URI_MATCHER, either in onCreate from the packs present
 * then or later through registerStickerFile. Insert, delete and update throw
 * UnsupportedOperationException.
 */
package com.lanreza.starhalo.sticker;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.library.base.util.FileDeleteUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerContentProvider extends ContentProvider {

  /**
   * A single static matcher; both onCreate and registerStickerFile add patterns to it at runtime.
   */
  private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  private static final String STICKER_METADATA_CODE = "metadata";
  private static final String STICKER_FILES_CODE = "stickers";
  private static final String STICKER_ASSETS_CODE = "stickers_asset";

  /**
   * Match codes. The asset codes are public so callers of registerStickerFile can pass them.
   */
  private static final int METADATA = 1;
  private static final int METADATA_CODE_FOR_SINGLE_PACK = 2;
  public static final int STICKERS = 3;
  public static final int STICKER_ASSET = 4;
  public static final int STICKER_TRAY_ASSET = 5;

  public static final String AUTHORITY = "com.lanreza.starhalo.stickercontentprovider";
  public static Uri METADATA_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(STICKER_METADATA_CODE).build();

  /**
   * Result of the last successful parse of contents.json; null until one happens, and left
   * unchanged when the file is missing.
   */
  private List<StickerPack> stickerPacks;

  @Override
  public boolean onCreate() {
    // Each "*" matches one path segment, so metadata/<id> and stickers/<id> accept any id; ids not
    // in contents.json give cursors with no rows.
    URI_MATCHER.addURI(StickerContentProvider.AUTHORITY, STICKER_METADATA_CODE, METADATA);
    URI_MATCHER.addURI(StickerContentProvider.AUTHORITY, STICKER_METADATA_CODE + "/*", METADATA_CODE_FOR_SINGLE_PACK);
    URI_MATCHER.addURI(StickerContentProvider.AUTHORITY, STICKER_FILES_CODE + "/*", STICKERS);

    // Reads contents.json at creation; if it is absent, no asset URIs are registered here, and a
    // malformed file makes loadContents throw a RuntimeException out of onCreate.
    List<StickerPack> pakcs = getStickerPacks();

    if (pakcs != null) {
      for (StickerPack stickerPack : pakcs) {
        // Asset URIs are registered per exact file name. Only tray icons and stickers listed in
        // contents.json when the provider is created match here; anything later needs
        // registerStickerFile.
        URI_MATCHER.addURI(StickerContentProvider.AUTHORITY, STICKER_ASSETS_CODE + "/" + stickerPack.identifier + "/" + stickerPack.trayIconFile, STICKER_TRAY_ASSET);
        for (Sticker sticker : stickerPack.getStickers()) {
          URI_MATCHER.addURI(StickerContentProvider.AUTHORITY, STICKER_ASSETS_CODE + "/" + stickerPack.identifier + "/" + sticker.identifier, STICKER_ASSET);
        }
      }
    }
    return true;
  }

  /**
   * Only STICKER_ASSET or STICKER_TRAY_ASSET as code lets openAssetFile serve the file; the file
   * must also appear in contents.json under pack "1" for openStickerFile to open it.
   */
  public static void registerStickerFile(String url, int code) {
    // Registers under pack id "1", the same folder getStickerDirPath builds. For example, "a.webp"
    // becomes stickers_asset/1/a.webp.
    URI_MATCHER.addURI(StickerContentProvider.AUTHORITY, STICKER_ASSETS_CODE + "/1/" + url, code);

  }

  @Override
  public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
    // Asset URIs also match, but they fall into the else branch, so querying them throws as for an
    // unknown URI.
    final int code = URI_MATCHER.match(uri);
    if (code == METADATA) {
      return buildMetadataCursor(uri);
    } else if (code == METADATA_CODE_FOR_SINGLE_PACK) {
      return buildStickerPackCursor(uri);
    } else if (code == STICKERS) {
      return buildStickersCursor(uri);
    } else {
      throw new IllegalArgumentException("Unknown URI: " + uri);
    }
  }

  @Nullable
  @Override
  public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) {
    // Any URI that is not a registered asset gets null here instead of an exception.
    final int code = URI_MATCHER.match(uri);
    if (code == STICKER_ASSET || code == STICKER_TRAY_ASSET) {
      return openStickerFile(uri);
    } else {
      return null;
    }
  }

  @Nullable
  @Override
  public String getType(@NonNull Uri uri) {
    final int matchCode = URI_MATCHER.match(uri);
    switch (matchCode) {
      case METADATA:
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + STICKER_METADATA_CODE;
      case METADATA_CODE_FOR_SINGLE_PACK:
        return "vnd.android.cursor.item/vnd." + AUTHORITY + "." + STICKER_METADATA_CODE;
      case STICKERS:
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + STICKER_FILES_CODE;
      // Sticker files are reported as WebP and tray icons as PNG purely from the match code,
      // without looking at the file.
      case STICKER_ASSET:
        return "image/webp";
      case STICKER_TRAY_ASSET:
        return "image/png";
      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
  }

  @Nullable
  @Override
  public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
    throw new UnsupportedOperationException("Not supported");
  }

  @Override
  public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
    throw new UnsupportedOperationException("Not supported");
  }

  @Override
  public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Synchronized, so concurrent provider calls parse one at a time. Every call reads the file
   * afresh, so edits to contents.json show up on the next lookup. IOException and
   * IllegalStateException from parsing are rethrown wrapped in a RuntimeException.
   */
  private synchronized void loadContents(Context context) {
    String file = getContentsJsonPath(context);

    if (FileDeleteUtils.exists(file)) {
      try (InputStream contentsInputStream = new FileInputStream(file)) {
        stickerPacks = StickerPackJson.parseStickerPacks(contentsInputStream);
      } catch (IOException | IllegalStateException e) {
        throw new RuntimeException("contents.json file has some issues: " + e.getMessage(), e);
      }
    }
  }

  /**
   * Can return null when contents.json has never been parsed successfully; each caller in this
   * class checks for null before iterating.
   */
  public List<StickerPack> getStickerPacks() {
    loadContents(getContext());
    return stickerPacks;
  }

  private Cursor buildMetadataCursor(Uri uri) {
    return buildPackCursor(uri, getStickerPacks());
  }

  private Cursor buildStickerPackCursor(Uri uri) {
    String identifier = uri.getLastPathSegment();
    List<StickerPack> packs = getStickerPacks();
    if (packs != null) {
      for (StickerPack stickerPack : packs) {
        if (identifier.equals(stickerPack.identifier)) {
          return buildPackCursor(uri, Collections.singletonList(stickerPack));
        }
      }
    }
    return buildPackCursor(uri, new ArrayList<>());
  }

  private Cursor buildPackCursor(Uri uri, List<StickerPack> packList) {

    // Column order here must match the order of the builder.add calls below, because RowBuilder
    // fills columns by position.
    final MatrixCursor cursor = new MatrixCursor(
        new String[]{
            "sticker_pack_identifier",
            "sticker_pack_name",
            "sticker_pack_publisher",
            "sticker_pack_icon",
            "android_play_store_link",
            "ios_app_download_link",
            "sticker_pack_publisher_email",
            "sticker_pack_publisher_website",
            "sticker_pack_privacy_policy_website",
            "sticker_pack_license_agreement_website"
        }
    );

    if (packList != null) {
      for (StickerPack stickerPack : packList) {

        MatrixCursor.RowBuilder builder = cursor.newRow();
        builder.add(stickerPack.identifier);
        builder.add(stickerPack.name);
        builder.add(stickerPack.publisher);
        // The icon column holds only the tray icon file name, not a URI.
        builder.add(stickerPack.trayIconFile);
        builder.add(stickerPack.playStoreLink);
        builder.add(stickerPack.iosAppLink);
        builder.add(stickerPack.publisherEmail);
        builder.add(stickerPack.publisherWebsite);
        builder.add(stickerPack.privacyPolicyWebsite);
        builder.add(stickerPack.licenseWebsite);

      }
    }

    // Registers the cursor for change notifications on this URI through the ContentResolver.
    cursor.setNotificationUri(getContext().getContentResolver(), uri);
    return cursor;
  }

  private Cursor buildStickersCursor(Uri uri) {
    String identifier = uri.getLastPathSegment();
    final MatrixCursor cursor = new MatrixCursor(
        new String[]{"sticker_file_name",
            "sticker_emoji"});
    List<StickerPack> packs = getStickerPacks();
    if (packs != null) {
      for (StickerPack stickerPack : packs) {
        if (identifier.equals(stickerPack.identifier)) {
          for (Sticker sticker : stickerPack.getStickers()) {
            cursor.addRow(new Object[]{sticker.identifier, TextUtils.join(",", sticker.emojis)});
          }
        }
      }
    }
    cursor.setNotificationUri(getContext().getContentResolver(), uri);
    return cursor;
  }

  private AssetFileDescriptor openStickerFile(@NonNull Uri uri) throws IllegalArgumentException {
    final AssetManager am = getContext().getAssets();
    List<String> pathSegments = uri.getPathSegments();

    if (pathSegments.size() != 3) {
      throw new IllegalArgumentException("path segments should be 3, uri is: " + uri);
    }
    String fileName = pathSegments.get(pathSegments.size() - 1);
    String identifier = pathSegments.get(pathSegments.size() - 2);

    if (TextUtils.isEmpty(identifier)) {
      throw new IllegalArgumentException("identifier is empty, uri: " + uri);
    }
    if (TextUtils.isEmpty(fileName)) {
      throw new IllegalArgumentException("file name is empty, uri: " + uri);
    }
    try {
      List<StickerPack> packs = getStickerPacks();
      if (packs != null) {
        for (StickerPack pack : packs) {
          if (identifier.equals(pack.identifier)) {
            if (fileName.equals(pack.trayIconFile)) {
              return fetchFile(uri, am, fileName, identifier);
            } else {
              for (Sticker sticker : pack.getStickers()) {
                if (fileName.equals(sticker.identifier)) {
                  return fetchFile(uri, am, fileName, identifier);
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      // will return null
      Logger.logError("StickerContentProvider", "fetchFile error : " + e.getMessage());
    }
    return null;
  }

  /**
   * Root is <cacheDir>/sticker/ with a trailing separator, so callers append names directly.
   */
  public static String getStickersDir(Context context) {
    return context.getCacheDir().getPath() + File.separator + "sticker" + File.separator;
  }

  public static String getContentsJsonPath(Context context) {
    return getStickersDir(context) + "contents.json";
  }

  /**
   * Folder for pack id "1", the same id registerStickerFile uses: <cacheDir>/sticker/1/.
   */
  public static String getStickerDirPath(Context context) {
    return getStickersDir(context) + "1" + File.separator;
  }

  private AssetFileDescriptor fetchFile(@NonNull Uri uri, @NonNull AssetManager am, @NonNull String fileName, @NonNull String identifier) throws IOException {
    String sourceDirectory = getStickersDir(getContext()) + identifier;
    File file = new File(sourceDirectory, fileName);
    Logger.logError("StickerContentProvider",
        "fetchFile file : " + file.toString() + " path is " + file.getAbsolutePath());
    return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);

  }
}

/*
 * Builds and launches an Android ACTION_SEND share. ShareBuilder collects the activity, MIME type,
 * chooser title, text and content Uri, and build() copies them into a Share2. share() then runs
 * three steps in order: canShare checks the input, buildIntent turns it into an intent, and the
 * intent is optionally wrapped in a chooser and started from the activity. Plain text goes only as
 * EXTRA_TEXT. The image, video, audio and any-file types also carry the Uri as EXTRA_STREAM with
 * read access granted. Bad input, an unsupported type or a failing start is logged and share()
 * returns without throwing.
 */
package com.lanreza.starhalo.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ixnobex.feature.base.publish.log.Logger;

import java.util.List;

/**
 * 分享的 Wrapper 工具类。
 * 系统分享.
 */
public class Share2
{
	/**
	 * Copied once from the builder. A requestCode of -1 means the share starts with startActivity,
	 * and any other value means startActivityForResult.
	 */
	private Uri uri;
	private String text;
	private Activity activity;
	private String contentType;
	private String title;
	private String packageName;
	private String className;
	private int requestCode;
	private boolean showChooser;

	private Share2(ShareBuilder shareBuilder)
	{
		this.activity = shareBuilder.activity;
		this.contentType = shareBuilder.contentType;
		this.title = shareBuilder.title;
		this.uri = shareBuilder.uri;
		this.text = shareBuilder.text;
		this.packageName = shareBuilder.packageName;
		this.className = shareBuilder.className;
		this.requestCode = shareBuilder.requestCode;
		this.showChooser = shareBuilder.showChooser;
	}

	/**
	 * Runs canShare, then buildIntent, then the chooser wrap, then the start. canShare must come
	 * first because buildIntent switches on contentType and dereferences the Uri.
	 */
	public void share()
	{
		if (canShare())
		{
			Intent intent = buildIntent();
			if (intent == null)
			{
				Logger.logError("Share2", "shareBySystem cancel.");
				return;
			}
			// Intent.createChooser is given an empty title instead of null when the builder never
			// set one.
			if (title == null)
			{
				title = "";
			}
			if (showChooser)
			{
				intent = Intent.createChooser(intent, title);
			}
			// If no activity can handle the intent (or the chooser), share() returns silently
			// without logging.
			if (intent.resolveActivity(activity.getPackageManager()) != null)
			{
				try
				{
					if (requestCode != -1)
					{
						activity.startActivityForResult(intent, requestCode);
					}
					else
					{
						activity.startActivity(intent);
					}
				}
				catch (Exception e)
				{
					Logger.logError("Share2", Log.getStackTraceString(e));
				}
			}
		}
	}

	/**
	 * Returns null for any MIME type other than the five ShareBuilder constants, and share()
	 * treats that null as a cancelled share.
	 */
	private Intent buildIntent()
	{
		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_SEND);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The component is made explicit only when both the package and class names are non-empty;
		// otherwise the system resolves the target.
		if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className))
		{
			intent.setComponent(new ComponentName(packageName, className));
		}
		// contentType is known to be non-empty here because canShare ran first; a switch on a null
		// String would throw NullPointerException.
		switch (contentType)
		{
			case ShareBuilder.MIME_TYPE_TEXT:
				intent.putExtra(Intent.EXTRA_TEXT, text);
				intent.setType(ShareBuilder.MIME_TYPE_TEXT);
				break;
			case ShareBuilder.MIME_TYPE_ALL_FILE:
			case ShareBuilder.MIME_TYPE_ALL_AUDIO:
			case ShareBuilder.MIME_TYPE_ALL_VIDEO:
			case ShareBuilder.MIME_TYPE_ALL_IMAGE:

				intent.setAction(Intent.ACTION_SEND);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setType(contentType);
				intent.putExtra(Intent.EXTRA_TEXT, text);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Logger.logDebug("Share2", "Share uri: " + uri.toString());
				
				// On API 19 and below, read permission on the Uri is granted explicitly to every
				// package that resolves the intent, rather than relying on the intent flag alone.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
				{
					List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolveInfo : resInfoList)
					{
						// This local packageName shadows the field of the same name inside the
						// loop.
						String packageName = resolveInfo.activityInfo.packageName;
						activity.grantUriPermission(packageName, uri,
								Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
				}
				break;
			default:
				Logger.logError("Share2", contentType + " is not support share type.");
				intent = null;
		}
		return intent;
	}

	private boolean canShare()
	{
		if (activity == null)
		{
			Logger.logError("Share2", "activity is null.");
			return false;
		}

		if (TextUtils.isEmpty(contentType))
		{
			Logger.logError("Share2", "Share content type is empty.");
			return false;
		}

		// A text share needs non-empty text. Every other type needs a non-null Uri, including
		// types that buildIntent later rejects as unsupported.
		if (ShareBuilder.MIME_TYPE_TEXT.equals(contentType))
		{
			if (TextUtils.isEmpty(text))
			{
				Logger.logError("Share2", "Share text context is empty.");
				return false;
			}
		}
		else
		{
			if (uri == null)
			{
				Logger.logError("Share2", "Share file path is null.");
				return false;
			}
		}
		return true;
	}

	public static class ShareBuilder
	{
		public static final String MIME_TYPE_TEXT = "text/plain";
		public static final String MIME_TYPE_ALL_IMAGE = "image/*";
		public static final String MIME_TYPE_ALL_VIDEO = "video/*";
		public static final String MIME_TYPE_ALL_AUDIO = "audio/*";
		public static final String MIME_TYPE_ALL_FILE = "*/*";

		private String contentType = MIME_TYPE_ALL_FILE;
		private Uri uri;
		private String text;
		private Activity activity;
		private int requestCode = -1;
		private String title;
		private String packageName;
		private String className;
		private boolean showChooser = true;

		public ShareBuilder(Activity activity)
		{
			this.activity = activity;
		}

		public ShareBuilder setContentType(String contentType)
		{
			this.contentType = contentType;
			return this;
		}

		public ShareBuilder setTitle(String title)
		{
			this.title = title;
			return this;
		}

		public ShareBuilder setUri(Uri uri)
		{
			this.uri = uri;
			return this;
		}

		public ShareBuilder setText(String text)
		{
			this.text = text;
			return this;
		}

		public Share2 build()
		{
			return new Share2(this);
		}
	}

}

/*
 * Static helpers for the app: picking cache, log and camera directories, building tag and label
 * views, showing guide popups next to an anchor view, formatting distances and dates, and loading
 * images or flat colors into image views. getAppCacheDir is the base directory for createImageFile
 * and getLogDir, and the fallback for getCameraDir. formatDistance uses divide for its rounded
 * kilometer value. loadImage asks parseColorFromUrl for a color before it hands the URL to the
 * image loader. No state is kept between calls.
 */
package com.lanreza.starhalo.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.widget.BasePopup;
import com.ixnobex.library.base.widget.BasePopup.PopupGravity;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.jsbridge.WebViewFragment;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;

import java.io.File;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.UUID;

public class AppUtils {

    /**
     * Walks the ContextWrapper chain through getBaseContext until it meets an Activity, so a view
     * whose context is wrapped still finds its Activity. Returns null when the chain reaches a
     * context that is not a wrapper without having passed an Activity.
     */
    public static Activity findActivity(View v) {
        Context context = v.getContext();

        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Only builds the path: a random UUID name with a .jpg suffix inside the app cache directory.
     * Nothing is created on disk here, so callers write the file themselves.
     */
    public static File createImageFile()  {
        String imageFileName = getAppCacheDir().getAbsolutePath() + File.separator
                + UUID.randomUUID() + ".jpg";

        return new File(imageFileName);
    }

    /**
     * Uses the application's external cache directory when it exists. If that is null or looking
     * it up throws, it uses the internal cache directory. In both cases mkdirs is tried when the
     * directory is missing.
     */
    public static File getAppCacheDir() {
        File cacheDir = null;
        try {
            cacheDir = StarHaloApplication.getInstance().getExternalCacheDir();
            if (cacheDir != null) {
                if (!cacheDir.exists()) {
                    if (!cacheDir.mkdirs()) {
                        cacheDir.mkdirs();
                    }
                }
                return cacheDir;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cacheDir = StarHaloApplication.getInstance().getCacheDir();
        if (!cacheDir.exists()) {
            try {
                if (!cacheDir.mkdirs()) {
                    cacheDir.mkdirs();
                }
            } catch (Exception e) {
            }
        }

        return cacheDir;
    }

    /**
     * The location follows whichever cache directory getAppCacheDir chose.
     */
    public static File getLogDir() {
        File dir = new File(getAppCacheDir(),"log");
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /**
     * Aims for a Camera folder under the public DCIM directory, with a fixed DCIM path when the
     * lookup throws or gives null. If the Camera folder still does not exist after mkdirs, the app
     * cache directory is returned instead.
     */
    public static File getCameraDir() {
        File cacheDir = null;
        try {
            cacheDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cacheDir == null)
            cacheDir = new File("/mnt/sdcard/DCIM");

        if (cacheDir != null) {
            cacheDir = new File(cacheDir.getAbsolutePath() + File.separator + "Camera");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }

        if (!cacheDir.exists())
            cacheDir = getAppCacheDir();
        return cacheDir;
    }

    /**
     * Gives an empty string, not null, when the entity has no resource item.
     */
    public static String getVideoUrl(BaseContentEntity entity) {
        return entity.getResourceItem() == null ? "" : entity.getResourceItem().getVideoUrl();
    }

    /**
     * Null, empty or whitespace-only text leaves the clipboard unchanged.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (text != null) {
            String trimmed = text.trim();
            if (!TextUtils.isEmpty(trimmed)) {
                // the label is derived from the untrimmed text
                ClipData clip = ClipData.newPlainText("" + text.hashCode(), trimmed);
                clipboard.setPrimaryClip(clip);
            }
        }
    }

    /**
     * Single-line gray tag, cut off with an ellipsis at the end, at least 30dp tall. With topic
     * set, an icon sits before the text with 6dp padding.
     */
    public static View createTagView(final Context context, boolean white, String tag, boolean topic) {
        TextView textView = new TextView(context);
        textView.setText(tag);
        textView.setTextColor(context.getResources().getColor(
                R.color.text_color_gray_1));
        textView.setBackgroundResource(white ? R.drawable.tag_white_bg
                : R.drawable.tag_bg);
        textView.setMinimumHeight(ScreenUtil.dpToPx(context, 30));
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        textView.setIncludeFontPadding(false);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        if (topic) {
            textView.setCompoundDrawablePadding(ScreenUtil.dpToPx(context,6));
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_detail_tag);
            // Compound drawables are drawn with their current bounds, so the icon gets its
            // intrinsic size before it is attached.
            drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Relative placement puts the icon at the start edge, which is the right side in
            // right-to-left layouts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textView.setCompoundDrawablesRelative(drawable,null,null,null);
            } else {
                textView.setCompoundDrawables(drawable,null,null,null);
            }
        }
        return textView;
    }

    public static View createTagView(final Context context, boolean white, String tag) {
        return createTagView(context, white, tag, false);
    }

    /**
     * Centered label in the accent color, 12dp text, at least 22dp tall.
     */
    public static View createAccentTextView(final Context context, String tag, boolean bold) {
        TextView textView = new TextView(context);
        textView.setText(tag);
        textView.setTextColor(context.getResources().getColor(
                R.color.base_color_accent));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        if (bold)
            textView.setTypeface(Typeface.DEFAULT_BOLD);

        textView.setMinHeight(ScreenUtil.dpToPx(context, 22));
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        return textView;
    }

    /**
     * Passes -1 as rightOff, so the triangle keeps the margin its layout gives it.
     */
    public static void showGuideView(final Context context,
                                     final View anchor,
                                     final int xOff, final int yOff,
                                     final String text) {
        showGuideView(context, anchor, xOff, yOff, text, -1);
    }

    /**
     * Returns at once when there is no context. Where the anchor sits picks both the layout and
     * the placement: near the screen bottom it uses the bottom-guide layout and adds 21dp to xOff;
     * otherwise it uses the status-guide layout with the other gravity.
     */
    public static void showGuideView(final Context context,
                                     final View anchor,
                                     final int xOff,
                                     final int yOff,
                                     final String text,
                                     final int rightOff) {
        if (context == null) {
            return;
        }

        int resId = isViewNearBottom(anchor) ? R.layout.bottom_guide_view : R.layout.status_guide_view;
        BasePopup popup = new BasePopup(context, resId,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initViews(View root) {
                TextView tv = root.findViewById(R.id.content);
                tv.setText(text);
                // Only a positive rightOff moves the triangle, by setting its right margin in
                // pixels. requestLayout makes the new margin take effect.
                if (rightOff > 0) {
                    View triangle = root.findViewById(R.id.triangle);
                    ((ViewGroup.MarginLayoutParams) triangle.getLayoutParams()).rightMargin = rightOff;
                    triangle.requestLayout();
                }
            }

            @Override
            protected void initEvents() {

            }
        };

        if (isViewNearBottom(anchor)) {
            popup.showAt(anchor, new PopupGravity(36), xOff + ScreenUtil.dpToPx(context, 21), yOff);
        } else {
            popup.showAt(anchor, new PopupGravity(132), xOff, yOff);
        }

    }

    public static void showLeftGuideView(final Context context,
                                         final View anchor, final int xOff, final int yOff, final String text) {
        BasePopup popup = new BasePopup(context, R.layout.left_guide_view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initViews(View root) {
                TextView tv = root.findViewById(R.id.content);
                tv.setText(text);
            }

            @Override
            protected void initEvents() {

            }
        };

        popup.showAt(anchor, new PopupGravity(24), xOff, yOff);
    }

    /**
     * True when ScreenUtil.getMaxScreenSize minus the bottom of the view's visible rectangle is
     * less than 100dp. Example: with 2400 and a bottom at 2200 on a density-3 screen, the gap is
     * 200px, which is below 300px.
     */
    public static boolean isViewNearBottom(View view) {
        Rect viewRect = new Rect();
        view.getGlobalVisibleRect(viewRect);
        return ScreenUtil.getMaxScreenSize(view.getContext()) - viewRect.bottom < ScreenUtil.dpToPx(view.getContext(),100);
    }

    /**
     * Double.toString keeps the short decimal form, so 0.1 stays 0.1 rather than its binary
     * expansion. Rounds half up: divide(1250, 1000, 1) gives 1.3. A zero y makes divide throw
     * ArithmeticException.
     */
    public static double divide(double x, double y, int scale) throws IllegalAccessException {
        // The exception is checked, so callers such as formatDistance must catch it.
        if (scale < 0)
            throw new IllegalAccessException("精确度不能小于0");
        BigDecimal b1 = new BigDecimal(Double.toString(x));
        BigDecimal b2 = new BigDecimal(Double.toString(y));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // 获取显示类型
    public static String getDistanceType(long meters, String city) {
        // Follows the same branches as formatDistance: 1 to 50,000 meters gives "distance". Zero,
        // negative or larger distances give "state" when the city is empty and "city" otherwise.
        if (meters > 0 && meters <= 50 * 1000) {
            return "distance";
        }
        if (TextUtils.isEmpty(city)) {
            return "state";
        }
        return "city";
    }

    /**
     * Between 1 and 50,000 meters the result is kilometers with one decimal. Otherwise it is the
     * city, or the state when the city is empty. Under 100 meters, or with no distance and no
     * place names, it is "0.1km". Example: 1250 becomes 1.3, so "1.3km"; 50000 gives "50.0km",
     * because the double is appended as text.
     */
    public static String formatDistance(long meters, String city, String state) {
        if (meters <= 0 && TextUtils.isEmpty(city) && TextUtils.isEmpty(state)) {
            return "0.1km";
        }

        if (meters > 0 && meters <= 50 * 1000) {
            if (meters < 100) {
                return "0.1km";
            } else {
                try {
                    return divide(meters, 1000, 1) + "km";
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return "0.1km";
                }
            }
        } else if (TextUtils.isEmpty(city)) {
            return state;
        } else {
            return city;
        }
    }

    /**
     * Both timestamps are read in the default time zone, so instants a few minutes apart across
     * local midnight count as different days.
     */
    public static boolean isDifferentDay(long timestamp1, long timestamp2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(timestamp1);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(timestamp2);

        return calendar1.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR)
                || calendar1.get(Calendar.DAY_OF_YEAR) != calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Only URLs containing "sh/pic/color/" are parsed. The query is cut off at the last '?', and
     * the last path segment is read as hex after a '#' prefix. Example:
     * ".../sh/pic/color/FF8800?w=10" gives "#FF8800". Any other URL, or a segment that
     * Color.parseColor rejects, gives 0.
     */
    public static int parseColorFromUrl(String url) {
        int color = 0;

        if (TextUtils.isEmpty(url)) {
            return color;
        }

        if (url.contains("sh/pic/color/")) {
            try {
                if (url.contains("?")) {
                    url = url.substring(0, url.lastIndexOf("?")); // 去掉参数
                }
                String hex = url.substring(url.lastIndexOf("/") + 1);
                return Color.parseColor("#" + hex);
            } catch (Exception e) {
                return color;
            }
        } else {
            return color;
        }
    }

    /**
     * A null view or URL does nothing. "blank" shows the text-cover drawable, and a color URL
     * becomes a flat ColorDrawable. Any other URL goes to the shared image loader with the light
     * thumbnail color as placeholder. A color that parses to 0 is treated as no color.
     */
    public static void loadImage(ImageView imageView, String imageUrl) {
        if (imageView == null || imageUrl == null) {
            return;
        }

        if ("blank".equals(imageUrl)) {
            imageView.setImageResource(R.drawable.upload_textcover);
            return;
        }

        int color = AppUtils.parseColorFromUrl(imageUrl);
        if (color != 0) {
            imageView.setImageDrawable(new ColorDrawable(color));
        } else {
            ImageLoaderHolder.getInstance().getImageLoader().displayPlaceholder(imageView.getContext(),
                    imageView, imageUrl, AppUtils.getLightThumbBgColor(0));
        }
    }

    /**
     * Opens the URL in a WebViewFragment inside FragmentContainerActivity, titled with the guide
     * string.
     */
    public static void openGuidePage(Context context, String url) {
        FragmentContainerActivity.start(context, WebViewFragment.newInstance(context.getString(R.string.id_guide), url, false), null);
    }

    /**
     * Returns a color resource id, not a color value, and gives the same one whatever pageId is.
     */
    public static int getLightThumbBgColor(int pageId) {

        return R.color.item_thumb_bg_light;
    }

    public static int getDarkThumbBgColor(int pageId) {

        return R.color.item_thumb_bg_dark;
    }
}

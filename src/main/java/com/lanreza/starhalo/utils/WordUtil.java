/*
 * Colors every case-insensitive occurrence of a keyword inside a text, escaping regex
 * metacharacters so the keyword is matched literally. highlightKeyword lowercases both the text
 * and the keyword, then runs the escaped keyword as a pattern over the lowercased text. It applies
 * color spans at the match offsets to a SpannableString of the original text, so the displayed
 * letters keep their case. BoldColorSpan adds a bold typeface on top of a foreground color.
 */
package com.lanreza.starhalo.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.ixnobex.feature.base.publish.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordUtil {
    public static SpannableString highlightKeyword(Context context, int fontColorResId, String text, String key) {
        if (TextUtils.isEmpty(text)) {
            return new SpannableString("");
        }
        SpannableString result = new SpannableString(text);
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        // Matching runs on this lowercased copy while spans go on result, so offsets found here
        // are used unchanged on the original text. For "Hello World" and key "o", spans cover 4 to
        // 5 and 7 to 8.
        SpannableString temp = new SpannableString(text.toLowerCase());
        try {
            String lowerCaseKey = escapeRegex(key).toLowerCase();
            if (!TextUtils.isEmpty(lowerCaseKey) && escapeRegex(text).toLowerCase().contains(lowerCaseKey)) {
                String pattern = lowerCaseKey;
                Matcher m = Pattern.compile(pattern).matcher(temp);
                while (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    if (start >= 0) {
                        result.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, fontColorResId)), start, end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        } catch (Exception e) {
            // Spans applied before an exception stay on the returned text.
            Logger.logError("WordUtil", "错误：" + e.toString());
        }
        return result;
    }

    public static String escapeRegex(String input) {
        if (!TextUtils.isEmpty(input)) {
            // The backslash is escaped first; otherwise the backslashes added for later characters
            // would be escaped again. Escaping in this order turns "1+1" into "1\+1".
            for (String n : new String[]{"\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|"}) {
                if (input.contains(n)) {
                    input = input.replace(n, "\\" + n);
                }
            }
        }
        return input;
    }

    public static class BoldColorSpan extends ForegroundColorSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        }

        /**
         * Protected, so only code in this package and subclasses can create it.
         */
        protected BoldColorSpan(int color) {
            super(color);
        }
    }
}

/*
 * Scans a spannable once for each requested link kind, in the order web urls, mail addresses,
 * phone numbers, and sets a clickable coloured span on each match. Each span keeps its matched
 * text and kind, and on a tap calls the listener method for that kind. The web url pattern is a
 * static setting shared by every call.
 */
package com.ixnobex.library.base.widget.textview.link;

import android.text.Spannable;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;

import com.ixnobex.library.base.widget.textview.QMUILinkTextView;
import com.ixnobex.library.base.widget.textview.span.ColorClickableSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the links in a text and marks each with a span that reports its tap. Web urls use the
 * pattern given by setWebUrlPattern when one is set, else the platform's.
 */
public final class QMUILinkify {

    /**
     * Read on each addLinks call, so a change applies to text linked afterwards; null selects
     * Patterns.WEB_URL.
     */
    private static UrlPatternProvider webUrlPattern;

    private QMUILinkify() {
    }

    public static void setWebUrlPattern(UrlPatternProvider provider) {
        webUrlPattern = provider;
    }

    /** Adds link spans for the kinds in mask (Linkify.WEB_URLS, EMAIL_ADDRESSES, PHONE_NUMBERS). */
    public static boolean addLinks(Spannable text, int mask, int textColor, int bgColor,
                                   final QMUILinkTextView.OnLinkClickListener listener) {
        boolean added = false;
        if ((mask & Linkify.WEB_URLS) != 0) {
            Pattern pattern = webUrlPattern != null ? webUrlPattern.getPattern() : Patterns.WEB_URL;
            added |= addSpans(text, pattern, Linkify.WEB_URLS, textColor, bgColor, listener);
        }
        if ((mask & Linkify.EMAIL_ADDRESSES) != 0) {
            added |= addSpans(text, Patterns.EMAIL_ADDRESS, Linkify.EMAIL_ADDRESSES, textColor, bgColor, listener);
        }
        if ((mask & Linkify.PHONE_NUMBERS) != 0) {
            added |= addSpans(text, Patterns.PHONE, Linkify.PHONE_NUMBERS, textColor, bgColor, listener);
        }
        // True when any pass added at least one span.
        return added;
    }

    private static boolean addSpans(Spannable text, Pattern pattern, final int kind, int textColor, int bgColor,
                                    final QMUILinkTextView.OnLinkClickListener listener) {
        boolean added = false;
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // getSpans returns spans overlapping the range, so a match touching an existing
            // ClickableLinkTarget span is skipped and that span keeps its range.
            if (text.getSpans(start, end, ClickableLinkTarget.class).length > 0) {
                continue;
            }
            // The tap reports the text exactly as matched, not a normalised form.
            final String link = m.group();
            text.setSpan(new ColorClickableSpan(textColor, textColor, bgColor, bgColor) {
                @Override
                public void onSpanClicked(View widget) {
                    if (listener == null) {
                        return;
                    }
                    // Any kind but web url and mail address is reported as a phone number.
                    if (kind == Linkify.WEB_URLS) {
                        listener.onWebUrlLinkClick(link);
                    } else if (kind == Linkify.EMAIL_ADDRESSES) {
                        listener.onMailLinkClick(link);
                    } else {
                        listener.onTelLinkClick(link);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            added = true;
        }
        return added;
    }

    public interface UrlPatternProvider {
        Pattern getPattern();
    }
}

package androidx.emoji.widget;

import android.text.InputFilter;
import android.widget.TextView;

/**
 * Stand-in for androidx.emoji's EmojiTextViewHelper (androidx.emoji is not served by a registry).
 * No EmojiCompat font is loaded here: emoji are drawn by the platform's own emoji font, so the
 * text view keeps its own transformation and filters, as the real helper does when EmojiCompat is
 * not in use.
 */
public final class EmojiTextViewHelper {

    private final TextView textView;

    public EmojiTextViewHelper(TextView textView) {
        if (textView == null) {
            throw new NullPointerException("textView cannot be null");
        }
        this.textView = textView;
    }

    public void updateTransformationMethod() {
        textView.setTransformationMethod(textView.getTransformationMethod());
    }

    public InputFilter[] getFilters(InputFilter[] filters) {
        return filters;
    }

    public void setAllCaps(boolean allCaps) {
    }
}

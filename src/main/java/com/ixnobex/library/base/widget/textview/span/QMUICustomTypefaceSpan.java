/*
 * Typeface span that applies a Typeface object instead of a family name, to both drawing and
 * measuring. applyTypeface keeps any bold or italic style that the paint had but the new typeface
 * lacks, faking it with fake-bold text and a skew. The class also declares a Parcelable creator.
 */
package com.ixnobex.library.base.widget.textview.span;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class QMUICustomTypefaceSpan extends TypefaceSpan {

    public static final Parcelable.Creator<QMUICustomTypefaceSpan> CREATOR =
            new Parcelable.Creator<QMUICustomTypefaceSpan>() {
                @Override
                public QMUICustomTypefaceSpan createFromParcel(Parcel source) {
                    return createSpan(source);
                }

                @Override
                public QMUICustomTypefaceSpan[] newArray(int size) {
                    return newTypefaceSpanArray(size);
                }

                public QMUICustomTypefaceSpan[] newTypefaceSpanArray(int size) {
                    return new QMUICustomTypefaceSpan[size];
                }

                public QMUICustomTypefaceSpan createSpan(Parcel source) {
                    return null;
                }
            };

    /**
     * A null typeface leaves the paint untouched.
     */
    private static void applyTypeface(Paint paint, Typeface tf) {
        if (tf == null) {
            return;
        }

        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Fake the styles the new typeface lacks
        int fake = oldStyle & ~tf.getStyle();
        // fake holds the old style bits missing from the new typeface; e.g. old BOLD_ITALIC and
        // new ITALIC leave BOLD, so only fake bold is turned on.
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            // A negative skew of 0.25 leans glyphs to the right to imitate italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }

    private Typeface typeface;

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    /**
     * Measuring receives the same changes as drawing, so measured widths match the drawn text.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    protected QMUICustomTypefaceSpan(Typeface typeface) {
        // The cast selects TypefaceSpan's family-name constructor; no family is passed because the
        // typeface field is applied instead.
        super((String) null);
        this.typeface = typeface;
    }
}

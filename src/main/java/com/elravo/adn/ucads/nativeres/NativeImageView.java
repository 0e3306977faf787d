/*
 * ImageView subclass that adds no behaviour. The lint suppression permits extending the platform
 * ImageView directly. Only the Context constructor is public; the attribute constructors are
 * private.
 */
package com.elravo.adn.ucads.nativeres;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public final class NativeImageView extends ImageView {
    public NativeImageView(Context context) {
        super(context);
    }

    private NativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private NativeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}

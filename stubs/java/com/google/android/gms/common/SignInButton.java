// Stand-in for Play services' SignInButton: a frame whose inner button passes clicks to the frame's
// own click listener.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

public class SignInButton extends FrameLayout {
    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button inner = new Button(context);
        inner.setText("Sign in");
        inner.setOnClickListener(v -> SignInButton.this.performClick());
        addView(inner);
    }
}

package com.ixnobex.library.base.widget.textview.link;

import android.view.View;

/**
 * It's a interface same as the {@link android.text.style.ClickableSpan#onClick(View)}
 *
 */

public interface ClickableLinkTarget {
    void onClick(View widget);
    /**
     * Called with true when a touch goes down on the span, and with false when that press ends.
     */
    void setPressed(boolean isPressed);
}

/*
 * Wraps a NumberPicker whose positions are indexes into a list of values. The constructor calls
 * init, generateAdapterValues and initDefault in that order while the superclass is still being
 * constructed, so subclass field initialisers have not run yet. The wheel does not wrap around.
 */
package com.lanreza.starhalo.ui.widget.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A scroll wheel of values (days, hours, minutes). Subclasses give the values, how each is
 * written and which one is selected first; the wheel reports the selected position.
 */
public abstract class WheelPicker<V> extends FrameLayout {
    private final NumberPicker wheel;
    private List<V> values;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        addView(wheel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        init();
        values = generateAdapterValues();
        String[] shown = new String[values.size()];
        for (int i = 0; i < shown.length; i++) {
            // Each label is the value's String.valueOf text.
            shown[i] = String.valueOf(values.get(i));
        }
        wheel.setMinValue(0);
        // An empty list still gives a 0..0 range, with no labels shown.
        wheel.setMaxValue(Math.max(0, shown.length - 1));
        wheel.setDisplayedValues(shown.length == 0 ? null : shown);
        wheel.setWrapSelectorWheel(false);
        // indexOf returns -1 when the default is not in the list, and the clamp then selects
        // position 0.
        int selected = values.indexOf(initDefault());
        wheel.setValue(Math.max(0, selected));
    }

    protected abstract void init();

    protected abstract V initDefault();

    protected abstract List<V> generateAdapterValues();

    protected abstract String getFormattedValue(Object value);

    public int getCurrentItemPosition() {
        return wheel.getValue();
    }

    public V getCurrentItem() {
        // Returns null for an empty list; otherwise the wheel's value is a valid index.
        return values.isEmpty() ? null : values.get(wheel.getValue());
    }
}

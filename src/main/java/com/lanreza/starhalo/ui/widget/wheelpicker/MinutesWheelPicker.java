/*
 * Minute wheel with 60 items, 00 to 59, where each position equals the minute it shows, so
 * getMinuteValue() returns the selected position as the minute. The default item is the current
 * minute formatted the same way, for example 5 shown as "05".
 */
package com.lanreza.starhalo.ui.widget.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MinutesWheelPicker extends WheelPicker<String> {

    public MinutesWheelPicker(Context context) {
        super(context);
    }

    public MinutesWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(){
        // nothing to do now.
    }

    @Override
    protected String initDefault() {
        return  getFormattedValue(Calendar.getInstance().get(Calendar.MINUTE));
    }

    @Override
    protected List<String> generateAdapterValues() {
        List<String> adapterValues = new ArrayList<>();

        for(int i=0;i<60;i++){
            adapterValues.add(getFormattedValue(i));
        }

        return adapterValues;
    }

    @Override
    protected String getFormattedValue(Object value){
        return String.format("%02d", value);
    }

    /**
     * Position 30 maps to minute 30 because the items were added in ascending order from 0.
     */
    public int getMinuteValue(){
        return getCurrentItemPosition();
    }
}

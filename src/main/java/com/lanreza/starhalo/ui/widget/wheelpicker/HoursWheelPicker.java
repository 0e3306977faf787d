/*
 * Hour wheel with 24 items, 00 to 23, added in ascending order so that each item's position equals
 * its hour. getHourValue() relies on this and returns the selected position directly. The default
 * item is the current hour in the same two-digit form.
 */
package com.lanreza.starhalo.ui.widget.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HoursWheelPicker extends WheelPicker<String> {

    public HoursWheelPicker(Context context) {
        super(context);
    }

    public HoursWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(){
        // nothing to do now.
    }

    @Override
    protected String initDefault() {
        return getFormattedValue(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    @Override
    protected List<String> generateAdapterValues() {
        List<String> adapterValues = new ArrayList<>();

        for(int i=0;i<24;i++){
            adapterValues.add(getFormattedValue(i));
        }

        return adapterValues;
    }

    @Override
    protected String getFormattedValue(Object value){
        // Zero-pads to two digits, so 7 becomes "07" while 13 stays "13".
        return String.format("%02d", value);
    }

    public int getHourValue(){
        return getCurrentItemPosition();
    }
}

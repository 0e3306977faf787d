/*
 * Day wheel offering 365 consecutive days starting with today, each shown as the day number
 * followed by the short month name. getDate() turns the selected position back into a date by
 * adding that many days to the current moment. Position 0 is today and position 3 is three days
 * from now, each keeping the current time of day.
 */
package com.lanreza.starhalo.ui.widget.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DaysWheelPicker extends WheelPicker<String> {

    private SimpleDateFormat simpleDateFormat;

    public DaysWheelPicker(Context context) {
        super(context);
    }

    public DaysWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        // getFormattedValue depends on this format, so init must have run before any item is
        // formatted.
        simpleDateFormat = new SimpleDateFormat("d MMM");
    }

    @Override
    protected String initDefault(){
        return  getFormattedValue(Calendar.getInstance().getTime());
    }

    @Override
    protected List<String> generateAdapterValues() {
        List<String> adapterValues = new ArrayList<>();

        Calendar now = Calendar.getInstance();
        for(int i=0;i<365;i++){
            adapterValues.add(getFormattedValue(now.getTime()));
            now.add(Calendar.DAY_OF_YEAR, 1);
        }

        return adapterValues;
    }

    @Override
    protected String getFormattedValue(Object value){
        return simpleDateFormat.format(value);
    }

    public Date getDate(){
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_YEAR, getCurrentItemPosition());
        return now.getTime();
    }
}

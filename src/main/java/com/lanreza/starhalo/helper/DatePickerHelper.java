/*
 * Shows a Holo-styled date picker and works out whole years of age from a date. The dialog opens
 * on a given date or a fixed default, limits choices to the range from December 1899 to about
 * twelve years before today, and reports the pick to the listener as epoch milliseconds. The
 * number-picker selection dividers are recoloured through reflection, and the dialog buttons are
 * recoloured after showing, both in the same amber.
 */
package com.lanreza.starhalo.helper;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.lang.reflect.Field;
import java.util.Calendar;

public class DatePickerHelper {
    public interface DateSelectListener {
        void onDateSelected(long date);
    }

    /**
     * selected is in epoch milliseconds; zero or a negative value opens on the fixed default
     * below. Calendar months count from 0, so 11 is December.
     */
    public void showDatePicker(Context context, DateSelectListener listener, long selected) {
        int year = 2006;
        int month = 11;
        int dayOfMonth = 1;
        if (selected > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(selected);
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        }
        // latest selectable date: 12 * 364 days before now
        long maxDate = System.currentTimeMillis() - 60L * 60 * 24 * 364 * 12 * 1000;
        DatePickerDialog dialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Log.d("DatePickerDialogHelper", "onDateSet: year: " + year + ", month: " + month + ", dayOfMonth: " + dayOfMonth);
                // Starts from the current time, so the reported millis carry the current time of
                // day on the chosen date rather than midnight.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);//月是从0开始
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                if (null != listener) {
                    listener.onDateSelected(cal.getTimeInMillis());
                }
            }

        }, year, month, dayOfMonth);

        // The recolouring depends on the picker's internal view layout; any failure is logged and
        // the dialog is shown without the divider colour.
        try {
            tintNumberPickers(dialog.getDatePicker());
        } catch (Exception e) {
            Log.e("DatePickerDialogHelper", e.getMessage());
        }

        dialog.getDatePicker().setMaxDate(maxDate);
        Calendar minCalendar = Calendar.getInstance();
        // Month index 11 is December, so the lower bound is the first of December 1899; the hour
        // and minute come from the current time.
        minCalendar.set(1899, 11, 1);
        dialog.getDatePicker().setMinDate(minCalendar.getTimeInMillis());
        dialog.show();

        // The buttons exist only after show(), and getButton returns null before that, so the
        // colour has to be set here.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFFB000);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFFFFB000);
    }

    /**
     * Assumes the picker's first child holds a row whose children are all NumberPickers; a
     * different layout throws ClassCastException, which the caller catches. For each picker, the
     * private mSelectionDivider field is replaced with an amber drawable.
     */
    private void tintNumberPickers(DatePicker datePicker) {
        LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);
        LinearLayout llYearMonthDay = (LinearLayout) llFirst.getChildAt(0);
        for (int i = 0; i < llYearMonthDay.getChildCount(); i++) {
            NumberPicker picker = (NumberPicker) llYearMonthDay.getChildAt(i);
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        pf.set(picker, new ColorDrawable(Color.parseColor("#FFB000")));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }

        }
    }

    /**
     * Counts full years: the difference in years drops by one when the birthday has not yet come
     * this year. Example: now in month 3, day 10, with a year difference of 24; birth month 3, day
     * 15 gives 23, birth month 2 keeps 24, and birth month 4 gives 23.
     */
    public static int calculateAge(long birthDate) {
        Calendar nowCalendar = Calendar.getInstance();
        int nowYear = nowCalendar.get(Calendar.YEAR);
        int nowMonth = nowCalendar.get(Calendar.MONTH) + 1;
        int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
        nowCalendar.setTimeInMillis(birthDate);
        int birthYear = nowCalendar.get(Calendar.YEAR);
        int birthMonth = nowCalendar.get(Calendar.MONTH) + 1;
        int birthDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
        int age = nowYear - birthYear;

        if (nowMonth <= birthMonth) {
            if (nowMonth == birthMonth) {
               if (nowDay < birthDay) {
                   age--;
               }
            } else {
                age--;
            }
        }

        return age;
    }
}

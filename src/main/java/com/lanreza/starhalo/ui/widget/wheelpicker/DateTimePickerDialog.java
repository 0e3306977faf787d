/*
 * Builds a modal date-and-time chooser from three wheels (day, hour and minute) inside an
 * AlertDialog, and hands the chosen moment back as epoch milliseconds. The constructor inflates
 * the layout, wires the confirm and cancel buttons and creates the dialog, but nothing appears
 * until show() is called. On confirm, the day wheel supplies the date and the hour and minute
 * wheels overwrite those two fields. A moment earlier than the current time is refused with a
 * toast, and the dialog stays open.
 */
package com.lanreza.starhalo.ui.widget.wheelpicker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lanreza.starhalo.R;

import java.util.Calendar;

public class DateTimePickerDialog {
    private View rootView;
    private Context context;
    private DaysWheelPicker dayPicker;
    private HoursWheelPicker hourPicker;
    private MinutesWheelPicker minutePicker;
    private AlertDialog dialog;
    public DateTimePickerDialog(Context context, String title, String message, final OnSelectListener onSelectListener) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_date_time_picker, null);
        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        TextView tvMessage = rootView.findViewById(R.id.tvMessage);
        tvTitle.setText(title);
        // An empty or null title removes the view entirely rather than leaving a blank gap, and
        // the message below follows the same rule.
        tvTitle.setVisibility(TextUtils.isEmpty(title)?View.GONE:View.VISIBLE);
        tvMessage.setText(message);
        tvMessage.setVisibility(TextUtils.isEmpty(message)?View.GONE:View.VISIBLE);
        dayPicker = rootView.findViewById(R.id.dayPicker);
        hourPicker = rootView.findViewById(R.id.hourPicker);
        minutePicker = rootView.findViewById(R.id.minutePicker);
        rootView.findViewById(R.id.tvConfirm).setOnClickListener(v->onConfirm(context,onSelectListener,v));
        rootView.findViewById(R.id.tvCancel).setOnClickListener(v->onCancel(v));
        dialog = new AlertDialog.Builder(this.context).setView(rootView).create();
    }

    private void onConfirm(Context context, OnSelectListener onSelectListener,View v){
        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds are never reset, so they carry over from the moment getDate()
        // ran; only the hour and minute come from the wheels.
        calendar.setTime(dayPicker.getDate());
        calendar.set(Calendar.HOUR_OF_DAY,hourPicker.getHourValue());
        calendar.set(Calendar.MINUTE,minutePicker.getMinuteValue());

        // Returning here keeps the dialog open so the user can pick again, which means the
        // listener is only called for a time not before now.
        if(calendar.getTimeInMillis()<System.currentTimeMillis()){
            Toast.makeText(context,"time invalid ！", Toast.LENGTH_SHORT).show();
            return;
        }

        // A null listener is allowed; the dialog still closes.
        if(onSelectListener!=null){
            onSelectListener.onSelect(calendar.getTimeInMillis());
        }
        dialog.dismiss();
    }

    private void onCancel(View view){
        dialog.dismiss();
    }

    public void show(){
        dialog.show();
    }

    public interface OnSelectListener {
        void onSelect(long timeMills);
    }
}

/*
 * Bottom dialog that lets the user choose when a poll ends and reports the choice to a
 * TimeSelectListener as an end time in epoch seconds plus a display label. The listener comes in
 * through newInstance and is kept only in a field, while the referer goes into the arguments. Done
 * stays disabled until a fixed option is checked; Done then runs computeEndTime, calls the
 * listener with the option's text and closes. Choosing the custom option instead opens a date-time
 * picker and closes this dialog at once. The picker's later callback reaches the listener through
 * notifyTimeSelected.
 */
package com.lanreza.starhalo.ui.upload.poll;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.fragment.app.DialogFragment;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.widget.wheelpicker.DateTimePickerDialog;

import java.util.Locale;

public class PollEndDialogFragment extends DialogFragment implements View.OnClickListener {
    private TextView titleView;
    private RadioGroup radioGroup;
    private TextView doneView;

    private ImageView closeView;

    private TimeSelectListener listener;

    /**
     * The listener is set straight on the new instance rather than put in the bundle, so only the
     * referer string travels in the arguments.
     */
    public static PollEndDialogFragment newInstance(TimeSelectListener listener, String referer) {
        Bundle bundle = new Bundle();
        bundle.putString("referer", referer);
        PollEndDialogFragment dialogFragment = new PollEndDialogFragment();
        dialogFragment.listener = listener;
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so that the BottomDialog theme applies to
        // it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_poll_end_select, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart because the dialog window exists by then: full screen width, content
        // height, white background, pinned to the bottom edge.
        if (null != getDialog()) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            getDialog().getWindow().setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            setCancelable(true);
        }
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tvTitle);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onRadioChanged(group, checkedId));
        doneView = view.findViewById(R.id.tvDone);
        doneView.setOnClickListener(this);
        // Disabled until onRadioChanged sees a fixed-duration option, so Done cannot fire with
        // nothing checked.
        doneView.setEnabled(false);
        closeView = view.findViewById(R.id.close);
        closeView.setOnClickListener(this);
    }

    private void onRadioChanged(RadioGroup group, @IdRes int checkedId) {
        // The custom option never enables Done. It shows the picker and closes this dialog, and
        // the result arrives later through notifyTimeSelected.
        if (checkedId == R.id.rbCustom) {
            //弹出选择窗口
            DateTimePickerDialog dialog = new DateTimePickerDialog(getContext(),
                    getString(R.string.custom),
                    getString(R.string.custom_poll_time_tips),
                    time -> notifyTimeSelected(time));

            dialog.show();
            dismissDialog();
        } else {
            doneView.setEnabled(true);
        }
    }

    /**
     * 通知自定义时间选择回调
     */
    private void notifyTimeSelected(long time) {
        if (listener != null) {
            // The picker gives milliseconds, which are divided by 1000 so the value is in seconds
            // like computeEndTime's. The label uses the "yyyy/MM/dd HH:mm" pattern with
            // Locale.ENGLISH, so the digits do not depend on the device locale.
            listener.onTimeSelected(time / 1000, new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH).format(new java.util.Date(time)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDone:
                long endTime = computeEndTime();
                if (listener != null) {
                    // Done is only enabled after a fixed option was checked, so a checked button
                    // exists here and its visible text becomes the label.
                    RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                    listener.onTimeSelected(endTime, radioButton.getText().toString());
                }
                dismissDialog();
                break;
            case R.id.close:
                dismissDialog();
                break;
        }
    }

    /**
     * 计算结束时间
     */
    private long computeEndTime() {
        // Returns epoch seconds: one day is 86400 (24*3600), one week 604800 (7*86400) and one
        // month 2592000 (30*86400). For example, with currentSec 1000000 the one-day option gives
        // 1086400. Never and custom both give -1, and with nothing checked the result stays 0.
        long endTime = 0;
        long currentSec = System.currentTimeMillis() / 1000;
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.rbOneDay:
                endTime = 86400L + currentSec;
                break;
            case R.id.rbOneWeek:
                endTime = 604800L + currentSec;
                break;
            case R.id.rbOneMonth:
                endTime = 2592000L + currentSec;
                break;
            case R.id.rbNever:
                endTime = -1;
                break;
            case R.id.rbCustom:
                endTime = -1;
                break;
        }

        return endTime;
    }

    /**
     * 关闭弹窗
     */
    private void dismissDialog() {
        this.dismiss();
    }
}

/*
 * Shows a confirm or cancel prompt that back presses and outside touches cannot close, and reports
 * which button was pressed through an optional PhoneLoginedListener. The caller sets arguments
 * holding "referer" and "from" before showing the dialog, and may call setListener at any point
 * before a click.
 */
package com.lanreza.starhalo.ui.dialog;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lanreza.starhalo.R;

public class PhoneLoginedDialog extends DialogFragment implements View.OnClickListener {
    private TextView cancelView;
    private TextView submitView;
    private String referer;
    private String from;
    private PhoneLoginedListener listener;

    /**
     * Exactly one method fires per click: onConfirm for submit and onCancel for cancel.
     */
    public interface PhoneLoginedListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * The listener is a plain field, so it is not kept when the fragment is recreated and has to
     * be set again.
     */
    public void setListener(PhoneLoginedListener listener) {
        this.listener = listener;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An arguments Bundle must be present; if it is missing, getArguments() returns null and
        // this line throws.
        referer = getArguments().getString("referer");
        from = getArguments().getString("from");
        View view = inflater.inflate(R.layout.dialog_phone_logined, container);

        initViews(view);
        return view;
    }

    @Override public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            getDialog().getWindow().setLayout(metrics.widthPixels, getDialog().getWindow().getAttributes().height);
            // Set in onStart, after the dialog exists, so only the two buttons can close it.
            getDialog().setCancelable(false);
        }
    }

    private void initViews(View view) {
        cancelView = view.findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);

        submitView = view.findViewById(R.id.submit);
        submitView.setOnClickListener(this);

        TextView textView = view.findViewById(R.id.textView);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // dismiss() runs before the callback, so the listener is called while the dialog
                // is already closing.
                dismiss();
                // The listener is optional; when it is null, both buttons only call dismiss().
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.submit:
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
    }
}

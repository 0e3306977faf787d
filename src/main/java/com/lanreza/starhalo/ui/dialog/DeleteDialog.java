/*
 * Shows a two-button confirmation dialog whose hint text depends on the "from" argument and
 * reports the user's choice through a Callback. newInstance packs referer and from into the
 * arguments and sets the callback. onCreateView reads them back before initViews picks the hint.
 * onStart widens the window to the display width and turns off back-key cancelling, so the two
 * buttons are the way out.
 */
package com.lanreza.starhalo.ui.dialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanreza.starhalo.R;

public class DeleteDialog extends DialogFragment implements View.OnClickListener {
    public interface Callback {
        void onConfirm();
        void onCancel();
    }

    private String referer;
    private String from;

    private TextView cancelView;
    private TextView submitView;

    /**
     * The callback lives only in this field, not in the arguments bundle, so an instance the
     * framework re-creates has none; onClick checks for null before each call.
     */
    private Callback callback;
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public static DeleteDialog newInstance(String referer, String from, Callback callback) {
        DeleteDialog dialog = new DeleteDialog();
        Bundle bundle = new Bundle();
        bundle.putString("referer", referer);
        bundle.putString("from", from);
        dialog.setArguments(bundle);
        dialog.setCallback(callback);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content view is set, which
        // happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        referer = getArguments().getString("referer");
        from = getArguments().getString("from");
        View view = inflater.inflate(R.layout.dialog_delete, container);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Width becomes the full display width in pixels while the height keeps whatever the
            // window attributes already hold.
            getDialog().getWindow().setLayout(metrics.widthPixels, getDialog().getWindow().getAttributes().height);
            getDialog().setCancelable(false);
        }
    }

    private void initViews(View view) {
        cancelView = view.findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);
        submitView = view.findViewById(R.id.submit);
        submitView.setOnClickListener(this);
        
        TextView hintView = view.findViewById(R.id.textView);
        // Only the exact value "home" selects delete_hint; null or any other value falls back to
        // delete_both.
        if (from != null && "home".equals(from)) {
            hintView.setText(getString(R.string.delete_hint));
        } else {
            hintView.setText(getString(R.string.delete_both));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // dismiss() runs before the callback in both branches.
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
                break;
            case R.id.submit:
                dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
                break;
        }
    }
}

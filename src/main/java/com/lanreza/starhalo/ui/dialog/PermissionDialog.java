/*
 * Shows a two-button prompt that the back key cannot cancel; confirming opens this app's system
 * settings page and cancelling simply closes, each followed by the matching callback if one is
 * set. newInstance stores referer and from in the arguments, onCreateView reads them back and
 * inflates the layout, and onStart sizes the window to the display width.
 */
package com.lanreza.starhalo.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanreza.starhalo.R;

public class PermissionDialog extends DialogFragment implements View.OnClickListener {
    public interface Callback {
        void onConfirm();
        void onCancel();
    }

    private String referer;
    private String from;

    private TextView cancelView;
    private TextView submitView;

    /**
     * Held only in this field and not in the arguments, so a re-created instance has no callback;
     * both uses check for null.
     */
    private Callback callback;
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public static PermissionDialog newInstance(String referer) {
        // The one-argument form passes an empty "from" and no callback, so the buttons only
        // dismiss and, for submit, open settings.
        return newInstance(referer, "", null);
    }

    public static PermissionDialog newInstance(String referer, String from, Callback callback) {
        PermissionDialog dialog = new PermissionDialog();
        Bundle bundle = new Bundle();
        bundle.putString("referer", referer);
        bundle.putString("from", from);
        dialog.setArguments(bundle);
        dialog.setCallback(callback);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        referer = getArguments().getString("referer");
        from = getArguments().getString("from");
        View view = inflater.inflate(R.layout.dialog_premission, container);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Full display width; the height is left as the window attributes already have it.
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
                break;
            case R.id.submit:
                // dismiss() comes first, then the settings activity is started and onConfirm runs,
                // all within the same click.
                dismiss();
                // Open this app's system settings page so the user can grant the permission
                Intent localIntent = new Intent();
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The data URI is "package:" followed by the host activity's package name, e.g.
                // "package:com.example.app", which points the settings page at this app.
                localIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                getActivity().startActivity(localIntent);
                if (callback != null) {
                    callback.onConfirm();
                }
                break;
        }
    }
}

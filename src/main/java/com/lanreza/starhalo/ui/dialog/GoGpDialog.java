/*
 * Asks the user to rate the app. The later button logs rank_later and dismisses; the submit button
 * calls GpRatingHelper.openGp with the referer and then dismisses. The referer comes from the
 * "referer" argument the caller sets, and rank_show is logged while the views are built.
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

import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.home.GpRatingHelper;

public class GoGpDialog extends DialogFragment implements View.OnClickListener {
    private TextView cancelView;
    private TextView submitView;
    private String referer;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // There is no factory here, so the caller must supply an arguments Bundle; without one
        // getArguments() returns null and this line throws.
        referer = getArguments().getString("referer");
        View view = inflater.inflate(R.layout.dialog_go_gp, container);
        initViews(view);
        return view;
    }

    @Override public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Full screen width, with the height left unchanged.
            getDialog().getWindow().setLayout(metrics.widthPixels, getDialog().getWindow().getAttributes().height);
        }
    }

    private void initViews(View view) {
        cancelView = view.findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);

        submitView = view.findViewById(R.id.submit);
        submitView.setOnClickListener(this);

        EventLogger.event("rank_show").param("referer", referer).track();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                EventLogger.event("rank_later").param("referer", referer).track();
                dismiss();
                break;
            case R.id.submit:
                // Unlike the cancel path, this path logs no event of its own.
                GpRatingHelper.openGp(getActivity(), referer);
                dismiss();
                break;
        }
    }
}

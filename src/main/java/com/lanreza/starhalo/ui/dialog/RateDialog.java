/*
 * Asks the user for a good or bad rating and routes each answer: good goes to the rating flow
 * through ClickStat.goToRate, bad opens a FeedbackDialog, and both dismiss this dialog and report
 * rank_submit with the choice. The referer from newInstance travels through the arguments into
 * every report; onStart makes the window nearly full width, transparent and vertically offset.
 */
package com.lanreza.starhalo.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.activation.ActivationLauncher;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.ui.home.ClickStat;
import com.lanreza.starhalo.utils.ScreenUtil;

public class RateDialog extends DialogFragment implements View.OnClickListener {
    private View badLayout;
    private View goodLayout;
    private String referer;
    private ImageView image;
    private TextView title;
    private ImageView gpIcon;

    public static RateDialog newInstance(String referer) {
        RateDialog dialog = new RateDialog();
        Bundle bundle = new Bundle();
        bundle.putString("referer", referer);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        referer = getArguments().getString("referer");
        View view = inflater.inflate(R.layout.dialog_bad_or_good, container);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Width is the display width minus 10 dp, and the height stays as the window
            // attributes have it.
            getDialog().getWindow().setLayout(metrics.widthPixels - ScreenUtil.dpToPx(getActivity(), 10.0F),
                    getDialog().getWindow().getAttributes().height);
            // Alpha 0 removes the window's default background, leaving only what the layout draws.
            ColorDrawable dw = new ColorDrawable(Color.argb(0,0,0,0));
            getDialog().getWindow().setBackgroundDrawable(dw);
            WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
            // y is set to minus 35 dp converted to pixels and written back with setAttributes,
            // which offsets the window vertically from its gravity position.
            lp.y=-ScreenUtil.dpToPx(getContext(),35.0F);
            getDialog().getWindow().setAttributes(lp);
        }
    }

    private void initViews(View view) {
        badLayout = view.findViewById(R.id.bad_layout);
        badLayout.setOnClickListener(this);
        goodLayout = view.findViewById(R.id.good_layout);
        goodLayout.setOnClickListener(this);
        StatisticsReporter.getHost("rank_show").put("referer", referer).report();
        image = view.findViewById(R.id.image);
        // Any Throwable from setting the drawable is swallowed, leaving the image view as
        // inflated.
        try {
            image.setImageResource(R.drawable.img_rate);
        } catch (Throwable ignored) {
        }
        title = view.findViewById(R.id.title);
        gpIcon = view.findViewById(R.id.gp_icon);
        // For the channel matched here the title switches to the alternate string and the icon is
        // hidden; other channels keep the layout defaults.
        if ("huawei".equals(ActivationLauncher.getHostService().getChannel())) {
            title.setText(R.string.rate_appreciate_huawei);
            gpIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.good_layout:
                // goToRate gets the activity while the fragment is still attached, since dismiss()
                // follows it.
                ClickStat.goToRate(getActivity(), referer);
                dismiss();
                StatisticsReporter.getHost("rank_submit").put("item_name", "good").put("referer", referer).report();
                break;
            case R.id.bad_layout:
                // The referer doubles as the fragment tag; the feedback dialog is shown before
                // dismiss() runs here.
                FeedbackDialog.newInstance(referer).show(getFragmentManager(), referer);
                dismiss();
                // The report runs after dismiss() and uses only the stored referer, not the
                // fragment's context.
                StatisticsReporter.getHost("rank_submit").put("item_name", "bad").put("referer", referer).report();
                break;
        }
    }
}

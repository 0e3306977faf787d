/*
 * Shows a two-choice rating prompt and routes the user by their answer: the bad option opens
 * FeedBackDialog, and the good option hands off to GpRatingHelper.openGp. newInstance stores the
 * referer in the arguments, and onCreateView reads it back before initViews, so every tracked
 * event carries it: rank_show on setup and rank_submit on either click. onStart then sizes, clears
 * and shifts the window once the dialog exists.
 */
package com.lanreza.starhalo.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.app.AppConfig;
import com.lanreza.starhalo.stats.EventBuilder;
import com.lanreza.starhalo.ui.home.GpRatingHelper;
import com.lanreza.starhalo.utils.DisplayUtils;

public class BadOrGoodDialog extends DialogFragment implements View.OnClickListener {
    private ImageView gpIcon;
    private TextView titleView;
    private ImageView imageView;
    private View goodLayout;
    private View badLayout;
    private String referer;

    /**
     * Use this factory rather than the constructor, because onCreateView reads "referer" from the
     * arguments Bundle and getArguments() would be null without it.
     */
    public static BadOrGoodDialog newInstance(String referer) {
        BadOrGoodDialog fragment = new BadOrGoodDialog();
        Bundle args = new Bundle();
        args.putString("referer", referer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must run before initViews, because the rank_show event tracked there reads this field.
        referer = getArguments().getString("referer");
        View view = inflater.inflate(R.layout.dialog_bad_or_good, container);
        initViews(view);
        return view;
    }

    @Override public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The width is the screen width minus whatever dpToPx returns for 10dp; for example,
            // 1080px minus 30px gives 1050px. The height stays at whatever the window already has.
            getDialog().getWindow()
                    .setLayout(metrics.widthPixels - DisplayUtils.dpToPx(getActivity(), 10.0F), getDialog().getWindow().getAttributes().height);
            // A fully transparent background replaces the default window frame, so only the
            // inflated layout is drawn.
            ColorDrawable dw = new ColorDrawable(Color.argb(0, 0, 0, 0));
            getDialog().getWindow().setBackgroundDrawable(dw);

            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // A negative y offset moves the window up by 35dp from its default gravity position.
            params.y = -DisplayUtils.dpToPx(getContext(), 35.0F);
            getDialog().getWindow().setAttributes(params);
        }
    }

    private void initViews(View view) {
        //bad
        badLayout = view.findViewById(R.id.bad_layout);
        badLayout.setOnClickListener(this);

        //good
        goodLayout = view.findViewById(R.id.good_layout);
        goodLayout.setOnClickListener(this);
        EventBuilder.event("rank_show").param("referer", referer).track();

        imageView = (ImageView) view.findViewById(R.id.image);
        // Any Throwable from loading the drawable is ignored, so the dialog still opens without
        // the picture.
        try {
            imageView.setImageResource(R.drawable.img_rate);
        } catch (Throwable t) {
        }

        titleView = (TextView) view.findViewById(R.id.title);
        gpIcon = (ImageView) view.findViewById(R.id.gp_icon);

        // For this one channel value the title text changes and gp_icon is set to GONE, which
        // unlike INVISIBLE also frees the space it took.
        if ("huawei".equals(AppConfig.getInstance().getChannel())) {
            titleView.setText(R.string.rate_appreciate_huawei);
            gpIcon.setVisibility(View.GONE);
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bad_layout:
                // The feedback dialog is shown through this fragment's FragmentManager with
                // referer as its tag, and this happens before b() is called.
                FeedBackDialog dialog = FeedBackDialog.newInstance(referer);
                dialog.show(getFragmentManager(), referer);

                b();
                EventBuilder.event("rank_submit").param("item_name", "bad").param("referer", referer).track();
                break;
            case R.id.good_layout:
                GpRatingHelper.openGp(getActivity(), referer);
                b();
                EventBuilder.event("rank_submit").param("item_name", "good").param("referer", referer).track();
                break;
        }
    }
}

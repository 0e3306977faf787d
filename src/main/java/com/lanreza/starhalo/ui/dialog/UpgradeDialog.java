/*
 * Shows an upgrade prompt described by an UpgradeEntity and tags its analytics events with a
 * referer; both arrive through fragment arguments. onCreateView reads them, fills the title,
 * scrollable content and buttons, and reports a show event. onStart then sizes the window to
 * nearly the screen width, scales the banner to match and loads its image. Close and upgrade
 * clicks each report their own event, but only close dismisses. A public static flag is raised
 * when the window is configured and lowered on close.
 */
package com.lanreza.starhalo.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.entity.UpgradeEntity;
import com.lanreza.starhalo.helper.WebUrlHelper;
import com.lanreza.starhalo.utils.ScreenUtil;

/**
 * 升级提示弹窗
 */
public class UpgradeDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Static, so one value is shared by all instances.
     */
    public static boolean showing = false;
    private String referer;

    //banner图片
    private ImageView bannerImage;
    //版本号
    private TextView versionText;
    //版本内容
    private TextView contentText;
    //升级按钮
    private TextView upgradeButton;
    //弹窗布局
    private RelativeLayout dialogLayout;
    private ImageView closeButton;

    private int dialogWidth;
    private UpgradeEntity entity;

    /**
     * The entity goes through putParcelable, so it must be Parcelable, and both values are kept
     * with the arguments when the fragment is re-created.
     */
    public static UpgradeDialog newInstance(String referer, UpgradeEntity entity) {
        UpgradeDialog dialog = new UpgradeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("referer", referer);
        bundle.putParcelable("UpgradeEntity", entity);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the layout is inflated, since the title feature must be removed before
        // the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        referer = getArguments().getString("referer");
        entity = getArguments().getParcelable("UpgradeEntity");
        View view = inflater.inflate(R.layout.dialog_upgrade, container);
        initViews(view);
        StatisticsReporter.getHost("show_update_tips")
                .put("referer", referer)
                .put("item_name", entity.getTitle())
                .put("item_src", entity.getUrl())
                .report();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            //宽度：屏宽-5dp
            dialogWidth = dm.widthPixels - ScreenUtil.dpToPx(getActivity(), 5.0F);
            getDialog().getWindow().setLayout(dialogWidth, getDialog().getWindow().getAttributes().height);
            //banner图片高度*比例
            bannerImage.getLayoutParams().height = (int)(0.532 * dialogWidth);

            ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(this, bannerImage, entity.getBanner_url(), R.drawable.update_img);
            // Alpha 0 removes the default window background, so only the inflated layout is drawn.
            ColorDrawable dw = new ColorDrawable(Color.argb(0, 0, 0, 0));
            getDialog().getWindow().setBackgroundDrawable(dw);
            // Back presses and outside touches cannot dismiss the prompt.
            setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);

            showing = true;
        }
    }

    private void initViews(View view) {
        bannerImage = view.findViewById(R.id.image);

        versionText = view.findViewById(R.id.version_text);
        versionText.setText(entity.getTitle());

        contentText = view.findViewById(R.id.content_text);
        contentText.setText(entity.getContent());
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());

        upgradeButton = view.findViewById(R.id.upgrade_btn);
        upgradeButton.setOnClickListener(this);

        dialogLayout = view.findViewById(R.id.dialog_layout);

        closeButton = view.findViewById(R.id.close);
        // For a forced upgrade the close button is hidden and gets no listener; since the upgrade
        // click does not dismiss, the prompt stays up after the link opens.
        if (entity.isIsforce()) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                StatisticsReporter.getHost("close_update_tips")
                        .put("referer", referer)
                        .put("item_name", entity.getTitle())
                        .put("item_src", entity.getUrl())
                        .report();
                showing = false;
                dismiss();
                break;
            case R.id.upgrade_btn:
                String url = entity.getUrl();
                // The link opens outside the app before the confirm event is reported.
                WebUrlHelper.openExternal(getActivity(), url);
                StatisticsReporter.getHost("confirm_update_tips")
                        .put("referer", referer)
                        .put("item_name", entity.getTitle())
                        .put("item_src", entity.getUrl())
                        .report();
                break;
        }
    }
}

/*
 * Shows a topic's cover image, title and description with one confirm button, and the back key can
 * close it. newInstance stores the three strings in the arguments and sets the callback;
 * onCreateView reads them back before initViews fills the views; confirming dismisses and then
 * calls onConfirm if a callback is set.
 */
package com.lanreza.starhalo.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.lanreza.starhalo.R;

public class TopicIntroDialog extends DialogFragment  implements View.OnClickListener {
    public interface Callback {
        void onConfirm();
    }

    private String title;
    private String desc;
    private String topicImg;


    /**
     * Unlike the strings passed to newInstance, the callback is kept only in this field, so a
     * re-created dialog has none and a confirm just dismisses.
     */
    private Callback callback;
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public static TopicIntroDialog newInstance(String topicImg, String title, String desc, Callback callback) {
        TopicIntroDialog dialog = new TopicIntroDialog();
        Bundle bundle = new Bundle();
        bundle.putString("topicImg", topicImg);
        bundle.putString("title", title);
        bundle.putString("desc", desc);
        dialog.setArguments(bundle);
        dialog.setCallback(callback);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_topic_introduction, container);
        topicImg = getArguments().getString("topicImg");
        title = getArguments().getString("title");
        desc = getArguments().getString("desc");
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            getDialog().getWindow().setLayout(metrics.widthPixels, getDialog().getWindow().getAttributes().height);
            // Unlike the other dialogs here, this one can be cancelled with the back key; such a
            // cancel never calls onConfirm.
            getDialog().setCancelable(true);
        }
    }

    private void initViews(View view) {
        ImageView topicImgView = view.findViewById(R.id.ivTopicImg);
        TextView deView = view.findViewById(R.id.tvTitle);
        TextView acView = view.findViewById(R.id.tvTagDesc);
        TextView nextView = view.findViewById(R.id.tvConfirm);
        nextView.setOnClickListener(this);

        // The image is loaded only for a non-empty URL, with icon_tag_default_cover as
        // placeholder; otherwise the view keeps its layout content.
        if(!TextUtils.isEmpty(topicImg))
            ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(getActivity(), topicImgView, topicImg, R.drawable.icon_tag_default_cover);
        // Title and description are set as given; a null from the arguments leaves the TextView
        // empty.
        deView.setText(title);
        acView.setText(desc);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvConfirm:
                dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
                break;
        }
    }
}

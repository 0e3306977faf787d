/*
 * Shows a small untitled dialog telling how many likes a user received, with one button that
 * closes it. newInstance packs the nickname, like count and referer into the arguments bundle.
 * onCreateView reads them back, drops the title bar and inflates the layout, then initViews fills
 * the message and wires the button to onClick.
 */
package com.lanreza.starhalo.ui.user;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lanreza.starhalo.R;

public class LikesDialog extends DialogFragment implements View.OnClickListener {

    private TextView textView;
    private TextView confirmButton;
    private String nickName;
    private int likes;
    private String referer;

    public static LikesDialog newInstance(String nickName, int likes, String referer) {
        LikesDialog dialog = new LikesDialog();
        Bundle bundle = new Bundle();
        bundle.putString("referer", referer);
        bundle.putString("nickName", nickName);
        bundle.putInt("likes", likes);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // Window features must be requested before the dialog's content is added, so this runs
        // ahead of the inflate below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        referer = getArguments().getString("referer");
        nickName = getArguments().getString("nickName");
        likes = getArguments().getInt("likes");

        View v = inflater.inflate(R.layout.dialog_likes, container);
        initViews(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Lets a back press or an outside tap close the dialog as well as the button.
            dialog.setCancelable(true);
        }
    }

    private void initViews(final View v) {
        textView = (TextView) v.findViewById(R.id.textView);
        // The string resource is formatted with the nickname and the like count as its two
        // arguments.
        textView.setText(getString(R.string.received_likes, nickName, likes));

        confirmButton = (TextView) v.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm view is given this listener, so other clicks never reach a dismiss.
        if (v.getId() == R.id.confirm) {
            dismiss();
        }
    }
}

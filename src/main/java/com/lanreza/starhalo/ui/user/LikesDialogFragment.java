/*
 * Shows a dialog with no title that tells how many likes a user received, built from the nickname
 * and count passed to newInstance, and closes when the confirm view is tapped.
 */
package com.lanreza.starhalo.ui.user;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanreza.starhalo.R;

public class LikesDialogFragment extends DialogFragment implements View.OnClickListener {
    private TextView likesView;
    private TextView confirmView;

    private String referer;
    private String nickName;
    private int likes;

    /**
     * The values travel in the arguments Bundle, so they are still there when the system recreates
     * the fragment.
     */
    public static LikesDialogFragment newInstance(String nickName, int likes, String referer) {
        LikesDialogFragment fragment = new LikesDialogFragment();
        Bundle args = new Bundle();
        args.putString("referer", referer);
        args.putString("nickName", nickName);
        args.putInt("likes", likes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature must be requested before the content view is set, so this runs first
        // in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        referer = getArguments().getString("referer");
        nickName = getArguments().getString("nickName");
        likes = getArguments().getInt("likes");

        // initViews looks views up in this inflated tree, so it has to run after inflation.
        View view = inflater.inflate(R.layout.dialog_likes, container);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Lets the back key close the dialog.
            getDialog().setCancelable(true);
        }
    }

    private void initViews(View view) {
        likesView = view.findViewById(R.id.textView);
        // The string resource takes the nickname and the like count as its two format arguments.
        likesView.setText(getString(R.string.received_likes, nickName, likes));
        confirmView = view.findViewById(R.id.confirm);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                dismiss();
                break;
        }
    }
}

/*
 * Bottom dialog that lets the user choose a report reason for one comment and submits it.
 * newInstance stores the comment in the arguments, which onViewCreated reads after initViews wires
 * the radio group and the submit button. The submit button starts disabled and is enabled by the
 * first reason selection. On click with a network connection, a CommentActionPresenter reports the
 * comment with the reason code from getSelectedReason, and the dialog closes.
 */
package com.ixnobex.feature.comment.view;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixnobex.feature.comment.R;
import com.ixnobex.feature.comment.logic.CommentActionPresenter;
import com.ixnobex.feature.comment.logic.CommentDeleteListener;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.utils.NetworkUtils;

import skin.support.content.res.SkinCompatResources;

public class ReportDialog extends AppCompatDialogFragment implements View.OnClickListener, CommentDeleteListener {

    private RadioGroup reasonRadioGroup;
    private TextView submitButton;
    /**
     * Read from the arguments in onViewCreated, so it is null until the view exists.
     */
    private CommentEntity commentEntity;

    public static ReportDialog newInstance(CommentEntity commentEntity, String referer) {
        Bundle args = new Bundle();
        args.putParcelable("commentEntity", commentEntity);
        args.putString("referer", referer);
        ReportDialog fragment = new ReportDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the BottomDialog theme changes.
        setStyle(0, R.style.BottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.comment_dialog_report, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        commentEntity = getArguments().getParcelable("commentEntity");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the window to the full screen width and pins it to the bottom. This is done in
        // onStart because the dialog window exists by then.
        if (getDialog() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            getDialog().getWindow().setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            setCancelable(true);
        }
    }

    private void initViews(View v) {
        reasonRadioGroup = v.findViewById(R.id.radioGroup);
        // Any selection enables submit and switches it to the dark text color. No code here
        // disables it again.
        reasonRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // submitButton is assigned after this listener is registered, but the listener
                // only fires on a later selection, when the field is set.
                submitButton.setEnabled(true);
                submitButton.setTextColor(SkinCompatResources.getColor(getContext(), R.color.base_txt_primary_dark));
            }
        });

        submitButton = v.findViewById(R.id.tvDone);
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);
        submitButton.setTextColor(SkinCompatResources.getColor(getContext(), R.color.base_txt_primary));
    }

    @Override
    public void onCommentDeleted(CommentEntity entity) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvDone) {
            // Without a connection, nothing is sent and the dialog stays open with a failure
            // toast. With one, the success toast and dismiss follow the reportComment call
            // directly rather than any reply from the presenter.
            if (NetworkUtils.isConnected()){
                CommentActionPresenter commentActionPresenter = new CommentActionPresenter(this);
                commentActionPresenter.reportComment(commentEntity, getSelectedReason());
                ToastUtils.showShortAsync(R.string.report_successfully);
                dismiss();
            }else {
                ToastUtils.showShortAsync(R.string.feedback_failed);
            }
        }
    }

    private String getSelectedReason() {
        // An unchecked group (id -1) or any unlisted button id maps to "other".
        String reason = "other";
        int selectId = reasonRadioGroup.getCheckedRadioButtonId();
        if (selectId == R.id.rb_ad) {
            reason = "ad";
        } else if (selectId == R.id.rb_violence) {
            reason = "violence";
        } else if (selectId == R.id.rb_vulgar) {
            reason = "vulgar";
        } else if (selectId == R.id.rb_polity) {
            reason = "polity";
        }

        return reason;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be shown after the host has saved its state
        // without throwing, at the cost of the transaction possibly being lost on restore.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}

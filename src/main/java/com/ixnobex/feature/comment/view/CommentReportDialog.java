/*
 * Shows a dialog where the user picks a reason for reporting a comment and submits it. newInstance
 * stores the comment and a referer in the arguments. onViewCreated wires the radio group and
 * submit button, then reads the comment back from those arguments. The submit button stays
 * disabled until a reason is checked. onClick starts a CommentReportRequest only when the network
 * is available.
 */
package com.ixnobex.feature.comment.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixnobex.feature.comment.R;
import com.ixnobex.feature.comment.logic.CommentReportRequest;
import com.ixnobex.feature.comment.logic.CommentReportView;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.library.base.util.NetworkUtils;
import com.ixnobex.library.base.util.ToastUtils;

import skin.support.a.a.d;

public class CommentReportDialog extends AppCompatDialogFragment implements View.OnClickListener, CommentReportView {

    private RadioGroup reasonGroup;
    private TextView submitButton;
    private CommentEntity commentEntity;

    /**
     * Values go into the arguments Bundle rather than fields so they survive fragment recreation;
     * onViewCreated reads "commentEntity" back under the same key.
     */
    public static CommentReportDialog newInstance(CommentEntity item, String referer) {
        Bundle args = new Bundle();
        args.putParcelable("commentEntity", item);
        args.putString("referer", referer);
        CommentReportDialog fragment = new CommentReportDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, so the look comes entirely from the BottomDialog
        // theme.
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
        // commentEntity is set only here, after initViews, so onClick depends on the view having
        // been created first.
        commentEntity = getArguments().getParcelable("commentEntity");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized in onStart, after the dialog exists. Width is the display's pixel
        // width from the activity's metrics, height wraps the content, and gravity pins the dialog
        // to the bottom.
        if (c() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            c().getWindow().setLayout(dm.widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
            c().getWindow().setGravity(Gravity.BOTTOM);
            b(true);
        }
    }

    private void initViews(View view) {
        reasonGroup = view.findViewById(R.id.radioGroup);
        // The listener never disables the button again, so once any reason has been checked,
        // submit stays enabled.
        reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                submitButton.setEnabled(true);
                submitButton.setTextColor(d.a(getContext(), R.color.base_txt_primary_dark));
            }
        });
        submitButton = view.findViewById(R.id.tvDone);
        submitButton.setOnClickListener(this);
        // Starts disabled until the listener above sees a checked reason.
        submitButton.setEnabled(false);
        submitButton.setTextColor(d.a(getContext(), R.color.base_txt_primary));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvDone) {
            // The success toast follows the request immediately, without waiting for onReportDone.
            // When offline, nothing is sent and only the failure toast appears.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                new CommentReportRequest(this).report(commentEntity, getReportReason());
                ToastUtils.show(R.string.report_successfully);
                b();
            } else {
                ToastUtils.show(R.string.feedback_failed);
            }
        }
    }

    private String getReportReason() {
        // Maps the checked button id to a reason string. Any id matching none of the four known
        // buttons, including -1 when nothing is checked, yields "other".
        int radioButtonId = reasonGroup.getCheckedRadioButtonId();
        String reason;
        if (radioButtonId == R.id.rb_ad) {
            reason = "ad";
        } else if (radioButtonId == R.id.rb_violence) {
            reason = "violence";
        } else if (radioButtonId == R.id.rb_vulgar) {
            reason = "vulgar";
        } else if (radioButtonId == R.id.rb_polity) {
            reason = "polity";
        } else {
            reason = "other";
        }
        return reason;
    }

    @Override
    public void onReportDone(CommentEntity item) {

    }

    @Override
    public void a(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.d();
    }
}

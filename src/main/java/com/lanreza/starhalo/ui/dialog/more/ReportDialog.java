/*
 * Lets the user report a content entity by choosing one of six reasons, then sends the choice to
 * the server and to a feed reporter. The entity and referer arrive in the arguments; onViewCreated
 * reads the entity after the views are bound and hides the second reason unless the content is
 * video-like. Selecting a reason enables Done, and the first reason switches the sheet to an
 * infringing-content view that shows the item id and makes Done copy it. Done starts the feedback
 * request, records the report and dismisses without waiting for the response.
 */
package com.lanreza.starhalo.ui.dialog.more;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.api.FeedbackRequest;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.FeedbackDataEntity;
import com.lanreza.starhalo.event.NoInterestEvent;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class ReportDialog extends DialogFragment implements View.OnClickListener {
    private BaseContentEntity entity;
    private TextView titleText;
    private TextView subtitleText;
    private RadioGroup reasonGroup;
    private AppCompatRadioButton reasonOne;
    private AppCompatRadioButton reasonTwo;
    private AppCompatRadioButton reasonThree;
    private AppCompatRadioButton reasonFour;
    private AppCompatRadioButton reasonFive;
    private AppCompatRadioButton reasonSix;
    private TextView infringingText;
    private TextView infringingRedText;
    private TextView emailText;
    private TextView contentIdText;
    private TextView doneButton;
    private ImageView closeButton;
    private ConstraintLayout rootLayout;
    /**
     * Set once the first reason is chosen; it makes Done copy the item id and silences both
     * request callbacks.
     */
    private boolean infringingSelected;

    /**
     * The entity must be Parcelable; the referer is read back only when Done is pressed.
     */
    public static ReportDialog newInstance(BaseContentEntity entity, String referer) {
        Bundle args = new Bundle();
        args.putParcelable("video_entity", entity);
        args.putString("referer", referer);
        ReportDialog fragment = new ReportDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_report, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // Reading it after initViews works because the checked-change listener touches entity only
        // when the user picks a reason.
        entity = getArguments().getParcelable("video_entity");
        // Reason two stays visible for any video type and for posts whose subtype is video or
        // moment; picture posts and other content hide it.
        if (BaseContentEntity.isAllVideoType(entity) ||
                (BaseContentEntity.isPostType(entity) && ("video".equals(entity.getSubCtype()) ||
                        "moment".equals(entity.getSubCtype())))) {
            reasonTwo.setVisibility(View.VISIBLE);
        } else {
            reasonTwo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Same bottom-sheet sizing as MoreDialog: full width, wrapped height, white
            // background, bottom gravity.
            getDialog().getWindow().setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            setCancelable(true);
        }
    }

    private void initViews(View view) {
        rootLayout = view.findViewById(R.id.constraintLayout);
        titleText = view.findViewById(R.id.tvTitle);

        subtitleText = view.findViewById(R.id.tvSubTitle);
        reasonGroup = view.findViewById(R.id.radioGroup);
        reasonOne = view.findViewById(R.id.rb1);
        reasonTwo = view.findViewById(R.id.rb2);
        reasonThree = view.findViewById(R.id.rb3);
        reasonFour = view.findViewById(R.id.rb4);
        reasonFive = view.findViewById(R.id.rb5);
        reasonSix = view.findViewById(R.id.rb6);

        // Registered before infringingText, emailText, contentIdText and doneButton are looked up
        // below; this works because the listener fires only on a later user selection, after
        // initViews has finished.
        reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb1:  // infringing content: show the content id to copy
                        // Hiding the radio group leaves the first reason checked with no way to
                        // change it, so getReasonCode later returns 1 and the infringing state
                        // stays.
                        reasonGroup.setVisibility(View.GONE);
                        infringingText.setVisibility(View.VISIBLE);
                        infringingRedText.setVisibility(View.VISIBLE);
                        emailText.setVisibility(View.VISIBLE);
                        contentIdText.setVisibility(View.VISIBLE);
                        titleText.setText(R.string.infringing_content);
                        String itemId = entity.getItemId();
                        contentIdText.setText("Content id : " + itemId);
                        doneButton.setText(getString(R.string.copy_content_id));
                        infringingSelected = true;
                        break;
                }
                // Done is disabled until this runs, so a click on Done through the UI always has a
                // reason checked.
                doneButton.setEnabled(true);
            }
        });
        infringingText = view.findViewById(R.id.tvInfringing);
        infringingRedText = view.findViewById(R.id.tvInfringing_red);
        emailText = view.findViewById(R.id.email);
        contentIdText = view.findViewById(R.id.contentID);

        doneButton = view.findViewById(R.id.tvDone);
        doneButton.setOnClickListener(this);
        doneButton.setEnabled(false);

        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.tvDone:
                // For infringing content the item id is copied first; the report is still sent
                // below, with reason code 1.
                if (infringingSelected) {
                    AppUtils.copyToClipboard(getActivity(), entity.getItemId());
                    ToastUtils.showShortAsync(R.string.copy_successfully);
                }


                // An entity without an author sends an empty reported uid.
                String reportUid = "";
                if (entity.getAuthor() != null) {
                    reportUid = entity.getAuthor().getUid();
                }
                FeedbackRequest.informFeedback(entity.getItemId(), reportUid,
                    getReasonCode() + "", getReasonText(), new NetworkRequest2.ResponseCallback<BaseRequestEntity<FeedbackDataEntity>>() {
                            @Override
                            public void onSuccess(BaseRequestEntity<FeedbackDataEntity> response, Object o, boolean b) {
                                // Infringing reports return before any toast, so the copy toast is
                                // the only one shown.
                                if (infringingSelected) {
                                    return;
                                }
                                if (response.isSuccess()) {
                                    // Only a successful response posts a NoInterestEvent carrying
                                    // the entity and shows the success toast; an unsuccessful
                                    // response shows nothing.
                                    EventBus.getDefault().post(new NoInterestEvent(entity));
                                    ToastUtils.showShortAsync(R.string.report_successfully);
                                }
                            }

                            @Override
                            public void onError(Exception e, Object o) {
                                if (infringingSelected) {
                                    return;
                                }
                                ToastUtils.showShortAsync(R.string.failed_to_report);
                            }
                        }).execute();

                // Called right after the request is started, without waiting for its result, with
                // the same reason code and the referer from the arguments.
                FeedReporter reporter = new FeedReporter();
                reporter.reportContentReport(entity.getItemId(), getReasonCode() + "", getArguments().getString("referer"));

                // The sheet is dismissed at once; the callbacks above may run after it is gone and
                // use only fields and resource-id toasts.
                dismiss();
                break;
        }
    }

    /**
     * Maps the checked button to 1 through 6 in button order; with nothing checked the result is
     * 0.
     */
    private int getReasonCode() {
        int code = 0;
        switch (reasonGroup.getCheckedRadioButtonId()) {
            case R.id.rb1:
                code = 1;
                break;
            case R.id.rb2:
                code = 2;
                break;
            case R.id.rb3:
                code = 3;
                break;
            case R.id.rb4:
                code = 4;
                break;
            case R.id.rb5:
                code = 5;
                break;
            case R.id.rb6:
                code = 6;
                break;
        }
        return code;
    }

    /**
     * Returns the checked button's displayed label, or an empty string when nothing is checked.
     */
    private String getReasonText() {
        String text = "";
        switch (reasonGroup.getCheckedRadioButtonId()) {
            case R.id.rb1:
                text = reasonOne.getText().toString();
                break;
            case R.id.rb2:
                text = reasonTwo.getText().toString();
                break;
            case R.id.rb3:
                text = reasonThree.getText().toString();
                break;
            case R.id.rb4:
                text = reasonFour.getText().toString();
                break;
            case R.id.rb5:
                text = reasonFive.getText().toString();
                break;
            case R.id.rb6:
                text = reasonSix.getText().toString();
                break;
        }
        return text;
    }
}

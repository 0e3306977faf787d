/*
 * Base screen for writing an upload's caption, where subclasses supply the layout, the tag editor,
 * the draft check, extra draft fields and the upload presenter. onCreate runs initData, then
 * initViews, then asks the presenter to prepare the draft, which comes back through showUpload.
 * Confirm checks risk, the draft, login and checkUploadDraft. A non-empty caption first goes
 * through the text checker, whose onResult continues to fillUploadData. fillUploadData copies
 * tags, title, location flag and language into the draft and saves it; onSaveComplete finishes and
 * posts StartUploadEvent. A queue of one-time tip popups runs alongside, each dismissal starting
 * the next.
 */
package com.lanreza.starhalo.ui.upload;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.util.PermissionUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.widget.BasePopup;
import com.ixnobex.login.api.LoginApi;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.common.HeaderMap;
import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.event.StartUploadEvent;
import com.lanreza.starhalo.helper.LocationHelper;
import com.lanreza.starhalo.helper.LoginHelper;
import com.lanreza.starhalo.helper.RiskCheckManager;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.HomeActivity;
import com.lanreza.starhalo.ui.language.LanguageSelectActivity;
import com.lanreza.starhalo.ui.tag.SearchTagActivity;
import com.lanreza.starhalo.ui.tag.SearchUserActivity;
import com.lanreza.starhalo.ui.upload.richtext.edit.RichEditText;
import com.lanreza.starhalo.utils.DialogUtils;
import com.lanreza.starhalo.utils.LanguageUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.SpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Implements UploadView for the draft and save callbacks from getUploadPresenter(), and ItemIdView
 * for the text-check answer that onResult handles after presenter.checkText.
 */
public abstract class BaseUploadActivity extends BaseActivity implements View.OnClickListener, UploadContract.UploadView, ItemIdContract.ItemIdView {
    protected Toolbar toolbar;
    protected ImageView confirmButton;
    protected TextView tagText;
    protected TextView chooseTagText;
    protected TextView tagLabel;
    protected View tagArrow;
    protected TextView langLabel;
    protected TextView langText;
    protected Switch locationToggle;

    protected FeedReporter reporter;
    /**
     * Text checker built in initData; on confirm it receives the caption, but only when the
     * caption is non-empty.
     */
    private ItemIdContract.ItemIdCallback presenter;
    /**
     * Tag passed in with the launching intent under "TAG" (see putTagExtra), possibly null. When
     * set, it is inserted at start, it decides the content language, and fillUploadData puts it
     * back if the user removed it.
     */
    private TagChildEntity tagEntity;
    /**
     * Draft delivered by the presenter through showUpload; while it is null both the confirm click
     * and fillUploadData return without doing anything.
     */
    protected ContentUpload contentUpload;
    /**
     * Content language, loaded from the saved setting and replaced by the language dialog;
     * getContentLang uses it only when the incoming tag gives no language.
     */
    protected LanguageSelectActivity.LanguageItem selectedLang;

    /**
     * Caption editor holding the text plus inserted tags and mentioned users; every tag count,
     * user count, hash list and rich text sent with the upload is read from it.
     */
    protected abstract RichEditText getTagEditor();

    @Override
    public String getRefererSuffix() {
        return "ust";
    }

    /**
     * Queue of one-time tip tasks shown one at a time: each task removes itself from the head
     * before running, and each popup's dismissal calls showNextTip, so a tip waits until the
     * previous one is closed.
     */
    protected List<Runnable> pendingTips = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initData must set tagEntity and selectedLang before initViews shows the
        // language, and the views must exist before the tag is inserted or the tag row refreshed.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initData();
        initViews();
        getUploadPresenter().prepareContent();
        // With an incoming tag, addTagAndRefresh inserts it and also refreshes the tag row;
        // without one only the row is refreshed.
        if (this.tagEntity != null) {
            addTagAndRefresh(this.tagEntity.getTag(), this.tagEntity.getTag_hash(), this.tagEntity.getTag_en());
        } else {
            refreshTagView();
        }
        updateSubmitButton();
        // Closes the screen whenever "risk_user_force_close" is posted while this activity's
        // lifecycle is active.
        LiveEventBus.get().with("risk_user_force_close").observe(this, (Object o)->{
            finish();
        });

        // Friend tip is queued before the topic tip, so it shows first; showNextTip posts the head
        // of the queue to the main thread.
        pendingTips.add(friendTipTask);
        pendingTips.add(topicTipTask);
        showNextTip();
    }

    protected abstract int getLayoutId();

    /**
     * Subclass layouts must contain every id looked up here, because the results are used without
     * null checks.
     */
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        confirmButton = findViewById(R.id.iv_confirm);
        tagText = findViewById(R.id.tvTag);
        tagLabel = findViewById(R.id.tvTagLabel);
        chooseTagText = findViewById(R.id.tvChooseTag);
        tagArrow = findViewById(R.id.ivTagArrow);
        langLabel = findViewById(R.id.tv_lang_lable);

        confirmButton.setOnClickListener(this);
        tagText.setOnClickListener(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        // Stays hidden until refreshTagView decides the incoming tag is shown as fixed text.
        tagText.setVisibility(View.GONE);

        findViewById(R.id.tag_layout).setOnClickListener(this);

        locationToggle = findViewById(R.id.location_toggle);
        // With permission missing, turning the toggle on sends the user to app settings when the
        // rationale check passes, or to requestLocationPermission's explanation dialog otherwise;
        // every change, on or off, is reported.
        locationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The dialog path runs only when the user turns the toggle on without fine location.
                    boolean hasPermission = getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", getPackageName()) == PackageManager.PERMISSION_GRANTED;
                    if (hasPermission == false) {
                        if (PermissionUtils.shouldShowRationale(getContext(), "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")) {
                            openAppSettings();
                        } else {
                            requestLocationPermission();
                        }
                    }
                }
                reporter.reportUploadLocationClick(getReferer(), isChecked ? "open" : "close");
            }
        });

        findViewById(R.id.location_layout).setOnClickListener(this);
        findViewById(R.id.lang_layout).setOnClickListener(this);
        findViewById(R.id.addFriendLayout).setOnClickListener(this);

        langText = findViewById(R.id.tv_lang);
        showLanguage(selectedLang);
        // Initial state follows the current permission; setChecked(true) changes the state and so
        // runs the listener above, which reports it.
        if (LocationHelper.hasLocationPermission(this)) {
            locationToggle.setChecked(true);
        } else {
            locationToggle.setChecked(false);
        }

        getTagEditor().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a single inserted character counts, so typing @ or # opens the matching
                // search while a multi-character paste does not; the bounds check guards
                // subSequence. Example: typing "@" at position 5 gives start 5, count 1 and key
                // "@", which calls onMentionInput(true).
                if (count == 1 && start >= 0 && (start + count <= s.length())) {
                    CharSequence key = s.subSequence(start, start + count);
                    if (TextUtils.equals(key, "@")) {
                        onMentionInput(true);
                    } else if (TextUtils.equals(key, "#")) {
                        onHashtagInput(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluates whether the draft can be submitted after every edit.
                updateSubmitButton();
            }
        });
        getTagEditor().setTagColor(getResources().getColor(R.color.yellow));
        getTagEditor().setUserColor(Color.parseColor("#FF357996"));
    }

    protected void initData() {
        // Runs before initViews; reads the optional "TAG" extra and the saved language.
        presenter = new SensitiveWordChecker(this);
        reporter = new FeedReporter();
        tagEntity = getIntent().getParcelableExtra("TAG");
        selectedLang = LanguageUtils.getSavedLanguage();
    }

    @Override
    protected void onResume() {
        // On each resume with fine-location permission held, the location is requested in the
        // background, so a grant made in app settings is picked up when the user returns.
        super.onResume();
        boolean hasPermission = getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            ExecutorHolder.runInBackground(new Runnable() {
                @Override
                public void run() {
                    LocationHelper.requestLocation();
                }
            });
        }
    }

    /**
     * Posts the head task without removing it; each task removes itself first, and an empty queue
     * ends the chain.
     */
    protected void showNextTip() {
        if (!pendingTips.isEmpty()) {
            ExecutorHolder.runOnMainThread(pendingTips.get(0));
        }
    }

    private Runnable locationTipTask = this::showLocationTipTask;

    /**
     * Skips to the next tip when this tip was shown before or location is already on; otherwise
     * shows it after 1000 ms posted on the toggle.
     */
    private void showLocationTipTask() {
        if (!pendingTips.isEmpty()) {
            pendingTips.remove(0);
        }
        boolean showed = SpUtils.getBoolean("location_tips_show", false);
        boolean checkedLocation = locationToggle.isChecked();
        if (showed || checkedLocation) {
            showNextTip();
        } else {
            locationToggle.postDelayed(this::showLocationTip, 1000);
        }
    }

    private void showLocationTip() {
        // The delayed run may land after the activity is destroyed, in which case no popup is
        // made.
        if (!isDestroyed2()) {
            BasePopup popup = createTipPopup(this, locationToggle, 0, 0, getString(R.string.location_tips), 0);
            popup.getPopupWindow().setOnDismissListener(BaseUploadActivity.this::onLocationTipDismissed);
            // The shown flag is saved only once the popup exists, so a skipped tip is offered
            // again next time.
            SpUtils.putBoolean("location_tips_show", true);
        }
    }

    private void onLocationTipDismissed() {
        showNextTip();
    }

    private Runnable friendTipTask = this::showFriendTipTask;
    private Runnable topicTipTask = this::showTopicTipTask;

    // 手动添加标签提示
    private void showTopicTipTask() {
        // Removes itself from the queue head, then skips to the next tip if "add_topic_tips_show"
        // is set; otherwise the anchor is looked up now and the popup is shown 500 ms later,
        // posted under getKey().
        if (!pendingTips.isEmpty()) {
            pendingTips.remove(0);
        }
        boolean showed = SpUtils.getBoolean("add_topic_tips_show", false);
        if (showed) {
            showNextTip();
        } else {
            View anchor = findViewById(R.id.tag_layout);
            ExecutorHolder.postDelayed(getKey(), () -> showTopicTip(anchor), 500);
        }
    }

    private void showTopicTip(View anchor) {
        // Same alive check and save-once flag as the location tip, anchored on the tag row with
        // dp_20 and dp_12 offsets.
        if (!isDestroyed2()) {
            BasePopup popup = createTipPopup(this, anchor
                    , -getResources().getDimensionPixelOffset(R.dimen.dp_20)
                    , -getResources().getDimensionPixelOffset(R.dimen.dp_12)
                    , getString(R.string.create_topic_tips), 0);
            popup.getPopupWindow().setOnDismissListener(BaseUploadActivity.this::onTopicTipDismissed);
            SpUtils.putBoolean("add_topic_tips_show", true);
        }
    }

    private void onTopicTipDismissed() {
        showNextTip();
    }

    // 添加好友提示
    private void showFriendTipTask() {
        // Mirrors the topic tip task with its own flag and the friend row as anchor; it runs first
        // because onCreate queues it first.
        if (!pendingTips.isEmpty()) {
            pendingTips.remove(0);
        }
        boolean showed = SpUtils.getBoolean("add_friend_tips_show", false);
        if (showed) {
            showNextTip();
        } else {
            View anchor = findViewById(R.id.addFriendLayout);
            ExecutorHolder.postDelayed(getKey(), () -> showFriendTip(anchor), 500);
        }
    }

    private void showFriendTip(View anchor) {
        // Shown only if the activity is still alive after the delay; its dismissal calls
        // showNextTip, which starts the topic tip now at the queue head.
        if (!isDestroyed2()) {
            BasePopup popup = createTipPopup(this, anchor
                    , -getResources().getDimensionPixelOffset(R.dimen.dp_20)
                    , -getResources().getDimensionPixelOffset(R.dimen.dp_12)
                    , getString(R.string.tag_friend_tips), 0);
            popup.getPopupWindow().setOnDismissListener(BaseUploadActivity.this::onFriendTipDismissed);
            SpUtils.putBoolean("add_friend_tips_show", true);
        }
    }

    private void onFriendTipDismissed() {
        showNextTip();
    }

    protected void refreshTagView() {
        // Two modes: when matchesTagLanguage is false the incoming tag is shown as fixed text and
        // the tag row is disabled, so no other hashtag can be picked; otherwise the row shows the
        // chooser and arrow. The false branch reads tagEntity, so it must only be reached with a
        // tag present.
        if (matchesTagLanguage() == false) {
            tagArrow.setVisibility(View.GONE);
            tagText.setVisibility(View.VISIBLE);
            chooseTagText.setVisibility(View.GONE);
            tagText.setText(tagEntity.getTag());
            tagLabel.setEnabled(false);
            findViewById(R.id.tag_layout).setEnabled(false);
        } else {
            tagArrow.setVisibility(View.VISIBLE);
            tagText.setVisibility(View.GONE);
            chooseTagText.setVisibility(View.VISIBLE);
            chooseTagText.setTextColor(getResources().getColor(R.color.text_color_gray_2));
            chooseTagText.setBackgroundColor(Color.TRANSPARENT);
            chooseTagText.setPadding(0, 0, 0, 0);
            tagLabel.setEnabled(true);
            findViewById(R.id.tag_layout).setEnabled(true);
        }
    }

    protected void updateSubmitButton() {
        // Yellow gradient when the subclass draft check passes, gray otherwise; called at start,
        // after each edit and after each inserted tag.
        if (checkUploadDraft().getResult()) {
            confirmButton.setBackgroundResource(R.drawable.yellow_gradient_corner_btn);
        } else {
            confirmButton.setBackgroundResource(R.drawable.gray_corner_btn);
        }
    }

    /**
     * Subclass rule for whether the draft can be submitted; on a failed confirm its message, if
     * non-empty, is toasted.
     */
    protected abstract CheckResult checkUploadDraft();
    /**
     * Subclass copies its own fields into the draft after the shared caption, tag, location and
     * language fields are set, just before saving.
     */
    protected abstract void fillUpload(ContentUpload contentUpload);

    /**
     * Builds and immediately shows a wrap-content popup from status_guide_view at the anchor with
     * offsets x and y. rightMarginSelf moves the triangle only when positive, and 0 keeps the
     * layout's margin. The popup is returned so callers can hook its dismissal.
     */
    public static BasePopup createTipPopup(Context context, View anchor, int x, int y, String text, int rightMarginSelf) {
        BasePopup popupWindow = new BasePopup(context
                , R.layout.status_guide_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initViews(View contentView) {
                ((TextView) contentView.findViewById(R.id.content)).setText(text);
                if (rightMarginSelf > 0) {
                    View triangle = contentView.findViewById(R.id.triangle);
                    ((ViewGroup.MarginLayoutParams) triangle.getLayoutParams()).rightMargin = rightMarginSelf;
                    triangle.requestLayout();
                }
            }

            @Override
            protected void initEvents() {

            }
        };
        popupWindow.showAt(anchor, new BasePopup.PopupGravity(132), x, y);
        return popupWindow;
    }

    public void requestLocationPermission() {
        // Explains the request before asking: cancelling by button or back turns the toggle off;
        // confirming goes to app settings when the rationale check passes, else to the system
        // request in onLocationPermissionRequested. Both buttons are reported.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.upload_lbs_get)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    new FeedReporter().reportLbsGetBoxShowCancel(getReferer());
                    locationToggle.setChecked(false);
                })
                .setOnCancelListener((dialog) -> {
                    locationToggle.setChecked(false);
                })
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    if (PermissionUtils.shouldShowRationale(getContext(), "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")) {
                        openAppSettings();
                    } else {
                        onLocationPermissionRequested();
                    }
                    new FeedReporter().reportLbsGetBoxShowAllow(getReferer());
                })
                .show();
    }

    private void openAppSettings() {
        // Opens the system details page for this app's own package.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri data = Uri.parse("package:" + getPackageName());
        intent.setData(data);
        startActivity(intent);
    }

    private void showLanguage(LanguageSelectActivity.LanguageItem selectedLang) {
        // Shows the local name when no "language_client" value is saved and the English name
        // otherwise. setBounds is needed because setCompoundDrawables draws with the drawable's
        // own bounds, here 24 dp square.
        if (selectedLang == null) {
            return;
        }
        String savedLanguage = SpUtils.getString("language_client");
        String value = TextUtils.isEmpty(savedLanguage) ? selectedLang.localName : selectedLang.englishName;
        langText.setText(value);
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(LanguageUtils.getLanguageIconRes(selectedLang.locale.getLanguage()), null);
        } else {
            drawable = getResources().getDrawable(LanguageUtils.getLanguageIconRes(selectedLang.locale.getLanguage()));
        }
        int size = ScreenUtil.dpToPx(this, 24.0F);
        drawable.setBounds(0, 0, size, size);
        langLabel.setCompoundDrawables(drawable, null, null, null);
    }

    private void openTagSearch() {
        // The chosen tag returns through onActivityResult under request code 10123.
        SearchTagActivity.start(this, getReferer(), 10123);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_confirm: {
                // Stops before any reporting when the risk dialog was shown.
                if (RiskCheckManager.INSTANCE.showRiskDialog(this, getReferer())) {
                    return;
                }
                if (contentUpload == null) {
                    return;
                }
                reporter.reportVideoTagUpload(getReferer(), getUploadType() , getTagEditor().getTagEns(), getTagEditor().getText().toString(), locationToggle.isChecked());
                // Two login states: not logged in per UserManager is reported as "logout", logged
                // in there but not per LoginApi as "guest"; both open quick login.
                if (UserManager.getInstance().isLoggedIn()) {
                    LoginApi loginApi = ServiceLocator.get(LoginApi.class);
                    if (!loginApi.isLoggedIn()) {
                        showGuestLogin();
                        reporter.reportVideoTagUploadFail(getReferer(), getUploadType(), "guest", locationToggle.isChecked());
                        return;
                    } else {
                        CheckResult checkResult = checkUploadDraft();
                        if (!checkResult.getResult()) {
                            if (!TextUtils.isEmpty(checkResult.getMessage())) {
                                ToastUtils.showShortAsync(checkResult.getMessage());
                            }
                            return;
                        }
                        // An empty caption has nothing to check, so saving proceeds at once;
                        // otherwise the loading dialog stays up until onResult.
                        if (TextUtils.isEmpty(getTagEditor().getText())) {
                            fillUploadData();
                        } else {
                            presenter.checkText(getTagEditor().getText().toString());
                            showLoadingDialog();
                        }
                    }
                } else {
                    reporter.reportVideoTagUploadFail(getReferer(), getUploadType(), "logout", locationToggle.isChecked());
                    showGuestLogin();
                }
                break;
            }
            case R.id.tvTag: {
                // Tapping the fixed tag text inserts the incoming tag into the editor again.
                if (tagEntity != null) {
                    addTagAndRefresh(tagEntity.getTag(), tagEntity.getTaghash(), tagEntity.getTag_en());
                }
                break;
            }
            case R.id.tag_layout: {
                onHashtagInput(false);
                break;
            }
            case R.id.lang_layout: {
                // Opens the chooser preselected with the current locale, or with none when no
                // language is set; the choice replaces selectedLang and is shown at once.
                Locale locale = null;
                if (selectedLang != null) {
                    locale = selectedLang.locale;
                }
                LanguageChooseDialog dialog = LanguageChooseDialog.newInstance(locale, new LanguageChooseDialog.LanguageChooseListener() {
                    @Override
                    public void onChoose(LanguageSelectActivity.LanguageItem language) {
                        BaseUploadActivity.this.selectedLang = language;
                        showLanguage(selectedLang);
                    }
                });
                dialog.show(getSupportFragmentManager(), "choose dialog");
                break;
            }
            case R.id.addFriendLayout: {
                onMentionInput(false);
                break;
            }
        }
    }

    public void onHashtagInput(boolean systemDialog) {
        // systemDialog is true when typing # triggered the call and false for a tap. Nothing
        // happens when the tag language does not match, as with the disabled row. At five tags,
        // typing stays silent while a tap shows a toast. Example: with 5 tags, typing # returns
        // without a toast or search.
        if (matchesTagLanguage() == false) {
            return;
        }
        if (getTagEditor().getTagCount() >= 5) {
            if (!systemDialog) {
                ToastUtils.showShortAsync(R.string.upload_topic_count_limit);
            }
            return;
        }
        openTagSearch();
        StatisticsReporter.getHost("hashtag_click")
                .put("referer", getReferer())
                .put("item_id", tagText.getText().toString())
                .put("ser_type", StartUploadEvent.uploadPath)
                .put("item_src", StartUploadEvent.uploadTag)
                .put("item_type", getUploadType())
                .put("action_type", systemDialog ? "input" : "click")
                .send();
    }

    public void onMentionInput(boolean systemDialog) {
        // Same trigger flag as onHashtagInput: a logged-out user is sent to login only on a tap,
        // the ten-user limit toasts only on a tap, and otherwise user search opens with request
        // code 10124 and the click is logged.
        UserService userService = ServiceLocator.get(UserService.class);
        if (!userService.isLoggedIn()) {
            if (systemDialog == false) {
                userService.init(this, getReferer());
            }
        } else if (getTagEditor().getUserCount() >= 10) {
            if (!systemDialog) {
                ToastUtils.showShortAsync(R.string.at_user_limit_tips);
            }
        } else {
            SearchUserActivity.start(this, getReferer(), 10124);
            EventLogger.event("upload_add_friend_click")
                    .put("ser_type", StartUploadEvent.uploadPath)
                    .put("item_src", StartUploadEvent.uploadTag)
                    .put("item_type", getUploadType())
                    .put("referer", getReferer())
                    .put("action_type", systemDialog ? "input": "click")
                    .send();
        }
    }

    private void onLocationPermissionRequested() {
        // Loading dialog covers the system request; the toggle follows the answer, and on grant it
        // is only changed while the activity is still alive.
        DialogUtils.showLoading(getContext());
        LocationHelper.requestLocationPermission(this, getReferer(), new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                DialogUtils.dismissLoading();
                if (!isDestroyed2() && !isFinishing()) {
                    locationToggle.setChecked(true);
                }
            }

            @Override
            public void onDenied(String[] deniedPermissions, boolean noAskMore) {
                DialogUtils.dismissLoading();
                locationToggle.setChecked(false);
            }
        });
    }

    public void showGuestLogin() {
        new LoginHelper(getReferer(), false, false).startQuickLogin(getContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled: 10123 brings the chosen tag's name, hash and English name
        // into the editor; 10124 brings the chosen user, inserted as a mention by uid and nickname
        // before focus returns to the editor.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10123) {
                String tag = data.getStringExtra("tagName");
                String taghash = data.getStringExtra("tagHash");
                String tagEn = data.getStringExtra("tagEn");
                addTagAndRefresh(tag, taghash, tagEn);
            } else if (requestCode == 10124) {
                UserEntity userEntity = data.getParcelableExtra("data_choose_user");
                String uid = userEntity.getUid();
                getTagEditor().addUser(uid, userEntity.getNickname());
                reporter.reportUploadAddFriendSucc(getUploadType(), uid, getReferer());
                refreshTagInput();
            }
        }
    }

    private void addTagAndRefresh(String tag, String hash, String en) {
        // Tag is stored with the content language, then the tag row, submit button and keyboard
        // focus are updated.
        getTagEditor().addTag(tag, hash, en, getContentLang());
        refreshTagView();
        updateSubmitButton();
        refreshTagInput();
    }

    public void refreshTagInput() {
        // Focus is delayed by 500 ms on the editor; focusTagInput drops the call if the activity
        // was destroyed in the meantime.
        getTagEditor().postDelayed(this::focusTagInput, 500);
    }

    private void focusTagInput() {
        if (isDestroyed2()) {
            return;
        }
        // Keyboard is requested only when the editor actually took focus.
        if (getTagEditor().requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(getTagEditor(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Counterpart of initData: whoever starts a subclass uses the same "TAG" key that initData
     * reads.
     */
    protected static void putTagExtra(Intent intent, TagChildEntity tagChildEntity) {
        intent.putExtra("TAG", tagChildEntity);
    }

    @Override
    public void onResult(boolean success, String msg) {
        // Loading dialog shown on confirm is hidden either way; a pass continues to saving and a
        // failure toasts msg.
        hideLoadingDialog();
        if (success) {
            fillUploadData();
        } else {
            ToastUtils.showShortAsync(msg);
        }
    }

    private void fillUploadData() {
        // Copies the editor state into the draft. If an incoming tag with a hash is no longer
        // among the editor's tags, it is first put back at the start of the text so the upload
        // keeps it.
        if (contentUpload == null) {
            return;
        }
        if (tagEntity != null) {
            if (tagEntity.getTaghash() != null && isTagMismatch()) {
                getTagEditor().setSelection(0);
                getTagEditor().addTag(tagEntity.getTag(), tagEntity.getTaghash(), tagEntity.getTag_en(), getContentLang());
            }
        }
        // Hashes go in as the editor returns them; isTagMismatch splits this same string on
        // commas.
        contentUpload.setTagHash(getTagEditor().getTagHashs());
        contentUpload.setTags(getTagEditor().getTags());
        contentUpload.setTagsEn(getTagEditor().getTagEns());
        contentUpload.setTitle(getTagEditor().getText().toString().trim());
        // Stored as 1 or 0 from the toggle state, not from the actual permission.
        if (locationToggle.isChecked()) {
            contentUpload.setHasLocation(1);
        } else {
            contentUpload.setHasLocation(0);
        }

        contentUpload.setContentLang(getContentLang());
        contentUpload.setRichTitle(getTagEditor().getRichText());
        contentUpload.setRichInfo(getTagEditor().getRichInfo());
        // Subclass fields are set after the shared ones and before saveUpload, whose completion
        // arrives in onSaveComplete.
        fillUpload(contentUpload);
        getUploadPresenter().saveUpload(contentUpload);
        reporter.reportVideoTagUploadSucc(getReferer(), getUploadType(), locationToggle.isChecked(), getTagEditor().getTagCount(), getTagEditor().getUserCount());
    }

    private String getContentLang() {
        // Priority: the incoming tag's language, then selectedLang as language_country, then the
        // "k_lan" header. Example: a selected Locale("pt", "BR") yields "pt_BR"; a locale without
        // a country yields "pt_".
        if (tagEntity != null && tagEntity.getLang() != null) {
            return tagEntity.getLang();
        } else if (selectedLang != null && selectedLang.locale != null) {
            return selectedLang.locale.getLanguage() + "_" + selectedLang.locale.getCountry();
        } else {
            return HeaderMap.getInstance().getHeader("k_lan");
        }
    }

    @Override
    public void onBackPressedSupport() {
        // The back press is always reported; an empty caption leaves at once, otherwise a discard
        // dialog finishes only on confirm, which is reported separately.
        reporter.reportVideoTagBack(getReferer());
        if (TextUtils.isEmpty(getTagEditor().getText().toString())) {
            finish();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.back_discarded_exit)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reporter.reportVideoTagBackOk(getReferer());
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void showUpload(ContentUpload contentUpload) {
        this.contentUpload = contentUpload;
    }

    @Override
    public void onSaveComplete() {
        // Opens the home screen's first tab when uploadState is 0 or the incoming tag is missing
        // from the editor's hashes, then finishes and posts the saved draft as a StartUploadEvent.
        if (StartUploadEvent.uploadState == 0 || isTagMismatch()) {
            Intent intent = new Intent(this, HomeActivity.class);
            LiveEventBus.get().with("KEY_TO_CHANGE_TAB").postValue(0);
            startActivity(intent);
        }
        finish();
        LiveEventBus.get().with("StartUploadEvent").postValue(new StartUploadEvent(contentUpload));
    }

    private boolean isTagMismatch() {
        // True only with an incoming tag whose hash is absent from the comma-separated editor
        // hashes. Example: hashes "a1,b2" with tag hash "c3" give true, with "b2" false; no
        // incoming tag gives false.
        return tagEntity != null && !Arrays.asList(getTagEditor().getTagHashs().split(",")).contains(tagEntity.getTaghash());
    }

    /**
     * Upload type string sent with every report from this screen.
     */
    protected abstract String getUploadType();

    /**
     * Presenter that prepares the draft for showUpload and saves it before onSaveComplete.
     */
    protected abstract UploadContract.UploadPresenter getUploadPresenter();

    /**
     * Passes the possibly null incoming tag to LanguageUtils.
     */
    private boolean matchesTagLanguage() {
        return LanguageUtils.matchesLanguage(tagEntity);
    }

}

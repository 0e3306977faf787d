/*
 * Lets the user compose a post: text typed over a chosen background image or a blank white page,
 * or a caption on a picture or video given by file path. The static launchers put the extras that
 * initData reads, and initViews then builds either the text layout or the media preview. When
 * showUpload receives a ContentUpload, refreshUploadPreview copies its content type into postType
 * and fills the thumbnails and size info. postType decides which editor holds tags, how the draft
 * is checked and what getUploadType reports, while textMode and bgImageUrl decide the background
 * that fillUpload writes. A video player is built lazily, paused in onPause and released in
 * onDestroy.
 */
package com.lanreza.starhalo.ui.upload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.imageloader.ImageOptionsFactory;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.StatusLoader;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.entity.BgImageEntity;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.player.LoadingCover;
import com.lanreza.starhalo.player.PlayerController;
import com.lanreza.starhalo.player.PlayerControlCover;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.upload.richtext.edit.RichEditText;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.SpUtils;

import java.util.List;

public class UploadEditActivity extends BaseUploadActivity implements View.OnClickListener {

    /**
     * True means the blank white editor and false means text over a background image. It starts
     * false, so the first switchTextMode(false) call from selectBg returns early and restyles
     * nothing.
     */
    boolean textMode = false;
    /**
     * initData overwrites this with the intent extra, which is null for file posts until
     * refreshUploadPreview sets it.
     */
    private String postType = "unknown";
    private FrameLayout videoWrapper;
    private ImageView coverImage, playButton, coverView;
    private TextView infoText, textSwitch;
    private TextView titleCount, textCount;
    private FrameLayout videoContainer;
    private View coverLayout, textSwitchNew;
    private PlayerController player;
    private ReceiverGroup receiverGroup;
    private RichEditText textEdit, titleEdit;
    private ImageView bgThumb1, bgThumb2, bgThumb3, bgThumb4, bgThumb5, bgThumb6;
    private TextBgRepository bgPicker;
    private UploadContract.UploadPresenter mediaHelper;
    /**
     * bgImageUrl holds the large image URL of the selected background, which fillUpload stores
     * when textMode is false.
     */
    private String filePath, bgImageUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_edit;
    }

    @Override
    protected RichEditText getTagEditor() {
        // For text posts tags are typed in the body editor, and for file posts in the title
        // editor.
        return isTextPost() ? textEdit : titleEdit;
    }

    @Override
    protected UploadContract.UploadPresenter getUploadPresenter() {
        return mediaHelper;
    }

    public static void startTextPost(Activity activity, String referer, TagChildEntity entity) {
        Intent intent = new Intent(activity, UploadEditActivity.class);
        setPrePageReferer(intent, referer);
        putTagExtra(intent, entity);
        // Only text posts get a "postType" extra. File posts learn their type later from the
        // loaded upload.
        intent.putExtra("postType", "text");
        activity.startActivity(intent);
    }

    public static void startFilePost(Activity activity, String filePath, String referer) {
        // Same as startFilePostWithTag with a null tag entity.
        startFilePostWithTag(activity, filePath, referer, null);
    }

    public static void startFilePostWithTag(
            Activity activity, String filePath, String referer, TagChildEntity entity) {
        Intent intent = new Intent(activity, UploadEditActivity.class);
        putTagExtra(intent, entity);
        intent.putExtra("filePath", filePath);
        setPrePageReferer(intent, referer);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new thumbnail path published under "upload_video_thumb_change" while this activity
        // observes it is passed to onThumbChanged.
        LiveEventBus.get().
                with("upload_video_thumb_change", String.class).
                observe(this, this::onThumbChanged);
    }

    private void onThumbChanged(String thumb) {
        // Updates that arrive before an upload is loaded are ignored.
        if (super.contentUpload != null) {
            contentUpload.setThumbFilePath(thumb);
            refreshUploadPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // hasPlayer() is checked first because getOrCreatePlayer() creates a player when none
        // exists. Pausing should not build one.
        if (hasPlayer() && getOrCreatePlayer().isPlaying()) {
            getOrCreatePlayer().pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is stopped and released only if one was ever created, and this happens before
        // the base class is torn down.
        if (hasPlayer()) {
            player.stop();
            player.release();
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {
        super.initData();
        filePath = getIntent().getStringExtra("filePath");
        postType = getIntent().getStringExtra("postType");
        // For text posts filePath is null, so the presenter is built without a file.
        mediaHelper = new UploadPresenterImpl(this, filePath);
    }

    @Override
    protected CheckResult checkUploadDraft() {
        // File posts carry no "postType" extra, so this stays null until refreshUploadPreview copies the
        // type from the loaded upload. Until then the draft counts as not ready.
        if (postType == null) {
            return new CheckResult(false, "");
        }
        switch (postType) {
            case "picture":
            case "video":
                // A media draft is ready as soon as a file path exists. The caption is not
                // checked.
                return new CheckResult(!TextUtils.isEmpty(filePath), "");

            case "text":
                // For a text post getTagEditor() is textEdit, so this checks that the body has
                // non-whitespace text.
                String tagStr = getTagEditor().getText().toString().trim();
                if (!TextUtils.isEmpty(tagStr)) {
                    return new CheckResult(true, "");
                } else {
                    return new CheckResult(false, getString(R.string.text_empty_tips));
                }
        }
        // Any other content type is reported as not ready, with no message.
        return new CheckResult(false, "");
    }

    @Override
    protected void initViews() {
        // Both editors are assigned before super.initViews(), so getTagEditor() already returns a
        // view if the base class asks for it during setup.
        titleEdit = findViewById(R.id.title_edit);
        textEdit = findViewById(R.id.text_edit);

        super.initViews();

        // Mentions and tags start in the editor's own text color. switchTextMode later recolors
        // them per mode.
        textEdit.setUserColor(textEdit.getCurrentTextColor());
        textEdit.setTagColor(textEdit.getCurrentTextColor());
        videoWrapper = findViewById(R.id.flVideoWrapper);
        coverImage = findViewById(R.id.imageView);
        playButton = findViewById(R.id.iv_play);
        infoText = findViewById(R.id.tv_info);
        videoContainer = findViewById(R.id.fl_video_container);
        coverView = findViewById(R.id.ivCover);
        coverLayout = findViewById(R.id.cover_layout);
        textSwitch = findViewById(R.id.textSwitch);
        textSwitchNew = findViewById(R.id.textSwitchNew);
        bgThumb1 = findViewById(R.id.image2);
        bgThumb2 = findViewById(R.id.image3);
        bgThumb3 = findViewById(R.id.image4);
        bgThumb4 = findViewById(R.id.image5);
        bgThumb5 = findViewById(R.id.image6);
        bgThumb6 = findViewById(R.id.image7);

        playButton.setOnClickListener(this);
        coverLayout.setOnClickListener(this);
        findViewById(R.id.ibBgMore).setOnClickListener(this);

        titleCount = findViewById(R.id.title_num);
        textCount = findViewById(R.id.text_num);

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // The counter turns red from 500 characters on, so 499 shows gray "499/500"
                    // and 500 shows red "500/500".
                    if (s.length() >= 500) {
                        titleCount.setTextColor(getResources().getColor(R.color.text_color_red));
                    } else {
                        titleCount.setTextColor(getResources().getColor(R.color.text_color_gray_3));
                    }
                    titleCount.setText(s.length() + "/500");
                } else {
                    titleCount.setTextColor(getResources().getColor(R.color.text_color_gray_3));
                    titleCount.setText("0" + "/500");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The body counter only updates in blank mode, because it is hidden over a
                // background image.
                if (textMode) {
                    if (s != null) {
                        if (s.length() >= 500) {
                            textCount.setTextColor(getResources().getColor(R.color.text_color_red));
                        } else {
                            textCount.setTextColor(getResources().getColor(R.color.text_color_gray_3));
                        }
                        textCount.setText(s.length() + "/500");
                    } else {
                        textCount.setTextColor(getResources().getColor(R.color.text_color_gray_3));
                        textCount.setText("0" + "/500");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // On a background image the text is limited to nine lines; cut off anything beyond
                Layout layout = textEdit.getLayout();
                if (layout != null) {
                    if (layout.getLineCount() > 9 && !textMode) {
                        // With eleven laid-out lines, line index 8 is the ninth. Everything from
                        // its last character (normally its line break) to the end of the text is
                        // deleted, leaving nine lines.
                        s.replace(layout.getLineEnd(8) - 1, s.length(), "");
                    }
                }
            }
        });

        // For file posts postType is still null here, so they take the media branch.
        if ("text".equals(postType)) {
            setupTextMode();
        } else {
            ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) videoWrapper.getLayoutParams();
            // A plain number as a ConstraintLayout dimension ratio means width divided by height,
            // so the media frame is 1.36 times as wide as it is tall.
            clp.dimensionRatio = "1.36";
            // Videos start playing as soon as the screen opens. For pictures the play button is
            // hidden.
            if (StatusLoader.isVideoFile(filePath)) {
                showVideo();
            } else {
                playButton.setVisibility(View.GONE);
            }
        }
    }

    private void setupTextMode() {
        ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) videoWrapper.getLayoutParams();
        clp.dimensionRatio = "1:1";
        findViewById(R.id.clTextBg).setVisibility(View.VISIBLE);
        findViewById(R.id.vShadow).setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);
        textEdit.setVisibility(View.VISIBLE);
        titleEdit.setVisibility(View.GONE);
        titleCount.setVisibility(View.GONE);
        // The repository calls onBgListUpdated after reload, so the thumbnails are filled twice:
        // once from what is available now and once after loading.
        bgPicker = new TextBgRepository(this, this::onBgListUpdated);
        showBgList(bgPicker);
        bgPicker.reload();
    }

    private void onBgListUpdated() {
        showBgList(bgPicker);
    }

    private void showBgList(TextBgRepository bgPicker) {
        List<BgImageEntity> bgList = bgPicker.getPreviewImages();
        View.OnClickListener onBgClick = this::onBgThumbClick;
        // The guide dot shows until the blank switch is tapped once. The flag read here is
        // captured by the click listener below.
        boolean showNew = SpUtils.getBoolean("SHOW_POST_TEXT_NEW_GUIDE_2", true);
        textSwitchNew.setVisibility(showNew ? View.VISIBLE : View.GONE);
        textSwitch.setOnClickListener(v -> onTextSwitchClick(showNew, v));

        ImageView[] bgThumbs = new ImageView[]{bgThumb1, bgThumb2, bgThumb3, bgThumb4, bgThumb5, bgThumb6};
        // At most six thumbnails are filled. If fewer images exist, the remaining thumbnails keep
        // their previous state.
        for (int i = 0; i < bgThumbs.length && i < bgList.size(); i++) {
            // Each thumbnail carries its entity under view_tag_id_1, which onBgThumbClick reads
            // back.
            bgThumbs[i].setTag(R.id.view_tag_id_1, bgList.get(i));
            bgThumbs[i].setOnClickListener(onBgClick);
            AppUtils.loadImage(bgThumbs[i], bgList.get(i).getImg());
        }

        // The first background is selected; with none loaded yet (no remote config) the post
        // starts blank. Every selection also reports a "text_post_bg_click" event, including the
        // refresh done through the repository callback.
        if (bgList.isEmpty()) {
            switchTextMode(true);
            return;
        }
        selectBg(bgList.get(0));
    }

    private void onBgThumbClick(View view) {
        // Thumbnails without a stored entity ignore clicks.
        BgImageEntity bgImageEntity = (BgImageEntity) view.getTag(R.id.view_tag_id_1);
        if (bgImageEntity != null) {
            selectBg(bgImageEntity);
        }
    }

    private void onTextSwitchClick(boolean showGuidePoint, View v) {
        switchTextMode(true);
        // Blank mode is reported under the same event as image backgrounds, with "blank" as its
        // name and source.
        StatisticsReporter.getHost("text_post_bg_click")
                .put("item_name", "blank")
                .put("item_src", "blank")
                .report();
        // The first tap hides the dot and persists the flag, so later calls to showBgList keep it
        // hidden.
        if (showGuidePoint) {
            textSwitchNew.setVisibility(View.GONE);
            SpUtils.putBoolean("SHOW_POST_TEXT_NEW_GUIDE_2", false);
        }
    }

    private void selectBg(BgImageEntity bgImageEntity) {
        // Choosing any background leaves blank mode. The large image is what the post stores, and
        // the small image is what gets reported.
        switchTextMode(false);
        bgImageUrl = bgImageEntity.getImg_big();
        AppUtils.loadImage(coverImage, this.bgImageUrl);
        StatisticsReporter.getHost("text_post_bg_click")
                .put("item_name", bgImageEntity.getName())
                .put("item_src", bgImageEntity.getImg())
                .report();
    }

    private void showVideo() {
        // This does nothing without a file path. Otherwise it creates the player if needed and
        // plays into the black container.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        DataSource dataSource = new DataSource(filePath);
        videoContainer.setVisibility(View.VISIBLE);
        videoContainer.setBackgroundColor(Color.parseColor("#ff000000"));
        getOrCreatePlayer().play(videoContainer, dataSource);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_play:
                showVideo();
                break;
            case R.id.cover_layout:
                // The cover picker needs the loaded upload's file path and duration, so taps
                // before loading are ignored.
                if (super.contentUpload != null) {
                    VideoCoverActivity.Launcher.start(this, contentUpload.getContentFilePath(), contentUpload.getDuration(), getReferer());
                    StatisticsReporter.getHost("video_post_cover_click")
                            .put("referer", getReferer())
                            .report();
                }
                break;
            case R.id.ibBgMore:
                // The dialog gets the same repository as the thumbnails, and its pick is passed to
                // onBgChosen.
                TextBgChooseDialog.newInstance(bgPicker, this::onBgChosen).show(getSupportFragmentManager(), "TextBgChooseDialog");
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    private void onBgChosen(BgImageEntity bgImageEntity) {
        // A null choice is ignored, and the current background stays.
        if (bgImageEntity != null) {
            selectBg(bgImageEntity);
        }
    }

    @Override
    protected void fillUpload(ContentUpload upload) {
        // Only text posts record a background: "blank" in white mode, otherwise the selected image
        // URL.
        if (isTextPost()) {
            upload.setTextBackground(textMode ? "blank" : bgImageUrl);
        }
    }

    @Override
    public void showUpload(ContentUpload contentUpload) {
        super.showUpload(contentUpload);
        refreshUploadPreview();
    }

    public void refreshUploadPreview() {
        if (super.contentUpload == null) {
            return;
        }

        // The upload's own content type replaces whatever came from the intent. getUploadType()
        // and checkUploadDraft() depend on this.
        postType = super.contentUpload.getContentType();

        if ("video".equals(super.contentUpload.getContentType())) {
            ImageLoaderHolder.get().getLoader().displayWithOptions(super.contentUpload.getThumbFilePath(), coverImage, ImageOptionsFactory.defaultOptions());
            ImageLoaderHolder.get().getLoader().displayWithOptions(super.contentUpload.getThumbFilePath(), coverView, ImageOptionsFactory.defaultOptions());
            String info = String.format("%s, %s"
                    , FormatUtils.formatFileSize(super.contentUpload.getFile_size())
                    , FormatUtils.formatDuration((int) super.contentUpload.getDuration()));
            infoText.setText(info);
            ViewGroup.LayoutParams coverViewLp = coverView.getLayoutParams();
            // For a landscape video with width 1920 and height 1080, at 216 px for 72 dp, the
            // height becomes 216 * 1080 / 1920 = 121. Integer division truncates.
            if (super.contentUpload.getWidth() > 0 && super.contentUpload.getWidth() > super.contentUpload.getHeight()) {
                coverViewLp.width = ScreenUtil.dpToPx(this, 72f);
                coverViewLp.height = coverViewLp.width * super.contentUpload.getHeight() / super.contentUpload.getWidth();
            } else if (super.contentUpload.getHeight() > 0) {
                coverViewLp.height = ScreenUtil.dpToPx(this, 44f);
                coverViewLp.width = coverViewLp.height * super.contentUpload.getWidth() / super.contentUpload.getHeight();
            }
            coverView.requestLayout();
            coverView.setVisibility(View.VISIBLE);
            coverLayout.setVisibility(View.VISIBLE);
            // pendingTips is a queue whose head is the tip now running. The cover tip starts at
            // once only if nothing is queued, and otherwise waits its turn.
            if (pendingTips.isEmpty()) {
                pendingTips.add(this::showCoverTipIfNeeded);
                showNextTip();
            } else {
                pendingTips.add(this::showCoverTipIfNeeded);
            }
        } else if ("picture".equals(super.contentUpload.getContentType())) {
            ImageLoaderHolder.get().getLoader().displayWithOptions(super.contentUpload.getContentFilePath(), coverImage, ImageOptionsFactory.defaultOptions());
            String info = String.format("%s", FormatUtils.formatFileSize(super.contentUpload.getFile_size()));
            infoText.setText(info);
            coverView.setVisibility(View.GONE);
        }
        // postType may have just changed, so the submit state is recomputed.
        updateSubmitButton();
    }

    private void showCoverTipIfNeeded() {
        if (!pendingTips.isEmpty()) {
            // The cover tip removes itself from the head of the queue as it runs.
            pendingTips.remove(0);
        }
        if (!SpUtils.getBoolean("add_cover_tips_show", false)) {
            View parent = findViewById(android.R.id.content);
            // The popup is posted 500 ms later, so showCoverTip checks again whether the activity
            // still exists.
            ExecutorHolder.BackgroundExecutor.postDelayed(parent, this::showCoverTip, 500L);
        } else {
            // Once the tip has been shown, the queue moves on at once. Otherwise it moves on when
            // the popup is dismissed.
            showNextTip();
        }
    }

    private void showCoverTip() {
        if (!isDestroyed2()) {
            createTipPopup(this, coverView, 0, 0, getString(R.string.change_cover_tips), 0)
                    .getPopupWindow()
                    .setOnDismissListener(this::onCoverTipDismissed);
            // The flag is set only when the popup is actually created, so a tip skipped because
            // the activity was destroyed is offered again next time.
            SpUtils.putBoolean("add_cover_tips_show", true);
        }
    }

    private void onCoverTipDismissed() {
        showNextTip();
    }

    /**
     * Builds the player once, with a loading cover and a control cover that has no title, no
     * fullscreen and no top controls or danmaku. Later calls return the same instance.
     */
    public PlayerController getOrCreatePlayer() {
        if (player == null) {
            player = new PlayerController();
            receiverGroup = new ReceiverGroup(null);
            receiverGroup.addReceiver("loading_cover", new LoadingCover(this));
            // Only the referer is forwarded for statistics. Page and source names are empty.
            PlayerControlCover controller = new PlayerControlCover(this, new StatKeyProvider() {
                @Override
                public String getPageName() {
                    return "";
                }

                @Override
                public String getSourceName() {
                    return "";
                }

                @Override
                public String getReferer() {
                    return UploadEditActivity.this.getReferer();
                }
            });
            controller.setShowTitle(false);
            controller.setFullScreenAllowed(false);
            receiverGroup.addReceiver("controller_cover", controller);
            receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
            receiverGroup.getGroupValue().putBoolean("need_danmaku", false);
            player.setReceiverGroup(receiverGroup);
            player.addPlayerEventListener(new OnPlayerEventListener() {
                @Override
                public void onPlayerEvent(int eventCode, Bundle bundle) {
                    switch (eventCode) {
                        case OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE:
                            // Each pause reports playback with the current referer.
                            reporter.reportPlay(getReferer());
                            break;

                        case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
                            // When playback completes, the video surface is removed and hidden,
                            // and the play button can start it again through showVideo.
                            videoContainer.removeAllViews();
                            videoContainer.setVisibility(View.GONE);
                            break;
                    }
                }
            });
            player.addReceiverEventListener(new OnReceiverEventListener() {
                @Override
                public void onReceiverEvent(int i, Bundle bundle) {
                    switch (i) {
                        case -251: {
                            videoContainer.removeAllViews();
                            break;
                        }
                    }
                }
            });
        }
        return player;
    }

    private boolean hasPlayer() {
        return player != null;
    }

    @Override
    protected String getUploadType() {
        // This may be null for a file post whose upload has not loaded yet.
        return postType;
    }

    private void switchTextMode(boolean newMode) {
        // Repeated calls with the same mode must stay no-ops: the blank-mode branch restyles the
        // editor and offsets its top padding by the toolbar height once the toolbar is laid out.
        if (newMode == textMode) {
            return;
        }
        textMode = newMode;
        // Blank mode uses dark 14 dp regular text, top gravity, up to 100 lines and a visible
        // counter on a white page under an opaque toolbar.
        if (textMode) {
            toolbar.setNavigationIcon(R.drawable.icon_nav_back_gray);
            toolbar.setBackgroundColor(Color.WHITE);
            ViewCompat.setElevation(toolbar, 0.0f);
            textCount.setVisibility(View.VISIBLE);
            textCount.setText(textEdit.length() + "/500");
            textEdit.setTextColor(getResources().getColor(R.color.text_color_gray_1));
            textEdit.setUserColor(Color.parseColor("#FF357996"));
            textEdit.setTagColor(getResources().getColor(R.color.yellow));
            textEdit.setGravity(Gravity.TOP);
            textEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            textEdit.setHintTextColor(getResources().getColor(R.color.text_color_gray_3));
            textEdit.setTypeface(Typeface.DEFAULT);
            textEdit.setMaxLines(100);
            // The toolbar height is only known after layout, so the padding is set in a post.
            // textMode is checked again in case the user switched back before it ran. For example,
            // a 16 px bottom padding and a 144 px toolbar give a top padding of 160 px.
            toolbar.post(() -> {
                if (textMode) {
                    textEdit.setPadding(textEdit.getPaddingLeft(), textEdit.getPaddingBottom() + toolbar.getHeight(), textEdit.getPaddingRight(), textEdit.getPaddingBottom());
                }
            });
            coverImage.setImageResource(R.color.white);
        } else {
            // Background mode uses white 22 dp bold centered text, at most nine lines and a
            // transparent toolbar. The top padding is set back to the bottom value, which removes
            // the toolbar offset.
            toolbar.setNavigationIcon(R.drawable.icon_nav_back_white);
            toolbar.setBackgroundColor(Color.TRANSPARENT);
            textCount.setVisibility(View.GONE);
            textEdit.setTextColor(Color.WHITE);
            textEdit.setUserColor(Color.WHITE);
            textEdit.setTagColor(Color.WHITE);
            textEdit.setGravity(Gravity.CENTER);
            textEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
            textEdit.setHintTextColor(Color.parseColor("#99ffffff"));
            textEdit.setTypeface(Typeface.DEFAULT_BOLD);
            textEdit.setMaxLines(9);
            textEdit.setPadding(textEdit.getPaddingLeft(), textEdit.getPaddingBottom(), textEdit.getPaddingRight(), textEdit.getPaddingBottom());
        }
    }

    private boolean isTextPost() {
        // This is null-safe, so file posts whose type is still unknown count as non-text.
        return "text".equals(postType);
    }

}

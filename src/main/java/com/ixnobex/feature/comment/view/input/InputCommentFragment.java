/*
 * Shows a bottom-anchored dialog for writing a comment with text, tag shortcuts, an optional emoji
 * panel and one attached image or GIF, then builds a CommentEntity and starts a
 * CommentSendPresenter with it. onCreate reads the arguments written by CommentFragmentFactory,
 * onCreateView inflates the layout and wires every view through initViews, and onStart sizes the
 * window and fakes a tap so the keyboard opens. The submit button follows updateSubmitState, which
 * runs on every text change and every image change. Sending needs a network connection and a
 * logged-in user. onDismiss releases the emoji adapter and logs a cancel event unless sendComment
 * has set commentSent.
 */
package com.ixnobex.feature.comment.view.input;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchFSPanelLinearLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.ixnobex.feature.base.host.FragmentNavigator;
import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.comment.R;
import com.ixnobex.feature.comment.logic.CommentSendPresenter;
import com.ixnobex.feature.comment.logic.entity.ContentUpload;
import com.ixnobex.feature.comment.publish.OnCommentSendListener;
import com.ixnobex.feature.comment.publish.SimpleCommentDialog;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.feature.comment.query.CommentListSource;
import com.ixnobex.feature.emoji.EmojiManager;
import com.ixnobex.feature.emoji.model.ActivityCategory;
import com.ixnobex.feature.emoji.model.AnimalsNatureCategory;
import com.ixnobex.feature.emoji.model.Emoji;
import com.ixnobex.feature.emoji.model.EmojiCategory;
import com.ixnobex.feature.emoji.model.FlagsCategory;
import com.ixnobex.feature.emoji.model.FoodDrinkCategory;
import com.ixnobex.feature.emoji.model.ObjectsCategory;
import com.ixnobex.feature.emoji.model.SmileysPeopleCategory;
import com.ixnobex.feature.emoji.model.SymbolsCategory;
import com.ixnobex.feature.emoji.model.TravelPlacesCategory;
import com.ixnobex.feature.emoji.panel.EmojiPanelContext;
import com.ixnobex.feature.emoji.picker.EmojiPagerAdapter;
import com.ixnobex.feature.emoji.picker.EmojiSelectListener;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.feature.picture.publish.ImagePublishView;
import com.ixnobex.feature.picture.publish.MediaPublishView;
import com.ixnobex.feature.picture.publish.SelectConfig;
import com.ixnobex.library.base.entity.Image;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.FileDeleteUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.lanreza.starhalo.utils.NetworkUtils;

import java.util.List;

/**
 * Implements SimpleCommentDialog, so callers reach it through show and getFragment rather than
 * through the usual DialogFragment entry points.
 */
public class InputCommentFragment extends AppCompatDialogFragment
        implements View.OnClickListener, SimpleCommentDialog {

    /**
     * Returned by KeyboardUtil.attach only when the emoji panel exists and kept so onDestroyView
     * can detach it from the activity; it stays null on the plain text layout.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private View submitButton;
    private ImageView imageView;
    private ImageView deleteImageView;
    private EditText inputEdit;
    private RelativeLayout imageLayout;
    private CheckBox keyboardSwitch;
    /**
     * Null unless initViews picked the emoji layout; the back key handler and the keyboard wiring
     * both check it before use.
     */
    private KPSwitchFSPanelLinearLayout emojiPanel;
    private ViewPager emojiPager;
    private EmojiPagerAdapter emojiAdapter;


    private String itemId;
    private String ref;
    private UserEntity replyTo;
    /**
     * Path of the attached image or GIF. Null or empty means no attachment, which the submit
     * state, the short-text check, reportSend and sendComment all branch on.
     */
    private String imagePath;

    private String ownerId;

    private String referer;

    private String contentType;

    private FlexboxLayout flexbox;

    /**
     * Window soft input mode captured in onCreateView before postTouchEvent forces ALWAYS_VISIBLE,
     * so restoreSoftInputMode can put it back before another screen opens.
     */
    private int softInputMode = 0;
    /**
     * The first onStart taps the input with no delay; each later onStart, such as on returning
     * from the picker, waits 300 ms.
     */
    private boolean firstShow = true;
    /**
     * Package-visible so CommentFragmentFactory can set it; onDestroy clears it so the fragment no
     * longer holds a reference to it.
     */
    OnCommentSendListener listener;

    /**
     * Set by sendComment before it dismisses, so onDismiss does not log the comment as cancelled.
     */
    boolean commentSent = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Initialised here, before onCreateView, because initViews asks EmojiManager.isInitialized
        // to choose between the emoji and the plain edit text layout.
        EmojiManager.init(context.getApplicationContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(getActivity(), R.style.InputDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys match those written by CommentFragmentFactory; a missing key yields null, which the
        // later code treats as absent.
        referer = getArguments().getString("referer");
        itemId = getArguments().getString("vid");
        ownerId = getArguments().getString("vuid");
        contentType = getArguments().getString("ctype");
        ref = getArguments().getString("ref");
        // Null when the factory got no reply target; the hint and the comment's reply target then
        // stay unset.
        replyTo = getArguments().getParcelable("replyto");
    }

    @Override
    public void onDestroyView() {
        // layoutListener is null when the emoji panel was not used, so there is nothing to detach.
        if (layoutListener != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                KeyboardUtil.detach(activity, layoutListener);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        listener = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // Anchored to the bottom here; width and height are set on each onStart.
        window.setGravity(Gravity.BOTTOM);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp != null) {
            // Saved before postTouchEvent overwrites the mode with ALWAYS_VISIBLE.
            softInputMode = lp.softInputMode;
        }

        // KPSwitchConflictUtil.attach takes the Activity from the panel's context, so the views are
        // inflated in the activity's context rather than the dialog's themed one.
        View rootView = inflater.cloneInContext(getActivity()).inflate(R.layout.comment_fragment_input, container, false);
        initViews(rootView);
        // Back with the emoji panel open closes only the panel: both the down and the up event are
        // consumed, and hiding runs on up so it happens once per press. Otherwise the dialog is
        // dismissed and false is returned.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    View panel = emojiPanel;
                    if (panel != null && panel.getVisibility() == View.VISIBLE) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            hidePanel(panel);
                        }
                        return true;
                    }
                    dismiss();
                    return false;
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * Hides the emoji panel and the keyboard, and unchecks the switch so its state matches a
     * closed panel; does nothing if the dialog has no window.
     */
    private void hidePanel(View panel) {
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        KPSwitchConflictUtil.hidePanelAndKeyboard(panel);
        if (keyboardSwitch != null) {
            keyboardSwitch.setChecked(false);
        }
    }

    /**
     * Called from onActivityResult with the picked media. It stores the path, shows the preview
     * and recomputes the submit state, which enables sending even with empty text.
     */
    public void onMediaSelected(LocalMedia media) {
        if (media == null) {
            return;
        }

        imagePath = media.getPath();
        showImagePreview();
        updateSubmitState();

        EventLogger.event("send_comment_select_image")
                .put("item_id", itemId)
                .put("referer", referer)
                .put("ser_type", contentType)
                .send();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full screen width and match-parent height, applied on every start.
        getDialog().getWindow().setLayout(getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);

        if (firstShow) {
            firstShow = false;
            // A delay of 0 on first show, 300 ms on later starts; see postTouchEvent.
            postTouchEvent(false);
        } else {
            postTouchEvent(true);
        }

        EventLogger.event("comments_input_show")
                .put("item_id", itemId)
                .put("referer", referer)
                .put("item_src", TextUtils.isEmpty(ref) ? "post" : "comment")
                .put("ser_type", contentType)
                .send();
    }

    private void initViews(View view) {

        submitButton = view.findViewById(R.id.submit_btn);
        // Stays disabled until updateSubmitState sees text or an image.
        submitButton.setEnabled(false);
        view.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showShort(getContext(), R.string.internet);
                    return;
                }

                // Trimmed once and captured by the callback, so after a login round trip the text
                // sent is the text present at click time.
                final String content = inputEdit.getText().toString().trim();

                UserService.LoginCallback callback = new UserService.LoginCallback() {
                    @Override
                    public void onSuccess(UserEntity userEntity) {
                        // Skips sending if the fragment was detached by the time the callback
                        // runs.
                        if (isDetached()) {
                            return;
                        }

                        sendComment(content);
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                };

                // Login state at click time, passed to reportSend as item_status.
                String status;
                if (ServiceLocator.get(UserService.class).isLoggedIn()) {
                    status = "login";
                    // Without an image, trimmed text of 2 characters or fewer is refused: "ok" is
                    // rejected, while "ok!" or an image alone passes. A logged-in user skips the
                    // login flow by calling onSuccess directly with null, since sendComment reads
                    // the user from UserService itself.
                    if (TextUtils.isEmpty(imagePath) && content.length() <= 2) {
                        ToastUtils.showShort(getContext(), R.string.comment_too_short);
                    } else {
                        callback.onSuccess(null);
                    }
                } else {
                    // Logged out: the login flow runs first and onSuccess then sends without the
                    // short-text check.
                    status = "logout";
                    //need login
                    ServiceLocator.get(UserService.class)
                            .login(getContext(), referer, callback);
                }
                // Logged on every click with network, including refused and pending sends.
                reportSend(status);
            }
        });
        view.findViewById(R.id.img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the saved soft input mode and hides the keyboard before the media
                // picker opens.
                restoreSoftInputMode();
                FragmentNavigator fragmentNavigator = ServiceLocator.get(FragmentNavigator.class);
                FragmentNavigator.Options2 options = new FragmentNavigator.Options2();
                options.tag = getString(R.string.select_image_or_gif);
                options.enterAnim = 1004;
                options.addToBackStack = true;
                MediaPublishView.MediaLauncher mediaLauncher = ServiceLocator.get(MediaPublishView.MediaLauncher.class);
                SelectConfig mediaConfig = new SelectConfig.Builder().setShowDuration(true).build();
                MediaPublishView mediaView = mediaLauncher.start(referer, mediaConfig, null);
                fragmentNavigator.open(InputCommentFragment.this, mediaView.getFragment(), null, options);

                EventLogger.event("send_comment_click_image")
                        .put("item_id", itemId)
                        .put("referer", referer)
                        .put("ser_type", contentType)
                        .send();
            }
        });

        flexbox = (FlexboxLayout) view.findViewById(R.id.flexbox);
        CommentListSource source = ServiceLocator.get(CommentListSource.class);
        // Tags are picked by ctype: "video", "moment", or the image tags for anything else. An empty or
        // null list hides the flexbox. With no ctype or no source, the flexbox stays visible but
        // empty.
        if (!TextUtils.isEmpty(contentType) && source != null) {
            List<String> tags;
            // Tags are matched case-sensitively, so "Video" falls through to the image tags.
            if (contentType.equals("video")) {
                tags = source.getVideoTags();
            } else if (contentType.equals("moment")){
                tags = source.getMomentTags();
            } else {
                tags = source.getImageTags();
            }
            if (tags != null && tags.size() > 0) {
                for (String tag : tags) {
                    View tagView = createTagView(tag);
                    flexbox.addView(tagView);
                }
            } else {
                flexbox.setVisibility(View.GONE);
            }
        }

        imageView = (ImageView) view.findViewById(R.id.image);
        imageView.setOnClickListener(this);
        deleteImageView = (ImageView) view.findViewById(R.id.delete_image);
        deleteImageView.setOnClickListener(this);
        imageLayout = (RelativeLayout) view.findViewById(R.id.img_layout);

        keyboardSwitch = (CheckBox) view.findViewById(R.id.keyboard_switch_btn);

        ViewStub editText = (ViewStub) view.findViewById(R.id.editTextStub);
        // The emoji layout needs an initialised EmojiManager and API 19 or later. Otherwise the
        // plain edit text is used and the keyboard switch is hidden, leaving emojiPanel,
        // emojiAdapter and layoutListener null.
        if (EmojiManager.isInitialized() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            editText.setLayoutResource(R.layout.comment_edittext_emoji_compat);

            // Array order sets tab order after the recent tab at index 0: the tab at index i, for
            // i of 1 or more, shows emojiCategories[i - 1].
            EmojiCategory[] emojiCategories = new EmojiCategory[]{
                    new SmileysPeopleCategory(),
                    new AnimalsNatureCategory(),
                    new FoodDrinkCategory(),
                    new ActivityCategory(),
                    new TravelPlacesCategory(),
                    new ObjectsCategory(),
                    new SymbolsCategory(),
                    new FlagsCategory(),
            };
            emojiPanel = view.findViewById(R.id.empji_layout);
            emojiPager = (ViewPager) view.findViewById(R.id.emoji_view_pager);
            EmojiPanelContext panelContext = new EmojiPanelContext(getActivity());
            emojiAdapter = new EmojiPagerAdapter(getChildFragmentManager(), panelContext, emojiCategories, new EmojiSelectListener() {
                @Override
                public void onEmojiSelected(Emoji emoji) {
                    insertEmoji(inputEdit, emoji);
                }

                // Replaces the selection with the emoji, or inserts at the cursor when start
                // equals end. min and max handle a backward selection, e.g. start 7 and end 3
                // replaces characters 3 to 7. With no selection, where start is negative, the
                // emoji is appended.
                void insertEmoji(EditText editText, Emoji emoji) {
                    if (emoji != null) {
                        int start = editText.getSelectionStart();
                        int end = editText.getSelectionEnd();
                        if (start < 0) {
                            editText.append(emoji.getText());
                        } else {
                            editText.getText().replace(Math.min(start, end), Math.max(start, end),
                                    emoji.getText(), 0, emoji.getText().length());
                        }

                        EventLogger.event("emoji_click")
                                .put("item_name", emoji.getText())
                                .put("referer", referer)
                                .send();
                    }
                }
            }) ;
            emojiPager.setAdapter(emojiAdapter);
            emojiPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Page 0 holds recent emojis and is refreshed each time it is selected, so
                    // emojis picked on other pages show up there.
                    if (position == 0) {
                        emojiAdapter.refreshRecent();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            //添加类目，最近在前，其它依次
            TabLayout emojiTabLayout = (TabLayout) view.findViewById(R.id.emoji_tab_layout);
            emojiTabLayout.setupWithViewPager(emojiPager);
            emojiTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    EventLogger.event("emoji_tab_switch")
                            .put("referer", referer)
                            .put("item_type", String.valueOf(tab.getTag()))
                            .send();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // Tab tags are 1-based and feed the emoji_tab_switch event: recent is 1 and the tab at
            // index i is i + 1, so the tab at index 2 shows emojiCategories[1] and is tagged 3.
            TabLayout.Tab recentTab = emojiTabLayout.getTabAt(0);
            if (recentTab != null) {
                recentTab.setIcon(R.drawable.comment_icon_recent);
                recentTab.setTag(Integer.valueOf(1));
            }

            for (int i = 1; i < emojiTabLayout.getTabCount(); ++i) {
                TabLayout.Tab tab = emojiTabLayout.getTabAt(i);
                tab.setIcon(emojiCategories[i - 1].getIcon());
                tab.setTag(Integer.valueOf(i + 1));
            }

            view.findViewById(R.id.delete_image_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (inputEdit == null) {
                        return;
                    }
                    // Sends a delete-key press to the input, so each click removes what a soft
                    // keyboard delete would; only the down event is dispatched.
                    KeyEvent keyEventDown = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                            KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                    inputEdit.dispatchKeyEvent(keyEventDown);
                }
            });

            // Opens on the first category rather than on the recent page at index 0.
            emojiPager.setCurrentItem(1);

        } else {
            editText.setLayoutResource(R.layout.comment_edittext);
            keyboardSwitch.setVisibility(View.GONE);
        }

        // Must run before the lookup below, since input_edit exists only in the inflated stub
        // layout.
        editText.inflate();
        inputEdit = (EditText) view.findViewById(R.id.input_edit);
        inputEdit.setHint(R.string.write_comment);
        // Input is capped at 3000 characters; longer pastes are cut by the filter.
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3000)});
        if (replyTo != null) {
            // The reply hint is the localised reply word, a space, the target's nickname and a
            // colon.
            String hint = getString(R.string.reply) + " " + replyTo.getNickname() + ":";
            inputEdit.setHint(hint);
        }
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed on every edit, including emoji inserts and tag clicks.
                updateSubmitState();
            }
        });
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            inputEdit.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
        // This view dismisses the dialog through onClick.
        view.findViewById(R.id.view).setOnClickListener(this);
        if (emojiPanel != null) {
            // Whenever the keyboard appears, the switch is unchecked and the cursor moves to the
            // end of the text.
            layoutListener = KeyboardUtil.attach(getActivity(), emojiPanel, new KeyboardUtil.OnKeyboardShowingListener() {

                @Override
                public void onKeyboardShowing(boolean visible) {
                    if (isDetached()) {
                        return;
                    }

                    if (visible) {
                        keyboardSwitch.setChecked(false);
                        inputEdit.setSelection(inputEdit.length());
                    }
                }
            });
            // Ties panel, switch and input together: showing the panel clears the input's focus
            // and logs the event, and hiding it gives the input focus back.
            KPSwitchConflictUtil.attach(emojiPanel, keyboardSwitch, inputEdit, new KPSwitchConflictUtil.SwitchClickListener() {

                @Override
                public void onClickSwitch(View focusView, boolean shown) {
                    if (isDetached()) {
                        return;
                    }

                    if (shown) {
                        inputEdit.clearFocus();
                        EventLogger.event("emoji_keyboard_show")
                                .put("referer", referer)
                                .send();
                    } else {
                        inputEdit.requestFocus();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only a successful result with request code 1004 is handled; the media is read from
            // the extra_result_media extra.
            if (requestCode == 1004) {
                LocalMedia media = data.getParcelableExtra("extra_result_media");
                onMediaSelected(media);
            }
        }
    }

    /**
     * Simulates a tap on the input field so that the soft keyboard opens.
     */
    private void postTouchEvent(boolean byTest) {
        // Called from onStart; before initViews has run there is no input to tap.
        if (inputEdit == null) {
            return;
        }

        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // Forced so the keyboard opens with the tap; restoreSoftInputMode undoes it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        final View input = inputEdit;
        ExecutorHolder.postDelayed("InputCommentFragment", new Runnable() {
            @Override
            public void run() {
                long msec = System.currentTimeMillis();
                // The down and up events land 5 px inside the input's top-left corner, using its
                // position when the runnable runs.
                input.dispatchTouchEvent(MotionEvent.obtain(msec, msec, MotionEvent.ACTION_DOWN, input.getLeft() +5, input.getTop() + 5, 0));

                msec = System.currentTimeMillis();
                input.dispatchTouchEvent(MotionEvent.obtain(msec, msec, MotionEvent.ACTION_UP, input.getLeft() +5, input.getTop() + 5, 0));
            }
        }, byTest ? 300L : 0L);
    }

    private void restoreSoftInputMode() {
        if (inputEdit == null) {
            return;
        }

        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // Reapplies the mode saved in onCreateView and hides the keyboard before another fragment
        // takes over.
        window.setSoftInputMode(softInputMode);
        KeyboardUtil.hideKeyboard(inputEdit);
    }

    public void reportSend(String status) {

        // item_fmt lists what is sent: "text", "pic" or "gif", joined by "^" when both apply, e.g.
        // text with a GIF gives "text^gif"; it is empty when neither is present.
        StringBuilder fmt = new StringBuilder();
        if (!TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
            fmt.append("text");
        }

        if (!TextUtils.isEmpty(imagePath)) {
            if (fmt.length() > 0) {
                fmt.append("^");
            }

            if (FileDeleteUtils.isGif(imagePath)) {
                fmt.append("gif");
            } else {
                fmt.append("pic");
            }
        }

        EventLogger.event("comments_send")
                .put("item_id", itemId)
                .put("referer", referer)
                .put("item_status", status)
                .put("item_fmt", fmt.toString())
                .put("message_id", ref)
                .put("item_src", TextUtils.isEmpty(ref) ? "post" : "comment")
                .put("ser_type", contentType)
                .send();
    }

    private void showImagePreview() {
        if (!TextUtils.isEmpty(imagePath)) {
            // The preview appears only when a path is set; it is hidden again only through the
            // delete button.
            ImageLoaderHolder.get().getLoader().displayPlaceholder(this, imageView, imagePath,
                    0);
            imageLayout.setVisibility(View.VISIBLE);
        }
    }

    public void updateSubmitState() {

        // Enabled when the trimmed text is non-empty or an image is attached; only spaces and no
        // image keeps it disabled. The 2-character minimum is checked on click, not here.
        if (inputEdit.getText().toString().trim().length() <= 0) {

            if (TextUtils.isEmpty(imagePath)) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        } else {
            submitButton.setEnabled(true);
        }
    }

    private void sendComment(String content) {
        // Set first so the onDismiss triggered below does not log a cancel.
        this.commentSent = true;
        CommentEntity commentEntity = new CommentEntity();
        commentEntity.setBody(content);
        // Timestamp in seconds, e.g. 1700000000123 ms becomes 1700000000.
        commentEntity.setTm(System.currentTimeMillis() / 1000);
        commentEntity.setUserinfo(ServiceLocator.get(UserService.class).getUser());
        commentEntity.setVid(itemId);
        // The user comes from UserService; its uid is copied only when a user is present.
        UserEntity userInfo = commentEntity.getUserinfo();
        if (userInfo != null) {
            commentEntity.setUid(userInfo.getUid());
        }

        commentEntity.setReplyto(replyTo);
        commentEntity.setRef(ref);

        CommentSendPresenter sendPresenter = new CommentSendPresenter(commentEntity);
        // Without an image the text goes straight to the presenter. With one, the presenter
        // compresses and sends it, and the local entity gets an Image built from the local path,
        // the size data from buildContentUpload, and a GIF or picture type.
        if (TextUtils.isEmpty(imagePath)) {
            sendPresenter.sendComment(itemId, ownerId, ref, content, (ContentUpload) null, referer, contentType);
        } else {
            sendPresenter.compressAndSend(itemId, ownerId, ref, content, imagePath, referer, contentType);
            Image image = new Image();
            image.setImg(imagePath);
            image.setImg_big(imagePath);
            ContentUpload contentUpload = sendPresenter.buildContentUpload(imagePath);
            image.setWidth(contentUpload.getWidth());
            image.setHeight(contentUpload.getHeight());
            image.setFilesize(contentUpload.getFile_size());
            image.setPtype(FileDeleteUtils.isGif(imagePath) ? Image.P_TYPE_AUTO_GIF : Image.P_TYPE_PIC);
            commentEntity.setImg(image);
        }

        // The listener receives the locally built entity, not one returned by a server.
        if (listener != null) {
            listener.onCommentSend(commentEntity);
        }

        // Allows state loss, so dismissing does not throw if the host state is already saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the preview opens the image viewer with replace set, after restoring the soft
        // input mode.
        if (id == R.id.image) {

            Image imageEntity = new Image();
            imageEntity.setImg_big(imagePath);
            imageEntity.setImg(imagePath);

            restoreSoftInputMode();
            FragmentNavigator.Options2 options = new FragmentNavigator.Options2();
            options.replace = true;

            FragmentNavigator fragmentNavigator = ServiceLocator.get(FragmentNavigator.class);
            ImagePublishView publishView = ServiceLocator.get(ImagePublishView.Launcher.class)
                    .start(imageEntity, true, referer);
            fragmentNavigator.open(v.getContext(), publishView.getFragment(), "", options);
        } else if (id == R.id.delete_image) {
            // Clearing the path before updateSubmitState disables submit again when the text is
            // empty.
            imageLayout.setVisibility(View.GONE);
            imagePath = null;
            updateSubmitState();
            EventLogger.event("send_comment_delete_image")
                    .put("item_id", itemId)
                    .put("referer", referer)
                    .put("ser_type", contentType)
                    .send();
        } else if (id == R.id.view) {
            dismiss();
        }
    }

    /**
     * Appends the tag and a space to the current text and moves the cursor to the end, e.g. "nice"
     * plus tag "wow" gives "nicewow ".
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                inputEdit.setText(inputEdit.getText().toString() + v.getTag().toString() + " ");
                inputEdit.setSelection(inputEdit.getText().toString().length());

                EventLogger.event("comments_shortcut_click")
                        .put("item_id", itemId)
                        .put("referer", referer)
                        .put("item_name", v.getTag().toString())
                        .put("ser_type", contentType)
                        .send();
            }
        }
    };

    private View createTagView(String tag) {
        TextView view = new TextView(getContext());
        view.setText(tag);
        // The tag is stored on the view so tagClickListener can read it back.
        view.setTag(tag);
        view.setTextColor(0xFF4B45FF);
        view.setOnClickListener(tagClickListener);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // emojiAdapter exists only on the emoji layout.
        if (emojiAdapter != null) {
            emojiAdapter.release();
        }

        // item_type is "write" for any text before trimming, including spaces only, and "unwrite"
        // for empty text.
        if (!commentSent) {
            EventLogger.event("comments_cancel")
                    .put("item_id", itemId)
                    .put("referer", referer)
                    .put("item_type", TextUtils.isEmpty(inputEdit.getText().toString()) ? "unwrite" : "write")
                    .put("ser_type", contentType)
                    .send();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commit();
    }

    @Override
    public Fragment getFragment() {
        // Returns this fragment, so callers can place it through a FragmentManager themselves.
        return this;
    }
}

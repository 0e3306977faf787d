/*
 * Lets the user pick a tag and returns it to the caller as an activity result. One container holds
 * a tag-list fragment and a SearchFragment in tag mode. Empty text shows the tag list, and other
 * text shows the results for the trimmed query. Typing, touching the field and the keyboard
 * appearing all choose between the two. A pick arrives as a "TagClickEvent" on LiveEventBus,
 * observed with this activity as owner. finishWithTag saves the tag to history, sets RESULT_OK
 * with its name, hash and English name, and finishes.
 */
package com.lanreza.starhalo.ui.tag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.widget.KeyboardStateObserver;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.tag.event.TagEvent;
import com.lanreza.starhalo.utils.ScreenUtil;

public class SearchTagActivity extends BaseActivity implements View.OnClickListener, KeyboardStateObserver.OnKeyboardStateListener {
    private TagFragment tagFragment;
    private SearchFragment resultFragment;
    private ImageView searchButton;
    private EditText editText;
    private TextView searchHint;
    View deleteButton;
    boolean inputReported = false;

    private boolean visible;
    private KeyboardStateObserver keyboardHelper;
    private StringBuilder inputHistory;


    /**
     * The caller receives the chosen tag for requestCode in the "tagName", "tagHash" and "tagEn"
     * extras.
     */
    public static void start(Activity context, String referer, int requestCode) {
        Intent starter = new Intent(context, SearchTagActivity.class);
        setPrePageReferer(starter, referer);
        context.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initFragments();
        initViews();
        inputHistory = new StringBuilder();

        LiveEventBus.get()
                .with("TagClickEvent", TagEvent.class)
                .observe(this, this::onTagClicked);
    }

    private void onTagClicked(TagEvent t) {
        // finish() only schedules closing the activity, so the selection report below still runs.
        finishWithTag(t.tag, t.tagHash, t.tagEn);

        new FeedReporter()
                .reportVideoTagSelect(t.tagEn, t.tagHash, t.tagLang, getReferer());
    }


    private void initFragments() {
        tagFragment = findFragment(TagFragment.class);
        resultFragment = findFragment(SearchFragment.class);
        // A missing tagFragment is always rebuilt, but both fragments are loaded only when
        // resultFragment was also missing. Index 0 shows tagFragment first.
        if (tagFragment == null) {
            tagFragment = TagFragment.newInstance(getReferer());
        }
        if (resultFragment == null) {
            resultFragment = SearchFragment.newTagInstance("", getReferer(), false, true);
            loadMultipleRootFragment(R.id.flContainer, 0, tagFragment, resultFragment);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        editText = findViewById(R.id.edit_text);
        searchButton = findViewById(R.id.search);
        searchButton.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        keyboardHelper = new KeyboardStateObserver().setKeyboardListener(this);
        keyboardHelper.attachTo(this);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so a field holding only spaces counts as empty and shows
                // the tag list.
                String word = editText.getText().toString().trim();
                if (!FormatUtils.isEmpty(word)) {
                    deleteButton.setVisibility(View.VISIBLE);
                    searchHint.setVisibility(View.GONE);
                    if (!resultFragment.isVisible()) {
                        showHideFragment(resultFragment);
                    }
                    // Every non-empty change sends the trimmed query to the result fragment again.
                    resultFragment.onKeywordSelected(word);
                } else {
                    deleteButton.setVisibility(View.GONE);
                    if (!tagFragment.isVisible()) {
                        showHideFragment(tagFragment);
                    }
                }

                // search_input is reported once for each activity instance.
                if (!inputReported) {
                    inputReported = true;
                    StatisticsReporter.getHost("search_input")
                            .addParam("referer", getReferer())
                            .report();
                }
                // The trimmed text is appended after each change with a "^" separator. For
                // example, typing "ab" yields "a^ab^".
                inputHistory.append(word + "^");
            }
        });

        editText.setOnTouchListener(this::onEditTouch);

        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(this::onDeleteClick);

        searchHint = findViewById(R.id.search_hint);

        deleteButton.setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.core.view.ViewCompat.setElevation(toolbar, ScreenUtil.dpToPx(this, 2));
    }

    private boolean onEditTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // This checks the untrimmed text, so a field holding only spaces selects
            // resultFragment here, while the watcher would select tagFragment.
            if (TextUtils.isEmpty(editText.getText().toString())) {
                if (!tagFragment.isSupportVisible()) {
                    showHideFragment(tagFragment);
                }
            } else {
                if (!resultFragment.isSupportVisible()) {
                    showHideFragment(resultFragment);
                }
            }
            StatisticsReporter.getHost("search_cursor")
                    .addParam("referer", getReferer())
                    .report();

            // The hint is hidden on any touch, even when the field is empty. The watcher never
            // shows it again when the field is cleared.
            searchHint.setVisibility(View.GONE);
        }
        // Returning false lets the EditText keep its normal touch handling, such as focus and
        // cursor placement.
        return false;
    }

    private void onDeleteClick(View v) {
        editText.setText("");
    }

    @Override
    protected void onDestroy() {
        keyboardHelper.detach();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled. The search icon's listener has no matching case.
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void finishWithTag(String tag, String tagHash, String tagEn) {
        // The tag is written to history before the result is set and the activity closes.
        SearchHistoryHelper.insertTagHistory(tag, tagHash, tagEn);
        Intent intent = new Intent();
        intent.putExtra("tagName", tag);
        intent.putExtra("tagHash", tagHash);
        intent.putExtra("tagEn", tagEn);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onKeyboardChanged(boolean isVisibility) {
        visible = isVisibility;
        updateFragment();
    }

    public void updateFragment() {
        // Only the keyboard appearing switches fragments. Hiding it leaves the current fragment in
        // place.
        if (visible) {
            if (TextUtils.isEmpty(editText.getText().toString())) {
                showHideFragment(tagFragment);
            } else {
                showHideFragment(resultFragment);
            }
        }
    }

    @Override
    public String getRefererSuffix() {
        return "ser";
    }
}

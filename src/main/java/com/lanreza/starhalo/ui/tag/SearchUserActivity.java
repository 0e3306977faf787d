/*
 * Lets the user pick a user and returns that user to the caller as an activity result. One
 * container holds SearchUserFragment and a SearchFragment in user mode. Empty trimmed text shows
 * the first, and other text shows results for the query. showUserFragment and showResultFragment
 * also set the toolbar elevation to 0 or 2dp, so the shadow follows the visible fragment. A pick
 * arrives as a "UserClickEvent" on LiveEventBus. finishWithUser saves the user to the recent-user
 * table on a background executor, sets RESULT_OK and finishes.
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

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ExecutorHolder.BackgroundExecutor;
import com.ixnobex.library.base.widget.KeyboardStateObserver;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.db.AppDatabase;
import com.lanreza.starhalo.db.RecentUser;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.tag.event.UserEvent;
import com.lanreza.starhalo.utils.ScreenUtil;

public class SearchUserActivity extends BaseActivity implements View.OnClickListener, KeyboardStateObserver.OnKeyboardStateListener {
    private SearchUserFragment userFragment;
    private SearchFragment resultFragment;
    private ImageView searchButton;
    private EditText editText;
    private TextView searchHint;
    View deleteButton;
    private Toolbar toolbar;
    boolean inputReported = false;

    private boolean visible;
    private KeyboardStateObserver keyboardHelper;
    private StringBuilder inputHistory;

    /**
     * The caller receives the chosen UserEntity for requestCode in the "data_choose_user" extra.
     */
    public static void start(Activity context, String referer, int requestCode) {
        Intent starter = new Intent(context, SearchUserActivity.class);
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
                .with("UserClickEvent", UserEvent.class)
                .observe(this, this::onUserClicked);
    }

    private void onUserClicked(UserEvent t) {
        finishWithUser(t.user);
    }


    private void initFragments() {
        userFragment = findFragment(SearchUserFragment.class);
        resultFragment = findFragment(SearchFragment.class);
        if (userFragment == null) {
            // As in the other search screens, both fragments are loaded only when resultFragment
            // was not found, and index 0 shows userFragment first.
            userFragment = SearchUserFragment.Factory.newInstance(getReferer());
        }
        if (resultFragment == null) {
            // The user-mode SearchFragment starts with a null keyword; a query is set only once
            // the user types.
            resultFragment = SearchFragment.newUserInstance(null, getReferer(), false);
            loadMultipleRootFragment(R.id.flContainer, 0, userFragment, resultFragment);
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
                // Trimming means a field holding only spaces goes back to the user fragment.
                String word = editText.getText().toString().trim();
                if (!FormatUtils.isEmpty(word)) {
                    deleteButton.setVisibility(View.VISIBLE);
                    searchHint.setVisibility(View.GONE);

                    // Every non-empty change shows the results and sends the trimmed query again.
                    showResultFragment();
                    resultFragment.onKeywordSelected(word);
                } else {
                    deleteButton.setVisibility(View.GONE);

                    showUserFragment();
                }

                // search_input is reported once for each activity instance.
                if (!inputReported) {
                    inputReported = true;
                    StatisticsReporter.getHost("search_input")
                            .addParam("referer", getReferer())
                            .report();
                }
                // The trimmed text is appended after each change, separated by "^".
                inputHistory.append(word + "^");
            }
        });

        editText.setOnTouchListener(this::onEditTouch);

        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(this::onDeleteClick);

        searchHint = findViewById(R.id.search_hint);

        deleteButton.setVisibility(View.GONE);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private boolean onEditTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // This checks the untrimmed text, so a field holding only spaces picks the result
            // fragment on touch.
            if (TextUtils.isEmpty(editText.getText().toString())) {
                showUserFragment();
            } else {
                showResultFragment();
            }
            StatisticsReporter.getHost("search_cursor")
                    .addParam("referer", getReferer())
                    .report();

            // The hint is hidden on every touch, even when the field is empty.
            searchHint.setVisibility(View.GONE);
        }
        return false;
    }

    private void onDeleteClick(View v) {
        editText.setText("");
    }

    private void showUserFragment() {
        // The visibility check avoids showing the fragment again, but the elevation is reset on
        // every call.
        if (!userFragment.isSupportVisible()) {
            showHideFragment(userFragment);
        }
        androidx.core.view.ViewCompat.setElevation(toolbar, 0);
    }

    private void showResultFragment() {
        if (!resultFragment.isSupportVisible()) {
            showHideFragment(resultFragment);
        }
        // The 2dp toolbar shadow is applied on every call, even when the results were already
        // visible.
        androidx.core.view.ViewCompat.setElevation(toolbar, ScreenUtil.dpToPx(this, 2));
    }

    @Override
    protected void onDestroy() {
        keyboardHelper.detach();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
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

    public void finishWithUser(final UserEntity user) {
        // The database write runs off the main thread, and the activity does not wait for it. The
        // lambda holds the user and this activity until insertOrUpdate returns.
        BackgroundExecutor.execute(() -> saveRecentUser(user));

        Intent intent = new Intent();
        // The result is set before finish(), so the caller receives it with RESULT_OK.
        intent.putExtra("data_choose_user", user);
        setResult(RESULT_OK, intent);
        finish();
    }


    private void saveRecentUser(UserEntity user) {
        // The activity is passed as the context for obtaining the AppDatabase instance.
        AppDatabase.getInstance(this).recentUserDao().insertOrUpdate(new RecentUser(user));
    }

    @Override
    public void onKeyboardChanged(boolean isVisibility) {
        visible = isVisibility;
        updateFragment();
    }

    public void updateFragment() {
        // Only the keyboard appearing switches fragments. Empty text shows the user fragment;
        // otherwise the results are shown.
        if (visible) {
            if (TextUtils.isEmpty(editText.getText().toString())) {
                showUserFragment();
            } else {
                showResultFragment();
            }
        }
    }

    @Override
    public String getRefererSuffix() {
        return "ser";
    }
}

package com.lanreza.starhalo.ui.tag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreza.starhalo.utils.ScreenUtil;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.KeyboardUtils;
import com.ixnobex.library.base.widget.KeyboardStateObserver;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.home.nearby.PostDetailActivity;

public class SearchActivity extends BaseActivity implements View.OnClickListener, KeyboardStateObserver.OnKeyboardStateListener, OnTagNavigateListener {
    private View containerView;
    private TrendingTagFragment trendingFragment;
    private SearchHistoryFragment historyFragment;
    private SearchResultFragment resultFragment;
    private SearchAssociateFragment associateFragment;
    private ImageView searchButton;
    private EditText editText;
    private TextView searchHint;
    private ImageView searchImage;
    private TextView searchText;
    View deleteButton;
    private boolean wordSearched = false;
    boolean inputReported = false;

    private boolean visible;
    private KeyboardStateObserver keyboardHelper;
    private StringBuilder inputHistory;
    private String hotWord;

    /**
     * The preset word is passed as the "hotWord" extra. It becomes the hint, and it is the word
     * that gets submitted when the field is empty.
     */
    public static void start(Activity context, String words, String referer) {
        Intent starter = new Intent(context, SearchActivity.class);
        starter.putExtra("hotWord", words);
        setPrePageReferer(starter, referer);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initFragments();
        initViews();
        setSupportActionBar(findViewById(R.id.toolbar));
        inputHistory = new StringBuilder();
        // If the extra is absent, hotWord is null. An empty-field submit then reaches
        // onTagNavigate with null, and nothing happens.
        hotWord = getIntent().getStringExtra("hotWord");
        searchHint.setText(hotWord);
    }

    /**
     * After recreation the fragments are found again instead of rebuilt. They are only loaded when
     * trendingFragment was not found, and index 0 makes it the first one shown.
     */
    private void initFragments() {
        resultFragment = findFragment(SearchResultFragment.class);
        trendingFragment = findFragment(TrendingTagFragment.class);
        historyFragment = findFragment(SearchHistoryFragment.class);
        associateFragment = findFragment(SearchAssociateFragment.class);

        if (historyFragment == null) {
            historyFragment = SearchHistoryFragment.newInstance(getReferer());
        }
        if (resultFragment == null) {
            resultFragment = SearchResultFragment.newInstance("", getReferer());
        }
        if (associateFragment == null) {
            associateFragment = SearchAssociateFragment.newInstance(getReferer());
        }
        if (trendingFragment == null) {
            trendingFragment = TrendingTagFragment.newInstance(getReferer());
            loadMultipleRootFragment(R.id.flContainer, 0, trendingFragment, historyFragment, associateFragment, resultFragment);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        containerView = findViewById(R.id.flContainer);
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
                // After a search, wordSearched is true, so the setText(keyword) inside searchWord
                // ends here. It only hides the delete button and does not switch fragments, query
                // suggestions or append to the history. Touching the field clears the flag.
                if (wordSearched) {
                    deleteButton.setVisibility(View.GONE);
                    return;
                }
                String word = editText.getText().toString();
                if (!FormatUtils.isEmpty(word)) {
                    deleteButton.setVisibility(View.VISIBLE);
                    searchHint.setVisibility(View.GONE);
                    // Typing into an empty field switches from trending or results to the
                    // suggestion list and removes the container elevation that results had set.
                    if (!associateFragment.isVisible() && !wordSearched) {
                        showHideFragment(associateFragment);
                        androidx.core.view.ViewCompat.setElevation(containerView, 0);
                    }
                } else {
                    deleteButton.setVisibility(View.GONE);
                    searchHint.setVisibility(View.VISIBLE);
                    if (!historyFragment.isVisible() && !wordSearched) {
                        showHideFragment(historyFragment);
                        androidx.core.view.ViewCompat.setElevation(containerView, 0);
                    }
                }
                // Runs for empty text as well, so the suggestion fragment always receives the
                // current text, even "".
                associateFragment.performSearch(word);

                // search_input is sent at most once for each activity instance.
                if (!inputReported) {
                    inputReported = true;
                    StatisticsReporter.getHost("search_input")
                            .addParam("referer", getReferer())
                            .report();
                }
                // Every change appends the whole current text. For example, typing c, a, t
                // produces "c^ca^cat^", and clearing the field afterwards adds a bare "^".
                inputHistory.append(word + "^");
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the field ends the post-search state, so the next edit switches
                // fragments again. Returning false lets the EditText still handle the touch
                // itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    wordSearched = false;
                    StatisticsReporter.getHost("search_cursor")
                            .addParam("referer", getReferer())
                            .report();
                }
                return false;
            }
        });

        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        searchImage = findViewById(R.id.search_img);
        searchHint = findViewById(R.id.search_hint);

        deleteButton.setVisibility(View.GONE);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled. An empty field falls back to hotWord, the
                // same as the search_text button.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String word = editText.getText().toString();
                    if (TextUtils.isEmpty(word)) {
                        word = hotWord;
                    }
                    onTagNavigate(word, "page", "input", getReferer());
                }
                return false;
            }
        });

        searchText = findViewById(R.id.search_text);
        searchText.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        keyboardHelper.detach();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The search icon has a listener, but a click on it does nothing.
            case R.id.search:
                break;
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.search_text:
                String word = editText.getText().toString();
                onTagNavigate(TextUtils.isEmpty(word) ? hotWord : word, "page", "input", getReferer());
                break;
        }
    }

    @Override
    public void onBackPressedSupport() {

        // Back from the trending fragment leaves the activity. From any other fragment, it resets
        // the screen to trending instead.
        if (trendingFragment.isVisible()) {
            super.onBackPressedSupport();
        } else {
            // A cancel is reported only if no search has happened since the field was last
            // touched, and it carries the text abandoned at that moment.
            if (!wordSearched) {
                StatisticsReporter.getHost("search_cancel")
                        .addParam("referer", getReferer())
                        .addParam("ser_word", editText.getText().toString())
                        .report();
            }
            // Clearing the text fires the watcher, which may show the history fragment. Showing
            // trendingFragment afterwards overrides that.
            editText.setText("");
            searchHint.setVisibility(View.VISIBLE);
            searchImage.setVisibility(View.VISIBLE);
            // This must follow setText(""), because the watcher may have just shown the history
            // fragment.
            showHideFragment(trendingFragment);
            androidx.core.view.ViewCompat.setElevation(containerView, 0);
            searchText.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(this, editText);
            editText.clearFocus();
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    public void searchWord(String keyword, String referer) {
        editText.clearFocus();
        // Order matters: the field loses focus and results are shown before wordSearched is set
        // and the text is written.
        showHideFragment(resultFragment);
        // Results give the container a 2dp elevation; every other fragment switch resets it to 0.
        androidx.core.view.ViewCompat.setElevation(containerView, ScreenUtil.dpToPx(this, 2));
        // This must be set before setText below, so that the watcher treats the keyword as a
        // finished search and not as typing.
        wordSearched = true;
        searchHint.setVisibility(View.GONE);
        resultFragment.onKeywordSelected(keyword);
        editText.setText(keyword);
    }

    @Override
    public void onTagNavigate(String word, String sourceType, String from, String referer) {
        if (null != word) {
            word = word.trim();
        }
        if (word != null && word.startsWith("itemid://")) {
            // replace removes every occurrence of the prefix, and what remains is used as the post
            // id. The method then returns without searching, saving history or reporting.
            PostDetailActivity.startById(this, word.replace("itemid://", ""), getReferer(), false, false, null, false);
            return;
        }

        // An empty or all-space word, or null, does nothing at all.
        if (!TextUtils.isEmpty(word)) {
            searchWord(word, referer);
            SearchHistoryHelper.insertHistory(word);
            KeyboardUtils.hideKeyboard(this, editText);


            StatisticsReporter.getHost("search_click")
                    .addParam("ser_from", from)
                    .addParam("referer", referer)
                    .addParam("item_name", word)
                    .addParam("ser_word", inputHistory.toString())
                    .report();
        }
    }

    @Override
    public void onKeyboardChanged(boolean isVisibility) {
        visible = isVisibility;
        updateFragment();
    }

    public void updateFragment() {
        // Only the keyboard appearing changes fragments. When it hides, the current fragment
        // stays. An empty field shows history; otherwise suggestions are shown, and the
        // search_text button is revealed.
        if (visible) {
            if (TextUtils.isEmpty(editText.getText().toString())) {
                showHideFragment(historyFragment);
            } else {
                showHideFragment(associateFragment);
                deleteButton.setVisibility(View.VISIBLE);
            }
            androidx.core.view.ViewCompat.setElevation(containerView, 0);
            searchText.setVisibility(View.VISIBLE);
        }
    }

}

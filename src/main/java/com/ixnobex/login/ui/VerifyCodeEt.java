/*
 * Four-box verification code input that behaves as one field. Each box holds one character, and
 * this view is the TextWatcher and key listener for all four. It uses currentPosition to move
 * focus forward as characters arrive and back when delete is pressed on an empty box. When every
 * box is filled, the joined code goes to the OnCompleteListener, and an outer TextWatcher also
 * sees each box's events. setError recolors the text; on an error it also shakes the view, then
 * clears it and shows the keyboard again. Delayed tasks check isDetached before touching the view.
 */
package com.ixnobex.login.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lanreza.starhalo.utils.ScreenUtil;
import com.ixnobex.login.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Verification Code Edittext
 *
 */
public class VerifyCodeEt extends FrameLayout implements TextWatcher, View.OnKeyListener {
    /**
     * Boxes in input order; an index here is what currentPosition refers to.
     */
    private List<EditText> mEditTextList = new ArrayList<>();

    /**
     * Box that input is going to, shared by the text, key and touch callbacks; it is kept between
     * 0 and the last index.
     */
    private int currentPosition = 0;
    /**
     * Single outer watcher; addTextChangedListener replaces it rather than adding another.
     */
    private TextWatcher mTextWatcher;
    private OnCompleteListener listener;

    public VerifyCodeEt(Context context) {
        super(context);
        init(null);
    }

    public VerifyCodeEt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public VerifyCodeEt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Inflating into this view adds the boxes as children; the four ids looked up next must
        // exist in that layout.
        LayoutInflater.from(getContext()).inflate(R.layout.login_view_verifycode, this);
        mVerifyCode1 = findViewById(R.id.verify_code1);
        mVerifyCode2 = findViewById(R.id.verify_code2);
        mVerifyCode3 = findViewById(R.id.verify_code3);
        mVerifyCode4 = findViewById(R.id.verify_code4);

        mEditTextList.add(mVerifyCode1); //verifyCode1
        mEditTextList.add(mVerifyCode2); //verifyCode2
        mEditTextList.add(mVerifyCode3); //verifyCode3
        mEditTextList.add(mVerifyCode4); //verifyCode4

        mVerifyCode1.addTextChangedListener(this);
        mVerifyCode2.addTextChangedListener(this);
        mVerifyCode3.addTextChangedListener(this);
        mVerifyCode4.addTextChangedListener(this);

        mVerifyCode1.setOnKeyListener(this);
        mVerifyCode2.setOnKeyListener(this);
        mVerifyCode3.setOnKeyListener(this);
        mVerifyCode4.setOnKeyListener(this);

        for (int i = 0; i < mEditTextList.size(); i++) {
            final int position = i;
            // Touching a box makes it current and, 200 ms later, moves its cursor to the end;
            // returning false lets the box still handle the touch and take focus.
            mEditTextList.get(i).setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    currentPosition = position;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDetached) {
                                return;
                            }
                            EditText editText = mEditTextList.get(currentPosition);
                            editText.setSelection(editText.getText().length());
                        }
                    }, 200);
                    return false;
                }
            });
        }

        // Focus and the keyboard are requested when the view is built, after a delay.
        showInput();
    }

    public void showInput() {
        mVerifyCode1.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDetached) {
                    return;
                }
                // The keyboard is requested only if the first box actually gained focus.
                if(mVerifyCode1.requestFocus() && getContext() != null) {
                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mVerifyCode1, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 500);
    }

    private void backFocus() {
        for (int i = mEditTextList.size() - 1; i >= 0; i--) {
            EditText editText = mEditTextList.get(i);
            String str = editText.getText().toString();
            if (str.length() == 1) {
                editText.requestFocus();
                editText.setSelection(1);
                return;
            }
        }
    }

    /**
     * Focuses the first empty box and makes it current; if every box is full, nothing changes.
     */
    public void focus() {
        for (int i = 0; i < mEditTextList.size(); i++) {
            EditText editText = mEditTextList.get(i);
            String str = editText.getText().toString();
            if (str.length() < 1) {
                editText.requestFocus();
                currentPosition = i;
                return;
            }
        }
    }

    /**
     * Resets each box, makes the first box current and focused, and restores the normal text
     * color; each setText here also runs this view's text callbacks.
     */
    public void clearText() {
        for (int i = 0; i < mEditTextList.size(); i++) {
            final EditText editText = mEditTextList.get(i);
            editText.setText("");
            editText.setSelected(false);
            editText.setCursorVisible(true);
        }
        currentPosition = 0;
        mEditTextList.get(0).requestFocus();
        mEditTextList.get(0).requestFocusFromTouch();
        setError(false);
    }

    EditText mVerifyCode1;
    EditText mVerifyCode2;
    EditText mVerifyCode3;
    EditText mVerifyCode4;

    public void setTextStr(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }

        // Clearing first leaves the later boxes empty when the string is shorter than four.
        clearText();

        char[] arrChar = str.toCharArray();
        // Uses at most four characters: "123456" fills 1, 2, 3, 4. Each setText advances
        // currentPosition through onTextChanged, and the fourth box triggers completion with
        // "1234".
        for (int i = 0; i < arrChar.length && i < mEditTextList.size(); i++) {
            EditText editText = mEditTextList.get(i);
            editText.setText(String.valueOf(arrChar[i]));
        }
        focus();
    }

    /**
     * Joins characters up to the first empty box, so later boxes are ignored after a gap: "1", "",
     * "3" gives "1".
     */
    public String getTextStr() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mEditTextList.size(); i++) {
            String str = mEditTextList.get(i).getText().toString();
            if (str.length() == 0) {
                break;
            } else {
                builder.append(str);
            }
        }
        return builder.toString();
    }

    /**
     * Calls the listener only when no box is empty, passing the four characters joined.
     */
    private void checkAndCommit() {
        StringBuilder builder = new StringBuilder();
        boolean complete = true;
        for (int i = 0; i < mEditTextList.size(); i++) {
            String str = mEditTextList.get(i).getText().toString();
            if (str.length() == 0) {
                complete = false;
                break;
            } else {
                builder.append(str);
            }
        }
        if (complete && listener != null) {
            listener.onComplete(builder.toString());
        }
    }

    /**
     * Applies the flag to each box individually.
     */
    @Override
    public void setEnabled(boolean enabled) {
        for (int i = 0; i < mEditTextList.size(); i++) {
            mEditTextList.get(i).setEnabled(enabled);
        }
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (mTextWatcher != null) {
            mTextWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    /**
     * Styles the current box rather than the box that fired: selected when it has text, cursor
     * visible only when empty. Text inserted at the start moves current to the next box and
     * focuses it, except at the last box.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mEditTextList.get(currentPosition).setSelected(s.length() != 0);
        mEditTextList.get(currentPosition).setCursorVisible(s.length() < 1);
        if (start == 0 && count >= 1) {
            if (currentPosition != mEditTextList.size() - 1) {
                currentPosition += 1;
                mEditTextList.get(currentPosition).requestFocus();
            }
        }

        if (mTextWatcher != null) {
            mTextWatcher.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Emptied text resets the error color; any other change checks whether the code is
        // complete.
        if (s.length() == 0) {
            setError(false);
        } else {
            checkAndCommit();
        }

        if (mTextWatcher != null) {
            mTextWatcher.afterTextChanged(s);
        }
    }

    /**
     * Delete on an empty box moves current back one box, focuses it and clears its character. Only
     * the key-down moves, so one press steps back once. Returning false lets the box process the
     * key as usual.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        EditText editText = (EditText) v;
        if (keyCode == KeyEvent.KEYCODE_DEL && editText.getText().length() == 0) {
            int action = event.getAction();
            if (currentPosition != 0 && action == KeyEvent.ACTION_DOWN) {
                currentPosition -= 1;
                mEditTextList.get(currentPosition).requestFocus();
                mEditTextList.get(currentPosition).setText("");
            }
            setError(false);
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void addTextChangedListener(TextWatcher listener) {
        mTextWatcher = listener;
    }

    /**
     * The click listener is set on each box instead of on this container.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        for (int i = 0; i < mEditTextList.size(); i++) {
            mEditTextList.get(i).setOnClickListener(l);
        }
    }

    public void setError(boolean flag) {
        // Error uses the red color resource and normal state uses the yellow one, applied to every
        // box.
        int color = getResources().getColor(flag ? R.color.login_error_red : R.color.login_yellow);
        for (EditText t : mEditTextList) {
            t.setTextColor(color);
        }
        if (flag) {
            // Shake of 1 dp converted to pixels, run on both axes between +dx and -dx in 50 ms
            // steps. With reverse mode and 6 repeats there are 7 runs, about 350 ms.
            int dx = ScreenUtil.dpToPx(getContext(), 1);
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "translationX", dx, -dx).setDuration(50);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "translationY", dx, -dx).setDuration(50);
            animatorX.setRepeatMode(ObjectAnimator.REVERSE);
            animatorY.setRepeatMode(ObjectAnimator.REVERSE);
            animatorX.setRepeatCount(6);
            animatorY.setRepeatCount(6);
            animatorX.start();
            animatorY.start();
            // When the Y shake ends, the boxes are cleared and the keyboard is shown again 500 ms
            // later; clearText also restores the normal color.
            animatorY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDetached) {
                                return;
                            }
                            clearText();
                            showInput();
                        }
                    }, 500);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isDetached = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isDetached = false;
    }

    /**
     * Set by the attach and detach callbacks; posted tasks read it so they skip work after the
     * view is detached.
     */
    private boolean isDetached;

    public interface OnCompleteListener {
        void onComplete(String code);
    }
}

/*
 * Thin bar view that draws one of two things. One is a looping loading streak that grows outward
 * from the centre while its alpha pulses. The other is a music-volume level bar, shown briefly
 * after addVoice or subVoice. startLoading can be called before the view has a width: the request
 * is kept in isLoading and retried from onMeasure. The volume bar hides itself one second after
 * the last change through hideVoiceRunnable, and detaching stops the animation and cancels that
 * pending hide.
 */
package com.lanreza.starhalo.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.lanreza.starhalo.R;

public class MomentLoadingView extends View {
    private Paint loadPaint;
    /**
     * Requested loading state. It stays true until stopLoading, even when no animator could be
     * built yet.
     */
    private boolean isLoading;
    private int width;
    private ValueAnimator animator;
    /**
     * Current streak length in pixels, from 0 to width. At 0 nothing is drawn.
     */
    private float progressValue;
    private ValueAnimator alphaAnimator;
    private int alpha;
    /**
     * Vertical centre of the view. Lines are drawn along it with a stroke as thick as the view, so
     * they fill it from top to bottom.
     */
    private int startY;
    private AudioManager audioManager;
    private int curVolume;
    private int maxVolume;

    //是否展示音量
    private boolean showVolume;


    public MomentLoadingView(Context context) {
        super(context);
        init();
    }

    public MomentLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MomentLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MomentLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {
        loadPaint = new Paint();

        int lightColor = getResources().getColor(R.color.base_color_accent);
        loadPaint.setColor(lightColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        startY = getMeasuredHeight()/2;

        // Stroke width equals the full height, so a line centred at startY covers the whole view
        // vertically.
        loadPaint.setStrokeWidth(getMeasuredHeight());

        // A startLoading call made before measurement did nothing because width was 0, so it is
        // retried here. Calls made while the animation is already running change nothing.
        if (isLoading){
            startLoading();
        }

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if(progressValue > 0) {
            // Centres the streak. For example, width 200 and progress 80 give start 60, so the
            // line runs from 60 to 140.
            float start = (width - progressValue) / 2;
            loadPaint.setAlpha(alpha);
            canvas.drawLine(start, startY, start + progressValue, startY, loadPaint);
        }

        //绘制音量
        if (showVolume){
            // Bar length is proportional to the volume level. For example, width 300, level 5 and
            // max 15 give a bar of 100px from the left edge.
            float volume = (float) width * curVolume / maxVolume;
            Paint p = new Paint();
            p.setColor(getResources().getColor(R.color.base_color_accent));
            p.setStrokeWidth(getMeasuredHeight());
            canvas.drawLine(0, startY, volume, startY, p);
        }
    }



    public void startLoading() {
        isLoading = true;
        // Animators are built once, and only after the width is known. The streak grows from 0 to
        // the full width over 550ms, repeats without end and decelerates.
        if (animator == null && width > 0) {
            animator = ValueAnimator.ofFloat(0, width).setDuration(550);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progressValue = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new DecelerateInterpolator());


            // Alpha keyframes 50→255→255→0 run linearly over the same 550ms, so each sweep fades
            // in, holds, then fades out in step with the streak.
            alphaAnimator = ValueAnimator.ofInt(50, 255, 255, 0).setDuration(550);
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alpha = (int) animation.getAnimatedValue();
                    invalidate();
                }
            });
            alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
            alphaAnimator.setInterpolator(new LinearInterpolator());


        }

        // Starts only when not already running, so repeated calls from onMeasure do not restart a
        // sweep.
        if (animator!= null && !animator.isRunning()) {
            animator.start();
            alphaAnimator.start();
        }


    }

    public void stopLoading() {
        isLoading = false;
        if (animator != null) {
            // end() jumps both animators to their final values, which sets progressValue to width.
            // Resetting it to 0 afterwards is what makes the streak disappear.
            animator.end();
            alphaAnimator.end();
        }

        progressValue = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoading();
        removeCallbacks(hideVoiceRunnable);
    }

    private Runnable hideVoiceRunnable = new Runnable() {
        @Override
        public void run() {
            showVolume = false;
            invalidate();
        }
    };

    /**
     * Looks up the audio service lazily and reads the maximum and current music volume only on the
     * first call.
     */
    private void initAudioManager(){
        if (audioManager == null){
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    public void addVoice(){
        initAudioManager();

        // If the change is refused with a SecurityException, only the trace is printed. The level
        // is still re-read and the bar still shows.
        try {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        invalidate();

        showVolume = true;
        // Removing the pending hide before reposting it restarts the one-second window. Repeated
        // presses therefore keep the bar visible until one second after the last press.
        removeCallbacks(hideVoiceRunnable);
        postDelayed(hideVoiceRunnable,1000);
    }

    /**
     * Mirrors addVoice but lowers the music volume by one step.
     */
    public void subVoice(){
        initAudioManager();
        try {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        invalidate();

        showVolume = true;
        removeCallbacks(hideVoiceRunnable);
        postDelayed(hideVoiceRunnable,1000);
    }
}

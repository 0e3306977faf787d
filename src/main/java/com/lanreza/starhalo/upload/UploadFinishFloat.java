/*
 * Shows a banner in the resumed activity after an upload, offering to share the video to WhatsApp
 * or copy its link. show inflates the banner into the activity's content view, picks a cover from
 * the content type and wires the buttons and an upward-swipe gesture. It then slides the card in,
 * reports the impression and schedules dismiss after six seconds. dismiss reuses the fields that
 * show stored and does nothing before a card exists.
 */
package com.lanreza.starhalo.upload;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.util.ExecutorHolder.BackgroundExecutor;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.helper.AppConfigHelper;
import com.lanreza.starhalo.share.ShareHelper;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.utils.AppUtils;

public class UploadFinishFloat {
    private ViewGroup container;
    private View floatView;
    /**
     * This stays null until show gets past its activity check, and dismiss uses it as its guard.
     */
    private View cardView;
    public void show(VideoEntity video) {
        final Activity activity = StarHaloApplication.getInstance().getResumedActivity();
        // Without a resumed activity there is nowhere to attach the banner, so nothing is shown
        // and no fields are set.
        if(activity ==  null){
            return;
        }

        container = activity.findViewById(android.R.id.content);
        // The banner is full width with height set by its content. These params are passed to
        // addView because inflating with a null parent discards the layout root's own params.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        floatView = LayoutInflater.from(activity).inflate(R.layout.view_finish_upload_float, null);
        ImageView ivCover = floatView.findViewById(R.id.ivCover);
        TextView tvShareInfo = floatView.findViewById(R.id.tvShareInfo);


        // The cover defaults to the video image. Text uploads and non-poll reposts use their text
        // background instead, while polls and poll reposts set the poll cover drawable.
        String img = video.getImg();
        if(video.getContentUpload() !=null){
            if("text".equals(video.getContentUpload().getContentType())){
              img =  video.getContentUpload().getTextBackground();
            }else if("poll".equals(video.getContentUpload().getContentType())){
                ivCover.setImageResource(R.drawable.upload_pollcover);
            } else if("repost".equals(video.getContentUpload().getContentType())){
                if("poll".equals(video.getContentUpload().getRepostType())){
                    ivCover.setImageResource(R.drawable.upload_pollcover);
                }else {
                    img = video.getContentUpload().getTextBackground();
                }
            }
        }
        if(!TextUtils.isEmpty(img)) {
            AppUtils.loadImage(ivCover, img);
        }
        floatView.findViewById(R.id.ivShareWhatApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds share text from the video, opens WhatsApp and logs the click as
                // share_whatsapp.
                String shareMessage = ShareHelper.buildShareMessage(activity, video);
                ShareHelper.shareTextToWhatsApp(activity, shareMessage);

                //跟踪点
                FeedReporter feedReporter = new FeedReporter();
                feedReporter.reportUploadSharePopClick(video,"share_whatsapp");
            }
        });
        floatView.findViewById(R.id.ivShareCopyLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the configured share link, confirms with a toast and logs the click as
                // copy_link.
                String shareLink = AppConfigHelper.getInstance().getShareLink(video);
                AppUtils.copyToClipboard(activity, shareLink);
                ToastUtils.showShortAsync(R.string.copy_successfully);

                //跟踪点
                FeedReporter feedReporter = new FeedReporter();
                feedReporter.reportUploadSharePopClick(video,"copy_link");
            }
        });
        container.addView(floatView, params);


        // Dismiss is scheduled for 6000 ms after the banner is added.
        BackgroundExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                UploadFinishFloat.this.dismiss();
            }
        }, 6000L);


        cardView = floatView.findViewById(R.id.cardView);
        // The card starts shifted up by its layout height and animates to 0; for example, a height
        // of 200 px starts at -200.
        cardView.setTranslationY(-cardView.getLayoutParams().height);
        cardView.animate().translationY(0).start();

        //跟踪点
        FeedReporter feedReporter = new FeedReporter();
        feedReporter.reportUploadSharePopShow(video);

        GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A negative vertical velocity means an upward fling, which dismisses the banner;
                // other flings are consumed and do nothing.
                if(velocityY < 0){
                    dismiss();
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
        floatView.setOnTouchListener((v, event) -> onTouchGesture(gestureDetector, v, event));
    }

    private static boolean onTouchGesture(GestureDetector gestureDetector, View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


    public void dismiss(){
        if(cardView == null){
            return;
        }
        cardView.animate().translationY(-cardView.getLayoutParams().height).start();
        cardView.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The banner stays in the view tree until the exit animation ends, then it is
                // removed from the content root.
                container.removeView(floatView);
            }
        });
    }
}

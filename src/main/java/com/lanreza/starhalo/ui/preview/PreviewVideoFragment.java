/*
 * Video page built on the image page: the image load serves as a poster, with a VideoView and a
 * play icon on top. onStart sets the video source each time and plays it only when this is the
 * clicked item and no video page has started yet in this opening. Pausing stores the position and
 * onResume seeks back to it, and when the first video frame renders the poster is hidden. Finished
 * playback restarts, so videos loop.
 */
package com.lanreza.starhalo.ui.preview;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.analytics.StatisticsReporter;

public class PreviewVideoFragment extends PreviewImageFragment
        implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    /**
     * Set true by PreviewActivity.onCreate and cleared in onStart of whichever video page starts
     * first.
     */
    public static boolean firstVideoPlay = true;
    private VideoView videoView;
    private ImageView playIcon;
    private MediaController mediaController;
    /**
     * A value of -1 means there is no stored position to restore.
     */
    private int savedVideoPosition = -1;

    @Override
    protected void loadImage() {
        // Called from onViewCreated, so getView() is set for the lookups below.
        super.loadImage();
        View view = getView();
        videoView = view.findViewById(R.id.video_view);
        playIcon = view.findViewById(R.id.iv_play);
        playIcon.setVisibility(View.VISIBLE);
        playIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playMedia();
                    }
                });
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        mediaController = new MediaController(getActivity());
        videoView.setMediaController(mediaController);
    }

    @Override
    public void playMedia() {
        videoView.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.INVISIBLE);
        videoView.start();

        if ("home".equals(from)) {
            StatisticsReporter.getHost("whatsapp_detail_play")
                    .put("item_id", media.getPath())
                    .put("item_status", media.isSaved() ? "save" : "unsave")
                    .put("referer", getReferer())
                    .report();
        }
    }

    @Override
    public void pauseMedia() {
        // Stores the current position so restorePosition can seek back to it on the next onResume.
        savedVideoPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onStart() {
        // The source is set on every start, and auto-play happens at most once per opening because
        // the flag is cleared right after.
        videoView.setVideoPath(media.getPath());
        if (isClicked && firstVideoPlay) {
            playMedia();
        }
        firstVideoPlay = false;
        super.onStart();
    }

    @Override
    public void onPause() {
        pauseMedia();
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check covers hints that arrive before the view exists or after onDestroyView
        // has cleared it.
        if (!isVisibleToUser && videoView != null) {
            pauseMedia();
        }
    }

    @Override
    public void onDestroyView() {
        mediaController = null;
        videoView = null;
        playIcon = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        restorePosition();
        super.onResume();
    }

    /**
     * Paused at 12000 ms, the next resume seeks to 12000 and resets the value to -1 so later
     * resumes do not seek again.
     */
    private void restorePosition() {
        if (savedVideoPosition >= 0) {
            videoView.seekTo(savedVideoPosition);
            savedVideoPosition = -1;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Restarting on completion makes the video loop until the page pauses it.
        videoView.start();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnInfoListener(
                new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Hides the poster image and clears the VideoView background only once a
                        // frame has rendered, so no blank frame shows in between.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            photoView.setVisibility(View.INVISIBLE);
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                            return true;
                        }
                        return false;
                    }
                });
    }
}

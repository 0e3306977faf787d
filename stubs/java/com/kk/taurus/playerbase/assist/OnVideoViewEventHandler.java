// Stand-in for PlayerBase (com.kk.taurus.playerbase), which no registry serves: only the members this project
// calls, written from its callers.
package com.kk.taurus.playerbase.assist;

import android.os.Bundle;

import com.kk.taurus.playerbase.event.EventKey;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.widget.BaseVideoView;

/** Carries out the covers' requests (pause, resume, seek) on the video view. */
public class OnVideoViewEventHandler {

    public void onAssistHandle(BaseVideoView videoView, int eventCode, Bundle bundle) {
        switch (eventCode) {
            case BaseCover.CODE_REQUEST_PAUSE:
                requestPause(videoView, bundle);
                break;
            case BaseCover.CODE_REQUEST_RESUME:
                requestResume(videoView, bundle);
                break;
            case BaseCover.CODE_REQUEST_SEEK:
                requestSeek(videoView, bundle);
                break;
            default:
                break;
        }
    }

    public void requestPause(BaseVideoView videoView, Bundle bundle) {
        if (videoView.isInPlaybackState()) {
            videoView.pause();
        } else {
            videoView.stop();
        }
    }

    /** Resumes a paused video; one that is not in a playback state is played again from its position. */
    public void requestResume(BaseVideoView videoView, Bundle bundle) {
        if (videoView.isInPlaybackState()) {
            videoView.resume();
        } else {
            videoView.rePlay(videoView.getCurrentPosition());
        }
    }

    public void requestSeek(BaseVideoView videoView, Bundle bundle) {
        videoView.seekTo(bundle != null ? bundle.getInt(EventKey.INT_DATA) : 0);
    }
}

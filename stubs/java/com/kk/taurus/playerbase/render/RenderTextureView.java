// Stand-in for PlayerBase (com.kk.taurus.playerbase), which no registry serves: only the members this project
// calls, written from its callers.
package com.kk.taurus.playerbase.render;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

/** A TextureView sized to the video by the aspect ratio. */
public class RenderTextureView extends TextureView implements IRender {
    private AspectRatio mAspectRatio = AspectRatio.AspectRatio_FIT_PARENT;
    private int mVideoWidth;
    private int mVideoHeight;

    public RenderTextureView(Context context) {
        super(context);
        // No frames are drawn here (the host decodes none): what lies under the player shows through.
        setOpaque(false);
    }

    @Override
    public View getRenderView() {
        return this;
    }

    @Override
    public void updateAspectRatio(AspectRatio aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    public void updateVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        float videoRatio;
        switch (mAspectRatio) {
            case AspectRatio_16_9:
                videoRatio = 16f / 9f;
                break;
            case AspectRatio_4_3:
                videoRatio = 4f / 3f;
                break;
            default:
                videoRatio = mVideoWidth > 0 && mVideoHeight > 0 ? (float) mVideoWidth / mVideoHeight : 0;
        }
        if (videoRatio <= 0 || width == 0 || height == 0 || mAspectRatio == AspectRatio.AspectRatio_MATCH_PARENT) {
            setMeasuredDimension(width, height);
            return;
        }
        if (mAspectRatio == AspectRatio.AspectRatio_ORIGIN) {
            setMeasuredDimension(Math.min(width, mVideoWidth), Math.min(height, mVideoHeight));
            return;
        }
        float viewRatio = (float) width / height;
        // FIT: the whole picture inside the view; FILL: the view covered, the picture cropped by the parent
        boolean widthLimited = mAspectRatio == AspectRatio.AspectRatio_FILL_PARENT ? videoRatio < viewRatio : videoRatio > viewRatio;
        if (widthLimited) {
            setMeasuredDimension(width, (int) (width / videoRatio));
        } else {
            setMeasuredDimension((int) (height * videoRatio), height);
        }
    }
}

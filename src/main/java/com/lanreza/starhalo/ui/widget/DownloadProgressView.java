/*
 * A download button that draws one of four state icons. While a download runs, it also draws a
 * rounded-rect outline revealed by a pie-shaped sweep that grows with progress. setStatus and
 * setCurProgress update the status and progress fields together: finished forces 100, not-started
 * forces 0, and a progress value recomputes the sweep and can switch the status. bindData stores
 * the entity as the tag and picks the starting status; while attached, EventBus progress events
 * whose url matches that entity feed the same setters. Photos-type entities never change status.
 */
package com.lanreza.starhalo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.download.DownloadManager2;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.helper.DownloadHelper;
import com.lanreza.starhalo.ui.dialog.ProgressDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadProgressView extends View {


    /**
     * These values are also compared with ProgressEvent.state in onEvent, so events must use the
     * same numbers.
     */
    public static final int DOWNLOAD_STATUS_NOT_START = 0;

    public static final int DOWNLOAD_STATUS_DOWNLOADING = 1;

    public static final int DOWNLOAD_STATUS_FINISH = 2;

    /**
     * 进度条宽度
     */
    int strokeWidth;
    /**
     * Corner radius of the outline in px, 10 dp by default.
     */
    int radius;


    /**
     * paint1 strokes the background outline; paint2 fills the progress wedge, either with a solid
     * color or with a vertical gradient.
     */
    Paint paint1;
    Paint paint2;
    Drawable notStartDrawable;
    Drawable downloadingDrawable;
    Drawable finishDrawable;
    Drawable disableDrawable;
    /**
     * rectF is the outline inset by padding and stroke width. rectF2 reaches 200 px past every
     * edge and serves as both the layer bounds and the arc's oval, so the wedge covers the
     * outline's corners.
     */
    RectF rectF;
    RectF rectF2;

    /**
     * Color.WHITE in either field means no gradient is used, and paint2 keeps the solid progress
     * color.
     */
    int startProgressColor;
    int endProgressColor;

    /**
     * Degrees covered by the progress wedge, derived from curProgress in setCurProgress.
     */
    int sweepAngle;
    /**
     * SRC_ATOP keeps the wedge only where the layer already has outline pixels, so the sweep
     * recolors the outline instead of filling the view.
     */
    PorterDuffXfermode xfermode;


    int status;

    int curProgress;

    public DownloadProgressView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }


    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Pixel defaults that XML dimensions below replace when present.
        strokeWidth = ScreenUtil.dpToPx(context, 2);
        radius = ScreenUtil.dpToPx(context, 10);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

        rectF = new RectF();
        rectF2 = new RectF();

        // color1 is the progress color and color2 the outline background color; either can be
        // overridden from XML.
        int color1 = Color.parseColor("#F0533C");
        int color2 = Color.parseColor("#d3d3d3");

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DownloadProgressView, defStyleAttr, 0);


            notStartDrawable = getDrawableFromResource(ta, R.styleable.DownloadProgressView_dpv_i_notStarted);
            downloadingDrawable = getDrawableFromResource(ta, R.styleable.DownloadProgressView_dpv_c_downloading);
            finishDrawable = getDrawableFromResource(ta, R.styleable.DownloadProgressView_dpv_b_finished);
            disableDrawable = getDrawableFromResource(ta, R.styleable.DownloadProgressView_dpv_a_disabled);


            color1 = ta.getColor(R.styleable.DownloadProgressView_dpv_g_progressColor, color1);
            color2 = ta.getColor(R.styleable.DownloadProgressView_dpv_j_backColor, color2);
            startProgressColor = ta.getColor(R.styleable.DownloadProgressView_dpv_h_progressStart, Color.WHITE);
            endProgressColor = ta.getColor(R.styleable.DownloadProgressView_dpv_d_progressEnd, Color.WHITE);

            strokeWidth = ta.getDimensionPixelOffset(R.styleable.DownloadProgressView_dpv_f_strokeWidth, strokeWidth);
            radius = ta.getDimensionPixelOffset(R.styleable.DownloadProgressView_dpv_e_radius, radius);
            ta.recycle();

        }

        // Each icon missing from XML falls back to a built-in drawable, so all four are non-null
        // by the time onMeasure sets their bounds.
        if (notStartDrawable == null) {
            notStartDrawable = getResources().getDrawable(R.drawable.icon_detail_black_download);
        }

        if (downloadingDrawable == null) {
            downloadingDrawable = getResources().getDrawable(R.drawable.icon_detail_download_close);
        }

        if (finishDrawable == null) {
            finishDrawable = getResources().getDrawable(R.drawable.icon_detail_downloaded);
        }

        if (disableDrawable == null) {
            disableDrawable = getResources().getDrawable(R.drawable.icon_download_disable);
        }


        paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint1.setColor(color2);
        paint1.setStrokeWidth(strokeWidth);
        paint1.setStyle(Paint.Style.STROKE);


        paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The solid color is used only when a gradient color is absent; otherwise onMeasure
        // installs a gradient shader.
        if (startProgressColor == Color.WHITE || endProgressColor == Color.WHITE) {
            paint2.setColor(color1);
        }
        paint2.setStyle(Paint.Style.FILL);


    }

    private Drawable getDrawableFromResource(TypedArray ta, int key) {
        // -1 marks an attribute that is missing or not a resource reference; that returns null so
        // init supplies the default icon.
        int drawableId = ta.getResourceId(key, -1);
        if (-1 != drawableId) {
            return ContextCompat.getDrawable(getContext(), drawableId);
        }
        return null;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Insetting by the stroke width keeps the outline's stroke inside the padded area.
        rectF.set(getPaddingLeft() + strokeWidth, getPaddingTop() + strokeWidth, getMeasuredWidth() - getPaddingRight() - strokeWidth, getMeasuredHeight() - getPaddingBottom() - strokeWidth);

        rectF2.set(-200, -200, getMeasuredWidth() + 200, getMeasuredHeight() + 200);


        // All four icons share the padded content bounds, so switching state never moves the icon.
        notStartDrawable.setBounds(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());
        downloadingDrawable.setBounds(notStartDrawable.getBounds());
        finishDrawable.setBounds(notStartDrawable.getBounds());
        disableDrawable.setBounds(notStartDrawable.getBounds());


        // The gradient runs top to bottom over the outline's height and is rebuilt on each
        // measure, since it depends on the measured size.
        if (startProgressColor != Color.WHITE && endProgressColor != Color.WHITE
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            LinearGradient linearGradient = new LinearGradient(rectF.centerX(), rectF.top, rectF.centerX(),
                    rectF.bottom, startProgressColor, endProgressColor, Shader.TileMode.CLAMP);
            paint2.setShader(linearGradient);
        }


    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        switch (status) {
            case DOWNLOAD_STATUS_DOWNLOADING: {
                // An offscreen layer lets SRC_ATOP combine the wedge only with the outline drawn
                // into this layer, not with what lies behind the view.
                int savedId = canvas.saveLayer(rectF2.left, rectF2.top, rectF2.right, rectF2.bottom, null, Canvas.ALL_SAVE_FLAG);

                paint1.setXfermode(null);
                canvas.drawRoundRect(rectF, radius, radius, paint1);

                paint2.setXfermode(xfermode);
                // Starts at -90 degrees (the top) and sweeps clockwise, and useCenter draws a pie
                // slice; for example, progress 25 gives 90 degrees, revealing the top-right
                // quarter of the outline.
                canvas.drawArc(rectF2, -90, sweepAngle, true, paint2);
                canvas.restoreToCount(savedId);
                // Drawn after the layer is restored, so the icon is unaffected by the transfer
                // mode.
                downloadingDrawable.draw(canvas);
                break;
            }

            case DOWNLOAD_STATUS_FINISH: {
                finishDrawable.draw(canvas);
                break;
            }
            // Not-started and any unknown status share this branch; a disabled view shows the
            // disabled icon instead.
            default: {
                if (isEnabled()) {
                    notStartDrawable.draw(canvas);
                } else {
                    disableDrawable.draw(canvas);
                }
            }
        }
    }

    /**
     * The tag is set first because setStatus checks it. If DownloadHelper.hasDownloadTask is true
     * the view shows finished; otherwise no DownloadManager2 task means not started, and an
     * existing task means downloading.
     */
    public void bindData(BaseContentEntity entity) {
        if (entity == null) return;
        setTag(entity);
        if (DownloadHelper.hasDownloadTask(entity)) {
            setStatus(DOWNLOAD_STATUS_FINISH);
        } else if (DownloadManager2.getInstance().findTask(entity.getDownloadId()) == null) {
            setStatus(DOWNLOAD_STATUS_NOT_START);
        } else {
            setStatus(DOWNLOAD_STATUS_DOWNLOADING);
        }
    }

    /**
     * Photos-type entities ignore every status change. Setting downloading leaves progress as it
     * is, while finished and not-started also reset progress.
     */
    public void setStatus(int status) {
        Object tag = getTag();
        if (tag instanceof BaseContentEntity) {
            if (BaseContentEntity.isPhotosType((BaseContentEntity) tag)) {
                return;
            }
        }
        // Assigned before setCurProgress so that its not-started branch forces progress to 0.
        this.status = status;
        if (status == DOWNLOAD_STATUS_FINISH) {
            setCurProgress(100);
        } else if (status == DOWNLOAD_STATUS_NOT_START) {
            setCurProgress(0);
        }
        invalidate();
    }

    public int getStatus() {
        return status;
    }

    /**
     * While not started, any value is stored as 0. Otherwise the value is stored and sets the
     * status: exactly 100 means finished, and any other value means downloading. The sweep is
     * progress/100*360 truncated, so 37 gives 133 degrees (from 133.2).
     */
    public void setCurProgress(int curProgress) {
        if (status == DOWNLOAD_STATUS_NOT_START) {
            this.curProgress = 0;
        } else {
            this.curProgress = curProgress;
            if (curProgress == 100) {
                status = DOWNLOAD_STATUS_FINISH;
            } else {
                status = DOWNLOAD_STATUS_DOWNLOADING;
            }
        }
        sweepAngle = (int) (this.curProgress / 100f * 360);
        invalidate();
    }

    public int getCurProgress() {
        return curProgress;
    }

    /**
     * Registration follows attachment, so only attached views receive events, and unregistering on
     * detach releases the bus's reference.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Delivered on the main thread, so the setters can invalidate directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressDialog.ProgressEvent progressEvent) {
        Object tag = getTag();
        if (tag == null) return;
        if (tag instanceof BaseContentEntity) {
            BaseContentEntity entity = (BaseContentEntity) tag;
            if (BaseContentEntity.isPhotosType(entity)) {
                return;
            }
            String downloadUrl = DownloadHelper.getDownloadUrl(entity);
            // Events for other urls, or for an entity with no download url, are ignored.
            if (downloadUrl == null || !downloadUrl.equals(progressEvent.url)) {
                return;
            }
            // A downloading event switches status first if needed and then applies its progress;
            // any other state is passed to setStatus as a status value.
            if (progressEvent.state == DOWNLOAD_STATUS_DOWNLOADING) {
                if (status != DOWNLOAD_STATUS_DOWNLOADING) {
                    setStatus(DOWNLOAD_STATUS_DOWNLOADING);
                }
                setCurProgress(progressEvent.progress);
            } else {
                setStatus(progressEvent.state);
            }
        }
    }
}

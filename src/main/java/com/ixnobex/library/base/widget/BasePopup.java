/*
 * Base for popup windows built from a layout. The constructor inflates the layout, lets subclasses
 * bind views and listeners, wraps the layout in a focusable PopupWindow, applies window settings
 * and installs a touch interceptor that dismisses on outside touches. PopupGravity turns alignment
 * flags into offsets relative to an anchor, and showAt adds them to the caller's offsets before
 * calling showAsDropDown. Subclasses can use contentView and context in initViews and initEvents,
 * but popupWindow is still null there because it is created afterwards.
 */
package com.ixnobex.library.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public abstract class BasePopup {

    protected PopupWindow popupWindow;
    protected View contentView;
    protected Context context;

    public BasePopup(Context context, int contentViewLayout, int width, int height) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(contentViewLayout, null, false);
        initViews(contentView);
        initEvents();
        popupWindow = new PopupWindow(contentView, width, height, true);
        setupWindow();
        // An ACTION_DOWN outside the content bounds, or an ACTION_OUTSIDE event, dismisses the
        // popup and consumes the touch; anything else goes to the content view.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                final int x = (int) motionEvent.getX();
                final int y = (int) motionEvent.getY();

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
                        && (x < 0 || x >= view.getWidth() || y < 0 || y >= view.getHeight())) {
                    // 点击外部区域直接关闭
                    popupWindow.dismiss();
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return view.onTouchEvent(motionEvent);
            }
        });
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * 子类初始化View
     *
     * @param contentView
     */
    protected abstract void initViews(View contentView);

    /**
     * 子类初始化状态、监听器
     */
    protected abstract void initEvents();

    /**
     * 以某个view为锚点进行布局, 根据锚点结合gravity来计算PopupWindow坐标的偏移
     *
     * @param parent 锚点View
     * @param gravity 重力方向
     * @param offsetX x轴偏移量
     * @param offsetY y轴偏移量
     */
    public void showAt(View parent, PopupGravity gravity, int offsetX, int offsetY) {
        // Offsets are relative to the anchor's bottom-left corner, where showAsDropDown puts the
        // popup's top-left; e.g. an anchor of 100 by 40, a popup of 200 by 80 and flags 256|512
        // give -50 and -60, which centres the popup on the anchor.
        int[] offsets = gravity.computeOffsets(parent, popupWindow);
        popupWindow.showAsDropDown(parent, offsets[0] + offsetX, offsets[1] + offsetY);
    }

    /**
     * Runs once popupWindow exists and before the touch interceptor is set; subclasses can
     * override it to change the window settings.
     */
    protected void setupWindow() {
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
    }

    /**
     * Horizontal flags are 1, 4, 16, 64 and 256; vertical flags are 2, 8, 32, 128 and 512.
     */
    public static class PopupGravity {

        private int flags;

        public PopupGravity(int flags) {
            this.flags = flags;
        }

        public boolean hasFlag(int flag) {
            // True when any bit of flag is also set in flags; with a single-bit flag this is a
            // plain membership test.
            return (flag & this.flags) > 0;
        }

        public int getHorizontalAlignment() {
            // Checks 1, 4, 16, 64 and 256 in that order and returns the first one set, so when
            // several horizontal flags are given the lowest wins; with none set it falls back to
            // 1, which aligns the left edges.
            for (int i = 1; i <= 256; i = i << 2) {
                if (hasFlag(i)) {
                    return i;
                }
            }
            return 1;
        }

        public int getVerticalAlignment() {
            // Checks 2, 8, 32, 128 and 512 in that order; with none set it falls back to 128,
            // which puts the popup below the anchor.
            for (int i = 2; i <= 512; i = i << 2) {
                if (hasFlag(i)) {
                    return i;
                }
            }
            return 128;
        }

        public int[] computeOffsets(View anchorView, PopupWindow popupWindow) {
            // 锚点View宽高
            int anchorWidth = anchorView.getWidth();
            int anchorHeight = anchorView.getHeight();

            // popup宽高，一定要测量，否则通过getWidth和getHeight得到的值是0
            View contentView = popupWindow.getContentView();
            // UNSPECIFIED lets the content take its natural size, independent of the window width
            // and height passed to the constructor.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int popupHeight = contentView.getMeasuredHeight();
            int popupWidth = contentView.getMeasuredWidth();

            int xoff = 0;
            // 1 aligns the left edges, 4 aligns the right edges, 16 puts the popup left of the
            // anchor, 64 puts it right of the anchor, and 256 centres it horizontally.
            switch (getHorizontalAlignment()) {
                case 1:
                    break;
                case 4:
                    xoff = anchorWidth - popupWidth;
                    break;
                case 16:
                    xoff = -popupWidth;
                    break;
                case 64:
                    xoff = anchorWidth;
                    break;
                case 256:
                    xoff = (anchorWidth - popupWidth) / 2;
                    break;
                default:
                    break;
            }
            int yoff = 0;
            // 2 aligns the top edges, 8 aligns the bottom edges, 32 puts the popup above the
            // anchor, 128 puts it below, and 512 centres it vertically, with the popup top landing
            // at the anchor bottom minus half of both heights.
            switch (getVerticalAlignment()) {
                case 2:
                    yoff = -anchorHeight;
                    break;
                case 8:
                    yoff = -popupHeight;
                    break;
                case 32:
                    yoff = -anchorHeight - popupHeight;
                    break;
                case 128:
                    break;
                case 512:
                    yoff = (-popupHeight - anchorHeight) / 2;
                    break;
                default:
                    break;
            }
            return new int[]{xoff, yoff};
        }
    }
}

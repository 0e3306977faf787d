/*
 * A ViewPager whose paging by swipe can be switched off and whose private mGutterSize field is
 * widened after each measure. The flag from setViewPageCanSwipe is checked only when a touch
 * starts. onMeasure writes the measured width into the superclass field through reflection, and
 * any reflection error is printed and ignored.
 */
package com.lanreza.starhalo.ui.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager {
    /**
     * Starts true. While false, the pager refuses to intercept at the start of a gesture.
     */
    private boolean mCanSwipe = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the down event is refused. Later events of the same gesture still reach the
        // superclass check.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !mCanSwipe) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setViewPageCanSwipe(boolean canSwipe) {
        this.mCanSwipe = canSwipe;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured width exists only after super.onMeasure, so it must run before the field is
        // written.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            // 通过反射拿到Classes类属性
            //ViewPager的class
            Class<?> pageClazz = this.getClass().getSuperclass();
            // Looks up a private field by name on the superclass of the runtime class. If the
            // lookup fails, the exception is caught below and measuring still completes.
            Field mGutterShadowWidth = pageClazz.getDeclaredField("mGutterSize");
            //设置可访问
            mGutterShadowWidth.setAccessible(true);
            //更改ViewPager类的mGutterSize属性的值
            mGutterShadowWidth.setInt(this, getMeasuredWidth());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * A ViewPager whose height is derived from its pages instead of from the height spec it is given.
 */
package com.cms.xml.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.cms.xml.utils.AppLog;

public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0, tempHeight;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is measured with an unspecified height, then its natural height is
            // multiplied by five and a fixed 28-pixel footer is added. For example, a 40px child
            // gives 40 * 5 + 28 = 228.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            final int footerHeight = 28;
            tempHeight = child.getMeasuredHeight() * 5 + footerHeight;
            AppLog.i("CustomViewPager","height" +tempHeight);
            if (tempHeight > height) {
                height = tempHeight;
            }
        }

        // The tallest result becomes an exact height, so with no children the pager measures at 0.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

}

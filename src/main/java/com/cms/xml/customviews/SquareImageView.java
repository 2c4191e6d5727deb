/*
 * Image view that keeps its measured width and sets its height to three quarters of it, so a 400
 * pixel wide view is 300 pixels tall.
 */
package com.cms.xml.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Multiplying before dividing keeps integer precision; width 401 gives 1203 / 4 = 300.
        int height = width * 3 / 4;

        setMeasuredDimension(width, height);
    }


}

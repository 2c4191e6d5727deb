/*
 * Image view whose height comes from the device screen width, not from its own measured width: a
 * 1080 pixel wide screen gives (1080 - 16) * 10 / 25 = 425 pixels after integer division, while
 * the width stays as measured.
 */
package com.cms.xml.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cms.xml.utils.DeviceUtils;

public class RectImageview extends ImageView {
    public static String className = RectImageview.class.getSimpleName();
    public RectImageview(Context context) {
        super(context);
    }

    public RectImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RectImageview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = DeviceUtils.getScreenWidth(this.getContext());
        // Integer math: the multiply runs before the divide, so small remainders are lost only
        // once.
        int height = (width-16) *10 / 25;

        setMeasuredDimension(getMeasuredWidth(), height);
    }


}

/*
 * A TextView that can take its typeface from an asset file named in XML. The font is applied once
 * at construction, and views built in code without attributes keep the default typeface.
 */
package com.cms.xml.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cms.xml.CustomStyleable;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadCustomFont(attrs);

    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadCustomFont(attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        loadCustomFont(null);
    }

    private void loadCustomFont(AttributeSet attrs) {
        if (attrs != null) {
            // Index 0 of the CustomFontText styleable is read as the asset path. When it is unset
            // the typeface is left alone, and the TypedArray is recycled in both cases.
            TypedArray array = getContext().obtainStyledAttributes(attrs, CustomStyleable.FontStyleable.CustomFontText);
            String fontName = array.getString(0);
            if (fontName != null) {
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), fontName);
                setTypeface(myTypeface);
            }
            array.recycle();
        }
    }


}

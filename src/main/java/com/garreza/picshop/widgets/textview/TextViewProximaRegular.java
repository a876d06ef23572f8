/*
 * A TextView whose constructor applies the regular Proxima Nova font, which is loaded from assets
 * on first construction and cached in a static field shared by all instances.
 */
package com.garreza.picshop.widgets.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewProximaRegular extends TextView {

    private static Typeface mProximaRegularTypeface;

    public TextViewProximaRegular(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public TextViewProximaRegular(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);


        if (mProximaRegularTypeface == null) {
            mProximaRegularTypeface= Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNovaRegular.otf");
        }
        setTypeface(mProximaRegularTypeface);
    }
}

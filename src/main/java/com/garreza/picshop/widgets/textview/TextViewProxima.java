/*
 * A TextView whose constructor applies the bold Proxima Nova font, which is loaded from assets on
 * first construction and cached in a static field shared by all instances.
 */
package com.garreza.picshop.widgets.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewProxima extends TextView {

    private static Typeface mProximaBoldTypeface;

    public TextViewProxima(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public TextViewProxima(Context context, AttributeSet attrs, int defStyle){

        super(context, attrs, defStyle);


        if (mProximaBoldTypeface == null) {
            mProximaBoldTypeface= Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNovaBold.otf");
        }
        setTypeface(mProximaBoldTypeface);
    }
}

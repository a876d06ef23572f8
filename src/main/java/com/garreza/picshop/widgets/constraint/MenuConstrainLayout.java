/*
 * A ConstraintLayout used as a menu item that remembers one ImageView and one TextView child and
 * swaps the image and the text color when its selected state changes. Every addView and
 * addViewInLayout override passes the child to bindChildView, so children added from code and
 * children added during layout are both caught. The setters only store resource ids and colors,
 * which take effect at the next setSelected call.
 */
package com.garreza.picshop.widgets.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class MenuConstrainLayout extends ConstraintLayout {


    private ImageView imageView;
    private TextView textView;
    private int resDrawableImv;
    private int resDrawableSelect;
    private int imageColorNormal;
    private int imageColorSelected;


    public MenuConstrainLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * check added view is image or textview for later setSelected function
     */
    private void bindChildView(View child) {
        // Each call overwrites the field, so with several children of one type the last one added
        // wins; views that are neither an ImageView nor a TextView are ignored.
        if (child instanceof ImageView) {
            imageView = (ImageView) child;
        } else if (child instanceof TextView) {
            textView = (TextView) child;
        }
    }

    @Override
    public void addView(View child) {
        // The super variants call one another through these overrides, so bindChildView may run
        // more than once for the same child; that is harmless because it only reassigns the same
        // field.
        super.addView(child);
        bindChildView(child);
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
        bindChildView(child);
        return super.addViewInLayout(child, index, params);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setColorText(int colorNormal) {
        this.imageColorNormal = colorNormal;
    }

    public void setColorTextSelect(int colorSelected) {
        this.imageColorSelected = colorSelected;
    }

    public void setResDrawableImv(int resDrawableImv) {
        this.resDrawableImv = resDrawableImv;
    }

    public void setResDrawableSelect(int resDrawableSelect) {
        this.resDrawableSelect = resDrawableSelect;
    }

    public MenuConstrainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        bindChildView(child);
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        bindChildView(child);
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    @Override
    public void addView(View child, int index) {
        bindChildView(child);
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int width, int height) {
        bindChildView(child);
        super.addView(child, width, height);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        bindChildView(child);
        super.addView(child, index, params);
    }

    @Override
    public void setSelected(boolean selected) {
        // The fields stay 0 until the setters run, and a color of 0 is fully transparent ARGB, so
        // both colors must be set before the item is selected.
        if (selected) {
            // The null checks let the layout work without an image child or a text child.
            if (imageView != null) {
                imageView.setImageResource(resDrawableSelect);
            }
            if (textView != null) {
                textView.setTextColor(imageColorSelected);
            }
        } else {
            if (imageView != null) {
                imageView.setImageResource(resDrawableImv);
            }
            if (textView != null) {
                textView.setTextColor(imageColorNormal);
            }
        }
    }
}

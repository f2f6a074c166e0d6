/*
 * Image view whose measured size ignores its drawable. The width is the size given in the parent's
 * width spec, and the height is a fixed value from the un_specified_height attribute (0 by
 * default) or from the setter.
 */
package com.coloros.personalassistant.ui.panel.baseview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.coloros.personalassistant.smartpanel.R;

@SuppressLint("AppCompatCustomView")
public class UnSpecifiedImageView extends ImageView {

    private Context context;
    private int unSpecifiedHeight;

    /**
     * This constructor reads no attributes, so the height stays 0 until setUnSpecifiedHeight is
     * called.
     */
    public UnSpecifiedImageView(Context context) {
        super(context);
        this.context = context;
    }

    public UnSpecifiedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
    }

    public UnSpecifiedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UnSpecifiedImageView);
        unSpecifiedHeight = typedArray.getDimensionPixelSize(R.styleable.UnSpecifiedImageView_un_specified_height, 0);
        typedArray.recycle();
    }

    public int getUnSpecifiedHeight() {
        return unSpecifiedHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec mode is ignored, so an UNSPECIFIED width spec measures to whatever size the
        // spec carries, often 0.
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(widthSize, unSpecifiedHeight);
    }

    /**
     * Does not request a layout, so the new height takes effect only at the next measure pass.
     */
    public void setUnSpecifiedHeight(int unSpecifiedHeight) {
        this.unSpecifiedHeight = unSpecifiedHeight;
    }
}

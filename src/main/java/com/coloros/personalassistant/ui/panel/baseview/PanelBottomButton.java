/*
 * Text button whose top compound drawable sits centered in a filled oval of configurable size and
 * color, and which dims to 0.8 alpha while pressed. The constructor reads the oval size, color and
 * text spacing from attributes. It then sets top padding so the icon lands in the middle of the
 * oval and widens the drawable padding to keep the chosen gap to the text. onDraw paints the oval
 * before the normal text and icon drawing, so they appear on top of it.
 */
package com.coloros.personalassistant.ui.panel.baseview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.coloros.personalassistant.smartpanel.R;

@SuppressLint("AppCompatCustomView")
public class PanelBottomButton extends TextView {

    /**
     * The oval's size in pixels. Both default to 0 when the attribute is absent, which draws an
     * empty oval.
     */
    private final float topBgWidth;
    private final float topBgHeight;
    private final int topBgColor;
    private Paint paint;

    public PanelBottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PanelBottomButton);
        //top背景大小
        topBgWidth = typedArray.getDimension(R.styleable.PanelBottomButton_top_bg_width, 0);
        topBgHeight = typedArray.getDimension(R.styleable.PanelBottomButton_top_bg_height, 0);
        //文字与图标间距
        float drawablePaddingTop = typedArray.getDimension(R.styleable.PanelBottomButton_drawable_padding_top, 0);
        // top背景颜色
        topBgColor = typedArray.getColor(R.styleable.PanelBottomButton_top_bg_color, Color.GRAY);

        typedArray.recycle();
        // Index 1 of the compound drawables array is the top drawable, in the order left, top,
        // right, bottom.
        Drawable topDrawable = getCompoundDrawables()[1];
        if (topDrawable != null) {
            // Half the oval width minus half the icon height, with the icon half computed by
            // integer division. For example, width 60 and icon height 25 give 30 - 12 = 18.
            int paddingTop = (int) (topBgWidth / 2 - topDrawable.getIntrinsicHeight() / 2);
            // Also sets left, right and bottom padding to 0, replacing any padding given in layout
            // XML.
            setPadding(0, paddingTop, 0, 0);
            //设置drawable的padding，文字与drawable的间距
            setCompoundDrawablePadding((int) (drawablePaddingTop + paddingTop));
        }
        initTouchListener();

    }

    private void initTouchListener() {
        // Returns false so the normal click handling still runs. Alpha is restored on both up and
        // cancel, so a drag that cancels the touch does not leave the button dimmed.
        setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setAlpha(0.8f);
                    invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setAlpha(1.0f);
                    invalidate();
                }
                return false;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is drawn only when a top drawable exists. It is centered horizontally and spans
        // from y 0 to topBgHeight; for example, a measured width of 200 with topBgWidth 60 gives x
        // from 70 to 130.
        Drawable topDrawable = getCompoundDrawables()[1];
        if (topDrawable != null) {
            // The paint is created on the first draw and reused afterwards.
            if (paint == null) {
                paint = new Paint();
            }
            paint.setColor(topBgColor);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            float w = getMeasuredWidth() / 2f;
            canvas.save();
            //用oval可画个圆
            canvas.drawOval(new RectF(w - topBgWidth / 2, 0, w + topBgWidth / 2, topBgHeight), paint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }


}

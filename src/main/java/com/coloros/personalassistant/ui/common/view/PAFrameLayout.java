/*
 * FrameLayout base class whose subclasses override onDestroy for their teardown. onDestroy is
 * called from onDetachedFromWindow after the framework's own handling, so it runs again each time
 * the view is attached and detached.
 */
package com.coloros.personalassistant.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that keeps its context and runs onDestroy when it leaves its window.
 */
public class PAFrameLayout extends FrameLayout {
    protected Context context;

    public PAFrameLayout(Context context) {
        super(context);
        this.context = context;
    }

    public PAFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDestroy();
    }

    public void onDestroy() {
    }
}

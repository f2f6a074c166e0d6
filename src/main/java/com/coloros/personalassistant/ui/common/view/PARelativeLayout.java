/*
 * RelativeLayout base class whose subclasses override onDetach for their teardown. onDetach is
 * called from onDetachedFromWindow after the framework's own handling, so it runs once for every
 * detach, including repeated ones.
 */
package com.coloros.personalassistant.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that keeps its context and runs onDetach when it leaves its window.
 */
public class PARelativeLayout extends RelativeLayout {
    protected Context context;

    public PARelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public PARelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetach();
    }

    public void onDetach() {
    }
}

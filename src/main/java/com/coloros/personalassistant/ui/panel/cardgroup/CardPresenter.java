package com.coloros.personalassistant.ui.panel.cardgroup;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.coloros.personalassistant.ui.base.PAWindowCallback;

/**
 * In CardGroupPresenter, heightOfEmpty is the height for one card and spacing is added twice for
 * two cards; measureHeight keeps the incoming mode and replaces only the size.
 */
public interface CardPresenter extends PAWindowCallback {
    /**
     * update margins
     *
     * @param spacing       translation per z order
     * @param heightOfEmpty folding card height
     */
    void setMargins(int spacing, int heightOfEmpty);

    /**
     * measure view group height
     *
     * @param params       LayoutParams , to be measured view params
     * @param heightMeasure int , HeightMeasureSpec
     * @return HeightMeasureSpec
     */
    int measureHeight(@NonNull ViewGroup.LayoutParams params, int heightMeasure);

    /**
     * get current height type
     *
     * @return height type
     */
    int getHeightType();

    /**
     * refresh size , if child addView or removeView
     *
     * @param childCount int ,current child count
     */
    void onLayoutChanged(int childCount);
}

/*
 * A transparent frame layout whose height is decided by a CardGroupPresenter. The constructor
 * reads two dimensions, creates the presenter and has it register its height animator with the
 * panel animation manager. Adding or removing a child passes the new child count to the presenter,
 * which sets the height type. onMeasure asks the presenter for the height spec, and each animator
 * frame calls updateHeight.
 */
package com.coloros.personalassistant.ui.panel.cardgroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.coloros.personalassistant.smartpanel.R;
import com.coloros.personalassistant.ui.common.view.PAFrameLayout;

public class CardViewGroup extends PAFrameLayout implements CardGroupView {

    private CardPresenter presenter;

    public CardViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styled attributes must be read inside initPresenter before recycle, because a
        // recycled TypedArray cannot be used.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CardViewGroup);
        setBackgroundColor(Color.TRANSPARENT);
        initPresenter(ta);
        ta.recycle();
    }

    /**
     * Casts, so an argument that is not a CardPresenter throws ClassCastException.
     */
    public void setPresenter(Object presenter) {
       setPresenter((CardPresenter) presenter);
    }

    public void setPresenter(CardPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * init presenter
     *
     * @param ta TypedArray
     */
    private void initPresenter(TypedArray ta) {
        // Assigned first because the next calls go through the presenter field.
        setPresenter(new CardGroupPresenter(this));
        int spacing = (int) ta.getDimension(R.styleable.CardViewGroup_per_z_order_translation_y, 0);
        int baseHeight = (int) ta.getDimension(R.styleable.CardViewGroup_folding_card_height, 0);
        presenter.setMargins(spacing, baseHeight);
        // On this presenter, hide() registers it as a state listener and puts its height animator
        // under key 2.
        presenter.hide();
    }

    @Override
    public void onDestroy() {
        // On this presenter, show() removes the listener and animation 2 and drops its view
        // reference, before the parent's teardown runs.
        presenter.show();
        presenter = null;
        super.onDestroy();
    }

    @Override
    public void addView(View child) {
        if (child != null) {
            // set child center in parent`s center
            FrameLayout.LayoutParams childParams = (FrameLayout.LayoutParams) child.getLayoutParams();
            if (childParams != null) {
                childParams.gravity = Gravity.CENTER;
            }
        }
        super.addView(child);
        presenter.onLayoutChanged(getChildCount());
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        presenter.onLayoutChanged(getChildCount());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // The presenter returns 0 when the computed height is not positive. For example, height
        // type 2 with base 100 and spacing 10 gives an exact 120 in the parent's mode.
        heightMeasureSpec = presenter.measureHeight(params, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void updateHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // getLayoutParams must be non-null here; setLayoutParams then requests a new layout.
        params.height = height;
        setLayoutParams(params);
    }

    /**
     * get presenter
     *
     * @return CardPresenter
     */
    public CardPresenter getPresenter() {
        return presenter;
    }
}

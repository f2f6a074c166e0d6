package com.coloros.personalassistant.ui.panel.cardgroup;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.coloros.personalassistant.animation.AnimatorStateListener;
import com.coloros.personalassistant.height.SmartPanelManager;
import com.coloros.personalassistant.ui.panel.animation.AnimationStateMachine;
import com.coloros.personalassistant.ui.panel.animation.PanelAnimationManager;
import com.coloros.personalassistant.util.LogUtil;

/**
 * Keeps the group's height type and drives the view's height while animation key 2 of
 * PanelAnimationManager runs.
 */
public class CardGroupPresenter implements CardPresenter, AnimationStateMachine.StateMachineListener {
    private CardGroupView view;
    private int heightType;
    private int spacing;
    private int baseHeight;
    private PanelAnimationManager animationManager;

    /**
     * height Animator
     */
    private AnimatorStateListener heightAnimator = new AnimatorStateListener(
            "CardViewGroupHeight", null) {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            //when animation Start, to set  height type...
            LogUtil.logDebug("CardGroupPresenter", "onAnimationStart to set  height type...");
            heightType = SmartPanelManager.clampPanelHeight(view.getChildCount());
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (animation != null) {
                // The key must match the property name the animator was built with; otherwise the
                // value is null and the height is left unchanged.
                Integer height = (Integer) animation.getAnimatedValue("card_view_group_height");
                if (height != null) {
                    view.updateHeight(height);
                }
            }
        }
    };

    CardGroupPresenter(CardGroupView view) {
        this.view = view;
    }

    @Override
    public void onLayoutChanged(int childCount) {
        heightType = SmartPanelManager.clampPanelHeight(childCount);
    }

    @Override
    public void show() {
        LogUtil.logDebug("CardGroupPresenter", "onDestroy ");
        if (animationManager != null) {
            // if presenter destroyed
            // remove listener and animation
            animationManager.removeStateMachineListener(this);
            // Same key 2 that hide() used for putAnimation.
            animationManager.removeAnimation(2);
        }
        view = null;
    }

    @Override
    public void hide() {
        // Kept so show() unregisters from the same manager instance.
        animationManager = PanelAnimationManager.getInstance();
        // add listener to listen animation change
        animationManager.addStateMachineListener(this);
        // put animation
        PanelAnimationManager.getInstance()
                .putAnimation(2, heightAnimator);
    }

    @Override
    public void setMargins(int spacing, int heightOfEmpty) {
        this.spacing = spacing;
        this.baseHeight = heightOfEmpty;
    }

    /**
     * get Current Panel states , when animation changed... measure view group
     *
     * @param heightMeasure int , HeightMeasureSpec
     * @return HeightMeasureSpec , to measure child view
     */
    @Override
    public int measureHeight(@NonNull ViewGroup.LayoutParams params, int heightMeasure) {
        // While the height animator runs, params.height holds the value onAnimationUpdate last
        // wrote.
        int realHeight = 0;
        // standard height: no card 0, one card the base height,
        // two cards the base height plus twice the spacing
        if (heightAnimator.isRunning()) {
            // if animation is running to get updated height
            realHeight = params.height;
        } else {
            // if animation is not running to get standard height
            switch (heightType) {
                // Unknown types fall through to a zero height.
                default:
                case 0:
                    realHeight = 0;
                    break;
                case 1:
                    realHeight = baseHeight;
                    break;
                case 2:
                    // Example: baseHeight 300 and spacing 20 give 340.
                    realHeight = baseHeight + 2 * spacing;
                    break;
            }
        }
        // Example: a size of 340 keeps the incoming mode; a height of 0 returns spec 0.
        return realHeight > 0 ? View.MeasureSpec.makeMeasureSpec(realHeight, View.MeasureSpec.getMode(
                heightMeasure)) : 0;
    }

    @Override
    public int getHeightType() {
        return heightType;
    }

    @Override
    public void onAnimationRunning() {
    }

    @Override
    public void onAnimationDone(int type) {

    }
}

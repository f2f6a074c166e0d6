/*
 * Abstract base layout for the panel. It holds the background image, the card group and three
 * bottom buttons, and it sizes itself from the number of cards shown. Construction computes the
 * empty, single-card and multiple-card heights, adding the scaled navigation bar value when the
 * bar is shown, and registers the height animator under key 1. onMeasure takes the card group's
 * height type and picks one of those heights, except while the animator runs, when it keeps the
 * current layout height. Subclasses handle the three button clicks, and initViews must bind the
 * views before a non-empty panel is measured.
 */
package com.coloros.personalassistant.ui.panel.baseview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.coloros.personalassistant.BaseApplication;
import com.coloros.personalassistant.animation.AnimatorStateListener;
import com.coloros.personalassistant.height.UiUtils;
import com.coloros.personalassistant.smartpanel.R;
import com.coloros.personalassistant.ui.common.view.PARelativeLayout;
import com.coloros.personalassistant.ui.panel.animation.PanelAnimationManager;
import com.coloros.personalassistant.ui.panel.cardgroup.CardViewGroup;
import com.coloros.personalassistant.util.CompatUtil;

public abstract class SmartPanelBaseView extends PARelativeLayout implements View.OnClickListener {
    protected PanelBottomButton startButton;
    protected PanelBottomButton middleButton;
    protected PanelBottomButton endButton;
    protected int emptyHeight;
    protected int singleCardHeight;
    protected int multipleCardsHeight;
    protected ImageView backgroundView;
    protected CardViewGroup cardViewGroup;
    protected View mainLayout;
    /**
     * Replaced in initHeights by the actual navigation bar state. The same value drives both the
     * extra height and the button bottom margins, so the two stay in step.
     */
    private boolean navigationBarShown = true;
    /**
     * When true, initViews binds no views and onMeasure uses the empty height without touching the
     * card group.
     */
    private boolean isEmpty = false;

    /**
     * Each frame reads the "panel_height" animated value and writes it straight into the layout
     * params. Frames without that property are ignored.
     */
    AnimatorStateListener heightAnimator = new AnimatorStateListener("SmartPanelHeight", null) {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Integer value = (Integer) animation.getAnimatedValue("panel_height");
            if (value != null) {
                setPanelHeight(value);
            }
        }
    };

    public SmartPanelBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeights();
    }

    public SmartPanelBaseView(Context context) {
        super(context);
        initHeights();
    }

    /**
     * The resource integers are used directly as pixel heights in onMeasure. For example, an empty
     * height of 300 with a navigation bar value of 48 gives 348 when the bar is shown.
     */
    private void initHeights() {
        CompatUtil.adjustDensity(BaseApplication.getContext());
        navigationBarShown = UiUtils.isNavigationBarShown();
        if (navigationBarShown) {
            emptyHeight = getResources().getInteger(R.integer.panel_height_empty) + CompatUtil.getNavBarScaledDensity(BaseApplication.getContext());
            singleCardHeight = getResources().getInteger(R.integer.panel_height_single_card) + CompatUtil.getNavBarScaledDensity(BaseApplication.getContext());
            multipleCardsHeight = getResources().getInteger(R.integer.panel_height_multiple_cards) + CompatUtil.getNavBarScaledDensity(BaseApplication.getContext());
        } else {
            emptyHeight = getResources().getInteger(R.integer.panel_height_empty);
            singleCardHeight = getResources().getInteger(R.integer.panel_height_single_card);
            multipleCardsHeight = getResources().getInteger(R.integer.panel_height_multiple_cards);
        }
        PanelAnimationManager.getInstance().putAnimation(1, heightAnimator);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void disableForceDark() {
        if (backgroundView != null) {
            backgroundView.setForceDarkAllowed(false);
        }
    }

    /**
     * Registers the animator again under key 1. For an empty panel it returns before binding, so
     * the view fields stay null.
     */
    public void initViews() {
        PanelAnimationManager.getInstance().putAnimation(1, heightAnimator);
        if (isEmpty) {
            return;
        }
        backgroundView = findViewById(R.id.iv_bg);
        // setForceDarkAllowed exists only from API level Q, so the call is guarded by the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            disableForceDark();
        }
        mainLayout = findViewById(R.id.main_relative_layout);
        startButton = findViewById(R.id.bottom_start_button);
        middleButton = findViewById(R.id.bottom_middle_button);
        endButton = findViewById(R.id.bottom_end_button);
        startButton.setOnClickListener(this);
        middleButton.setOnClickListener(this);
        endButton.setOnClickListener(this);

        cardViewGroup = findViewById(R.id.card_child_group);
        // Raises the buttons by the same navigation bar value that was added to the panel heights.
        if (navigationBarShown) {
            int navBarHeight = CompatUtil.getNavBarScaledDensity(BaseApplication.getContext());
            UiUtils.setBottomMargin(startButton, navBarHeight);
            UiUtils.setBottomMargin(middleButton, navBarHeight);
            UiUtils.setBottomMargin(endButton, navBarHeight);
        }
    }

    /**
     * Requires initViews to have run on a non-empty panel, because cardViewGroup is otherwise
     * null.
     */
    public int getCardViewManagerHeightType() {
        return cardViewGroup.getPresenter().getHeightType();
    }

    public View getView() {
        return mainLayout;
    }

    /**
     * Needs layout params to already exist; setLayoutParams then triggers a new layout with the
     * given pixel height.
     */
    public void setPanelHeight(int value) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = value;
        setLayoutParams(params);
    }

    public abstract void onStartButtonClick();

    public abstract void onMiddleButtonClick();

    public abstract void onEndButtonClick();

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.bottom_start_button) {
            onStartButtonClick();
        } else if (viewId == R.id.bottom_middle_button) {
            onMiddleButtonClick();
        } else if (viewId == R.id.bottom_end_button) {
            onEndButtonClick();
        }
    }

    @SuppressLint("SwitchIntDef")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 0 is the no-card type and is used when the panel is empty. Any type value outside 0 to 2
        // keeps the empty height through the default branch.
        int type = 0;
        if (!isEmpty) {
            type = cardViewGroup.getPresenter().getHeightType();
        }
        int height = emptyHeight;
        // 0: no card, 1: single card, 2: multiple cards
        switch (type) {
            case 0:
                height = emptyHeight;
                break;
            case 1:
                height = singleCardHeight;
                break;
            case 2:
                height = multipleCardsHeight;
                break;
            default:
                break;
        }
        // The cast assumes the parent supplies FrameLayout params. While the animator runs, the
        // height comes from the params each frame sets, so measurement follows the animation. If
        // the params are null, the computed height is used.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (heightAnimator.isRunning() && params != null) {
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(
                            params.height, MeasureSpec.getMode(heightMeasureSpec)));
        } else {
            // Keeps the parent's measure mode but replaces its size with the height chosen for the
            // card count.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(
                            height, MeasureSpec.getMode(heightMeasureSpec)));
        }
    }

    /**
     * Must be called before initViews to skip view binding. It changes the measured height from
     * the next measure pass.
     */
    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }
}

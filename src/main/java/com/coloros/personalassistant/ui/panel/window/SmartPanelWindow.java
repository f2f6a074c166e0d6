/*
 * A full-screen view that hosts the smart panel card in a floating window and runs its show and
 * hide animations through the shared PanelAnimationManager state machine. The constructor
 * registers a home and recents receiver, creates the FloatingWindow and asks for focus. show then
 * inflates the panel, adds the card and starts the show animation, which waits for window focus.
 * Dismissals lead to realRemoveCard, which removes the panel view and runs the stored dismiss
 * callback once; onCardRemoved then unregisters the receiver, reports completion through
 * SmartPanelManager and releases the animation manager. The manager's isIdle gate stops show, hide
 * and touch handling from starting while another animation runs.
 */
package com.coloros.personalassistant.ui.panel.window;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import com.coloros.personalassistant.animation.ViewAnimationListener;
import com.coloros.personalassistant.callback.ShowCallback;
import com.coloros.personalassistant.callback.ToggleCallback;
import com.coloros.personalassistant.height.SmartPanelManager;
import com.coloros.personalassistant.height.UiUtils;
import com.coloros.personalassistant.floating.FloatingWindow;
import com.coloros.personalassistant.smartpanel.R;
import com.coloros.personalassistant.ui.base.BasePAWindow;
import com.coloros.personalassistant.ui.common.monitor.ForegroundWindowMonitor;
import com.coloros.personalassistant.ui.panel.SmartPanel;
import com.coloros.personalassistant.ui.panel.animation.AnimationStateMachine;
import com.coloros.personalassistant.ui.panel.animation.PanelAnimationManager;
import com.coloros.personalassistant.util.CompatUtil;
import com.coloros.personalassistant.util.LogUtil;
import com.coloros.personalassistant.util.StatisticsUtils;

@SuppressLint("ViewConstructor")
public class SmartPanelWindow extends BasePAWindow implements AnimationStateMachine.StateMachineListener, ToggleCallback {
    private static final String TAG = " SmartPanelWindow";
    private SmartPanel smartPanel;
    private PanelAnimationManager animationController;
    private final PathInterpolator mInterpolator = new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f);
    /**
     * Tracks registration so that each of register and unregister happens once; unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered.
     */
    private boolean homeReceiverRegistered = false;
    /**
     * Mirrors the last onWindowFocusChanged value; while it is false, touch-down events are
     * ignored and the show animation polls for focus.
     */
    private boolean hasWindowFocus = false;
    /**
     * Counts the 10 ms focus polls of the show animation; it is reset to 0 at each show start and
     * capped at 20.
     */
    private int showRetryCount = 0;
    /**
     * Stored by playHidePanelAnimation and used once in realRemoveCard. A hide refused by the idle
     * check, or one whose animation fails to load, never stores it, so that callback does not run.
     */
    private ShowCallback dismissCallback;

    /**
     * The order matters: applyDisplayCutoutMode reads cardViewManager's layout params, so it must
     * come after the FloatingWindow is created. Focus is requested in a posted runnable, so it
     * runs later on the view's message queue rather than during construction.
     */
    public SmartPanelWindow(Context context) {
        super(context);
        animationController = PanelAnimationManager.getInstance();
        animationController.init(context);
        setUpWindow();
        cardViewManager = new FloatingWindow(context, "BreenoSmartPanel");
        applyDisplayCutoutMode();
        post(() -> {
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
        });
    }

    private void applyDisplayCutoutMode() {
        LogUtil.logDebug(TAG, "setDisplayCutoutMode ");
        WindowManager.LayoutParams layoutParams = cardViewManager.getLayoutParams();
        // Set via reflection so the window may extend into the display cutout
        try {
            // If the field is missing or cannot be set, the exception is only printed and the
            // window keeps its default cutout mode.
            Field field = WindowManager.LayoutParams.class.getDeclaredField("layoutInDisplayCutoutMode");
            field.setInt(layoutParams, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playHidePanelAnimation(ShowCallback dismissCallback) {
        // The callback is stored only after the animation loads, so a failed load returns and
        // drops it. Start and end are reported to the state machine as type 1, which is the type
        // onAnimationDone removes the card on.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_full_hide_panel);
        if (animation == null) {
            return;
        }
        this.dismissCallback = dismissCallback;
        animation.setAnimationListener(new ViewAnimationListener("playHidePanelAnimation", animation) {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                animationController.getStateMachineCallback().onAnimationEnd(1);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                LogUtil.logVerbose(TAG, "playHidePanelAnimation  onAnimationStart ");
                animationController.getStateMachineCallback().onAnimationStart(1);
            }
        });
        if (smartPanel != null) {
            smartPanel.startAnimation(animation);
        }
    }

    private BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Only a close-dialogs broadcast with reason homekey or recentapps dismisses the
            // panel, recorded as home or recent; all other reasons are ignored.
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                LogUtil.logDebug(TAG, "action:" + action + ",reason:" + reason);
                if (TextUtils.equals(reason, "homekey") || TextUtils.equals(reason, "recentapps")) {
                    SmartPanelManager.dismissPanel(TextUtils.equals(reason, "homekey") ? "home" : "recent");
                }
            }
        }
    };

    private void unregisterHomeReceiver() {
        if (homeReceiver != null && context != null) {
            // Does nothing when the receiver is not registered; if the framework throws
            // IllegalArgumentException, it is logged and the flag stays true.
            if (homeReceiverRegistered) {
                LogUtil.logDebug(TAG, "unregister mHomeReceiver, attemptCleanup...");
                try {
                    context.unregisterReceiver(homeReceiver);
                    homeReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil.logError(TAG, e.getMessage());
                }
            }
        }
    }

    private void inflatePanel() {
        // The panel is pinned to the bottom at its minimum height while this view fills the
        // screen, so the area above the panel is what onTouchEvent treats as blank.
        smartPanel = (SmartPanel) LayoutInflater.from(context).inflate(R.layout.layout_smart_panel, null);
        smartPanel.setEmpty(false);
        smartPanel.initView(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, smartPanel.getMinHeight());
        params.gravity = Gravity.BOTTOM;
        addView(smartPanel, params);
    }

    @SuppressLint("InflateParams")
    private void setUpWindow() {
        // Registers the receiver and makes this view match its parent in both directions.
        registerHomeReceiver();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        LogUtil.logDebug(TAG, "SmartPanelWindow add done ");
    }

    private void detachPanel() {
        // Drops the panel reference and removes the display-enable listener that show added.
        smartPanel = null;
        ForegroundWindowMonitor.getInstance().removeDisplayEnableListener(this);
    }

    private void hidePanel(ShowCallback dismissCallback) {
        // Refused outright while the animation manager is busy. Otherwise type 1 is marked ready
        // and this window listens for onAnimationDone before the manager's panel animation starts.
        if (!animationController.isIdle()) {
            LogUtil.logDebug(TAG, "can not playHidePanelAnimation");
            return;
        }
        animationController.getStateMachineCallback().onAnimationReady(1);
        animationController.addStateMachineListener(this);
        // The hide animation plays once the drag animation reports it is running (not done).
        animationController.startPanelAnimation(true, (dragDone) -> {
            if (!dragDone) {
                playHidePanelAnimation(dismissCallback);
            }
        });
    }

    public void dismiss(ShowCallback dismissCallback) {
        hidePanel(dismissCallback);
    }

    @Override
    public void onAnimationRunning() {
        LogUtil.logDebug(TAG, "onAnimationRunning ");
    }

    @Override
    public void onToggle(boolean enable) {
        LogUtil.logDebug(TAG, "onDisplayEnableChanged " + enable);
        if (!enable) {
            dismiss(null);
        }
    }

    @Override
    public void onAnimationDone(int type) {
        // Only type 1 completions remove the card. This window's listener is removed first, so
        // later animations on the shared manager no longer reach it.
        if (1 == type) {
            animationController.removeStateMachineListener(this);
            realRemoveCard();
        }
    }

    @Override
    public boolean isCardAdded() {
        return super.isCardAdded();
    }

    public SmartPanel getSmartPanel() {
        return smartPanel;
    }

    @Override
    protected void onCardRemoved() {
        detachPanel();
        SmartPanelManager.dismissPanelDone();
        unregisterHomeReceiver();
        animationController.release();
    }

    /**
     * Takes the panel out of the window first, so it detaches (and runs a clicked button's action)
     * before the window goes.
     */
    private void removeCard() {
        if (smartPanel != null) {
            removeView(smartPanel);
        }
    }

    @Override
    protected void realRemoveCard() {
        // The dismiss callback runs after the panel view is gone but before the base class removes
        // the window, and it is set to null so it fires at most once.
        removeCard();
        if (dismissCallback != null) {
            dismissCallback.onShow();
            dismissCallback = null;
        }
        super.realRemoveCard();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Matching the controller's refusal to show in landscape, turning to landscape removes the
        // panel through the immediate non-screen-off path.
        super.onConfigurationChanged(newConfig);
        if (UiUtils.isLandscape()) {
            dismissPanelImmediate(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(TAG, "onKey: getKeyCode = " + keyCode);
        // Back dismisses with the reason back, and the key event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SmartPanelManager.dismissPanel("back");
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a single-pointer ACTION_DOWN is handled here; everything else goes to the
        // superclass. While an animation runs or the window lacks focus, the down event is
        // consumed and ignored.
        final int pointerCount = event.getPointerCount();
        if (pointerCount > 1) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event);
        }
        if (!animationController.isIdle()) {
            LogUtil.logDebug(TAG, "do not response when running animation ");
            return true;
        }
        if (!hasWindowFocus) {
            LogUtil.logDebug(TAG, "currently no focus, don't handle it");
            return true;
        }
        float eventY = event.getY();
        // With no panel attached, the window removes itself immediately.
        if (smartPanel == null) {
            dismissPanelImmediate(false);
            return super.onTouchEvent(event);
        }
        int[] location = new int[2];
        // location[1] is the panel's top in screen coordinates, while eventY is relative to this
        // view. If the view starts at screen y 0 and the panel top is at 1200, a tap at y 800
        // dismisses and a tap at 1500 goes on to the superclass.
        smartPanel.getLocationOnScreen(location);
        LogUtil.logDebug(TAG, "onTouchEvent" + location[0] + "," + location[1] + " eventY " + eventY);
        // A touch above the panel dismisses it
        if (eventY <= location[1]) {
            StatisticsUtils.PanelStatistics.getInstance().addUserAction("clickBlank", null, null);
            dismiss(null);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        CompatUtil.reportWindowTime("BreenoSmartPanel");
        hasWindowFocus = hasFocus;
        LogUtil.logDebug(TAG, "onWindowFocusChanged hasFocus=" + hasFocus);
        // Losing focus during an animation only sets auto-hide on the manager; when the manager is
        // idle, windowFocusLoss is recorded and the panel animates out.
        if (!hasFocus) {
            if (!animationController.isIdle()) {
                animationController.setAutoHidePanel(true);
            } else {
                StatisticsUtils.PanelStatistics.getInstance().addUserAction("windowFocusLoss", null, null);
                dismiss(null);
            }
        }
    }

    public void show() {
        // The panel is inflated only once per window, and it must exist before addCardView and the
        // show animation, which returns early without it.
        if (smartPanel == null) {
            inflatePanel();
        }
        addCardView();
        ForegroundWindowMonitor.getInstance().addDisplayEnableListener(this);
        playShowPanelAnimation();
    }

    public void dismissPanelImmediate(boolean isScreenOff) {
        // With isScreenOff, the card is removed at once and auto-hide is set whatever the
        // animation state. Otherwise a busy manager only gets auto-hide and the card stays. When
        // the manager is idle, the panel animation starts with false and no callback, and the card
        // is removed right away.
        if (isScreenOff) {
            LogUtil.logDebug(TAG, "dismissPanelImmediate isScreenOff can not playShowPanelAnimation");
            realRemoveCard();
            animationController.setAutoHidePanel(true);
            return;
        }
        if (!animationController.isIdle()) {
            LogUtil.logDebug(TAG, "dismissPanelImmediate can not playShowPanelAnimation");
            animationController.setAutoHidePanel(true);
            return;
        }
        animationController.startPanelAnimation(false, null);
        realRemoveCard();
    }

    @SuppressLint("WrongConstant")
    public void playShowPanelAnimation() {
        // Refuses when the manager is busy or the animation or panel is missing. Readiness is
        // marked as type 2 just before the start, while the listener reports start and end as type
        // 1.
        if (!animationController.isIdle()) {
            LogUtil.logDebug(TAG, "can not playShowPanelAnimation");
            return;
        }
        Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_full_show_panel);
        if (showAnimation == null) {
            return;
        }
        if (smartPanel == null) {
            return;
        }
        showRetryCount = 0;
        showAnimation.setAnimationListener(new ViewAnimationListener("playShowPanelAnimation", showAnimation) {
            // Reports the show start and passes the panel's height type to the manager, using 0 if
            // the panel has already been detached.
            private void startColorScreenDragger() {
                LogUtil.logVerbose(TAG, "startColorScreenDragger");
                animationController.getStateMachineCallback().onAnimationStart(1);
                int heightType = smartPanel == null ? 0 : smartPanel.getCardViewManagerHeightType();
                animationController.dispatchAnimationState(heightType);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                animationController.getStateMachineCallback().onAnimationEnd(1);
            }

            @SuppressLint("NewApi")
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                // Without focus, the drag start is deferred. Counting the first 10 ms delay plus
                // up to 20 retries, the check runs at most 21 times over about 210 ms. If focus
                // never arrives, the toast is shown, the animation is cancelled, the card is
                // removed and the state machine is returned to idle.
                if (!hasWindowFocus) {
                    LogUtil.logError(TAG, "hasFocus false");
                    final Handler handler = new Handler();
                    // Poll for window focus every 10 ms, up to 20 times, before giving up
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!hasWindowFocus && showRetryCount < 20) {
                                showRetryCount++;
                                handler.postDelayed(this, 10);
                            } else {
                                if (hasWindowFocus) {
                                    startColorScreenDragger();
                                } else {
                                    UiUtils.showToast(context, R.string.can_not_show_panel);
                                    showAnimation.cancel();
                                    realRemoveCard();
                                    animationController.getStateMachineCallback().onAnimationIdle();
                                }

                            }
                        }

                    }, 10);
                } else {
                    startColorScreenDragger();
                }
            }


        });
        animationController.getStateMachineCallback().onAnimationReady(2);
        smartPanel.startAnimation(showAnimation);
    }

    public void registerHomeReceiver() {
        // The flag guard makes repeated calls register only once; setUpWindow calls this during
        // construction.
        if (context != null && !homeReceiverRegistered) {
            LogUtil.logDebug(TAG, "registerHomeReceiver");
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(homeReceiver, filter);
            homeReceiverRegistered = true;
        }
    }

    public void destroy() {
        // Removes this window's state-machine listener first, so a later onAnimationDone no longer
        // reaches it, then runs removal and teardown directly.
        animationController.removeStateMachineListener(this);
        realRemoveCard();
        onCardRemoved();
    }
}

/*
 * Drives a system drag-window animation for the panel and reports when it has finished. A global
 * setting, watched through a content observer, tells whether the animation is done. Each change of
 * that flag goes first to a pending listener, which is kept until it has been told done, and then
 * to the registered listeners. Callers pick an animation type from a card count or from the last
 * type sent. The type maps to an anim resource, and a message on the given looper's handler later
 * starts the window: directly above SDK P, and through reflection on P and below. The last type
 * sent is remembered so repeats are dropped and the reverse animation can be chosen.
 */
package com.coloros.personalassistant.ui.panel.animation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.OppoWindowManager;

import androidx.annotation.NonNull;

import com.coloros.personalassistant.BaseApplication;
import com.coloros.personalassistant.smartpanel.R;
import com.coloros.personalassistant.util.LogUtil;
import com.coloros.personalassistant.util.SettingUtil;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ColorScreenDragger {

    /**
     * Backed by a ConcurrentHashMap, so notifyListeners can iterate while listeners are added or
     * removed; the set ignores duplicates.
     */
    private final Set<DragStateListener> listeners = Collections
            .newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    private Context context;
    private boolean observerRegistered;
    /**
     * Last type accepted by sendDragWindowMessage. It stays -1 until one is sent, and while it is
     * -1 getAnimationType returns -1.
     */
    private int dragAnimType = -1;
    private DragHandler handler;
    /**
     * Listener passed with the latest send request. It is replaced on every send, even one that
     * sends nothing, and cleared once it has been told the animation is done.
     */
    private DragStateListener pendingListener;
    /**
     * Resource id of the last window started successfully; 0 means none. It is reset to 0 when the
     * setting reports done.
     */
    private int dragAnimRes = 0;
    private boolean dragAnimDone;
    private boolean needsRefresh;
    /**
     * Built with a no-argument Handler, so onChange runs on the thread that constructs this
     * object, and that thread must have a Looper.
     */
    private ContentObserver stateObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            boolean done = getScreenDraggerState(context);
            if (!done) {
                needsRefresh = true;
            }
            // On done, the stored resource is cleared so onAnimationTimeOut will not restart the
            // window.
            if (done) {
                setDragAnimRes(0);
            }
            updateDragAnimDone(done);
            LogUtil.logInfo("ColorScreenDragger", "onScreenDraggerStateChange  state = " + done);
        }
    };

    /**
     * Reads the current state before listening, so dragAnimDone starts right. No listeners exist
     * yet, so that first update notifies nobody. Window start messages run on the given looper.
     */
    ColorScreenDragger(Context context, Looper looper) {
        this.context = context;
        registerObserver();
        handler = new DragHandler(looper);
    }

    /**
     * getScreenDraggerState 获取当前Color动画状态是否完成
     *
     * @param context 上下文
     * @return 是是否完成
     */
    private boolean getScreenDraggerState(Context context) {
        // A missing setting reads as 0, which counts as done; any other value means the animation
        // is still running.
        int state = SettingUtil
                .getGlobalInt("personal_assistant_animation_state",
                        0);
        boolean draggerState = state == 0;
        LogUtil.logInfo("ColorScreenDragger", "getScreenDraggerState state = " + state);
        return draggerState;
    }

    /**
     * 注册Color动画监听
     */
    private void registerObserver() {
        if (observerRegistered) {
            return;
        }
        updateDragAnimDone(getScreenDraggerState(context));
        context.getContentResolver().registerContentObserver(Settings.Global
                .getUriFor("personal_assistant_animation_state"), true, stateObserver);
        observerRegistered = true;
    }

    /**
     * 更新对外结果状态
     *
     * @param result 是否完成？
     * @return 是否完成？
     */
    private boolean updateDragAnimDone(boolean result) {
        // Listeners are told only on a real change; a repeated value returns without calling them.
        if (result == dragAnimDone) {
            return dragAnimDone;
        }
        dragAnimDone = result;
        notifyListeners();
        return dragAnimDone;
    }

    /**
     * 通知监听器
     */
    private void notifyListeners() {
        // The pending listener hears first and keeps hearing not-done updates; it is dropped only
        // after a done update.
        if (pendingListener != null) {
            pendingListener.onDragStateChanged(dragAnimDone);
        }
        for (DragStateListener listener : listeners) {
            listener.onDragStateChanged(dragAnimDone);
        }
        if (pendingListener != null && dragAnimDone) {
            pendingListener = null;
        }
    }

    /**
     * 取消监听器
     */
    private void unregisterObserver() {
        if (!observerRegistered) {
            return;
        }
        context.getContentResolver().unregisterContentObserver(stateObserver);
        observerRegistered = false;
    }

    /**
     * 设置拖拽动画类型
     *
     * @param newDragAnimType 拖拽动画类型
     * @return 是否设置成功？
     */
    private boolean setDragAnimType(int newDragAnimType) {
        LogUtil.logDebug("ColorScreenDragger", " setDragAnimType = " + dragAnimType + " new = " + newDragAnimType);
        // Returns false for a repeat, so the same window is not started twice in a row.
        if (newDragAnimType == dragAnimType) {
            return false;
        }
        dragAnimType = newDragAnimType;
        return true;
    }

    void addListener(DragStateListener listener) {
        // Null is ignored, so the loop in notifyListeners never meets a null entry.
        if (listener == null) {
            return;
        }
        this.listeners.add(listener);
    }

    void startDragAnim(boolean fold2Unfold, DragStateListener listener) {
        // Plays the reverse of the last type sent, with no delay.
        int type = getAnimationType(fold2Unfold);
        sendDragWindowMessage(type, 0, listener);
    }

    @SuppressLint("SwitchIntDef")
    private int getAnimationType(boolean fold2Unfold) {
        // Maps the last type sent to its reverse. For example, type 1 (bottom to single) gives 5
        // (single to bottom) when fold2Unfold is true, or 12, the without-anim variant, when
        // false. Type 14 gives 15 either way. Both -1 and the reverse types themselves give -1, so
        // no window starts.
        switch (dragAnimType) {
            case 0:
            case 8:
                return fold2Unfold ? 4
                        : 11;
            case 1:
            case 7:
            case 10:
                return fold2Unfold ? 5
                        : 12;
            case 2:
            case 9:
                return fold2Unfold ? 6
                        : 13;
            case 14:
                return 15;
            default:
                return -1;
        }
    }

    void startDragAnimByCardCount(int cardCount, DragStateListener listener) {
        LogUtil.logDebug("ColorScreenDragger", " startColorScreenDraggerByCardCount = " + cardCount);
        int totalType = -1;
        // Counts 0 to 2 map to the bottom-to-empty, bottom-to-single and bottom-to-multiple types,
        // and 3 maps to 14, the hide-card variant. Any other count gives -1, which only stores the
        // listener.
        switch (cardCount) {
            case 0:
                totalType = 0;
                break;
            case 1:
                totalType = 1;
                break;
            case 2:
                totalType = 2;
                break;
            case 3:
                totalType = 14;
                break;
            default:
                break;
        }
        sendDragWindowMessage(totalType, 0, listener);
    }

    void removeListener(DragStateListener listener) {
        if (listener == null) {
            return;
        }
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    /**
     * sendColorDragWindowMessage 发送拖拽隐藏动画消息
     *
     * @param totalType 动画类型
     */
    void sendDragWindowMessage(int totalType, long delay, DragStateListener listener) {
        LogUtil.logDebug("ColorScreenDragger", " sendColorDragWindowMessage = " + totalType);
        // what 1000 is the only code DragHandler acts on; arg1 carries the resource id.
        Message msg = new Message();
        msg.what = 1000;
        int resId = getAnimationResId(totalType);
        msg.arg1 = resId;
        // The listener is stored before the checks, so even a request that sends nothing replaces
        // the previous pending listener.
        this.pendingListener = listener;
        if (resId == -1) {
            return;
        }
        // The type is recorded here, before the delayed message runs, so getAnimationType already
        // sees it. A same-type request is dropped: for example, two card counts of 2 in a row send
        // one message.
        if (!setDragAnimType(totalType)) {
            return;
        }
        // delay is in milliseconds; startDragAnim and startDragAnimByCardCount both pass 0.
        handler.sendMessageDelayed(msg, delay);
    }

    public void setDragAnimRes(int dragAnimRes) {
        LogUtil.logDebug("ColorScreenDragger", " setDragAnimRes = " + dragAnimRes);
        this.dragAnimRes = dragAnimRes;
    }

    /**
     * Starts the fold-to-unfold reverse of the last type at once on the calling thread. It skips
     * the handler and leaves dragAnimType unchanged.
     */
    public void startDefaultDragAnim() {
        int type = getAnimationType(true);
        int resId = getAnimationResId(type);
        if (resId != -1) {
            startColorDragWindow(resId);
        }
    }

    public void onAnimationTimeOut() {
        LogUtil.logDebug("ColorScreenDragger", " dealWithAnimationTimeOut mDragAnimDone " + dragAnimDone
                + " mDragAnimType = " + dragAnimType);
        // Restarts the last window only when done is reported and a resource was recorded after
        // the last done change.
        if (dragAnimDone && dragAnimRes != 0) {
            startColorDragWindow(dragAnimRes);
        }
    }

    /**
     * 启动Color拖拽窗口
     *
     * @param resId 资源ID
     */
    private void startColorDragWindow(int resId) {
        String pkg = BaseApplication.getContext().getPackageName();
        LogUtil.logDebug("ColorScreenDragger", "startColorDragWindow   " + pkg + " resId" + resId);
        // Above P the window manager class is called directly; on P and below the hidden binder
        // method is found by reflection.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            startWindowDirect(pkg, resId);
        } else {
            startWindowByReflection(pkg, resId);
        }
    }

    @SuppressLint("PrivateApi")
    private void startWindowByReflection(String pkg, int resId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("density",
                    BaseApplication.getContext().getResources().getConfiguration().densityDpi);
            // Looks up the window service binder and wraps it in its interface. It then invokes
            // the drag-window method with the package, the resource, the constant 2 and a bundle
            // holding the screen density.
            Class<?> smClz = Class.forName("android.os.ServiceManager");
            Method getService = smClz.getDeclaredMethod("getService", String.class);
            IBinder wm = (IBinder) getService.invoke(null, "window");
            Class<?> wmsClz = Class.forName("android.view.IWindowManager$Stub");
            Method asInterfaceMethod = wmsClz.getMethod("asInterface", IBinder.class);
            Object iwm = asInterfaceMethod.invoke(null, wm);
            Class<?> iwmClz = Class.forName("android.view.IWindowManager");
            @SuppressLint("SoonBlockedPrivateApi") Method startColorDragWindow =
                    iwmClz.getDeclaredMethod("startColorDragWindow", String.class, int.class,
                            int.class, Bundle.class);
            startColorDragWindow.invoke(iwm, pkg, resId, 2, bundle);
            // Recorded only after the call returns; any failure is logged and leaves dragAnimRes
            // as it was.
            setDragAnimRes(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startWindowDirect(String pkg, int resId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("density",
                    BaseApplication.getContext().getResources().getConfiguration().densityDpi);
            OppoWindowManager windowManager = new OppoWindowManager();
            windowManager.startColorDragWindow(pkg, resId, 2, bundle);
            setDragAnimRes(resId);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void destroy() {
        // Stops watching the setting and drops every listener, so no setting change reaches a
        // listener afterwards.
        unregisterObserver();
        listeners.clear();
        pendingListener = null;
    }

    @SuppressLint("SwitchIntDef")
    private int getAnimationResId(int totalType) {
        LogUtil.logDebug("ColorScreenDragger", "getAnimationResId type :" + totalType);
        int resId = -1;
        // Type 3 and any value outside 0 to 15 return -1, which callers treat as no animation.
        switch (totalType) {
            case 0:
                resId = R.anim.screen_drager_bottom_to_empty;
                break;
            case 1:
                resId = R.anim.screen_drager_bottom_to_single;
                break;
            case 2:
                resId = R.anim.screen_drager_bottom_to_multiple;
                break;
            case 4:
                resId = R.anim.screen_drager_empty_to_bottom;
                break;
            case 5:
                resId = R.anim.screen_drager_single_to_bottom;
                break;
            case 6:
                resId = R.anim.screen_drager_multiple_to_bottom;
                break;
            case 7:
                resId = R.anim.screen_drager_empty_to_single;
                break;
            case 8:
                resId = R.anim.screen_drager_single_to_empty;
                break;
            case 9:
                resId = R.anim.screen_drager_single_to_multiple;
                break;
            case 10:
                resId = R.anim.screen_drager_multiple_to_single;
                break;
            case 11:
                resId = R.anim.screen_drager_empty_to_bottom_with_out_anim;
                break;
            case 12:
                resId = R.anim.screen_drager_single_to_bottom_with_out_anim;
                break;
            case 13:
                resId = R.anim.screen_drager_multiple_to_bottom_with_out_anim;
                break;
            case 14:
                resId = R.anim.screen_drager_bottom_to_empty_with_hide_card;
                break;
            case 15:
                resId = R.anim.screen_drager_empty_to_bottom_with_hide_card;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Called with the new done flag each time it changes.
     */
    public interface DragStateListener {
        /**
         * 拖拽动画是否完成
         *
         * @param result 是否完成?
         */
        void onDragStateChanged(boolean result);
    }

    /**
     * Runs on the looper passed to the constructor, so windows start on that thread; messages
     * other than 1000 are ignored.
     */
    private class DragHandler extends Handler {

        DragHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1000) {
                int resId = msg.arg1;
                LogUtil.logDebug("ColorScreenDragger", "MSG_START_COLOR_DRAG_WINDOW   resId = " + resId);
                startColorDragWindow(resId);
            }
        }
    }


}

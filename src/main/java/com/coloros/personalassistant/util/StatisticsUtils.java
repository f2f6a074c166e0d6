/*
 * Builds and sends analytics events. reportEventWithPairs turns alternating key and value
 * arguments into a string map, which reportEvent sends with the application context.
 * PanelStatistics is a process-wide singleton that records one panel session. openPanel starts a
 * session, and addUserAction with a closing reason stores that reason and calls uploadPanelAction.
 * That method turns the session into one JSON string on a shared cached thread pool and reports it
 * as the userActions value of a panelAction event. A windowFocusLoss reason is not closed at once
 * but delayed through a main-thread Handler.
 */
package com.coloros.personalassistant.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.coloros.personalassistant.BaseApplication;
import com.oppo.statistics.NearMeStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计工具
 */
public class StatisticsUtils {
    /**
     * Created lazily by ensureExecutor with double-checked locking. volatile makes the fully built
     * pool visible to every thread that reads it as non-null.
     */
    private static volatile ExecutorService executor;

    public static class PanelStatistics {
        private static final String PANEL_EVENT = "panelAction";
        private static final long FOCUS_LOSS_DELAY = 800L;
        private static final int WHAT_REPORT_FOCUS_LOSS = 1;

        /**
         * panelOpen is true only between openPanel and the next close. While it is false,
         * addUserAction ignores every call, which also drops a delayed focus loss that arrives
         * after another close.
         */
        private boolean panelOpen;
        private String panelId;
        private OpenInfo openInfo;
        private List<UserAction> userActions;
        private CloseInfo closeInfo;
        private volatile static PanelStatistics instance;
        private Handler handler;


        /**
         * Builds the event under the instance lock, so it never interleaves with openPanel or
         * addUserAction. The session's open and close data are taken and the session is ended
         * before the task runs, so a close or open that follows neither repeats nor ends it.
         */
        private void uploadPanelAction() {
            ensureExecutor();
            // resetState replaces these info objects with new ones instead of clearing their
            // fields, so a later openPanel cannot change what this queued task reports.
            final OpenInfo openInfo = this.openInfo;
            final CloseInfo closeInfo = this.closeInfo;
            panelOpen = false;

            executor.execute(() -> {
                synchronized (PanelStatistics.this) {
                    JSONObject resultJson = new JSONObject(new LinkedHashMap<>());
                    try {
                        final JSONObject openJson = new JSONObject(new LinkedHashMap<>());
                        putIfNotNull(openJson, "openBy", openInfo.openBy);
                        putIfNotNull(openJson, "time", openInfo.time);
                        putIfNotNull(openJson, "cardCount", openInfo.cardCount);
                        putIfNotNull(resultJson, "open", openJson);

                        if (userActions.size() > 0) {
                            JSONArray userActionArray = new JSONArray();
                            for (UserAction action : userActions) {
                                JSONObject actionJson = new JSONObject(new LinkedHashMap<>());
                                putIfNotNull(actionJson, "userAction", action.userAction);
                                putIfNotNull(actionJson, "targetCard", action.targetCard);
                                putIfNotNull(actionJson, "buttonName", action.buttonName);

                                userActionArray.put(actionJson);
                            }

                            putIfNotNull(resultJson, "operation", userActionArray);
                        }

                        final JSONObject closeJson = new JSONObject(new LinkedHashMap<>());
                        putIfNotNull(closeJson, "closeBy", closeInfo.closeBy);
                        putIfNotNull(closeJson, "targetCard", closeInfo.targetCard);
                        putIfNotNull(closeJson, "buttonName", closeInfo.buttonName);
                        putIfNotNull(resultJson, "close", closeJson);
                    } catch (Exception e) {
                        LogUtil.logDebug("StatisticsUtils", "buildAndUpload exception = " + e);
                    }
                    LogUtil.logDebug("StatisticsUtils", "buildAndUpload resultJson = " + resultJson);
                    // The reported map has the single key userActions, holding the whole JSON text
                    // with its open, operation and close sections in that order.
                    reportEventWithPairs(PANEL_EVENT, "userActions", resultJson.toString());
                }
            });
        }

        public static PanelStatistics getInstance() {
            // Uses double-checked locking on the class, and the volatile instance keeps a
            // half-built object from being seen.
            if (instance == null) {
                synchronized (PanelStatistics.class) {
                    if (instance == null) {
                        instance = new PanelStatistics();
                    }
                }
            }
            return instance;
        }

        private PanelStatistics() {
            openInfo = new OpenInfo();
            userActions = new ArrayList<>();
            closeInfo = new CloseInfo();
            // The Handler is bound to the main looper, so getInstance may be called from any
            // thread while the delayed focus-loss message is still handled on the main thread.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    if (WHAT_REPORT_FOCUS_LOSS == msg.what) {
                        PendingAction pendingAction = (PendingAction) msg.obj;
                        if (pendingAction == null) {
                            return;
                        }
                        // A focus loss that stays pending for 800 ms is recorded as an "other"
                        // close, which takes the default branch and uploads.
                        addUserAction("other", pendingAction.targetCard, pendingAction.buttonName);
                    }
                }
            };
        }

        public synchronized void addUserAction(String closeBy, String targetCard, String buttonName) {
            if (!panelOpen) {
                LogUtil.logDebug("StatisticsUtils", "addUserAction panel has not open! closeBy = "
                        + closeBy + " targetCard = " + targetCard);
                return;
            }
            // Trace: windowFocusLoss at 0 ms queues a message for 800 ms, and a second one
            // replaces it. If screenOff comes at 300 ms, the message is removed and screenOff
            // falls through to close and upload. If nothing comes, the message closes the session
            // as "other" at 800 ms. Other reasons leave the message queued, but once they close
            // the session the late message finds panelOpen false and is dropped.
            switch (closeBy) {
                case "windowFocusLoss":
                    handler.removeMessages(WHAT_REPORT_FOCUS_LOSS);
                    Message msg = handler.obtainMessage(WHAT_REPORT_FOCUS_LOSS, new PendingAction(targetCard, buttonName));
                    handler.sendMessageDelayed(msg, FOCUS_LOSS_DELAY);
                    break;
                case "screenOff":
                    handler.removeMessages(WHAT_REPORT_FOCUS_LOSS);
                    // no break
                default:
                    closeInfo.closeBy = closeBy;
                    closeInfo.targetCard = targetCard;
                    closeInfo.buttonName = buttonName;
                    uploadPanelAction();
                    break;
            }
        }

        public synchronized void openPanel(String openBy, int cardCount) {
            // Dropping any pending focus loss first keeps a message from the previous session from
            // closing this new one.
            handler.removeMessages(WHAT_REPORT_FOCUS_LOSS);
            resetState();
            panelOpen = true;
            openInfo.openBy = openBy;
            // The open time is stored as wall-clock milliseconds in text form, and cardCount is
            // stored as text too, so 3 becomes "3".
            openInfo.time = String.valueOf(System.currentTimeMillis());
            openInfo.cardCount = String.valueOf(cardCount);
        }

        public String getPanelId() {
            return panelId;
        }

        private void resetState() {
            openInfo = new OpenInfo();
            closeInfo = new CloseInfo();
            userActions.clear();
            panelOpen = false;
        }

        private static class OpenInfo {
            private String openBy;
            private String time;
            private String cardCount;
        }

        private static class UserAction {
            private String userAction;
            private String targetCard;
            private String buttonName;
        }

        private static class CloseInfo {
            private String closeBy;
            private String targetCard;
            private String buttonName;
        }

        private static class PendingAction {
            private String targetCard;
            private String buttonName;

            PendingAction(String targetCard, String buttonName) {
                this.targetCard = targetCard;
                this.buttonName = buttonName;
            }
        }

        public void release() {

        }

        /**
         * Null fields are left out of the JSON, so a close with no button name has no buttonName
         * key.
         */
        private void putIfNotNull(JSONObject jsonObject, String key, Object value) throws JSONException {
            if (value != null) {
                jsonObject.put(key, value);
            }
        }
    }

    private static void ensureExecutor() {
        if (executor == null) {
            synchronized (StatisticsUtils.class) {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                }
            }
        }
    }

    /**
     * Unlike reportEvent, this takes the caller's context, sends no extra map and catches any
     * exception from the statistics call.
     */
    public static void onCommonEvent(Context context, String eventID) {
        LogUtil.logVerbose("StatisticsUtils", "onCommon eventID = " + eventID);
        try {
            NearMeStatistics.onCommon(context, "2022001", eventID, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportEvent(String eventId, Map<String, String> eventMap) {
        LogUtil.logVerbose("StatisticsUtils", "onCommon eventId = " + eventId + ", eventMap = " + eventMap);
        NearMeStatistics.onCommon(BaseApplication.getContext(), "2022001", eventId, eventMap);
    }

    /**
     * Even positions are keys and odd positions are their values. A pair is dropped when its key
     * or value string is empty, and a null value counts as empty. For example, ("a", 1, "", 2,
     * "b", null) yields {a=1}. A trailing key without a value is ignored, and a null key becomes
     * the string "null".
     */
    public static void reportEventWithPairs(String eventId, Object... pairs) {
        HashMap<String, String> params = new HashMap<>();
        String pendingKey = null;
        int index = 0;
        for (Object item : pairs) {
            if (index % 2 == 0) {
                pendingKey = String.valueOf(item);
            } else if (!TextUtils.isEmpty(pendingKey)) {
                String value = item == null ? "" : String.valueOf(item);
                if (!TextUtils.isEmpty(value)) {
                    params.put(pendingKey, value);
                }
            }
            index++;
        }

        reportEvent(eventId, params);
    }
}

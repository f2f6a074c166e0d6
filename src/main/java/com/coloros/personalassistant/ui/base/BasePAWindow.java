/*
 * Base frame layout for a window whose attaching and detaching go through the FloatingWindow in
 * cardViewManager, which subclasses must assign. Adding does nothing without a manager, and
 * isCardAdded then reports false. Removal hides the card through the manager and calls
 * onCardRemoved even when no manager is set.
 */
package com.coloros.personalassistant.ui.base;

import android.content.Context;

import com.coloros.personalassistant.floating.FloatingWindow;
import com.coloros.personalassistant.ui.common.view.PAFrameLayout;
import com.coloros.personalassistant.util.LogUtil;

public abstract class BasePAWindow extends PAFrameLayout {
    protected FloatingWindow cardViewManager;

    public BasePAWindow(Context context) {
        super(context);
    }

    protected void addCardView() {
        LogUtil.logDebug(" BasePAWindow", "addCardView");
        if (cardViewManager == null) {
            return;
        }
        cardViewManager.show(this);
    }

    public boolean isCardAdded() {
        if (cardViewManager != null) {
            return cardViewManager.isShowing();
        } else {
            return false;
        }
    }

    protected void realRemoveCard() {
        LogUtil.logDebug(" BasePAWindow", "realRemove ");
        if (cardViewManager != null) {
            cardViewManager.hide();
        }
        onCardRemoved();
    }

    protected abstract void onCardRemoved();
}

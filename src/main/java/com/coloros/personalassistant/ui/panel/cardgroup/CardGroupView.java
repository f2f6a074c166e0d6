package com.coloros.personalassistant.ui.panel.cardgroup;

/**
 * Implemented by the card container; updateHeight rewrites its layout height.
 */
public interface CardGroupView {
    /**
     * get Current Child Count
     *
     * @return child count
     */
    int getChildCount();

    /**
     * update view group`s height
     *
     * @param height int , new height
     */
    void updateHeight(int height);
}

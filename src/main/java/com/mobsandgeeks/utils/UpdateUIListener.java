package com.mobsandgeeks.utils;

/**
 * Implemented by screens that refresh when the update-UI broadcast arrives.
 */
public interface UpdateUIListener {
    /**
     * Updates the user interface.
     */
    void updateUI();
}

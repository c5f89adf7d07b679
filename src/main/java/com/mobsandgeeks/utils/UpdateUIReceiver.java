package com.mobsandgeeks.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elberel.youbook.R;

/**
 * {@code UpdateUIReceiver} is the BroadcastReceiver implementation that notifies an
 * {@code UpdateUIListener} when the update-UI action is received.
 */
public class UpdateUIReceiver extends BroadcastReceiver {
    // #### Listeners ####
    private UpdateUIListener uiListener;

    /**
     * Constructs an {@code UpdateUIReceiver} object with the listener to notify.
     */
    public UpdateUIReceiver(UpdateUIListener uiListener) {
        // A null listener makes the receiver ignore every broadcast.
        this.uiListener = uiListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String updateUIAction = context.getString(R.string.action_update_ui);

        // Only the action named by R.string.action_update_ui triggers the update. Any other action
        // delivered to this receiver is ignored.
        if (action.equals(updateUIAction)) {
            // UI Updates
            if (uiListener != null) {
                uiListener.updateUI();
            }
        }
    }
}

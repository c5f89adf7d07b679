package com.mobsandgeeks.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class ApplicationUtils {

    /**
     * Returns the identifier of a drawable resource in the application's package.
     *
     * @param context
     * @param name
     *            Resource name, for example {@code woman01}
     * @return The drawable resource id, or 0 when there is no such drawable
     */
    public static int getDrawableIdForName(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Determines if any activity can handle the intent.
     *
     * @param context
     * @param intent
     * @return {@code true} if at least one activity takes the intent; otherwise, {@code false}
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}

package com.mobsandgeeks.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {
    /**
     * Determines if the device has camera(s).
     *
     * @param context
     * @return {@code true} if there is a camera; otherwise, {@code false} if there is no camera on the device
     */
    public static boolean hasCamera(Context context) {
        // FEATURE_CAMERA refers to a camera facing away from the screen. A front-only device
        // reports false.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}

package com.mivorio.dev722938.app833851;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * What the platform offers for setting a wallpaper.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /**
     * True when an app takes images through ACTION_ATTACH_DATA ("Set as"), the chooser route.
     */
    public static boolean useChooser() {
        Intent attach = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        return !packageManager().queryIntentActivities(attach, 0).isEmpty();
    }

    /**
     * True when the system wallpaper picker exists.
     */
    public static boolean isFallbackAvailable() {
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(packageManager()) != null;
    }

    /**
     * Opens the system wallpaper picker.
     */
    public static void launchFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static PackageManager packageManager() {
        return MivorioApplication.getInstance().getPackageManager();
    }
}

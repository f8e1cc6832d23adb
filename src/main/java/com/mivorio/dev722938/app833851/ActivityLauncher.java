package com.mivorio.dev722938.app833851;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Opens the app's screens.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    /**
     * Opens the activity of that class name with the start options (null for none); a name that
     * names no class opens nothing.
     */
    public static void launch(Activity activity, String className, Bundle options) {
        Class<?> cls = ThemeUtils.getClassForName(activity, className);
        if (cls != null) {
            ActivityCompat.startActivity(activity, new Intent(activity, cls), options);
        }
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}

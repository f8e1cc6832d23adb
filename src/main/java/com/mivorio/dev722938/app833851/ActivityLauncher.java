package com.mivorio.dev722938.app833851;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the app's screens.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    /**
     * Opens the activity of that class name; a name that names no class opens nothing.
     */
    public static void launch(Activity activity, String className) {
        Class<?> cls = ThemeUtils.getClassForName(activity, className);
        if (cls != null) {
            start(activity, new Intent(activity, cls));
        }
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}

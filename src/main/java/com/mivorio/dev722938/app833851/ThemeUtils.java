package com.mivorio.dev722938.app833851;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;

/**
 * Looks up activity classes by name and what their themes give.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The class of that name, or null when there is none.
     */
    public static Class<?> getClassForName(Context context, String className) {
        try {
            return Class.forName(className, true, context.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The resource that the theme of activity cls (its own, else the application's) names in the
     * attribute attr, such as the layout in R.attr.app_bar_layout; 0 when the activity is unknown
     * or its theme names none.
     */
    public static int getAppBarStyle(Class<?> cls, int attr) {
        Context context = MivorioApplication.getInstance();
        if (cls == null) {
            return 0;
        }
        try {
            int theme = context.getPackageManager().getActivityInfo(new ComponentName(context, cls), 0).getThemeResource();
            Resources.Theme activityTheme = context.getResources().newTheme();
            activityTheme.applyStyle(theme, true);
            TypedArray values = activityTheme.obtainStyledAttributes(new int[]{attr});
            try {
                return values.getResourceId(0, 0);
            } finally {
                values.recycle();
            }
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

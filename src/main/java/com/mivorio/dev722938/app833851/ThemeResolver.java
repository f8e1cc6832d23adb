package com.mivorio.dev722938.app833851;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads colours from a context's theme.
 */
public final class ThemeResolver {

    private ThemeResolver() {
    }

    /**
     * The theme's primary colour (colorPrimary).
     */
    public static int resolveColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}

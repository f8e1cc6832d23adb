package com.mivorio.dev722938.app833851;

/**
 * The app's own switches.
 */
public final class AppFlags {

    private AppFlags() {
    }

    /**
     * This app offers its photos as wallpaper.
     */
    public static boolean isWallpaperDisabled() {
        return false;
    }

    /**
     * The trial check. Nothing in this app holds a licence, so it always reports a trial, and what
     * the trial withholds stays withheld.
     */
    public static boolean isTrial() {
        return true;
    }
}

package com.mivorio.dev722938.app833851;

import android.app.Application;

/**
 * The manifest's application. It keeps the running instance, so that code without a context of
 * its own (providers, static helpers) can reach resources and the package manager.
 */
public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

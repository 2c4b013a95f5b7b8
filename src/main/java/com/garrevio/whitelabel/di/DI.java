/*
 * Holds the single AppComponent in a static field; getAppComponent returns null until init has
 * run.
 */
package com.garrevio.whitelabel.di;

import android.app.Application;

public final class DI {
    private static AppComponent appComponent;

    private DI() {
    }

    public static void init(Application application) {
        appComponent = new AppComponent(application);
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }
}

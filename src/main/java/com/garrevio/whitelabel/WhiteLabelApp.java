/*
 * Application that sets up DI after super.onCreate, before any screen's onCreate needs it.
 */
package com.garrevio.whitelabel;

import android.app.Application;

import com.garrevio.whitelabel.di.DI;

public class WhiteLabelApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DI.init(this);
    }
}

/*
 * Application subclass whose onCreate only runs the default startup.
 */
package com.lantero.lmgame;

import android.app.Application;

public class AppAplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}

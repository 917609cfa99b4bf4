/*
 * An Application subclass whose onCreate only runs the base setup; it also holds a strict-mode
 * flag fixed at false.
 */
package jp.co.zalrolin.draclock.application;

import android.app.Application;

public class StrictModeApplication extends Application {

    private static final boolean STRICT_MODE = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

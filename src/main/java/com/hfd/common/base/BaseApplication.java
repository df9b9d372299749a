package com.hfd.common.base;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application's context for the library's helpers that take none (SPUtils, ToastUtil).
 * The app's own Application extends this and calls super.onCreate().
 */
public class BaseApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

package com.garreza.fenlavio.base;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.analytics.AppAnalytics;

/**
 * The application: kept as a process-wide Context, and registers the analytics instance that the
 * screens log their events through.
 */
public class AppController extends Application {
    private static AppController instance;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppAnalytics.setInstance(new AppAnalytics(FirebaseAnalytics.getInstance(this), true, true, false));
    }
}

package com.fendavel.legendshoppingapp.classes;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. It keeps its context so that classes without one (CustomPreferences)
 * can reach the preferences and resources.
 */
public class MyApplication extends Application {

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

package wd.pkh.alhadi;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps the application context so that screens and helpers can reach it
 * through getContext().
 */
public class Alhadi extends Application {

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

/*
 * Builds the app-wide singletons when the process starts, and the rest of the app reads them
 * through static fields: the application context, three preference stores and the database
 * manager. Activities and services fill in the parent activity and the audio context later through
 * the setters. sendBroadCast delivers a status string only to receivers inside this package.
 */
package org.evlevel.doban;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.evlevel.doban.Preferences.Accounts;
import org.evlevel.doban.Preferences.Preference;
import org.evlevel.doban.Preferences.Settings;
import org.evlevel.doban.managers.DatabaseManager;

/**
 * The application: holds the app-wide context and preference stores.
 */
public class ApplicationLoader extends Application {
    /**
     * Volatile, so a thread other than the main one sees the context once onCreate has set it.
     */
    public static volatile Context applicationContext;
    public static Accounts accounts;
    public static Settings settings;
    public static Preference preferences;
    public static DatabaseManager databaseManager;
    public static Activity parentActivity;
    public static Context audioContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the stores below, because each of them is built from it.
        applicationContext = getApplicationContext();
        preferences = new Preference(applicationContext);
        settings = new Settings(applicationContext);
        accounts = new Accounts(applicationContext);
        databaseManager = DatabaseManager.getInstance();
    }

    /**
     * Sends an app-internal broadcast with the STATUS extra.
     */
    public static void sendBroadCast(Context context, String action, String status) {
        Intent intent = new Intent(action);
        // Naming the package limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("STATUS", status);
        context.sendBroadcast(intent);
    }

    public static void setParentActivity(Activity activity) {
        parentActivity = activity;
    }

    public static void setAudioContext(Context context) {
        audioContext = context;
    }
}

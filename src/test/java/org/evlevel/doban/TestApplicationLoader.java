package org.evlevel.doban;

/**
 * Robolectric runs this in place of ApplicationLoader (Test + the name, same package). Static
 * fields outlive a test, so the database the last test opened (in its own, removed data folder)
 * is closed first and each test gets a new database.
 */
public class TestApplicationLoader extends ApplicationLoader {
    @Override
    public void onCreate() {
        if (databaseManager != null) databaseManager.close();
        super.onCreate();
    }
}

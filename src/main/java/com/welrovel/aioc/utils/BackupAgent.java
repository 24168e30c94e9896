/*
 * Registers two helpers when the backup system creates the agent: one for the shared preferences
 * file named by Consts.APP_PREFERENCES, and one for the two database files. requestBackup is the
 * call the rest of the app makes after it changes data.
 */
package com.welrovel.aioc.utils;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

import com.welrovel.aioc.Consts;

/**
 * The app's backup agent: the settings and both database files (projects and views).
 */
public class BackupAgent extends BackupAgentHelper {

    @Override
    public void onCreate() {
        // The key names this helper's data in the backup set; on restore, data goes back only to a
        // helper registered under the same key.
        addHelper("prefs", new SharedPreferencesBackupHelper(this, Consts.APP_PREFERENCES));
        // FileBackupHelper names files relative to getFilesDir(); the databases lie beside it.
        addHelper("dbs", new FileBackupHelper(this,
                "../databases/" + Consts.DATABASE_NAME,
                "../databases/" + Consts.DB_NAME));
    }

    /**
     * Tells Android's backup manager that the app's data changed.
     */
    public static void requestBackup(Context context) {
        // Only marks the data as changed; the system creates the agent and runs the helpers later,
        // on its own schedule.
        new BackupManager(context).dataChanged();
    }
}

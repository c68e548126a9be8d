/*
 * Registers a SharedPreferencesBackupHelper under the key "backup" for the "cfgprefrence"
 * preferences file, so Android's backup service saves and restores that file. onBackup and
 * onRestore only log and then hand over to BackupAgentHelper, which runs each helper added in
 * onCreate.
 */
package com.lanvozo.lockphotos.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;

public class MyBackUpPlace extends BackupAgentHelper{
    @Override
    public void onBackup(ParcelFileDescriptor oldState,
                         BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        Log.v("Debug", "MyBackUpPlace onBackup");
        // The super call is what lets the helper added in onCreate write its data; without it
        // nothing is backed up.
        super.onBackup(oldState, data, newState);
    }

    @Override
    public void onCreate() {
        Log.v("Debug", "MyBackUpPlace onCreate");
        // backs up the saved settings preferences
        addHelper("backup", new SharedPreferencesBackupHelper(this, "cfgprefrence"));
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
                          ParcelFileDescriptor newState) throws IOException {
        Log.v("Debug", "MyBackUpPlace onRestore");
        super.onRestore(data, appVersionCode, newState);
    }
}

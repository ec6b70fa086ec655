/*
 * Stand-in for HockeyApp's native crash manager (its crash service is gone): it counts the
 * native crash dumps found in the files path and uploads none.
 */
package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

import java.io.File;

public class NativeCrashManager {
    public static int dumpFilesFound = 0;

    public static void handleDumpFiles(Activity activity, String identifier) {
        String[] dumps = new File(Constants.FILES_PATH).list();
        dumpFilesFound = 0;
        for (int i = 0; dumps != null && i < dumps.length; i++) {
            if (dumps[i].endsWith(".dmp")) {
                dumpFilesFound++;
            }
        }
        Log.i("HockeyApp", dumpFilesFound + " native crash dumps for " + identifier);
    }
}

/*
 * Stand-in for HockeyApp's constants (its crash service is gone): the app's files path.
 */
package net.hockeyapp.android;

import android.content.Context;

public class Constants {
    public static String FILES_PATH = null;

    public static void loadFromContext(Context context) {
        FILES_PATH = context.getFilesDir().getAbsolutePath();
    }
}

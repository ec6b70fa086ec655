/*
 * Stand-in for HockeyApp's crash manager listener (its crash service is gone).
 */
package net.hockeyapp.android;

public abstract class CrashManagerListener {
    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}

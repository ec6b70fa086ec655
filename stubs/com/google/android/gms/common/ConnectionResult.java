/*
 * Stand-in for Google Play services' ConnectionResult (Play Games sign-in is not rebuilt): an
 * error code, and for a sign-in error the sign-in screen that resolves it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mErrorCode;
    private final Intent mResolution;

    public ConnectionResult(int errorCode, Intent resolution) {
        mErrorCode = errorCode;
        mResolution = resolution;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorCode == SIGN_IN_REQUIRED ? "Sign in required" : "Error " + mErrorCode;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
        // Starts a plain Intent; the real class sends a PendingIntent.
        activity.startActivityForResult(mResolution, requestCode);
    }
}

/*
 * Stand-in for Google Play services' API client (Play Games sign-in is not rebuilt). connect
 * signs the player in and reports to the callbacks on the main looper; a test's own call to
 * failNextConnect makes the next connect fail, with a sign-in error that has a resolution or with
 * an error that has none.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private static boolean sFailNextConnect = false;
    private static boolean sFailResolvable = true;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ConnectionCallbacks mCallbacks;
    private OnConnectionFailedListener mFailedListener;
    private boolean mConnected = false;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static void failNextConnect(boolean resolvable) {
        sFailNextConnect = true;
        sFailResolvable = resolvable;
    }

    /**
     * Posts a new attempt on every call; the real client does nothing when it is already connected
     * or connecting.
     */
    public void connect() {
        final boolean fail = sFailNextConnect;
        final boolean resolvable = sFailResolvable;
        sFailNextConnect = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    Intent signIn = new Intent("com.google.android.gms.SIGN_IN");
                    mFailedListener.onConnectionFailed(resolvable
                            ? new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn)
                            : new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
                } else {
                    mConnected = true;
                    mCallbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public static final class Builder {
        private final GoogleApiClient mClient = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mClient.mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mClient.mFailedListener = listener;
            return this;
        }

        /**
         * Ignores the API and the scope, unlike the real builder, which registers them for the
         * connection.
         */
        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return mClient;
        }
    }
}

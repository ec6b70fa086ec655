/*
 * Stand-in for the cocos2d-x engine's activity, which is not part of this project. It shows a
 * Cocos2dxGLSurfaceView and, as no GL thread is rebuilt, runs GL-thread work on the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    private final Handler mGLThreadHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new Cocos2dxGLSurfaceView(this));
    }

    public void runOnGLThread(Runnable runnable) {
        mGLThreadHandler.post(runnable);
    }
}

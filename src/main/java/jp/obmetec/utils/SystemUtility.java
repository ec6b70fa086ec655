/*
 * Collects device and app details for the game side: heap figures, the app's version name and
 * code, the device model, and a pass-through that resizes the cocos2d-x GL surface. The methods
 * keep no state of their own. The version lookups rely on the activity from AppActivity.getSelf
 * for the package manager and package name.
 */
package jp.obmetec.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;

import jp.obmetec.game.AppActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 本体の情報を提供するユーティリティ
 */
public final class SystemUtility {

    /**
     * Java ヒープ(Native)のメモリ情報を返す
     * @return 各情報 [0] : 利用可能な空きサイズ、 [1] : ヒープ初期化時においてヒープで確保されたサイズ、 [2] : ヒープ初期化時以降ヒープで確保されたサイズ
     */
    public static int[] getJavaNativeHeapInfo() {
        // Each long is narrowed to int, so a figure above Integer.MAX_VALUE bytes would wrap.
        int ret_a[] = {
            (int) Debug.getNativeHeapFreeSize(),
            (int) Debug.getNativeHeapSize(),
            (int) Debug.getNativeHeapAllocatedSize()
        };

        return ret_a;
    }

    /**
     * Java ヒープ(Dalvik、Dex)のメモリ情報を返す
     * @return 各情報 [0] : 利用可能な空きサイズ、 [1] : ヒープで確保可能な最大サイズ、 [2] : ヒープ初期化時以降ヒープで確保されたサイズ
     */
    public static int[] getJavaDalvikHeapInfo() {
        // These are the VM figures from Runtime, separate from the native heap above. They are
        // narrowed to int in the same way.
        int ret_a[] = {
            (int) Runtime.getRuntime().freeMemory(),
            (int) Runtime.getRuntime().maxMemory(),
            (int) Runtime.getRuntime().totalMemory()
        };

        return ret_a;
    }

    /**
     * OpenGlES で利用する GLSurfaceView のサイズを変更する
     * @param width : GLSurfaceView の横幅
     * @param height : GLSurfaceView の縦幅
     */
    public static void setGLSurfaceViewSize(int width, int height) {
        // Only forwards to the shared surface view instance. The view exists only once the
        // cocos2d-x layer has created it.
        Cocos2dxGLSurfaceView.getInstance().setSurfaceViewSize(width, height);
    }

    /**
     * アプリのバージョン名を取得する
     * @return アプリのバージョン名
     */
    public static String getVersionName() {
        AppActivity app = AppActivity.getSelf();
        PackageManager pm = app.getPackageManager();
        String str_name;
        try {
            // Flags 0 asks for the basic package data only, which is enough for versionName and
            // versionCode.
            PackageInfo info = pm.getPackageInfo(app.getPackageName(), 0);
            str_name = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // "-" stands in for the name so callers always get a non-exception result.
            str_name = "-";
        }
        return str_name;
    }

    /**
     * アプリのバージョンコードを取得する
     * @return アプリのバージョンコード
     */
    public static String getVersionCode() {
        AppActivity app = AppActivity.getSelf();
        PackageManager pm = app.getPackageManager();
        String code;
        try {
            PackageInfo info = pm.getPackageInfo(app.getPackageName(), 0);
            // The integer code is returned as text, with "-" on lookup failure, to match
            // getVersionName.
            code = Integer.toString(info.versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            code = "-";
        }
        return code;
    }

    public static String getModelName() {
        // This is the end-user model string reported by the platform, not a stable identifier.
        return Build.MODEL;
    }
}

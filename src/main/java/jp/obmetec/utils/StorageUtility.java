/*
 * Resolves storage directory paths for native code and manages the external storage permission.
 * init stores a Context that the path getters need, and they return null before it.
 * getExternalStoragePath prefers the app's directory on external storage when permission is
 * granted, media is mounted and the storage root is readable and writable, and otherwise falls
 * back to the internal files directory. checkAskAppPermission and onRequestPermissionsResult both
 * end in the native finishPermissionExternalStorage callback, either at once or after the system
 * dialog returns.
 */
package jp.obmetec.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import jp.obmetec.game.AppActivity;

public final class StorageUtility {
    // runtimepermission
    static final int REQUEST_PERMISSION_EXTERNALSTORAGE = 101;
    // メンバ変数
    private static Context mContext;

    /**
     * The context is kept in a static field shared by every method here, so init must be called
     * before any path getter.
     */
    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Any exception from the state query is printed and counted as not mounted.
     */
    private static boolean isMediaMounted() {
        boolean mounted = false;

        try {
            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                mounted = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mounted;
    }

    private static boolean canReadWrite() {
        boolean result = false;

        try {
            if (isMediaMounted()) {
                // Checks the root of external storage, not the app's own directory on it.
                File external = Environment.getExternalStorageDirectory();

                if (external.canRead() && external.canWrite()) {
                    result = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    private static boolean isExternalStorageReady() {
        boolean result = true;

        // Checks run in the order permission, mount state, read/write, and the first failure gives
        // false.
        if (enablePermissionExternalStorage() == false) {
            result = false;
        } else {
            if (isMediaMounted() == false) {
                result = false;
            } else {
                // 外部ストレージに対して読み書きが可能であることを確認する
                if (canReadWrite() == false) {
                    result = false;
                }
            }
        }

        return result;
    }


    public static String getAppStoragePath() {
        String result;

        // Without init the getters return null instead of a path.
        if (mContext == null) {
            result = null;
        } else {
            // アプリごとのストレージパス取得
            File file = mContext.getFilesDir(); // files ディレクトリを表す File オブジェクトを返します

            result = file.getPath();
        }

        return result;
    }

    public static String getCacheStoragePath() {
        String result;

        if (mContext == null) {
            result = null;
        } else {
            // キャッシュストレージパス取得
            File file = mContext.getCacheDir();// getCacheDir： キャッシュディレクトリを表す File オブジェクトを返します

            result = file.getPath();
        }

        return result;
    }


    public static String getExternalStoragePath() {
        String result;

        if (mContext == null) {
            result = null;
        } else {
            // external external ストレージの目的でカレントアプリケーションに割り当てられたプライベートな領域
            if (isExternalStorageReady()) {
                File file = mContext.getExternalFilesDir(null);// 外部ストレージのアプリ専用ディレクトリを表す File オブジェクトを返します
                if (file == null) {
                    // It can be briefly unavailable: fall back as when storage is not ready.
                    file = mContext.getFilesDir();
                }

                result = file.getPath();
            } else {
                File file = mContext.getFilesDir(); // files ディレクトリを表す File オブジェクトを返します

                result = file.getPath();
            }
        }

        return result;
    }

    /*
     * 以下は6.0以上の場合の設定　
     */
    // パーミッションチェックと取得
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkAskAppPermission() {
        boolean result = true;

        // Below API 23 permissions come from the manifest at install time, so the native callback
        // runs at once and true is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 6.0未満の場合、許可チェックはmanifest.xmlのみと認識される
            finishPermissionExternalStorage();
        } else {
            if (AppActivity.getSelf().
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                finishPermissionExternalStorage();
            } else {
                // false means the system dialog is now showing, and the native callback comes
                // later through onRequestPermissionsResult.
                result = false;

                // Asks for read together with write, although only write is checked by the methods
                // here.
                AppActivity.getSelf().
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE},
                                REQUEST_PERMISSION_EXTERNALSTORAGE);
            }
        }

        return result;
    }

    //  WRITE_EXTERNAL_STORAGE Permission確認
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean enablePermissionExternalStorage() {
        boolean result;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 6.0未満の場合、許可チェックはmanifest.xmlのみと認識される
            result = true;
        } else {
            if (AppActivity.getSelf().
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    /*
     * パーミッション要求の結果を受け取る
     */
    public static void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not read, so the native callback fires whether the user granted or
        // denied; getExternalStoragePath checks the permission again when it runs.
        switch (requestCode) {
            case REQUEST_PERMISSION_EXTERNALSTORAGE:
                finishPermissionExternalStorage();
                break;

            default:
                break;
        }
    }

    /**
     * Implemented in native code and reached from both permission paths.
     */
    public static native void finishPermissionExternalStorage();
}

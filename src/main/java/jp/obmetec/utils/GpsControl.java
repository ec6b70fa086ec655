/*
 * Tracks the device location for callers that poll it. startLocationService asks LocationManager
 * for the best enabled provider, seeds the position from that provider's last known fix if the fix
 * is recent enough, and registers a listener that stores each later update. Callers read the
 * latest coordinates through the getters and should check isLocationInfoEnable first, because
 * latitude and longitude stay 0 until a fix arrives. startLocationService calls
 * stopLocationService first, so a restart replaces the registered listener instead of adding
 * another. distanceBetween is a static helper that does not touch this state.
 */
package jp.obmetec.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Date;

public final class GpsControl {
    // 定数
    private static final long INTERVAL_LOCATION_UPDATES_TIME = (60 * 1000);// location update
    /**
     * Ten minutes in milliseconds, 600000, the maximum age of a last known fix that is still
     * accepted.
     */
    private static final long ENABLE_LIMIT_TIME = (60 * 1000) * 10;

    // メンバ変数
    private double mLatitude;
    private double mLongitude;

    /**
     * True once a LocationManager is obtained and a provider found, and false again when no
     * provider is enabled; stopLocationService does not reset it.
     */
    private boolean mLocationUseEnable = false;
    /**
     * Set by the first stored fix and never cleared, even by stopLocationService, so the last
     * position stays readable after the service stops.
     */
    private boolean mLocationInfoEnable = false;

    private LocationManager mLocationManager;
    private LocationListener mLocationListener;

    public boolean isLocationUseEnable() {
        return mLocationUseEnable;
    }

    public boolean isLocationInfoEnable() {
        return this.mLocationInfoEnable;
    }

    public double getLatitude() {
        return this.mLatitude;
    }

    public double getLongitude() {
        return this.mLongitude;
    }

    public void startLocationService(Context context) {
        stopLocationService();

        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (mLocationManager == null) {
            mLocationUseEnable = false;
        } else {
            mLocationUseEnable = true;

            //Define the criteria how to select the location provider -> use
            //default
            Criteria criteria = new Criteria();
            criteria.setBearingRequired(false); //no bearing
            criteria.setSpeedRequired(false);   //no speed
            criteria.setAltitudeRequired(false);//no altitude

            // enabledOnly is true, so only providers that are switched on are considered, and null
            // means none is enabled.
            final String provider = mLocationManager.getBestProvider(criteria, true);

            if (provider == null) {
                new AlertDialog.Builder(context)
                        .setTitle("現在地機能を改善")
                        .setMessage("現在、位置情報は一部有効ではないものがあります。次のように設定すると、もっともすばやく正確に現在地を検出できるようになります:\n\n● 位置情報の設定でGPSとワイヤレスネットワークをオンにする\n\n● Wi-Fiをオンにする")

                        .setPositiveButton("設定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OKボタン押下時
                                    }
                                }
                        )

                        .setNegativeButton("スキップ",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelボタン押下時
                                    }
                                }
                        )

                        .create()
                        .show();

                // Nothing is registered, so location cannot be used until a provider is enabled
                // and the service is started again.
                mLocationUseEnable = false;
                stopLocationService();
            } else {
                // GPSから現在地の取得を開始する
                Location location = mLocationManager.getLastKnownLocation(provider);

                if (location != null) {
                    // 直前の位置情報が10分以内ならそれを現在地とする
                    Date date = new Date();
                    long time = date.getTime();

                    // Example: a fix taken 9 minutes ago gives 540000 <= 600000 and is used; one
                    // taken 11 minutes ago is ignored, and the getters keep their previous values
                    // until the listener delivers a fix.
                    if ((time - location.getTime()) <= ENABLE_LIMIT_TIME) {
                        setLocation(location);
                    }
                }

                // Only onLocationChanged acts. Provider on/off and status changes are ignored, so
                // a provider switched off later leaves the last stored position in place.
                mLocationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        setLocation(location);
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }
                };

                // 登録
                final long minTime = INTERVAL_LOCATION_UPDATES_TIME;// 60秒ごとに更新
                final float minDistance = 0;// 距離指定なし
                // Updates are requested at about one-minute intervals with no distance threshold.
                // This overload delivers callbacks on the calling thread's Looper, so
                // startLocationService needs a thread that has one.
                mLocationManager.requestLocationUpdates(
                        provider, minTime, minDistance, mLocationListener);
            }
        }
    }

    /**
     * With nothing registered this does nothing; the stored position and both flags are kept
     * either way.
     */
    public void stopLocationService() {
        // 停止
        if (mLocationManager != null) {
            if (mLocationListener != null) {
                mLocationManager.removeUpdates(mLocationListener);

                mLocationListener = null;
            }

            mLocationManager = null;
        }
    }

    /**
     * Stores both coordinates and marks the position valid. Accuracy, altitude and the fix time
     * are not kept.
     */
    private void setLocation(Location location) {
        // 現在地のlatitude(緯度), longtiude(経度)が変更された際の処理を記述
        this.mLatitude = location.getLatitude();
        this.mLongitude = location.getLongitude();

        this.mLocationInfoEnable = true;
    }

    // 距離取得
    public static float distanceBetween(
            double latFrom, double lngFrom,
            double latTo, double lngTo) {
        // The array has room for distance and both bearings, but only index 0, the distance in
        // meters, is returned.
        float[] results = new float[3];// [現在地からの距離[m], 初期の方位[degree], 最終の方位[degree]]
        Location.distanceBetween(latFrom, lngFrom, latTo, lngTo, results);
        return results[0];
    }
}

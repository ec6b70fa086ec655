/*
 * Exercises AppActivity's local services on a fresh activity per test. These are alarms that post
 * notifications, GPS start and stop with a freshness rule for the last fix, and the distance
 * between points. It also covers StorageUtility's paths and its permission request.
 * finishPermissionExternalStorage is shadowed to count its calls. The count is reset before each
 * test because it is static. Work that lands on the main looper is run with idle() before each
 * check.
 */
package jp.obmetec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;

import jp.obmetec.SolitaireMonsters.R;
import jp.obmetec.utils.StorageUtility;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalServicesTest.ShadowStorageUtility.class)
public class LocalServicesTest {

    @Implements(StorageUtility.class)
    public static class ShadowStorageUtility {
        /**
         * Counts calls to finishPermissionExternalStorage; being static, it carries over from one
         * test to the next unless reset.
         */
        static int finished = 0;

        @Implementation
        protected static void finishPermissionExternalStorage() {
            finished++;
        }
    }

    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        ShadowStorageUtility.finished = 0;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Schedules a notification and checks its alarm. It then fires the alarm at once by sending
     * its PendingIntent and returns what was posted under id.
     */
    private Notification fire(int id, String message) throws Exception {
        AppActivity.Notification(id, 60, message);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The delay is in seconds: 60 puts the wakeup alarm up to 60000 ms ahead, and the lower
        // bound of 55000 allows for time spent since scheduling.
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > 55000 && ahead <= 60000);
        alarm.operation.send();
        // Lets the work started by the fired intent run before the notification is read.
        idle();
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void notificationIsPostedWhenItsAlarmFires() throws Exception {
        Notification first = fire(3, "Your monsters are rested");
        assertEquals(activity.getString(R.string.icon_name), first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your monsters are rested", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Your monsters are rested", first.tickerText);
        assertEquals(R.drawable.ic_class_white_24dp, first.getSmallIcon().getResId());
        assertEquals("SM_NOTIFY_GROUP", first.getGroup());
        // The first notification shows number 0; the second, fired after it, shows 2.
        assertEquals(0, first.number);
        assertEquals(2, fire(4, "Again").number);

        // Pausing and resuming clears posted notifications and leaves mActiveNotifyCount at 1.
        controller.pause().resume();
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(1, AppActivity.mActiveNotifyCount);
    }

    @Test
    public void clearNotificationCancelsEveryAlarm() {
        AppActivity.Notification(1, 60, "one");
        AppActivity.Notification(2, 120, "two");
        AppActivity.ClearNotification();
        // Clearing removes the alarms for both ids, not just the latest.
        assertTrue(shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void gpsFollowsTheProviderAndFreshFixes() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = activity.getSystemService(LocationManager.class);
        ShadowLocationManager locations = shadowOf(manager);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // An 11-minute-old fix is not taken as location info, while the 9-minute-old one below is,
        // so the cutoff lies between the two.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(1, 2, 11));
        AppActivity.startGpsService();
        idle();
        assertTrue(AppActivity.isGpsUseEnable());
        assertFalse(AppActivity.isLocationInfoEnable());

        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(3, 4, 9));
        AppActivity.startGpsService();
        idle();
        assertTrue(AppActivity.isLocationInfoEnable());
        assertEquals(3.0, AppActivity.getLatitude(), 0);

        // A live update replaces the last-known fix.
        locations.simulateLocation(fix(35.68, 139.76, 0));
        idle();
        assertEquals(35.68, AppActivity.getLatitude(), 0);
        assertEquals(139.76, AppActivity.getLongitude(), 0);

        AppActivity.stopGpsService();
        // Stopping unregisters every location listener.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        // About 400 km between the two points, within 10 km.
        float tokyoToOsaka = AppActivity.distanceBetween(35.6812, 139.7671, 34.7025, 135.4959);
        assertEquals(400000, tokyoToOsaka, 10000);
    }

    private static Location fix(double latitude, double longitude, int minutesAgo) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The long literal keeps the minutes-to-milliseconds product in long arithmetic.
        location.setTime(System.currentTimeMillis() - minutesAgo * 60000L);
        return location;
    }

    @Test
    public void gpsWithNoProviderShowsADialog() {
        ShadowLocationManager locations = shadowOf(activity.getSystemService(LocationManager.class));
        // With every provider turned off, starting GPS shows a dialog instead.
        for (String provider : Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER, LocationManager.FUSED_PROVIDER)) {
            locations.setProviderEnabled(provider, false);
        }
        AppActivity.startGpsService();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void storagePathsFollowPermissionAndMedia() {
        assertEquals(activity.getFilesDir().getPath(), StorageUtility.getAppStoragePath());
        assertEquals(activity.getCacheDir().getPath(), StorageUtility.getCacheStoragePath());
        // Mounted media is not enough: without write permission the external path falls back to
        // the internal files directory. Once the permission is granted, the path is
        // getExternalFilesDir(null).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(activity.getFilesDir().getPath(), StorageUtility.getExternalStoragePath());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(activity.getExternalFilesDir(null).getPath(), StorageUtility.getExternalStoragePath());
    }

    @Test
    public void storagePermissionIsAskedWhenDenied() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(StorageUtility.checkAskAppPermission());
        // With the permission granted, the check returns true and finishes at once, counting one
        // call.
        assertEquals(1, ShadowStorageUtility.finished);

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission denied, the check returns false without finishing and asks for write
        // and read access with request code 101.
        assertFalse(StorageUtility.checkAskAppPermission());
        assertEquals(1, ShadowStorageUtility.finished);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        assertEquals(Arrays.asList(asked), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // Granting both in the answer to request 101 finishes the check and raises the count to 2.
        activity.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(2, ShadowStorageUtility.finished);
    }
}

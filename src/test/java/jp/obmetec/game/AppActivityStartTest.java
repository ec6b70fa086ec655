/*
 * Starts AppActivity with no billing service registered, checks the services it sets up on create,
 * then checks that destroying it clears the static self reference.
 */
package jp.obmetec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.hockeyapp.android.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import jp.obmetec.utils.AdColonyUtility;
import jp.obmetec.utils.StorageUtility;

@RunWith(RobolectricTestRunner.class)
public class AppActivityStartTest {

    @Test
    public void startsAndStopsWithItsServicesSetUp() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // Once the activity has started, Constants.FILES_PATH points at its files directory.
        assertEquals(activity.getFilesDir().getAbsolutePath(), Constants.FILES_PATH);
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(activity).events;
        // The last analytics event logged must be app_open.
        assertEquals("app_open", events.get(events.size() - 1).first);
        assertTrue(AdColonyUtility.isVideoAvailable());
        assertEquals(activity.getFilesDir().getPath(), StorageUtility.getAppStoragePath());
        assertEquals(activity.getCacheDir().getPath(), StorageUtility.getCacheStoragePath());
        // No service resolves the Play Store bind intent here, so billing is reported unsupported.
        assertFalse(AppActivity.getBillingSupport());

        controller.pause().stop().destroy();
        // getSelf returns null after destroy.
        assertNull(AppActivity.getSelf());
    }
}

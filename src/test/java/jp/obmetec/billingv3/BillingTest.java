/*
 * Drives the game's billing entry points on AppActivity against a billing service object bound
 * under the Play Store's component. It checks the lines that InAppPurchase hands the native half,
 * through the answers list that ShadowInAppPurchase fills. Each test starts from an activity whose
 * billing setup has completed. Purchases go through a helper that finishes the buy screen and
 * feeds its result back to the activity. Inventory queries answer from a worker thread, so those
 * tests wait with settle.
 */
package jp.obmetec.billingv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.metaps.analytics.Analytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import jp.obmetec.game.AppActivity;

import static jp.obmetec.billingv3.ShadowInAppPurchase.answers;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private PlayStoreBillingStandIn store;
    private ActivityController<AppActivity> controller;

    @Before
    public void launchWithPlayStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        store = new PlayStoreBillingStandIn(app);
        // Prices are in micros, so 120000000 is 120.0 JPY, the figure the analytics check below
        // expects.
        store.addProduct("coin100", "100 coins", 120000000L, "JPY");
        store.addProduct("coin500", "500 coins", 480000000L, "JPY");
        // The resolve info and the bound component make the Play Store bind intent resolve and
        // connect to store, so setup finds billing supported.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        // Idling delivers the connection callback on the main looper. answers is then cleared so
        // each test sees only its own lines.
        shadowOf(Looper.getMainLooper()).idle();
        answers.clear();
    }

    /**
     * Sleeps and idles up to 500 times, about five seconds, because worker-thread results reach
     * the paused main looper only on idle. It then requires exactly count lines and prints the
     * list if the count differs.
     */
    private void settle(int count) throws InterruptedException {
        for (int i = 0; i < 500 && answers.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(answers.toString(), count, answers.size());
    }

    /** Buys coin100 through the shop as the game does, and returns the buy screen's result. */
    private Intent buyCoin100(boolean pays) throws Exception {
        AppActivity.getItemListInfo(new String[]{"coin100"});
        store.setBuyerPays(pays);
        AppActivity.InAppPurchase("coin100", "payload-1");
        Instrumentation.ActivityResult result = store.finishBuyScreen();
        // The request code the activity passed with the buy screen, so the fed-back result carries
        // the same code.
        int requestCode = shadowOf(controller.get()).getLastIntentSenderRequest().requestCode;
        // Cleared so that only the purchase answer is left to check.
        answers.clear();
        controller.get().onActivityResult(requestCode, result.getResultCode(), result.getResultData());
        return result.getResultData();
    }

    @Test
    public void billingIsSupportedOnceSetUpWithThePlayStore() {
        assertTrue(AppActivity.getBillingSupport());
    }

    @Test
    public void itemListReportsEachKnownProductThenFinishes() {
        AppActivity.getItemListInfo(new String[]{"coin100", "coin500", "unknown"});
        // The unknown SKU gets no line, and finish comes last even when no product matched.
        assertEquals(Arrays.asList("commodity coin100 JPY 120000000", "commodity coin500 JPY 480000000", "finish"), answers);

        answers.clear();
        AppActivity.getItemListInfo(new String[]{"unknown"});
        assertEquals(Arrays.asList("finish"), answers);
    }

    @Test
    public void unpaidPurchaseIsReportedAsCanceled() throws Exception {
        buyCoin100(false);
        // An unpaid buy screen answers code 1, user canceled, with empty data, signature and
        // payload, and leaves nothing owned.
        assertEquals(Arrays.asList("purchase 1|||"), answers);
        assertFalse(store.owns("coin100"));
    }

    @Test
    public void paidPurchaseReachesTheGameAndAnalytics() throws Exception {
        Intent paid = buyCoin100(true);
        String json = paid.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = paid.getStringExtra("INAPP_DATA_SIGNATURE");
        // The purchase line carries the buy screen's JSON and signature unchanged, plus the
        // payload given to InAppPurchase.
        assertEquals(Arrays.asList("purchase 0|" + json + "|" + signature + "|payload-1"), answers);
        assertEquals("purchase coin100 120.0 JPY", Analytics.tracked.get(Analytics.tracked.size() - 1));
    }

    @Test
    public void restoreReportsTheOwnedProductOrNothing() throws Exception {
        AppActivity.queryInventory(false);
        settle(1);
        // With nothing owned, the restore answers a single empty line.
        assertEquals(Arrays.asList("empty"), answers);

        Intent paid = buyCoin100(true);
        answers.clear();
        AppActivity.queryInventory(false);
        settle(1);
        assertEquals("purchase 0|" + paid.getStringExtra("INAPP_PURCHASE_DATA") + "|"
                + paid.getStringExtra("INAPP_DATA_SIGNATURE") + "|payload-1", answers.get(0));
        // Restoring reports the purchase without consuming it.
        assertTrue(store.owns("coin100"));
    }

    @Test
    public void updateConsumesTheOwnedProduct() throws Exception {
        buyCoin100(true);
        answers.clear();
        AppActivity.queryInventory(true);
        settle(1);
        // Consuming removes ownership; a second update with nothing owned still answers consume
        // true.
        assertEquals(Arrays.asList("consume true"), answers);
        assertFalse(store.owns("coin100"));

        answers.clear();
        AppActivity.queryInventory(true);
        settle(1);
        assertEquals(Arrays.asList("consume true"), answers);
    }

    @Test
    public void destroyReleasesTheHelper() {
        AppActivity activity = controller.get();
        controller.pause().stop().destroy();
        // Destroy unbinds exactly one connection, and a buy-screen result arriving afterwards
        // yields no answer.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());

        activity.onActivityResult(10001, android.app.Activity.RESULT_OK, null);
        assertTrue(answers.isEmpty());
    }
}

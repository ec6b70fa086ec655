/*
 * Wraps the billing service's calls behind listeners. startSetup binds to the service and checks
 * whether billing is supported. launchPurchaseFlow opens the buy screen, and its answer comes back
 * through handleActivityResult. Queries and consumes read or change what the player owns. Every
 * service call goes through mService, which the connection callback fills and dispose or a
 * disconnect clears. The async flag spans a purchase from launch to its result, and each async
 * query or consume until just before its listener runs.
 */
package jp.obmetec.billingv3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (version 3). Async calls run off the main
 * thread and answer on it; only one runs at a time, and starting another throws
 * IllegalStateException until flagEndAsync is called.
 */
public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Bundle keys of the billing service's requests and answers; getResponseCode reads
     * RESPONSE_CODE and treats a bundle without it as OK (0).
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * The application context, taken in the constructor, so the helper holds no reference to the
     * activity it was built from; binding and unbinding both use it.
     */
    private final Context mContext;
    /**
     * Handler on the main looper that carries worker-thread results back, so both async listeners
     * run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    /**
     * Read and written only inside the synchronized flag methods; mAsyncOperation names the
     * running operation for the exception message.
     */
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";

    /**
     * Both are set just before the buy screen opens. handleActivityResult claims a result only
     * when its request code matches and a listener is waiting. It then clears the listener, so
     * each purchase is answered once.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    /**
     * Binds to the Play Store's billing service; with no such service the listener hears
     * BILLING_UNAVAILABLE at once.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty()) {
            mServiceConn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Connection callbacks run on the main thread, so the setup listener is called
                    // there. A RemoteException while checking support is reported as
                    // InAppPurchase.ERROR_RESPONCE_CODE rather than thrown.
                    mService = IInAppBillingService.Stub.asInterface(service);
                    int response;
                    try {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    } catch (RemoteException e) {
                        response = InAppPurchase.ERROR_RESPONCE_CODE;
                    }
                    listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Only the service is dropped; mServiceConn stays so dispose can still unbind
                    // it.
                    mService = null;
                }
            };
            // On a successful bind the listener is called later from onServiceConnected. On
            // failure the connection is dropped and the code falls through to report billing as
            // unavailable.
            if (mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
                return;
            }
            mServiceConn = null;
        }
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device"));
    }

    /**
     * A second call finds no connection and only clears fields; the async flag is left as it is.
     */
    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Synchronized, so checking and setting the flag is one step and two threads cannot both pass
     * the check.
     */
    synchronized void flagStartAsync(String operation) {
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    public synchronized void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        // Called before the try, so a purchase started during another operation reaches the caller
        // as IllegalStateException rather than reaching the listener.
        flagStartAsync("launchPurchaseFlow");
        try {
            // With mService null this call throws. The catch below then clears the flag and
            // reports the error code to the listener.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored before the screen opens so the result can be matched; the flag stays set
            // until handleActivityResult clears it.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            flagEndAsync();
            // Cleared so that a later result carrying this request code is not taken for this
            // failed purchase.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(InAppPurchase.ERROR_RESPONCE_CODE, "Failed to start purchase: " + e), null);
        }
    }

    /**
     * Handles the buy screen's result; returns false for any other request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        // Without data the purchase fails with the error code, while data lacking a RESPONSE_CODE
        // extra counts as OK. An OK code with a non-OK activity result becomes USER_CANCELED: code
        // 0 with RESULT_CANCELED gives 1 and no Purchase.
        int response = (data == null) ? InAppPurchase.ERROR_RESPONCE_CODE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (response == BILLING_RESPONSE_RESULT_OK && resultCode != Activity.RESULT_OK) {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        }
        Purchase purchase = null;
        if (response == BILLING_RESPONSE_RESULT_OK) {
            try {
                // If building the Purchase throws, the result becomes the error code. So a success
                // always comes with a non-null purchase.
                purchase = new Purchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
                        data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
            } catch (Exception e) {
                response = InAppPurchase.ERROR_RESPONCE_CODE;
            }
        }
        listener.onIabPurchaseFinished(new IabResult(response, "Purchase finished"), purchase);
        return true;
    }

    /**
     * Asks the shop for the given products and adds those it knows to inv; throws when the
     * service fails.
     */
    public void getItemListInfo(String[] skuList, Inventory inv) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<>(Arrays.asList(skuList)));
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = getResponseCode(details);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            // A non-OK code becomes an unchecked IllegalStateException, whose message carries the
            // IabResult text with the numeric code.
            throw new IllegalStateException("getSkuDetails failed: " + new IabResult(response, "sku details"));
        }
        // Only entries in DETAILS_LIST are added, so a requested SKU the service does not return
        // adds nothing. A repeated SKU replaces the earlier entry in inv.
        for (String json : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
            inv.addSkuDetails(new SkuDetails(json));
        }
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        flagStartAsync("refresh inventory");
        // queryPurchases runs on a new worker thread and fills inv there; inv reaches the listener
        // only through the post to the main looper.
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                final IabResult result = queryPurchases(inv);
                mHandler.post(new Runnable() {
                    public void run() {
                        // The flag is cleared before the listener runs, so the listener can start
                        // the next async call, such as a consume after a query, without hitting
                        // IllegalStateException.
                        flagEndAsync();
                        listener.onQueryInventoryFinished(result, inv);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the caller's thread and never touches the async flag; the listener is called before
     * this method returns.
     */
    public void queryInventoryNonsync(QueryInventoryFinishedListener listener) {
        Inventory inv = new Inventory();
        listener.onQueryInventoryFinished(queryPurchases(inv), inv);
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                final IabResult result = consume(purchase);
                mHandler.post(new Runnable() {
                    public void run() {
                        flagEndAsync();
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    public void consumeNonsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, consume(purchase));
    }

    private IabResult queryPurchases(Inventory inv) {
        // Pages through owned items. Each call passes the previous page's continuation token,
        // starting with null, and the loop stops when an answer has a null or empty token. For
        // example, a first page with a token and a second without one make two calls.
        String continueToken = null;
        try {
            do {
                Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                int response = getResponseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    // A non-OK page stops the loop at once; purchases added from earlier pages
                    // stay in inv.
                    return new IabResult(response, "Error refreshing inventory");
                }
                ArrayList<String> purchaseData = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                for (int i = 0; i < purchaseData.size(); i++) {
                    inv.addPurchase(new Purchase(purchaseData.get(i), signatures.get(i)));
                }
                continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continueToken));
        } catch (Exception e) {
            return new IabResult(InAppPurchase.ERROR_RESPONCE_CODE, "Error refreshing inventory: " + e);
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
    }

    private IabResult consume(Purchase purchase) {
        try {
            // The service's response code is passed through as is, so a non-OK code comes back as
            // a failed IabResult rather than as an exception.
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            return new IabResult(response, "Consume of sku " + purchase.getSku());
        } catch (Exception e) {
            return new IabResult(InAppPurchase.ERROR_RESPONCE_CODE, "Error consuming sku " + purchase.getSku() + ": " + e);
        }
    }

    private static int getResponseCode(Bundle b) {
        return b.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
    }
}

/*
 * Stand-in for the Play Store's billing service, which is not part of this project. It keeps a
 * product catalogue and the products the player owns. It answers unpaid: its buy screen cancels
 * unless a test's own call to setBuyerPays(true) has made the buyer pay.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStoreBillingStandIn extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ALREADY_OWNED = 7;
    private static final int NOT_OWNED = 8;

    private final Context mContext;
    /** Product id to its details JSON. */
    private final Map<String, String> mCatalogue = new LinkedHashMap<>();
    /** Product id to its purchase JSON, signature and purchase token. */
    private final Map<String, String[]> mOwned = new LinkedHashMap<>();
    private boolean mBuyerPays = false;
    private String mBuyingSku;
    private String mBuyingPayload;

    public PlayStoreBillingStandIn(Context context) {
        mContext = context;
    }

    public void addProduct(String productId, String title, long priceMicros, String currencyCode) throws JSONException {
        mCatalogue.put(productId, new JSONObject()
                .put("productId", productId)
                .put("type", "inapp")
                .put("title", title)
                .put("price", (priceMicros / 1000000.0) + " " + currencyCode)
                .put("price_amount_micros", String.valueOf(priceMicros))
                .put("price_currency_code", currencyCode)
                .toString());
    }

    public void setBuyerPays(boolean pays) {
        mBuyerPays = pays;
    }

    public synchronized boolean owns(String productId) {
        return mOwned.containsKey(productId);
    }

    /**
     * Closes the buy screen that getBuyIntent handed out last, and gives what it returns.
     */
    public synchronized Instrumentation.ActivityResult finishBuyScreen() throws Exception {
        Intent data = new Intent();
        if (!mBuyerPays) {
            data.putExtra("RESPONSE_CODE", USER_CANCELED);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        String token = UUID.randomUUID().toString();
        String json = new JSONObject()
                .put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", mContext.getPackageName())
                .put("productId", mBuyingSku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", mBuyingPayload)
                .put("purchaseToken", token)
                .toString();
        String[] purchase = {json, sign(json), token};
        mOwned.put(mBuyingSku, purchase);
        data.putExtra("RESPONSE_CODE", OK);
        data.putExtra("INAPP_PURCHASE_DATA", purchase[0]);
        data.putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    /**
     * The signature is a keyless Base64 SHA-256 digest of the purchase JSON; the Play Store signs
     * purchase data with RSA, so this value will not pass a check against the app's public key.
     */
    private static String sign(String json) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes());
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only "inapp" is accepted; the Play Store also answers OK for "subs" where subscriptions
        // are supported.
        return (apiVersion >= 3 && "inapp".equals(type)) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (mCatalogue.containsKey(id)) {
                details.add(mCatalogue.get(id));
            }
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", OK);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle reply = new Bundle();
        if (!mCatalogue.containsKey(sku)) {
            reply.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
        } else if (mOwned.containsKey(sku)) {
            reply.putInt("RESPONSE_CODE", ALREADY_OWNED);
        } else {
            mBuyingSku = sku;
            mBuyingPayload = developerPayload;
            Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku);
            reply.putInt("RESPONSE_CODE", OK);
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buyScreen,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return reply;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> purchases = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : mOwned.values()) {
            purchases.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", OK);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> owned : mOwned.entrySet()) {
            if (owned.getValue()[2].equals(purchaseToken)) {
                mOwned.remove(owned.getKey());
                return OK;
            }
        }
        return NOT_OWNED;
    }
}

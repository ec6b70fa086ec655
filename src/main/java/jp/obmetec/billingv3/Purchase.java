/*
 * Parses the purchase JSON once in the constructor and keeps it with its signature in final
 * fields. It exposes the SKU, the developer payload and the purchase token, which IabHelper uses
 * to key the inventory and to consume.
 */
package jp.obmetec.billingv3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the Play Store reports it: the purchase JSON and its signature.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Text that is not a JSON object throws JSONException. A missing field comes back from
        // optString as an empty string.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}

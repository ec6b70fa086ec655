package jp.obmetec.billingv3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's shop entry, read from the JSON that getSkuDetails answers.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        // Kept as received. 120000000 micros is 120 units of the currency.
        mPriceAmountMicros = o.optString("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    /**
     * The price as a number, for example 1.2 for "1200000" micros.
     */
    public double getShowPrice() {
        // Throws NumberFormatException when the field was missing and is therefore empty.
        return Long.parseLong(mPriceAmountMicros) / 1000000.0;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getPriceAmountMicros() {
        return mPriceAmountMicros;
    }
}

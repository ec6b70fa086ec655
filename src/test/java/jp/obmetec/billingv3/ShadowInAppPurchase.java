package jp.obmetec.billingv3;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Records, one line each, what InAppPurchase hands the game's native half. It is set for every
 * test in robolectric.properties, because the InAppPurchase singleton outlives a test class.
 */
@Implements(InAppPurchase.class)
public class ShadowInAppPurchase {
    /**
     * Static and shared by all tests, so each test clears it before checking.
     */
    public static final List<String> answers = new ArrayList<>();

    @Implementation
    protected void nativeSetPurchaseResponse(int result, String signedData, String signature, String payload) {
        // Fields are joined with "|". A null would print as the word null, so "purchase 1|||"
        // means empty strings were passed.
        answers.add("purchase " + result + "|" + signedData + "|" + signature + "|" + payload);
    }

    @Implementation
    protected void nativeSetConsumeResponse(boolean result) {
        // One line per call, in call order.
        answers.add("consume " + result);
    }

    @Implementation
    protected void nativeSetPurchaseInfoEmptyResponce() {
        answers.add("empty");
    }

    @Implementation
    protected void nativeSetCommodityInfoResponse(String sku, String priceCurrencyCode, String priceAmountMicros) {
        // Arguments are written in call order: SKU, currency, then micros.
        answers.add("commodity " + sku + " " + priceCurrencyCode + " " + priceAmountMicros);
    }

    @Implementation
    protected void nativeSetFinishRequestCommodityInfo() {
        answers.add("finish");
    }
}

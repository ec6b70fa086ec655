/*
 * Holds the product details and owned purchases that IabHelper fills from the billing service,
 * each keyed by SKU in a LinkedHashMap. The getters hand out new collections, so callers can
 * change those without touching the maps.
 */
package jp.obmetec.billingv3;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The shop's products and the player's purchases, in the order the Play Store answered them.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    public SkuDetails getCommodity(String sku) {
        return mSkuMap.get(sku);
    }

    public Vector<SkuDetails> getCommodityInfoVector() {
        return new Vector<>(mSkuMap.values());
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchaseMap.values());
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    /**
     * A second purchase with the same SKU replaces the first and keeps its place in the order.
     */
    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}

/*
 * A single shared instance connects an in-app billing helper to native code: onCreate builds the
 * helper and starts its setup, and later calls query inventory, fetch item details, launch
 * purchases or consume items, with every outcome reported through the native methods at the end.
 * mSTATE records which kind of operation is in progress; the inventory callback uses it to pick
 * consume or report, and the complain methods use it to decide whether a failure goes out as a
 * purchase response or as a consume response. onCreate must run before any other call, and
 * onDestroy disposes the helper and clears it.
 */
package jp.obmetec.billingv3;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

import jp.obmetec.utils.MetapsUtility;

public class InAppPurchase {
    /**
     * Code handed to native in place of a billing response when a local exception is caught.
     */
    static final int ERROR_RESPONCE_CODE = 6;
    /**
     * Request code passed to launchPurchaseFlow; onActivityResult gives the activity result to the
     * helper for matching.
     */
    static final int RC_REQUEST = 10001;
    static final String TAG = "InAppPurchase";
    private static InAppPurchase instance = new InAppPurchase();
    private Activity mActivity;
    IabHelper mHelper = null;
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    /**
     * Success reports true; failure goes to complain, which reports false only while mSTATE is
     * STATE_CONSUME, as the inventory callback sets before consuming.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener(){
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                nativeSetConsumeResponse(true);
            }
            else {
                complain("Error while consuming: " + result, result);
            }
        }
    };
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener(){
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase){
            // mSTATE is STATE_PURCHASE here (set in requestPurchase), so the failure reaches
            // native as a purchase response carrying the billing code and empty data.
            if (result.isFailure()){
                exceptionComplain("onIabPurchaseFinished is error: ", result.getResponse());
                return;
            }


            // Price and currency come from shopInventory, which only getItemListInfo fills, so
            // item details are looked up from the last getItemListInfo call.
            SkuDetails info = shopInventory.getCommodity(purchase.getSku());
            MetapsUtility.trackPurchase(info.getSku(), info.getShowPrice(), info.getPriceCurrencyCode());
            callObmetecServer(purchase);
        }
    };
    private Handler mHandler;
    private Resources mResources;
    private boolean supported = false;
    private Inventory shopInventory = new Inventory();
    private STATE mSTATE = STATE.STATE_NONE;
    enum STATE {
        STATE_NONE,
        STATE_PURCHASE,
        STATE_CONSUME,
        STATE_QUERY_INVENTORY_UPDATE_PURCHASE_RESULT,
        STATE_QUERY_INVENTORY_NO_UPDATE_PURCHASE_RESULT,
    }

    public static InAppPurchase getInstance(){
        return instance;
    }
    public void onCreate(Activity a, boolean native_flag, boolean test_flg){
        mActivity = a;
        mHelper = new IabHelper(mActivity.getApplicationContext());

        mGotInventoryListener = createQueryInventoryFinishedListener();

        // Setup finishes asynchronously; supported stays false until the callback reports success,
        // so queryInventory and requestPurchase called before then do nothing and send no
        // response.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener(){
            public void onIabSetupFinished(IabResult result){
                if (!result.isSuccess()){
                    supported = false;
                }else {
                    supported = true;
                }
            }

        });

    }

    public void queryInventory(boolean isUpdatePurchaseInfo) {
        // The state is set before the supported check, so it changes even when nothing is queried.
        mSTATE = (isUpdatePurchaseInfo) ? STATE.STATE_QUERY_INVENTORY_UPDATE_PURCHASE_RESULT
                                        : STATE.STATE_QUERY_INVENTORY_NO_UPDATE_PURCHASE_RESULT;

        if(supported) {
            // If the asynchronous query throws, the same listener is used with the synchronous
            // variant.
            try {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            } catch(Exception e) {
                mHelper.queryInventoryNonsync(mGotInventoryListener);
            }
        }
    }

    public void getItemListInfo(String[] productIdList) {
        if( mHelper != null ){
            try {
                // A fresh Inventory replaces the previous one, so details from earlier calls are
                // dropped.
                shopInventory = new Inventory();
                mHelper.getItemListInfo(productIdList, shopInventory);

                Vector<SkuDetails> commoditys = shopInventory.getCommodityInfoVector();
                int commoditySize = commoditys.size();
                if( 0 < commoditySize ){
                    for(SkuDetails commodity: commoditys){
                        sendCommodityInfo(commodity);
                    }
                }
                // Sent after all items, including when none came back; the catch path skips it.
                nativeSetFinishRequestCommodityInfo();
            } catch(Exception e) {
                exceptionComplain("getItemListInfo is error: getItemListInfo() : ", ERROR_RESPONCE_CODE);
            }
        }
    }

    // GoogleからInventory情報が帰ってきた時のリスナーを生成する
    private IabHelper.QueryInventoryFinishedListener createQueryInventoryFinishedListener() {
        return new IabHelper.QueryInventoryFinishedListener(){
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory){
                // A null helper means onDestroy has run, and the result is ignored.
                if (mHelper != null){
                    // Is it a failure?
                    if (result.isFailure()) {
                        complain("Failed to query inventory: " + result, result);
                        return;
                    }
                    // The state is switched before delegating so that failures inside consume or
                    // report are answered as a consume or a purchase response respectively.
                    if( mSTATE == STATE.STATE_QUERY_INVENTORY_UPDATE_PURCHASE_RESULT ){
                        mSTATE = STATE.STATE_CONSUME;
                        consumePurchaseItem(inventory);
                    }
                    else {
                        mSTATE = STATE.STATE_PURCHASE;
                        updatePurchaseItem(inventory);
                    }
                }
            }
        };
    }

    // 最初の未消費の購入情報をネイティブ側へ送る
    private void updatePurchaseItem(Inventory inventory) {

        // Only the first purchase is reported; with none, native gets the empty-purchase callback
        // instead.
        List<Purchase> purchases = inventory.getAllPurchases();
        int purchaseSize = purchases.size();
        if (0 < purchaseSize) {
            try {
                Purchase purchase = purchases.get(0);
                callObmetecServer(purchase);
            } catch (Exception e) {
                exceptionComplain("updatePurchaseItem is error: ", ERROR_RESPONCE_CODE);
            }
        }
        else {
            nativeSetPurchaseInfoEmptyResponce();
        }
    }

    // 最初の購入済み状態のものを消費する
    private void consumePurchaseItem(Inventory inventory){

        List<Purchase> purchases = inventory.getAllPurchases();
        int purchaseSize = purchases.size();
        if (0 < purchaseSize){
            try {
                // If the asynchronous consume throws, a synchronous consume is tried; if that also
                // throws, the failure is reported and flagEndAsync is called on the helper.
                mHelper.consumeAsync(purchases.get(0), mConsumeFinishedListener);
            } catch(Exception e) {
                try {
                    mHelper.consumeNonsync(purchases.get(0), mConsumeFinishedListener);
                } catch (Exception e2) {
                    exceptionComplain("consumePurchaseItem is error: ", ERROR_RESPONCE_CODE);
                    mHelper.flagEndAsync();
                }
            }
        }
        else {
            // Nothing owned counts as a successful consume.
            nativeSetConsumeResponse(true);
        }
    }

    public void requestPurchase(String item_id, String devPayload){
        // The state is set even when billing is unsupported, in which case no flow starts and no
        // response is sent.
        mSTATE = STATE.STATE_PURCHASE;
        if( supported ){
            mHelper.launchPurchaseFlow(mActivity, item_id, RC_REQUEST, mPurchaseFinishedListener, devPayload);
        }
    }


    private void callObmetecServer(Purchase purchase) {
        // The success path passes 0 as the result, while the failure paths pass a response code
        // with empty strings.
        int nativeDealFlow = 0;

        String signatureEnc = purchase.getSignature();
        String signedDataEnc = purchase.getOriginalJson();
        String payloadEnc = purchase.getDeveloperPayload();

        DebugLog.logDebug(""+nativeDealFlow);
        DebugLog.logDebug(signedDataEnc);
        DebugLog.logDebug(signatureEnc);
        DebugLog.logDebug(payloadEnc);

        nativeSetPurchaseResponse(nativeDealFlow, signedDataEnc, signatureEnc, payloadEnc);

    }

    private void googleConversionTracking(String sku, String price, String priceCurrencyCode, boolean isRepeat){
    }

    private void sendCommodityInfo(SkuDetails commodity){
        try{
            // Each field is URL-encoded as UTF-8 before it goes to native; for example, a space
            // becomes "+", so "gem pack" is sent as "gem+pack".
            String Sku = URLEncoder.encode(commodity.getSku(),"UTF-8");
            String PriceCurrencyCode = URLEncoder.encode(commodity.getPriceCurrencyCode(),"UTF-8");
            String PriceAmountMicros = URLEncoder.encode(commodity.getPriceAmountMicros(),"UTF-8");
            DebugLog.logDebug(Sku);
            DebugLog.logDebug(PriceCurrencyCode);
            DebugLog.logDebug(PriceAmountMicros);
            nativeSetCommodityInfoResponse(Sku, PriceCurrencyCode, PriceAmountMicros);
        } catch(UnsupportedEncodingException e) {
            exceptionComplain("sendCommodityInfo is error: ", ERROR_RESPONCE_CODE);
        }
    }

    public void onStart(){
    }
    public void onStop(){
    }
    public void onSaveInstanceState(Bundle outState){
    }

    /**
     * Clearing the field lets onActivityResult, getItemListInfo and the inventory callback detect
     * the disposed helper.
     */
    public void onDestroy(){
        if (mHelper != null) mHelper.dispose();

        mHelper = null;
    }

    public void onRestoreInstanceState(Bundle savedState){
    }

    /**
     * Returns false once the helper is gone; otherwise the helper decides whether the result was
     * its own.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        if (mHelper == null) return false;
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * With STATE_NONE or either query state nothing is reported; a purchase failure sends the
     * result's response code with empty data.
     */
    void complain(String message, IabResult result){
        if( mSTATE == STATE.STATE_PURCHASE ){
            int nativeResult = result.getResponse();
            nativeSetPurchaseResponse(nativeResult, "","","");
        }
        else if( mSTATE == STATE.STATE_CONSUME ) {
            nativeSetConsumeResponse(false);
        }

    }

    /**
     * Same routing as complain, but the caller supplies the code, often ERROR_RESPONCE_CODE.
     */
    void exceptionComplain(String message, int result){
        if( mSTATE == STATE.STATE_PURCHASE ){
            nativeSetPurchaseResponse(result, "","","");
        }
        else if( mSTATE == STATE.STATE_CONSUME ) {
            nativeSetConsumeResponse(false);
        }

    }


    /**
     * False until setup has reported success.
     */
    public boolean isPurchaseSupported(){
        return supported;
    }


    /**
     * Calls into native code; each result path above ends in one of these.
     */
    private native void nativeSetPurchaseResponse(int result, String signedData, String signature, String payload);
    private native void nativeSetConsumeResponse(boolean result);
    private native void nativeSetPurchaseInfoEmptyResponce();
    private native void nativeSetCommodityInfoResponse(String Sku, String PriceCurrencyCode, String PriceAmountMicros);
    private native void nativeSetFinishRequestCommodityInfo();
}

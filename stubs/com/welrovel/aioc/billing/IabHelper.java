// Stand-in for the in-app billing client IabHelper (not served by any registry here; no billing
// service either): it answers as an account that has bought nothing. Setup succeeds, the inventory
// holds no purchase and every purchase flow ends unpaid (a failure result and no purchase).
// Listeners are called at once, on the caller's thread. Only a test, through setTestPurchase, can
// make the inventory hold a purchase.
package com.welrovel.aioc.billing;

import android.app.Activity;
import android.content.Context;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static String testPurchaseSku;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** There is no debug log to switch. */
    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * No checks here: the real IabHelper throws IllegalStateException when setup has not finished
     * or another async operation is still running.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        if (testPurchaseSku != null)
            inventory.addPurchase(new Purchase(testPurchaseSku, ""));
        listener.onQueryInventoryFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."), null);
    }

    /**
     * TEST ONLY: after this call, queryInventoryAsync's inventory holds a purchase of this SKU;
     * null empties it again. Nothing in the app calls it.
     */
    public static void setTestPurchase(String sku) {
        testPurchaseSku = sku;
    }
}

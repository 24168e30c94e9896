// Stand-in for the in-app billing client's Purchase (not served by any registry here; no billing
// service either): the bought item's SKU and the developer payload it was bought with.
package com.welrovel.aioc.billing;

public class Purchase {
    String mSku;
    String mDeveloperPayload;

    /**
     * Takes the fields directly; the real Purchase parses them from the purchase JSON and its
     * signature.
     */
    public Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku;
    }
}

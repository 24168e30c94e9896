/*
 * Shows the premium screen and runs the in-app purchase of one product through IabHelper, storing
 * the outcome in Setup as isPrem. onCreate builds Setup and starts billing setup, and once setup
 * succeeds the owned purchases are queried and isPrem is set from them. The button in the inflated
 * layout starts the purchase flow, whose result arrives in the purchase listener. Both billing
 * callbacks write Setup after changing it, and MainFragment reads the flag as setup.isPrem.
 */
package com.welrovel.aioc.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonRectangle;
import com.welrovel.aioc.R;
import com.welrovel.aioc.billing.IabHelper;
import com.welrovel.aioc.billing.IabResult;
import com.welrovel.aioc.billing.Inventory;
import com.welrovel.aioc.billing.Purchase;
import com.welrovel.aioc.utils.Logger;
import com.welrovel.aioc.utils.Setup;

public class PremiumFragment extends Fragment {
    /**
     * Created in onCreate and read by buy and by both billing callbacks.
     */
    Setup setup;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButtonRectangle buttonRectangle = (ButtonRectangle) view.findViewById(R.id.get_prem);
        buttonRectangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Setup and billing start before super.onCreate; the inventory callback may write Setup
        // later, asynchronously.
        setup = new Setup(getActivity().getApplicationContext());
        billingInit();
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premium, container, false);
    }


    public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    /**
     * Product id used both to launch the purchase and to look it up in the inventory.
     */
    static final String PREM_VERSION = "com.welrovel.prem";
    IabHelper mHelper;
    /**
     * Request code passed to the purchase flow to tag its activity result.
     */
    static final int RC_REQUEST = 10001;


    private void buy() {

        // Does nothing once isPrem is set, so the product is not offered again from this screen.
        if (!setup.isPrem) {
            String payload = "";
            mHelper.launchPurchaseFlow(getActivity(), PREM_VERSION, RC_REQUEST, mPurchaseFinishedListener, payload);
        }
    }

    private void billingInit() {


        mHelper = new IabHelper(getActivity(), BASE64_PUBLIC_KEY);
        mHelper.enableDebugLogging(false);

        // Setup finishes asynchronously; the inventory is queried only on success, and a failure
        // is dropped without logging.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    mHelper.queryInventoryAsync(mGotInventoryListener);

                }
            }
        });

    }


    /**
     * Field initializers run when the fragment is constructed, before onCreate, so this listener
     * exists when billing setup completes.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        private static final String TAG = "QueryInventoryFinishedListener";

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Logger.d(TAG, "Query inventory finished.");
            if (result.isFailure()) {

                Logger.d(TAG, "Failed to query inventory: " + result);
            } else {

                Logger.d(TAG, "Query inventory was successful.");
                Purchase premPurchase = inventory.getPurchase(PREM_VERSION);

                // isPrem becomes false when the product is absent from the inventory, so the flag
                // follows the inventory in both directions.
                setup.isPrem = (premPurchase != null && verifyDeveloperPayload(premPurchase));

                setup.write(getActivity().getApplicationContext());

            }

        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Logger.d("AIOC_LOG", "Purchase finished: " + result + ", purchase: " + purchase);

            // A failed result returns without changing Setup or telling the user.
            if (result.isFailure()) {

                return;
            }
            if (!verifyDeveloperPayload(purchase)) {

                return;
            }

            // Only the premium product id sets the flag; any other SKU is logged above and
            // otherwise ignored.
            if (purchase.getSku().equals(PREM_VERSION)) {

                Logger.d("AIOC_LOG", "Purchase successful.");

                Toast.makeText(getActivity().getApplicationContext(), R.string.prem_recieved, Toast.LENGTH_SHORT).show();

                setup.isPrem = true;
                setup.write(getActivity().getApplicationContext());
            }
        }
    };

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        return true;
    }
}

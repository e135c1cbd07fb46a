// Stand-in for the Google Play in-app billing helper (IabHelper); the real helper and the store's
// billing service can't be had here. It answers unpaid: setup is done when it is made (there is
// no service to bind, and it takes no key), an inventory query finds none but the purchases made
// through it, and a purchase flow ends unpaid. Only test code can switch it to paid (the
// package-private field "paid", set from the test tree).
package com.android.vending.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /** When true a purchase flow ends paid; only tests set it. */
    static boolean paid = false;

    /** The purchases of this device's store account, by SKU. */
    static final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /** Answers arrive later on the main thread, as the store's would. */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public IabHelper(Context context) {
    }

    public boolean subscriptionsSupported() {
        return true;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(new HashMap<String, Purchase>(purchases));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!paid) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable"), null);
                    return;
                }
                Purchase purchase = new Purchase(sku, System.currentTimeMillis());
                purchases.put(sku, purchase);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            }
        });
    }

    /** No store screen is ever started, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}

// Stand-in for the billing helper's Purchase; the real billing helper can't be had here.
package com.android.vending.util;

public class Purchase {

    private final String sku;
    private final long purchaseTime;

    Purchase(String sku, long purchaseTime) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}

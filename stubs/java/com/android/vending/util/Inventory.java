// Stand-in for the billing helper's Inventory; the real billing helper can't be had here. It
// holds the purchases of the stand-in store; that store lists no product details.
package com.android.vending.util;

import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}

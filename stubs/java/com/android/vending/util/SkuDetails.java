// Stand-in for the billing helper's SkuDetails; the real billing helper can't be had here. The
// stand-in store lists no products, so none is ever made.
package com.android.vending.util;

public class SkuDetails {

    private String price;

    public String getPrice() {
        return price;
    }
}

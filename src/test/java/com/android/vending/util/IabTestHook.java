package com.android.vending.util;

/**
 * Test-side switch of the billing stand-in: the only way to make its purchases end paid.
 */
public final class IabTestHook {

    private IabTestHook() {
    }

    /** Sets whether purchase flows end paid, and empties the store account. */
    public static void setPaid(boolean paid) {
        IabHelper.paid = paid;
        IabHelper.purchases.clear();
    }
}

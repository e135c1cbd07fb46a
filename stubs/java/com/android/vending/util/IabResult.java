// Stand-in for the billing helper's IabResult; the real billing helper can't be had here.
package com.android.vending.util;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public String getMessage() {
        return message;
    }

    public int getResponse() {
        return response;
    }
}

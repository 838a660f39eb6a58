// Stand-in for Play Billing's BillingResult (com.android.billingclient:billing 4.0): a response code (0 OK, 1 USER_CANCELED, 7 ITEM_ALREADY_OWNED, ...).
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}

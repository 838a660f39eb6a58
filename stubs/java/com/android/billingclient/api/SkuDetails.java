// Stand-in for Play Billing's SkuDetails (com.android.billingclient:billing 4.0): the details of one asked SKU.
package com.android.billingclient.api;

public class SkuDetails {
    SkuDetails() {
    }
}

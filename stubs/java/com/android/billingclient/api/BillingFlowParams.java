// Stand-in for Play Billing's BillingFlowParams (com.android.billingclient:billing 4.0): what launchBillingFlow is given.
package com.android.billingclient.api;

public class BillingFlowParams {
    BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        Builder() {
        }

        /**
         * The SKU details are dropped here; Play Billing's builder keeps them for the flow.
         */
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}

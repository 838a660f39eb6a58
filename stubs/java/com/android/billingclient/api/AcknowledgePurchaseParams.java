// Stand-in for Play Billing's AcknowledgePurchaseParams (com.android.billingclient:billing 4.0): what acknowledgePurchase is given.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        Builder() {
        }

        /**
         * The token is dropped in this stub; Play Billing's builder keeps it in the params.
         */
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}

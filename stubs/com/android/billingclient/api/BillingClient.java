// Stand-in for the billing library's BillingClient (billing 1.x is not served). The client that
// newBuilder() builds always answers unpaid: it owns no purchases, and every purchase attempt
// reports that nothing was bought.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * Unlike the library, no Play service is reached: setup reports OK at once, no purchases are ever
 * owned, and every purchase flow ends as cancelled without showing any screen.
 */
public abstract class BillingClient {

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract int launchBillingFlow(Activity activity, BillingFlowParams params);

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new UnpaidBillingClient(listener);
        }
    }

    private static final class UnpaidBillingClient extends BillingClient {
        private final PurchasesUpdatedListener listener;

        UnpaidBillingClient(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            return new Purchase.PurchasesResult(new ArrayList<Purchase>());
        }

        @Override
        public int launchBillingFlow(Activity activity, BillingFlowParams params) {
            // Delivered synchronously, before launchBillingFlow returns, unlike the library, which
            // reports purchase results later.
            listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            return BillingResponse.USER_CANCELED;
        }
    }
}

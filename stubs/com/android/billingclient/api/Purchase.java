// Stand-in for the billing library's Purchase (billing 1.x is not served).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final String sku;

    /**
     * Takes a SKU directly, unlike the library's Purchase, which is built from purchase JSON and a
     * signature.
     */
    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        public PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}

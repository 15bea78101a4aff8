// Stand-in for the Play billing helper's purchase: sku, order id, developer payload (the pay
// serial, read as the money id), the purchase data JSON text and its signature.
package com.iab.billing.util;

public class Purchase {
    private final String sku;
    private final String orderId;
    private final String developerPayload;
    private final String purchaseData;
    private final String signature;

    /**
     * The fields are handed in directly here; the billing helper's Purchase parses them from the
     * purchase data JSON.
     */
    Purchase(String sku, String orderId, String developerPayload, String purchaseData, String signature) {
        this.sku = sku;
        this.orderId = orderId;
        this.developerPayload = developerPayload;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getProductId() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSignature() {
        return signature;
    }

    /** The purchase data JSON text. */
    public String getPurchaseData() {
        return purchaseData;
    }

    /** The developer payload the purchase was launched with. */
    public String getMoneyId() {
        return developerPayload;
    }
}

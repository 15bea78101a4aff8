// Stand-in for the Play billing helper's inventory: the owned purchases, by sku.
package com.iab.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public void erasePurchase(String sku) {
        purchases.remove(sku);
    }
}

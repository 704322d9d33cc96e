/*
 * Keeps product details and owned purchases in two maps keyed by product id, filled by IabHelper
 * through the package-private adders. A later entry with an id already present replaces the
 * earlier one, and lookups of an unknown id give false or null.
 */
package com.lorvefen.stormthetrain.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the store lists for the queried products, and what the player owns. */
public class Inventory {
    private final Map<String, SkuDetails> m_details = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> m_purchases = new HashMap<String, Purchase>();

    public boolean hasDetails(String sku) {
        return m_details.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return m_details.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return m_purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return m_purchases.get(sku);
    }

    /**
     * Builds a new list on each call, so changing it leaves the inventory as it is.
     */
    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(m_purchases.values());
    }

    void addSkuDetails(SkuDetails details) {
        m_details.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        m_purchases.put(purchase.getSku(), purchase);
    }
}

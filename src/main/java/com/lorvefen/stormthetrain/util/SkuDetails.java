/*
 * Parses productId, price and price_currency_code from the store's JSON. A missing field throws
 * JSONException, which fails the whole inventory query.
 */
package com.lorvefen.stormthetrain.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store lists it. */
public class SkuDetails {
    private final String m_sku;
    private final String m_price;
    private final String m_currencyCode;

    SkuDetails(String json) throws JSONException {
        JSONObject details = new JSONObject(json);
        m_sku = details.getString("productId");
        m_price = details.getString("price");
        m_currencyCode = details.getString("price_currency_code");
    }

    /**
     * Package-private; Inventory uses it as the map key.
     */
    String getSku() {
        return m_sku;
    }

    public String getPrice() {
        return m_price;
    }

    public String getCurrencyCode() {
        return m_currencyCode;
    }
}

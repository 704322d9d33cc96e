/*
 * Parses the purchase JSON once, in the constructor. productId and purchaseToken must be present,
 * or JSONException is thrown.
 */
package com.lorvefen.stormthetrain.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase, read from the signed purchase data that the store hands out. */
public class Purchase {
    private final String m_sku;
    private final String m_developerPayload;
    private final String m_token;

    Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        m_sku = json.getString("productId");
        // optString gives an empty string when the payload is missing.
        m_developerPayload = json.optString("developerPayload");
        m_token = json.getString("purchaseToken");
    }

    public String getSku() {
        return m_sku;
    }

    public String getDeveloperPayload() {
        return m_developerPayload;
    }

    /**
     * Package-private; consume in IabHelper reads the token.
     */
    String getToken() {
        return m_token;
    }
}

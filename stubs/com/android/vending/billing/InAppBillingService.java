package com.android.vending.billing;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Store's in-app billing service, not the real store; the app binds to it
 * with ACTION_BIND. It answers unpaid: it lists no product, owns nothing, and its purchase screen
 * comes back cancelled, unless a test's own call lists a product, grants an owned item or pays for
 * the pending purchase. What it hands out is signed with its own key, whose public half is
 * getPublicKey.
 */
public class InAppBillingService extends Binder {
    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    private final KeyPair m_keys;
    private final Map<String, JSONObject> m_products = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> m_owned = new LinkedHashMap<String, JSONObject>();
    private JSONObject m_pending;
    private boolean m_paid;

    public InAppBillingService() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        m_keys = generator.generateKeyPair();
    }

    /** The public half of the signing key, X.509 in base64, as the app is given it. */
    public String getPublicKey() {
        return Base64.encodeToString(m_keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    // A test's own calls: what the store's console or a paying player would do.

    public void listProduct(String sku, String price, String currency) throws JSONException {
        m_products.put(sku, new JSONObject().put("productId", sku).put("price", price)
            .put("price_currency_code", currency));
    }

    public void grant(String sku) {
        m_owned.put(sku, purchase(sku, null));
    }

    public void payPendingPurchase() {
        m_paid = true;
    }

    // The service.

    public int isBillingSupported(String packageName, String type) {
        // Always RESULT_OK, whatever the type; the Play billing service can answer with an error
        // code.
        return RESULT_OK;
    }

    /**
     * Takes no API version or item type, unlike the Play billing interface.
     */
    public Bundle getSkuDetails(String packageName, Bundle skus) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus.getStringArrayList(ITEM_ID_LIST)) {
            if (m_products.containsKey(sku)) {
                details.add(m_products.get(sku).toString());
            }
        }
        Bundle answer = response(RESULT_OK);
        answer.putStringArrayList(DETAILS_LIST, details);
        return answer;
    }

    /**
     * Returns every owned item in one answer with no continuation token, unlike the Play billing
     * service.
     */
    public Bundle getPurchases(String packageName) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (JSONObject purchase : m_owned.values()) {
            data.add(purchase.toString());
            signatures.add(sign(purchase.toString()));
        }
        Bundle answer = response(RESULT_OK);
        answer.putStringArrayList(PURCHASE_DATA_LIST, data);
        answer.putStringArrayList(DATA_SIGNATURE_LIST, signatures);
        return answer;
    }

    /** Opens a purchase of sku: BUY_INTENT is the purchase screen, to start for result. */
    public Bundle getBuyIntent(String packageName, String sku, String developerPayload) {
        if (!m_products.containsKey(sku)) {
            return response(RESULT_ITEM_UNAVAILABLE);
        }
        if (m_owned.containsKey(sku)) {
            return response(RESULT_ITEM_ALREADY_OWNED);
        }
        m_pending = purchase(sku, developerPayload);
        m_paid = false;
        Bundle answer = response(RESULT_OK);
        answer.putParcelable(BUY_INTENT, new Intent(ACTION_PURCHASE).putExtra("sku", sku));
        return answer;
    }

    /** What the purchase screen hands back: the signed purchase once paid, else a cancel. */
    public Intent getPurchaseScreenResult() {
        if (m_pending == null || !m_paid) {
            return new Intent().putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
        }
        String data = m_pending.toString();
        m_owned.put(m_pending.optString("productId"), m_pending);
        m_pending = null;
        return new Intent().putExtra(RESPONSE_CODE, RESULT_OK).putExtra(PURCHASE_DATA, data)
            .putExtra(DATA_SIGNATURE, sign(data));
    }

    public int consumePurchase(String packageName, String purchaseToken) {
        for (Map.Entry<String, JSONObject> owned : m_owned.entrySet()) {
            if (owned.getValue().optString("purchaseToken").equals(purchaseToken)) {
                m_owned.remove(owned.getKey());
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    private JSONObject purchase(String sku, String developerPayload) {
        try {
            return new JSONObject().put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                .put("developerPayload", developerPayload).put("purchaseToken", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(m_keys.getPrivate());
            signature.update(data.getBytes());
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle response(int code) {
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, code);
        return answer;
    }
}

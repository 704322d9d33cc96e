/*
 * Holds one binding to the store's billing service. startSetup binds it and reports through its
 * listener, while queryInventory, launchPurchaseFlow and consume all call m_service, so they need
 * that setup to have connected. queryInventory gathers owned purchases and, on request, product
 * details into an Inventory. launchPurchaseFlow keeps the request code and listener until
 * handleActivityResult takes the matching result. Owned items and new purchases both pass verified
 * before a Purchase is built, store codes other than OK become an IabException or a failed
 * IabResult, and dispose unbinds.
 */
package com.lorvefen.stormthetrain.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service. startSetup binds to it; a purchase or an owned item
 * counts only when its signature verifies against the app's public key.
 */
public class IabHelper {
    private static final String TAG = "Cabal/IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = InAppBillingService.RESULT_OK;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = InAppBillingService.RESULT_USER_CANCELED;
    /**
     * These are the helper's own codes, all below zero. -1001 means the service cannot be bound or
     * arrives null, -1002 means data that does not parse or a result without a response code, and
     * -1003 means a signature that does not verify.
     */
    public static final int IABHELPER_SERVICE_UNAVAILABLE = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Application context from the constructor; binding, unbinding and every package name go
     * through it.
     */
    private final Context m_context;
    private final String m_publicKey;
    private boolean m_debugLogging;
    private ServiceConnection m_connection;
    private InAppBillingService m_service;
    /**
     * Request code and listener of the purchase screen in flight, set by launchPurchaseFlow. A
     * second launch before the result replaces both.
     */
    private int m_requestCode;
    private OnIabPurchaseFinishedListener m_purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        m_context = context.getApplicationContext();
        m_publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        m_debugLogging = enable;
    }

    /**
     * The listener hears either at once, if bindService refuses, or from onServiceConnected with
     * the answer of isBillingSupported for in-app items. IabResult.isSuccess accepts that answer
     * only when it equals BILLING_RESPONSE_RESULT_OK.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        m_connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                m_service = (InAppBillingService) service;
                if (m_service == null) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service unavailable"));
                } else {
                    int response = m_service.isBillingSupported(m_context.getPackageName(), "inapp");
                    listener.onIabSetupFinished(new IabResult(response, "In-app billing supported"));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                m_service = null;
            }
        };
        // Naming the store's package sends the bind only to that app's billing service.
        Intent intent = new Intent(InAppBillingService.ACTION_BIND).setPackage("com.android.vending");
        if (!m_context.bindService(intent, m_connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    /**
     * Unbinds only when startSetup made a connection. Both references are then cleared, so a
     * second dispose does nothing.
     */
    public void dispose() {
        if (m_connection != null) {
            m_context.unbindService(m_connection);
        }
        m_connection = null;
        m_service = null;
    }

    /** The owned purchases and, when querySkuDetails, the store's details of moreSkus. */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        String packageName = m_context.getPackageName();
        Inventory inventory = new Inventory();
        try {
            // checked throws an IabException carrying the store's code when the answer is not OK.
            // The data list and the signature list pair up by index.
            Bundle owned = checked(m_service.getPurchases(packageName));
            ArrayList<String> data = owned.getStringArrayList(InAppBillingService.PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(InAppBillingService.DATA_SIGNATURE_LIST);
            // Each owned item must verify, so one bad signature fails the whole query with -1003.
            // Two purchases with one product id leave only the later one in the Inventory.
            for (int i = 0; i < data.size(); i++) {
                inventory.addPurchase(verified(data.get(i), signatures.get(i)));
            }
            if (querySkuDetails) {
                Bundle skus = new Bundle();
                // The store takes product ids as an ArrayList inside a Bundle, so moreSkus is
                // copied into one.
                skus.putStringArrayList(InAppBillingService.ITEM_ID_LIST, new ArrayList<String>(moreSkus));
                Bundle details = checked(m_service.getSkuDetails(packageName, skus));
                for (String json : details.getStringArrayList(InAppBillingService.DETAILS_LIST)) {
                    inventory.addSkuDetails(new SkuDetails(json));
                }
            }
        } catch (JSONException e) {
            // A parse error in any purchase or product becomes -1002. An IabException from checked
            // or verified passes through unchanged.
            throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE, "Bad inventory: " + e.getMessage()));
        }
        return inventory;
    }

    /** Starts the store's purchase screen for result; the outcome reaches listener through handleActivityResult. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        Bundle buy = m_service.getBuyIntent(m_context.getPackageName(), sku, extraData);
        int response = buy.getInt(InAppBillingService.RESPONSE_CODE);
        // A refused buy intent goes straight to the listener. No screen starts, and the pending
        // request stays as it was.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
            return;
        }
        m_requestCode = requestCode;
        m_purchaseListener = listener;
        activity.startActivityForResult((Intent) buy.getParcelable(InAppBillingService.BUY_INTENT), requestCode);
    }

    /** Takes the purchase screen's result, and only that; false for any other request code. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is handled only once: the listener is cleared before it is called, so a second
        // result with the same code returns false. A different request code also returns false,
        // leaving it to the caller.
        if (requestCode != m_requestCode || m_purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = m_purchaseListener;
        m_purchaseListener = null;
        // No data counts as a cancel by the user; data without a response code counts as -1002.
        int response = data == null ? BILLING_RESPONSE_RESULT_USER_CANCELED
            : data.getIntExtra(InAppBillingService.RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed"), null);
            return true;
        }
        // A purchase that fails verification reaches the listener with -1003, and unparsable data
        // with -1002. In both cases the purchase is null.
        try {
            Purchase purchase = verified(data.getStringExtra(InAppBillingService.PURCHASE_DATA),
                data.getStringExtra(InAppBillingService.DATA_SIGNATURE));
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase successful"), purchase);
        } catch (IabException e) {
            listener.onIabPurchaseFinished(e.getResult(), null);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data"), null);
        }
        return true;
    }

    /** Makes the store forget the purchase, so that it can be bought again. */
    public void consume(Purchase purchase) throws IabException {
        // The token comes from the purchase data; any code but OK throws with that code.
        int response = m_service.consumePurchase(m_context.getPackageName(), purchase.getToken());
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(new IabResult(response, "Error consuming " + purchase.getSku()));
        }
    }

    private static Bundle checked(Bundle answer) throws IabException {
        int response = answer.getInt(InAppBillingService.RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(new IabResult(response, "Store error"));
        }
        return answer;
    }

    /** The purchase in purchaseData, once signature verifies against the public key (SHA1withRSA). */
    private Purchase verified(String purchaseData, String signature) throws IabException, JSONException {
        boolean verified;
        // Any exception while decoding the Base64 key or signature, building the key or verifying
        // counts as unverified, so each of these ends in -1003.
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(m_publicKey, Base64.DEFAULT))));
            verifier.update(purchaseData.getBytes());
            verified = verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            verified = false;
        }
        if (!verified) {
            throw new IabException(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"));
        }
        if (m_debugLogging) {
            Log.d(TAG, "verified purchase " + purchaseData);
        }
        // Parsing comes after the signature check and can still throw JSONException, which each
        // caller turns into -1002.
        return new Purchase(purchaseData);
    }
}

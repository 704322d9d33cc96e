/*
 * Bridges the game and Google Play in-app billing through IabHelper: the game supplies item names,
 * and results go back as messages on an "iap" channel through GameActivity. init looks up the
 * channel and message IDs and starts asynchronous helper setup, which sets m_enabled only on
 * success. Inventory queries, enumeration and purchases depend on that flag and on items
 * registered with addPotentialItem. A purchase finishes in m_purchaseFinishedListener once
 * handleActivityResult forwards the matching activity result. deinit disposes the helper, and the
 * setup and purchase callbacks check for that and then do nothing.
 */
package com.lorvefen.stormthetrain;

import android.content.Intent;
import android.util.Log;

import com.lorvefen.stormthetrain.util.IabException;
import com.lorvefen.stormthetrain.util.IabHelper;
import com.lorvefen.stormthetrain.util.IabResult;
import com.lorvefen.stormthetrain.util.Inventory;
import com.lorvefen.stormthetrain.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class IAP {
    private static final String TAG = "Cabal/IAP";
    /**
     * Request code passed to launchPurchaseFlow; handleActivityResult forwards only results
     * carrying this code to the helper.
     */
    private static final int RC_REQUEST = 10001;

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    /**
     * Runs when a purchase flow ends. Each failure path sends purchaseFailed with 0 and sets the
     * failure flag so the later steps are skipped, so exactly one message is sent per callback
     * unless the helper was already disposed.
     */
    IabHelper.OnIabPurchaseFinishedListener m_purchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            String payload = "";
            if (m_helper == null)
                return;
            boolean failure = false;
            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
                m_activity.gameMessage_Send(ms_channelID, ms_messagePurchaseFailed, 0);
                failure = true;
            }

            if (!failure) {
                if (!verifyDeveloperPayload(purchase)) {
                    Log.e(TAG, "Error purchasing. Authenticity verification failed.");
                    m_activity.gameMessage_Send(ms_channelID, ms_messagePurchaseFailed, 0);
                    failure = true;
                }
            }

            if (!failure) {
                // On success the SKU string becomes the message payload, telling the game which
                // item was bought.
                payload = purchase.getSku();
                Log.d(TAG, "Purchase successful. " + payload);
                m_activity.gameMessage_Send(ms_channelID, ms_messagePurchaseSucceeded, payload);
            }
        }
    };

    private GameActivity m_activity;
    private boolean m_enabled;
    private IabHelper m_helper;
    private List<String> m_itemSet;
    private Inventory m_inventory;

    /**
     * Channel and message IDs are resolved by name in init and hold the int default of 0 until
     * then.
     */
    private int ms_channelID;
    private int ms_messageEnumerated;
    private int ms_messagePurchaseStarted;
    private int ms_messagePurchaseSucceeded;
    private int ms_messagePurchaseFailed;
    private int ms_messageRestoreSucceeded;
    private int ms_messageRestoreFailed;

    public IAP(GameActivity activity) {
        m_activity = activity;
        m_enabled = false;
    }

    public void init(String key, boolean debug) {

        ms_channelID = m_activity.gameMessage_GetChannelID("iap");

        ms_messageEnumerated = m_activity.gameMessage_GetMessageID("iap_enumerated");
        ms_messagePurchaseStarted = m_activity.gameMessage_GetMessageID("iap_purchaseStarted");
        ms_messagePurchaseSucceeded = m_activity.gameMessage_GetMessageID("iap_purchaseSucceeded");
        ms_messagePurchaseFailed = m_activity.gameMessage_GetMessageID("iap_purchaseFailed");
        ms_messageRestoreSucceeded = m_activity.gameMessage_GetMessageID("iap_restoreSucceeded");
        ms_messageRestoreFailed = m_activity.gameMessage_GetMessageID("iap_restoreFailed");

        // Created only here, so addPotentialItem needs init to have run first.
        m_itemSet = new ArrayList<String>();

        m_helper = new IabHelper(m_activity, key);
        m_helper.enableDebugLogging(debug);
        // Setup completes asynchronously; until this listener sets m_enabled, isEnabled returns
        // false and refreshInventory fails.
        m_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (m_helper == null) return;

                // IAB is fully set up.
                m_enabled = true;

            }
        });
    }

    /**
     * Clearing m_helper after disposing lets pending setup and purchase callbacks detect disposal;
     * a second deinit call skips dispose through the null check.
     */
    public void deinit() {
        if (m_helper != null)
            m_helper.dispose();
        m_helper = null;
    }

    public boolean isEnabled() {
        Log.d(TAG, "isEnabled()");
        return m_enabled;
    }

    public void addPotentialItem(String itemName) {
        Log.d(TAG, "addPotentialItem() " + itemName);
        m_itemSet.add(itemName);
    }

    /**
     * Synchronously queries purchases and, because the flag is true, SKU details for every
     * registered item, replacing m_inventory. Returns false when billing is not enabled or the
     * query throws, leaving the previous inventory in place.
     */
    boolean refreshInventory() {
        boolean success = true;
        if (m_enabled) {
            try {
                m_inventory = m_helper.queryInventory(true, m_itemSet);
                Log.d(TAG, "refresh successful");
            } catch (IabException ex) {
                Log.e(TAG, "refresh failed");
                success = false;
            }
        } else {
            Log.e(TAG, "refresh failed - not enabled");
            success = false;
        }
        return success;
    }

    /**
     * Reports only success (1) or failure (0); the game reads details later through isValidItem
     * and the price getters.
     */
    public void enumerate() {
        Log.d(TAG, "enumerate()");
        if (refreshInventory()) {
            Log.d(TAG, "enumeration successful");
            // Dont really need to pass any details (except for success or fail)
            m_activity.gameMessage_Send(ms_channelID, ms_messageEnumerated, 1);
        } else {
            Log.e(TAG, "failed to enumerate");
            m_activity.gameMessage_Send(ms_channelID, ms_messageEnumerated, 0);
        }
    }

    public boolean isValidItem(String itemName) {
        Log.d(TAG, "isValidItem() " + itemName);
        // False before any successful refresh, since m_inventory is still null then.
        return (m_inventory != null && m_inventory.hasDetails(itemName));
    }

    /**
     * Sends purchaseStarted first. An item already in the refreshed inventory is reported as
     * succeeded straight away, without opening the purchase flow.
     */
    public void buyItem(String itemName) {
        refreshInventory();

        Log.d(TAG, "buyItem() " + itemName);
        m_activity.gameMessage_Send(ms_channelID, ms_messagePurchaseStarted, 0);

        if (!m_inventory.hasPurchase(itemName)) {
            Log.d(TAG, itemName + " launching purchase flow");
            m_helper.launchPurchaseFlow(m_activity, itemName, RC_REQUEST, m_purchaseFinishedListener, null);
        } else {
            Log.d(TAG, itemName + " already owned");
            // Send a succeeded message here
            m_activity.gameMessage_Send(ms_channelID, ms_messagePurchaseSucceeded, itemName);
        }
    }

    /**
     * Sends one purchaseSucceeded per owned purchase, then a single restoreSucceeded after them;
     * with no purchases, only restoreSucceeded is sent.
     */
    public void restoreItems() {
        refreshInventory();

        Log.d(TAG, "restoreItems()");
        List<Purchase> purchases = m_inventory.getAllPurchases();
        for (Purchase p : purchases) {
            m_activity.gameMessage_Send(ms_channelID, ms_messagePurchaseSucceeded, p.getSku());
        }
        m_activity.gameMessage_Send(ms_channelID, ms_messageRestoreSucceeded, 0);
    }

    /**
     * Consuming removes ownership so the item can be bought again. Failures are only logged, and
     * no message is sent to the game.
     */
    public void consumeItem(String itemName) {
        refreshInventory();

        Log.d(TAG, "consumeItem() " + itemName);
        if (m_inventory.hasPurchase(itemName)) {
            Log.d(TAG, "found purchase: " + itemName);
            try {
                m_helper.consume(m_inventory.getPurchase(itemName));
            } catch (IabException ex) {
                Log.d(TAG, "can't consume purchase: " + itemName + " : " + ex.getResult());
            }
        } else {
            Log.d(TAG, "can't consume purchase: " + itemName);
        }
    }

    /**
     * These getters read the inventory from the last refresh and expect itemName to have details
     * there.
     */
    public String getPriceForItem(String itemName) {
        return m_inventory.getSkuDetails(itemName).getPrice();
    }

    public String getCurrencyLocaleForItem(String itemName) {
        return m_inventory.getSkuDetails(itemName).getCurrencyCode();
    }

    /**
     * Strips everything but digits, dots and commas from the localized price, e.g. "$1,299.99"
     * becomes "1,299.99". Separators stay as the locale formatted them, so the result is not
     * always parseable as a number.
     */
    public String getCurrencyValueForItem(String itemName) {
        String price = m_inventory.getSkuDetails(itemName).getPrice();
        String nonDigitRegex = "[^\\d.,]";
        return price.replaceAll(nonDigitRegex, "");
    }

    /**
     * The helper's return value tells the caller whether it handled the result; other request
     * codes return false so the activity can handle them itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (requestCode == RC_REQUEST)
            return m_helper.handleActivityResult(requestCode, resultCode, data);
        else
            return false;
    }

}

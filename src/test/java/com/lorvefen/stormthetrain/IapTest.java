/*
 * Drives in-app purchases through the activity's m_iap object, read by reflection, against the
 * billing stub bound in place of the Play Store service. openStore lists one product, "coins", and
 * setUp binds that stub and calls init with a public key; a key from another stub instance is
 * expected to make purchases fail. buyItem starts the stub's purchase screen, and
 * payPendingPurchase decides whether closePurchaseScreen hands back a paid or a cancelled result.
 * Each test compares the full, ordered list of game messages the engine got on the "iap" channel.
 */
package com.lorvefen.stormthetrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

/** Job 15: in-app purchases through m_iap, against the store's stand-in. */
public class IapTest extends GameActivityTestCase {
    InAppBillingService store;
    IAP iap;

    @Before
    public void openStore() throws Exception {
        store = new InAppBillingService();
        store.listProduct("coins", "€0.99", "EUR");
        // JUnit runs the base class's @Before first, so the activity already exists when its m_iap
        // field is read.
        iap = field("m_iap");
    }

    @Test
    public void enumerateBuyRestoreAndConsume() {
        setUp(store.getPublicKey());
        iap.addPotentialItem("coins");
        iap.enumerate();
        assertTrue(iap.isValidItem("coins"));
        assertFalse(iap.isValidItem("gems"));
        assertEquals("€0.99", iap.getPriceForItem("coins"));
        assertEquals("EUR", iap.getCurrencyLocaleForItem("coins"));
        // The currency value is the price without its symbol: "€0.99" gives "0.99".
        assertEquals("0.99", iap.getCurrencyValueForItem("coins"));

        iap.buyItem("coins");
        // Paying must come before closing the screen, since the stub builds its result at close
        // time and otherwise cancels.
        store.payPendingPurchase();
        closePurchaseScreen(Activity.RESULT_OK);
        iap.restoreItems();
        iap.consumeItem("coins");
        iap.restoreItems();

        // The first restore re-reports the owned coins as purchaseSucceeded before
        // restoreSucceeded; after consumeItem the stub owns nothing, so the second restore yields
        // only restoreSucceeded.
        assertEquals(Arrays.asList(iap("enumerated", 1), iap("purchaseStarted", 0), iap("purchaseSucceeded", "coins"),
            iap("purchaseSucceeded", "coins"), iap("restoreSucceeded", 0), iap("restoreSucceeded", 0)), messages());
    }

    @Test
    public void unpaidPurchaseFails() {
        setUp(store.getPublicKey());
        iap.addPotentialItem("coins");
        iap.buyItem("coins");
        // No payPendingPurchase here, so the stub's screen returns RESULT_USER_CANCELED.
        closePurchaseScreen(Activity.RESULT_CANCELED);
        assertEquals(Arrays.asList(iap("purchaseStarted", 0), iap("purchaseFailed", 0)), messages());
    }

    @Test
    public void purchasesSignedByAnotherKeyFail() throws Exception {
        // The key comes from a fresh stub whose key pair differs from the one store signs with, so
        // the signatures the app gets cannot match it.
        setUp(new InAppBillingService().getPublicKey());
        iap.addPotentialItem("coins");
        iap.buyItem("coins");
        store.payPendingPurchase();
        closePurchaseScreen(Activity.RESULT_OK);
        // gems is owned in the stub but neither listed nor added as potential, and enumerate is
        // expected to report 0.
        store.grant("gems");
        iap.enumerate();
        assertEquals(Arrays.asList(iap("purchaseStarted", 0), iap("purchaseFailed", 0), iap("enumerated", 0)), messages());
    }

    @Test
    public void withoutBillingNothingIsEnumeratedOrHandled() {
        // Billing is off and no service is registered, so enumerate reports 0 and
        // handleActivityResult declines even a known request code.
        iap.init(store.getPublicKey(), false);
        idle();
        iap.enumerate();
        assertEquals(Arrays.asList(iap("enumerated", 0)), messages());
        assertFalse(iap.handleActivityResult(GameHelper.RC_RESOLVE, Activity.RESULT_OK, null));
    }

    /** The engine's init, with the store installed and bound. */
    private void setUp(String key) {
        // Robolectric hands store as the binder to any bindService for this intent; it must be
        // registered before init binds.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            new Intent(InAppBillingService.ACTION_BIND).setPackage("com.android.vending"),
            new ComponentName("com.android.vending", "BillingService"), store);
        iap.init(key, true);
        // Idling the main looper delivers the service connection, which Robolectric posts, before
        // the test goes on.
        idle();
    }

    /** The store's purchase screen closes, and the host hands its result to the activity. */
    private void closePurchaseScreen(int result) {
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // The paid result also moves the purchase into the stub's owned items, which later
        // getPurchases calls return.
        shadowOf(activity).receiveResult(screen.intent, result, store.getPurchaseScreenResult());
    }

    private String iap(String message, Object value) {
        // Builds the line the engine logs, e.g. iap("purchaseFailed", 0) is message
        // iap_purchaseFailed with value 0 on channel iap.
        return message("iap", "iap_" + message, value);
    }
}

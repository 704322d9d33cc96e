/*
 * Calls each key setter, the log and three event methods on the activity's FabricWrapper, then
 * checks the two recorded logs in call order.
 */
package com.lorvefen.stormthetrain;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/** Job 17: keys, log lines and events of m_fabric reach the crash-report service. */
public class FabricTest extends GameActivityTestCase {

    @Test
    public void keysLogAndAnswers() {
        FabricWrapper fabric = field("m_fabric");
        fabric.init();
        // There is one setter per value type. Each is recorded as key name=value, with the float
        // as 1.5.
        fabric.setBoolForKey("tutorial", true);
        fabric.setIntForKey("level", 3);
        fabric.setRealForKey("speed", 1.5f);
        fabric.setStringForKey("name", "Ann");
        // The log line carries priority 3, which is Log.DEBUG, and the wrapper's tag.
        fabric.log("boss reached");
        // Arguments go price, currency, id, name, type, source. The recorded event lists the name
        // before the id and adds success=true.
        fabric.answers_inAppPurchase("0.99", "EUR", "coins", "Coins", "consumable", "shop");
        fabric.answers_videoWatched("yes");
        fabric.answers_characterBought("Zed", "gems");

        assertEquals(Arrays.asList("key tutorial=true", "key level=3", "key speed=1.5", "key name=Ann",
            "log 3 Cabal/FabricWrapper: boss reached"), log("Crashlytics"));
        assertEquals(Arrays.asList("Purchase {itemPrice=0.99, currency=EUR, itemName=Coins, itemType=consumable, "
                + "itemId=coins, success=true, source=shop}",
            "VideoWatched {reward=yes}", "CharacterBought {name=Zed, source=gems}"), log("Answers"));
    }
}

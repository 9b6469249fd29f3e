/*
 * Runs the IAP facade under Robolectric against a local HTTP server that serves a store file. Each
 * test starts a new server on a free port, points ServerUrl at it, enables IAP, initializes the
 * core and refreshes the store. The class is its own purchase listener, and it and the balance
 * listener append to one list, so the order of balance changes and purchase results can be
 * asserted.
 */
package renbedor.kit.IAP;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static renbedor.kit.IAP.IAP.GetVirtualGoodKind.*;
import static renbedor.kit.IAP.IAP.LiCurrency.*;

import android.app.Activity;

import com.renbedor.RenbedorManager.LiConfig;
import com.renbedor.VirtualCurrency.VirtualCurrency;
import com.renbedor.server.RenbedorServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import renbedor.LiCore.*;
import renbedor.kit.IAP.IAP.*;
import renbedor.kit.IAP.billing.Utils.LiIabHelper;

@RunWith(RobolectricTestRunner.class)
public class IAPTest implements Callbacks.LiCallbackIAPPurchase {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new Vector<>();
    private HttpServer server;

    public void onActionSucceeded(LiIapAction action, VirtualCurrency pack) { heard.add(pack.id); }
    public void onActionFailed(LiIapAction action, VirtualCurrency pack, LiErrorHandler error) { heard.add(error.response.name()); }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        server = RenbedorServer.start(0, "stubs/store.json");
        LiConfig.ServerUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        LiConfig.EnableIAP = true;
        // The billing test sets this flag per attempt; resetting it makes each test start unpaid.
        LiIabHelper.paid = false;
        // Runs LiIAPmanager.init because EnableIAP was set just above.
        LiCoreManager.initialize(activity);
        IAP.setLiCallbackIAPBalanceChanged((currency, balance) -> heard.add(currency + "=" + balance));
        IAP.refreshStore();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void refreshStoreLoadsStore() throws Exception {
        assertEquals("gems_10", IAP.getAllVirtualCurrencyByKind(SencondaryCurrency).get(0).id);
        assertEquals(2, IAP.getAllVirtualCurrency().size());
        // Deal goods must also be found by the general id lookup, as the same object.
        assertSame(IAP.getVirtualGoodDealById("shield_deal"), IAP.getVirtualGoodById("shield_deal"));
        IAP.GiveVirtualGoods(IAP.getVirtualGoodById("potion"), 1);
        // Giving one potion puts it among the second category's goods with inventory, and leaves
        // the sword first among the goods with none.
        var potions = IAP.getAllVirtualGoodsCategory().get(1);
        assertEquals("potion", IAP.getVirtualGoodByCategory(potions, HasInventory).get(0).id);
        assertEquals("sword", IAP.getAllVirtualGoods(NoInventory).get(0).id);
        // The category list must be live: once the category is removed from it, the lookup must
        // throw.
        IAP.getAllVirtualGoodsCategory().remove(potions);
        assertThrows(LiErrorHandler.class, () -> IAP.getVirtualGoodByCategory(potions, ALL));
        server.stop(0);
        // With the server down, refreshing must fail with COMMUNICATION_ERROR.
        assertEquals(LiErrorHandler.RenbedorResponse.COMMUNICATION_ERROR, assertThrows(LiErrorHandler.class, IAP::refreshStore).response);
    }

    @Test
    public void giveUseBuyChangeBalancesAndRefuse() {
        var potion = IAP.getVirtualGoodById("potion");
        // Trace: give 100 main, buy 3 potions for 30 (price 10) leaving 70, use 1 potion leaving
        // 2, use 20 leaving 50.
        assertTrue(IAP.GiveVirtualCurrency(100, MainCurrency) && IAP.BuyVirtualGoods(potion, 3, MainCurrency));
        assertTrue(IAP.UseVirtualGoods(potion, 1) && IAP.UseVirtualCurrency(20, MainCurrency));
        // Every call here must be refused, so || runs all three: 51 is more than the 50 left, 0
        // points is never allowed, and only 2 potions remain.
        assertFalse(IAP.UseVirtualCurrency(51, MainCurrency) || IAP.GiveVirtualCurrency(0, MainCurrency) || IAP.UseVirtualGoods(potion, 3));
        assertFalse(IAP.BuyVirtualGoods(potion, 2, SencondaryCurrency) || IAP.BuyVirtualGoods(IAP.getVirtualGoodById("sword"), 1, SencondaryCurrency));
        // Refused actions change nothing, so only the three successful main-currency changes are
        // heard.
        assertEquals("[MainCurrency=100, MainCurrency=70, MainCurrency=50]", heard.toString());
        assertEquals(2, potion.inventory);
    }

    @Test
    public void actionsReachServerAndSurviveRestart() throws Exception {
        // Trace: give 30 secondary, buy 2 shield deals at 3 each leaving 24, and send that
        // synchronously. Using 4 more is only queued, so fetching the inventory brings back the
        // server's 24.
        IAP.GiveVirtualCurrency(30, SencondaryCurrency);
        IAP.BuyVirtualGoods(IAP.getVirtualGoodById("shield_deal"), 2, SencondaryCurrency);
        IAP.sendActions(true);
        IAP.UseVirtualCurrency(4, SencondaryCurrency);
        IAP.refreshInventory();
        assertEquals(24, IAP.getUserCurrencyBalance(SencondaryCurrency));
        // Restart: the server is stopped and the in-memory user state dropped, then setUp starts a
        // new server and reloads, and the shield count must come back from saved preferences.
        tearDown();
        LiIAPmanager.userState = null;
        setUp();
        assertEquals(2, IAP.getVirtualGoodById("shield_deal").inventory);
        // The queued use of 4 goes out in the background; the new server is expected to reply -4,
        // and the loop waits up to about 5 seconds for it.
        IAP.sendActions(false);
        for (int i = 0; i < 100 && IAP.getUserCurrencyBalance(SencondaryCurrency) != -4; i++)
            Thread.sleep(50);
        assertEquals(-4, IAP.getUserCurrencyBalance(SencondaryCurrency));
    }

    @Test
    public void buyVirtualCurrencyThroughBilling() {
        var coins = IAP.getVirtualCurrencyById("coins_100");
        LiCoreManager.isOnline = false;
        // Offline, the purchase must return false and record COMMUNICATION_ERROR, the first entry
        // heard.
        assertFalse(IAP.buyVirtualCurrency(activity, coins, this));
        LiCoreManager.isOnline = true;
        // The unpaid attempt must record PURCHASE_FAILED. The paid one must raise main to 100 and
        // then report coins_100: the balance listener comes first because credit changes the state
        // before calling the purchase listener.
        for (boolean paid : new boolean[] {false, true}) {
            LiIabHelper.paid = paid;
            IAP.buyVirtualCurrency(activity, coins, this);
            IAP.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, null);
        }
        // The deal purchase gets no activity result; the first recovery must credit it, raising
        // 100 to 600 without calling this listener, and the second must find nothing left to
        // credit.
        IAP.buyVirtualCurrency(activity, IAP.getVirtualCurrencyDealById("coins_500_deal"), this);
        IAP.handleFailedOnActivityResultRequests();
        IAP.handleFailedOnActivityResultRequests();
        assertEquals("[COMMUNICATION_ERROR, PURCHASE_FAILED, MainCurrency=100, coins_100, MainCurrency=600]", heard.toString());
    }
}

/*
 * Offers the app's in-app purchase and virtual economy calls as static methods, each delegating to
 * LiIAPmanager, which holds the catalog lists, lookup maps and user balances. buyVirtualCurrency
 * adds an online check before reaching the manager, and dispose runs only when IAP is enabled. The
 * buy, give and use calls for goods and the give and use calls for currency are synchronized on
 * the IAP class, so they run one at a time with each other; buyVirtualCurrency is not
 * synchronized. The capitalized deprecated methods call the newer forms with a null listener.
 */
package renbedor.kit.IAP;

import android.app.Activity;
import android.content.Intent;

import renbedor.LiCore.LiCoreManager;
import renbedor.LiCore.LiErrorHandler;
import renbedor.kit.IAP.Callbacks.LiCallbackIAPBalanceChanged;
import renbedor.kit.IAP.Callbacks.LiCallbackIAPPurchase;
import renbedor.kit.IAP.Callbacks.LiCallbackVirtualCurrencyRequest;
import renbedor.kit.IAP.Callbacks.LiCallbackVirtualGoodRequest;
import renbedor.kit.IAP.billing.Utils.LiIabHelper;
import renbedor.kit.IAP.billing.Utils.LiPurchase;

import com.renbedor.VirtualCurrency.VirtualCurrency;
import com.renbedor.VirtualGood.VirtualGood;
import com.renbedor.VirtualGoodCategory.VirtualGoodCategory;

import java.util.List;

public class IAP {

    /**
     * Currency slot selector; id holds 0, 1 or 2 for None, MainCurrency and SencondaryCurrency.
     */
    public static enum LiCurrency {
        None(0),
        MainCurrency(1),
        SencondaryCurrency(2);
        public final int id;

        LiCurrency(int id) {
            this.id = id;
        }
    }

    /**
     * Kind of operation reported back to callbacks; buyVirtualCurrency passes BUY_VIRTUAL_CURRENCY
     * when it refuses to run offline.
     */
    public static enum LiIapAction {
        BUY_VIRTUAL_CURRENCY,
        USE_VIRTUAL_CURRENCY,
        GIVE_VIRTUAL_CURRENCY,

        BUY_VIRTUAL_GOOD,
        USE_VIRTUAL_GOOD,
        GIVE_VIRTUAL_GOOD
    }

    /**
     * Filter passed through to LiIAPmanager when listing virtual goods, alone or by category.
     */
    public static enum GetVirtualGoodKind {
        ALL,
        HasInventory,
        NoInventory
    }

    /**
     * The lock is the IAP class, shared with the other synchronized methods here; it does not
     * cover code that calls LiIAPmanager directly.
     */
    public synchronized static boolean buyVirtualGoods(VirtualGood virtualGoodsKey, int quantity, LiCurrency currencyNumber, LiCallbackVirtualGoodRequest listener) {
        return LiIAPmanager.buyVirtualGoods(virtualGoodsKey, quantity, currencyNumber, listener);
    }

    public static boolean buyVirtualCurrency(Activity activity, VirtualCurrency virtualCurrency, LiCallbackIAPPurchase listener) {
        boolean returnValue = false;

        // Offline, the purchase is refused without touching LiIAPmanager: false is returned, and a
        // listener, if given, gets COMMUNICATION_ERROR together with the action and the currency
        // item.
        if (LiCoreManager.isOnline) {
            returnValue = LiIAPmanager.buyVirtualCurrency(activity, virtualCurrency, listener);
        } else {
            if (listener != null) {
                listener.onActionFailed(LiIapAction.BUY_VIRTUAL_CURRENCY, virtualCurrency, new LiErrorHandler(LiErrorHandler.RenbedorResponse.COMMUNICATION_ERROR, "Can't perform IAP from Google Play in offline mode"));
            }
        }

        return returnValue;
    }

    public synchronized static boolean giveVirtualGoods(VirtualGood virtualGoodsKey, int quantity, LiCallbackVirtualGoodRequest listener) {
        return LiIAPmanager.giveVirtualGoods(virtualGoodsKey, quantity, listener);
    }

    public synchronized static boolean giveVirtualCurrency(int pointsTosend, LiCurrency currencyNumber, LiCallbackVirtualCurrencyRequest listener) {
        return LiIAPmanager.giveVirtualCurrency(pointsTosend, currencyNumber, listener);
    }

    public synchronized static boolean useVirtualGoods(VirtualGood virtualGoodsKey, int quantity, LiCallbackVirtualGoodRequest listener) {
        return LiIAPmanager.useVirtualGoods(virtualGoodsKey, quantity, listener);
    }

    public synchronized static boolean useVirtualCurrency(int pointsToUse, LiCurrency currencyNumber, LiCallbackVirtualCurrencyRequest listener) {
        return LiIAPmanager.useVirtualCurrency(pointsToUse, currencyNumber, listener);
    }

    /**
     * Return all VirtualCurrency
     */
    public static List<VirtualCurrency> getAllVirtualCurrency() {
        // Hands out whatever list LiIAPmanager currently holds in that field.
        return LiIAPmanager.virtualCurrencyList;
    }

    /**
     * Return all VirtualCurrency by Kind - None , MainCurrency , SencondaryCurrency
     *
     * @param currencyKind
     */
    public static List<VirtualCurrency> getAllVirtualCurrencyByKind(LiCurrency currencyKind) {
        return LiIAPmanager.getAllVirtualCurrency(currencyKind);
    }

    public static List<VirtualGood> getAllVirtualGoods(GetVirtualGoodKind getVirtualGoodKind) {
        return LiIAPmanager.getAllVirtualGoods(getVirtualGoodKind);
    }


    public static VirtualGood getVirtualGoodById(String virtualGoodId) {

        // Goods in the main catalog are found through an index map. If the id maps to 3, the good
        // is element 3 of the ALL list, so the map must agree with that list's order.
        Integer virtualGoodInt = LiIAPmanager.virtualGoodKeyMap.get(virtualGoodId);
        if (virtualGoodInt != null)
            return LiIAPmanager.getAllVirtualGoods(GetVirtualGoodKind.ALL).get(virtualGoodInt);

        // Ids missing from the index map are looked up among the deals, and the result is whatever
        // that map returns for the id.
        return LiIAPmanager.virtualGoodDealsKeyMap.get(virtualGoodId);

    }

    /**
     * Return the VirtualGood Deal According to id
     *
     * @param virtualGoodId
     */
    public static VirtualGood getVirtualGoodDealById(String virtualGoodId) {
        // Looks only at deals, unlike getVirtualGoodById, which checks the main catalog first.
        return LiIAPmanager.virtualGoodDealsKeyMap.get(virtualGoodId);
    }

    /**
     * Return the VirtualCurrency Deal According to id
     *
     * @param virtualCurrencyId
     */
    public static VirtualCurrency getVirtualCurrencyDealById(String virtualCurrencyId) {
        return LiIAPmanager.virtualCurrencyDealsKeyMap.get(virtualCurrencyId);
    }

    /**
     * Return VirtualCurrency from cache
     *
     * @param virtualCurrencyId
     */
    public static VirtualCurrency getVirtualCurrencyById(String virtualCurrencyId) {
        // Unlike getVirtualGoodById, no deal lookup follows, so currency deals need
        // getVirtualCurrencyDealById.
        return LiIAPmanager.virtualCurrencyKeyToObjectMap.get(virtualCurrencyId);
    }

    /**
     * Return All VirtualGoods categories.
     */
    public static List<VirtualGoodCategory> getAllVirtualGoodsCategory() {
        return LiIAPmanager.virtualGoodCategoryList;
    }

    /**
     * Return All VirtualGoods list to specific categories.
     *
     * @param virtualGoodCategory
     */
    public static List<VirtualGood> getVirtualGoodByCategory(
            VirtualGoodCategory virtualGoodCategory, GetVirtualGoodKind getVirtualGoodKind) throws LiErrorHandler {
        // Errors raised by the manager reach the caller as LiErrorHandler, which this method
        // declares.
        return LiIAPmanager.getVirtualGoodByCategory(virtualGoodCategory, getVirtualGoodKind);
    }


    /**
     * Get User Balance for specific Currency.
     *
     * @param currencyByID LiCurrency.MainCurrency / LiCurrency.SencondaryCurrency
     * @return Amount of currency
     */
    public static int getUserCurrencyBalance(LiCurrency currencyByID) {

        return LiIAPmanager.getUserCurrencyBalance(currencyByID);
    }

    /**
     * Get User inventory
     */
    public static void refreshInventory() throws LiErrorHandler {
        // Fetches the current user's inventory through the manager; failures propagate as
        // LiErrorHandler.
        LiIAPmanager.GetCurrentUserInventory();
    }

    /*
     * Initialize the store
     */
    public static void refreshStore() throws LiErrorHandler {
        // Delegates to InitStore; its failures propagate to the caller as LiErrorHandler.
        LiIAPmanager.InitStore();
    }

    /**
     * Reload the VirtualGood inventory
     */
    public static void reloadVirtualGoodInventory() {
        LiIAPmanager.ReloadVirtualGoodInventory();
    }

    /**
     * Load IAP object from local device.
     */
    public static void reloadIAPLocaly() throws LiErrorHandler {
        LiIAPmanager.LoadIAPLocaly();
    }


    public static void sendActions(boolean sync) throws LiErrorHandler {
        // The sync flag is passed through unchanged; what it selects is decided inside
        // LiIAPmanager.
        LiIAPmanager.sendActions(sync);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the host Activity's result unchanged to LiIAPmanager.
        LiIAPmanager.onActivityResult(requestCode, resultCode, data);
    }

    public static void setLiCallbackIAPBalanceChanged(LiCallbackIAPBalanceChanged eventListener) {
        // Hands the balance-change listener to LiIAPmanager, which keeps it.
        LiIAPmanager.setLiCallbackIAPBalanceChanged(eventListener);
    }

    public static void dispose() {
        // When IAP is disabled, dispose does nothing, so callers can invoke it regardless of
        // configuration.
        if (LiCoreManager.isIAPenabled) {
            LiIAPmanager.dispose();
        }

    }

    public static void queryInventoryAsync(LiIabHelper.QueryInventoryFinishedListener mGotInventoryListener) {
        // Inventory query and consumption use the billing helper's own listener types and are
        // passed to the manager as given.
        LiIAPmanager.queryInventoryAsync(mGotInventoryListener);
    }

    public static void consumeAsync(LiPurchase liPurchase, LiIabHelper.OnConsumeFinishedListener mConsumeFinishedListener) {
        LiIAPmanager.consumeAsync(liPurchase, mConsumeFinishedListener);
    }

    public static void handleFailedOnActivityResultRequests() {
        LiIAPmanager.handleFailedOnActivityResultRequests();
    }


    /**
     * @see IAP#buyVirtualGoods(VirtualGood, int, LiCurrency, LiCallbackVirtualGoodRequest)
     */
    @Deprecated
    public synchronized static boolean BuyVirtualGoods(VirtualGood virtualGoodsKey, int quantity, LiCurrency currencyNumber) {
        // Same as buyVirtualGoods with no per-call listener, so the outcome is seen through the
        // return value.
        return buyVirtualGoods(virtualGoodsKey, quantity, currencyNumber, null);
    }

    /**
     * @see IAP#buyVirtualCurrency(Activity, VirtualCurrency, LiCallbackIAPPurchase)
     */
    @Deprecated
    public static boolean BuyVirtualCurrency(Activity activity, VirtualCurrency virtualCurrency) {
        boolean returnValue = false;

        // Checks online status itself, so offline it returns false without calling
        // buyVirtualCurrency; with a null listener there would be no callback anyway.
        if (LiCoreManager.isOnline) {
            returnValue = buyVirtualCurrency(activity, virtualCurrency, null);
        }

        return returnValue;
    }

    /**
     * @see IAP#giveVirtualGoods(VirtualGood, int, LiCallbackVirtualGoodRequest)
     */
    @Deprecated
    public synchronized static boolean GiveVirtualGoods(VirtualGood virtualGoodsKey, int quantity) {
        // The IAP class lock is reentrant, so calling the synchronized giveVirtualGoods while
        // already holding it is allowed.
        return giveVirtualGoods(virtualGoodsKey, quantity, null);
    }

    /**
     * @see IAP#giveVirtualCurrency(int, LiCurrency, LiCallbackVirtualCurrencyRequest)
     */
    @Deprecated
    public synchronized static boolean GiveVirtualCurrency(int pointsTosend, LiCurrency currencyNumber) {
        return giveVirtualCurrency(pointsTosend, currencyNumber, null);

    }

    /**
     * @see IAP#useVirtualGoods(VirtualGood, int, LiCallbackVirtualGoodRequest)
     */
    @Deprecated
    public synchronized static boolean UseVirtualGoods(VirtualGood virtualGoodsKey, int quantity) {
        return useVirtualGoods(virtualGoodsKey, quantity, null);
    }

    /**
     * @see IAP#useVirtualCurrency(int, LiCurrency, LiCallbackVirtualCurrencyRequest)
     */
    @Deprecated
    public synchronized static boolean UseVirtualCurrency(int pointsToUse, LiCurrency currencyNumber) {
        return useVirtualCurrency(pointsToUse, currencyNumber, null);
    }


}

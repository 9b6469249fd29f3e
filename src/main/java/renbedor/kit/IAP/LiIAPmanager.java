/*
 * Keeps the store catalogue and the user's balances, good counts and queue of unsent actions in
 * static fields, mirrored in a private preferences file so they survive restarts. The catalogue
 * comes from GET_STORE and the user state from GET_INVENTORY or SEND_ACTIONS, and LoadIAPLocaly
 * rebuilds both from preferences. Every accepted give, use or buy goes through change, which
 * checks and updates userState, queues the action and saves; sendActions later posts the queue.
 * Real-money packs pass through the billing helper and then credit. init needs the context set by
 * LiCoreManager.initialize, and any lookup needs a completed load, since the collections start
 * null.
 */
package renbedor.kit.IAP;

import static renbedor.LiCore.LiErrorHandler.RenbedorResponse.*;
import static renbedor.kit.IAP.IAP.LiIapAction.*;

import android.app.Activity;
import android.content.*;

import renbedor.LiCore.*;
import renbedor.LiCore.communication.LiRequestConst.RequestAction;
import renbedor.kit.IAP.IAP.*;
import renbedor.kit.IAP.billing.Utils.*;

import com.renbedor.VirtualCurrency.VirtualCurrency;
import com.renbedor.VirtualGood.VirtualGood;
import com.renbedor.VirtualGoodCategory.VirtualGoodCategory;

import org.json.*;

import java.util.*;
import java.util.stream.Collectors;

/**
 * All store state; the user's state is {"balance":[none,main,secondary],"goods":{id:count}}.
 */
public class LiIAPmanager extends LiCoreManager {

    /**
     * Regular currency packs in store order; deal packs are kept only in
     * virtualCurrencyDealsKeyMap.
     */
    public static List<VirtualCurrency> virtualCurrencyList;
    public static List<VirtualGoodCategory> virtualGoodCategoryList;
    static List<VirtualGood> virtualGoodList;
    /**
     * Maps each regular good's id to its index in virtualGoodList; fillStore rebuilds it together
     * with the list.
     */
    public static Map<String, Integer> virtualGoodKeyMap;
    /**
     * Deal goods by id; they are kept out of virtualGoodList, so the getAllVirtualGoods and
     * category queries never return them.
     */
    public static Map<String, VirtualGood> virtualGoodDealsKeyMap;
    public static Map<String, VirtualCurrency> virtualCurrencyDealsKeyMap;
    /**
     * Regular packs by id; together with the deals map it covers every pack that
     * handleFailedOnActivityResultRequests can credit.
     */
    public static Map<String, VirtualCurrency> virtualCurrencyKeyToObjectMap;
    /**
     * Replaced as a whole by server replies and by loads, and changed in place by change.
     */
    static JSONObject userState;
    /**
     * Actions applied locally but not yet accepted by the server; it is emptied only after a
     * successful SEND_ACTIONS.
     */
    static JSONArray unsentActions;
    /**
     * Set by init and nulled by dispose; while it is null, buyVirtualCurrency reports a failed
     * purchase.
     */
    static LiIabHelper mHelper;
    static Callbacks.LiCallbackIAPBalanceChanged balanceListener;

    /**
     * A LOCAL_DATA_ERROR from the saved data is only logged, so init never fails, but the store
     * fields may be left unset or partly filled.
     */
    public static void init() {
        mHelper = new LiIabHelper(cont);
        try {
            LoadIAPLocaly();
        } catch (LiErrorHandler e) {
            LiLogger.LogInfo("LiIAPmanager", e.getMessage());
        }
    }

    /**
     * The reply is saved before it is parsed; a communication error throws before the commit, so
     * the previous saved store stays.
     */
    public static void InitStore() throws LiErrorHandler {
        preferences().edit().putString("store", sendRequest(RequestAction.GET_STORE, null).toString()).commit();
        LoadIAPLocaly();
    }

    /**
     * The server's view replaces local balances and counts, but queued actions are not applied to
     * it, so local changes not yet sent are missing from the balance until sendActions has run.
     */
    public static synchronized void GetCurrentUserInventory() throws LiErrorHandler {
        userState = sendRequest(RequestAction.GET_INVENTORY, null);
        saveUser();
    }

    public static synchronized void LoadIAPLocaly() throws LiErrorHandler {
        try {
            // The defaults describe a first run: an empty store, zero balances, no goods and an
            // empty queue.
            fillStore(new JSONObject(preferences().getString("store", "{\"currencies\":[],\"categories\":[],\"goods\":[]}")));
            userState = new JSONObject(preferences().getString("user", "{\"balance\":[0,0,0],\"goods\":{}}"));
            unsentActions = new JSONArray(preferences().getString("actions", "[]"));
        } catch (JSONException e) {
            throw new LiErrorHandler(LOCAL_DATA_ERROR, e.getMessage());
        }
        // Runs only after all three fields are set, because it reads both the goods and userState.
        ReloadVirtualGoodInventory();
    }

    /**
     * Copies counts from userState onto every good object, deals included; a good absent from
     * "goods" gets 0. Callers holding these objects see the new counts in place.
     */
    public static void ReloadVirtualGoodInventory() {
        List<VirtualGood> goods = new ArrayList<>(virtualGoodList);
        goods.addAll(virtualGoodDealsKeyMap.values());
        for (VirtualGood good : goods)
            good.inventory = userState.optJSONObject("goods").optInt(good.id);
    }

    /**
     * Every collection is replaced by a new one before parsing, so references handed out before a
     * reload keep pointing at the old collections. A missing top-level array throws JSONException,
     * which LoadIAPLocaly reports as LOCAL_DATA_ERROR.
     */
    private static void fillStore(JSONObject store) throws JSONException {
        virtualCurrencyList = new ArrayList<>();
        virtualCurrencyKeyToObjectMap = new HashMap<>();
        virtualCurrencyDealsKeyMap = new HashMap<>();
        virtualGoodCategoryList = new ArrayList<>();
        virtualGoodList = new ArrayList<>();
        virtualGoodKeyMap = new HashMap<>();
        virtualGoodDealsKeyMap = new HashMap<>();
        JSONArray currencies = store.getJSONArray("currencies"), categories = store.getJSONArray("categories"), goods = store.getJSONArray("goods");
        for (int i = 0; i < currencies.length(); i++) {
            VirtualCurrency currency = new VirtualCurrency(currencies.getJSONObject(i));
            (currency.isDeal ? virtualCurrencyDealsKeyMap : virtualCurrencyKeyToObjectMap).put(currency.id, currency);
            if (!currency.isDeal)
                virtualCurrencyList.add(currency);
        }
        for (int i = 0; i < categories.length(); i++)
            virtualGoodCategoryList.add(new VirtualGoodCategory(categories.getJSONObject(i)));
        for (int i = 0; i < goods.length(); i++) {
            VirtualGood good = new VirtualGood(goods.getJSONObject(i));
            if (good.isDeal)
                virtualGoodDealsKeyMap.put(good.id, good);
            else {
                // The index is taken before adding, so it equals the good's position: the first
                // regular good gets 0, the second 1.
                virtualGoodKeyMap.put(good.id, virtualGoodList.size());
                virtualGoodList.add(good);
            }
        }
    }

    /**
     * All IAP data sits in one private file, renbedor-iap, under the keys store, user and actions;
     * cont must already be set.
     */
    private static SharedPreferences preferences() {
        return cont.getSharedPreferences("renbedor-iap", Context.MODE_PRIVATE);
    }

    /**
     * User state and queue are written in one commit, so after a restart they match; the goods'
     * inventory fields are refreshed afterwards.
     */
    private static void saveUser() {
        preferences().edit().putString("user", userState.toString()).putString("actions", unsentActions.toString()).commit();
        ReloadVirtualGoodInventory();
    }

    /**
     * Applies one action under the class lock: it computes the new balance and, for a good, the
     * new count, refuses with NOT_ENOUGH if either would fall below 0, and otherwise writes both,
     * queues the action and saves. Errors are returned rather than thrown, so callers can hand
     * them to listeners; null means success. Example: with 100 in a currency, buying 3 goods
     * priced 10 arrives as quantity 3 and amount -30, giving a balance of 70 and a count raised by
     * 3.
     */
    private static synchronized LiErrorHandler change(LiIapAction action, String goodId, int quantity, LiCurrency currency, int amount) {
        try {
            JSONArray balance = userState.getJSONArray("balance");
            JSONObject goods = userState.getJSONObject("goods");
            // The balance array is indexed by currency id, and a missing slot reads as 0; putting
            // at a higher index pads the array with nulls.
            int newBalance = balance.optInt(currency.id) + amount;
            // With no good the count is 0, so only the balance can cause a refusal.
            int count = goodId == null ? 0 : goods.optInt(goodId) + quantity;
            // The check comes before any write, so a refused action leaves the state, the queue
            // and the listener untouched.
            if (newBalance < 0 || count < 0)
                return new LiErrorHandler(NOT_ENOUGH, "Not enough for " + action);
            balance.put(currency.id, newBalance);
            if (goodId != null)
                goods.put(goodId, count);
            // The entry records the signed values as applied, e.g. a buy of 3 at 10 stores
            // quantity 3 and amount -30, and a use of 1 stores quantity -1; currency actions store
            // a null id.
            unsentActions.put(new JSONObject().put("action", action.name()).put("id", goodId == null ? JSONObject.NULL : goodId)
                    .put("quantity", quantity).put("currency", currency.id).put("amount", amount));
            // State is saved before the listener is notified, so a listener that reads balances or
            // inventory sees the saved values.
            saveUser();
            if (amount != 0 && balanceListener != null)
                balanceListener.onBalanceChanged(currency, newBalance);
            return null;
        } catch (JSONException e) {
            // A user state without its balance array or goods object ends here as
            // LOCAL_DATA_ERROR.
            return new LiErrorHandler(LOCAL_DATA_ERROR, e.getMessage());
        }
    }

    /**
     * Refuses with ITEM_NOT_FOUND a null good, a quantity below 1, or a buy in a currency the good
     * has no price in. Otherwise buy and give add the quantity and use subtracts it, and every
     * action charges price times quantity in the given currency; buying 3 at 10 calls change with
     * 3 and -30. The listener gets the unsigned quantity.
     */
    private static boolean goodAction(LiIapAction action, VirtualGood good, int quantity, LiCurrency currency, Callbacks.LiCallbackVirtualGoodRequest listener) {
        int price = good == null ? 0 : good.getPrice(currency);
        LiErrorHandler error = good == null || quantity < 1 || (action == BUY_VIRTUAL_GOOD && price == 0)
                ? new LiErrorHandler(ITEM_NOT_FOUND, "Nothing to " + action)
                : change(action, good.id, action == USE_VIRTUAL_GOOD ? -quantity : quantity, currency, -price * quantity);
        if (listener != null && error == null)
            listener.onActionSucceeded(action, good, quantity);
        else if (listener != null)
            listener.onActionFailed(action, good, error);
        return error == null;
    }

    /**
     * Refuses with NOT_ENOUGH any points below 1 before change is reached. Use turns the points
     * into a negative amount and give keeps them positive, and no good is touched: with 50 left,
     * using 51 gives -1 and change refuses with the same code.
     */
    private static boolean currencyAction(LiIapAction action, int points, LiCurrency currency, Callbacks.LiCallbackVirtualCurrencyRequest listener) {
        LiErrorHandler error = points < 1 ? new LiErrorHandler(NOT_ENOUGH, "No points to " + action)
                : change(action, null, 0, currency, action == USE_VIRTUAL_CURRENCY ? -points : points);
        if (listener != null && error == null)
            listener.onActionSucceeded(action, currency, points);
        else if (listener != null)
            listener.onActionFailed(action, currency, error);
        return error == null;
    }

    public static boolean buyVirtualGoods(VirtualGood good, int quantity, LiCurrency currency, Callbacks.LiCallbackVirtualGoodRequest listener) {
        return goodAction(BUY_VIRTUAL_GOOD, good, quantity, currency, listener);
    }

    /**
     * Give and use charge in the None currency, so they spend nothing unless the good has a price
     * under that currency's id; with nothing spent, no balance change is reported.
     */
    public static boolean giveVirtualGoods(VirtualGood good, int quantity, Callbacks.LiCallbackVirtualGoodRequest listener) {
        return goodAction(GIVE_VIRTUAL_GOOD, good, quantity, LiCurrency.None, listener);
    }

    public static boolean useVirtualGoods(VirtualGood good, int quantity, Callbacks.LiCallbackVirtualGoodRequest listener) {
        return goodAction(USE_VIRTUAL_GOOD, good, quantity, LiCurrency.None, listener);
    }

    public static boolean giveVirtualCurrency(int points, LiCurrency currency, Callbacks.LiCallbackVirtualCurrencyRequest listener) {
        return currencyAction(GIVE_VIRTUAL_CURRENCY, points, currency, listener);
    }

    public static boolean useVirtualCurrency(int points, LiCurrency currency, Callbacks.LiCallbackVirtualCurrencyRequest listener) {
        return currencyAction(USE_VIRTUAL_CURRENCY, points, currency, listener);
    }

    /**
     * With sync set, send runs on the caller's thread and its error is thrown. Otherwise a new
     * thread runs it, and a failure is only logged, with the queue left in place for a later call.
     */
    public static void sendActions(boolean sync) throws LiErrorHandler {
        if (sync)
            send();
        else
            new Thread(() -> {
                try {
                    send();
                } catch (LiErrorHandler e) {
                    LiLogger.LogInfo("LiIAPmanager", e.getMessage());
                }
            }).start();
    }

    /**
     * Posts the whole queue as {"actions":[...]}, adopts the reply as the new user state, and only
     * then empties the queue, so a failed request loses nothing. The class lock, shared with
     * change, is held for the whole request, so gives and uses made meanwhile wait instead of
     * being cleared unsent.
     */
    private static synchronized void send() throws LiErrorHandler {
        userState = sendRequest(RequestAction.SEND_ACTIONS, new JSONObject(Collections.singletonMap("actions", unsentActions)));
        unsentActions = new JSONArray();
        saveUser();
    }

    /**
     * Only regular packs are searched; deal packs never appear here.
     */
    public static List<VirtualCurrency> getAllVirtualCurrency(LiCurrency kind) {
        return virtualCurrencyList.stream().filter(currency -> currency.kind == kind).collect(Collectors.toList());
    }

    /**
     * ALL returns the internal list itself, so changes made through it alter the store. The other
     * kinds build a new list: HasInventory keeps goods with inventory above 0, and any other kind
     * keeps those at 0 or below.
     */
    public static List<VirtualGood> getAllVirtualGoods(GetVirtualGoodKind kind) {
        return kind == GetVirtualGoodKind.ALL ? virtualGoodList : virtualGoodList.stream()
                .filter(good -> (good.inventory > 0) == (kind == GetVirtualGoodKind.HasInventory)).collect(Collectors.toList());
    }

    /**
     * The category is matched by id against the current store, so a different object with the same
     * id is accepted, while one dropped by a reload is refused with ITEM_NOT_FOUND.
     */
    public static List<VirtualGood> getVirtualGoodByCategory(VirtualGoodCategory category, GetVirtualGoodKind kind) throws LiErrorHandler {
        if (virtualGoodCategoryList.stream().noneMatch(storeCategory -> storeCategory.id.equals(category.id)))
            throw new LiErrorHandler(ITEM_NOT_FOUND, "No category " + category.id);
        return getAllVirtualGoods(kind).stream().filter(good -> good.categoryId.equals(category.id)).collect(Collectors.toList());
    }

    /**
     * Reads the local state, which includes queued actions unless a server reply has replaced it
     * since; a currency id with no slot gives 0.
     */
    public static int getUserCurrencyBalance(LiCurrency currency) {
        return userState.optJSONArray("balance").optInt(currency.id);
    }

    /**
     * Only one listener is kept: a new one replaces the last, and null turns notifications off.
     */
    public static void setLiCallbackIAPBalanceChanged(Callbacks.LiCallbackIAPBalanceChanged listener) {
        balanceListener = listener;
    }

    /**
     * Without a helper it reports PURCHASE_FAILED to the listener at once and returns false.
     * Otherwise it starts the purchase of the pack's id with request code 10001 and returns true
     * before the outcome is known; the outcome arrives through onActivityResult.
     */
    public static boolean buyVirtualCurrency(Activity activity, VirtualCurrency virtualCurrency, Callbacks.LiCallbackIAPPurchase listener) {
        if (mHelper == null)
            credit(virtualCurrency, false, listener);
        else
            mHelper.launchPurchaseFlow(activity, virtualCurrency.id, 10001, (success, purchase) -> {
                // A completed purchase is consumed first, and the consume's done flag, not the
                // purchase's success, decides whether the amount is credited.
                if (success)
                    mHelper.consumeAsync(purchase, (consumed, done) -> credit(virtualCurrency, done, listener));
                else
                    credit(virtualCurrency, false, listener);
            });
        return mHelper != null;
    }

    /**
     * Turns a purchase outcome into at most one balance change and one listener call. A paid pack
     * adds its amount to the balance of its kind through change, so a pack of 100 takes 0 to 100;
     * an unpaid one becomes PURCHASE_FAILED.
     */
    private static void credit(VirtualCurrency virtualCurrency, boolean paid, Callbacks.LiCallbackIAPPurchase listener) {
        LiErrorHandler error = paid ? change(BUY_VIRTUAL_CURRENCY, null, 0, virtualCurrency.kind, virtualCurrency.amount)
                : new LiErrorHandler(PURCHASE_FAILED, "Purchase of " + virtualCurrency.id + " failed");
        if (listener != null && error == null)
            listener.onActionSucceeded(BUY_VIRTUAL_CURRENCY, virtualCurrency);
        else if (listener != null)
            listener.onActionFailed(BUY_VIRTUAL_CURRENCY, virtualCurrency, error);
    }

    /**
     * Credits purchases the billing service still holds, such as one whose activity result never
     * arrived. Each owned item whose sku matches a regular or deal pack is consumed and credited
     * with no listener; items with unknown skus are left alone, and a failed query counts as
     * owning nothing.
     */
    public static void handleFailedOnActivityResultRequests() {
        mHelper.queryInventoryAsync((success, purchases) -> {
            for (LiPurchase purchase : success ? purchases : new ArrayList<LiPurchase>()) {
                // A regular pack wins over a deal with the same id; a sku found in neither map
                // gives null and is skipped.
                VirtualCurrency virtualCurrency = virtualCurrencyKeyToObjectMap.getOrDefault(purchase.sku, virtualCurrencyDealsKeyMap.get(purchase.sku));
                if (virtualCurrency != null)
                    mHelper.consumeAsync(purchase, (consumed, done) -> credit(virtualCurrency, done, null));
            }
        });
    }

    /**
     * Results are forwarded only while a helper exists, so calls after dispose are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper != null)
            mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Needs a live helper: call only after init with IAP on, and before dispose.
     */
    public static void queryInventoryAsync(LiIabHelper.QueryInventoryFinishedListener listener) {
        mHelper.queryInventoryAsync(listener);
    }

    public static void consumeAsync(LiPurchase purchase, LiIabHelper.OnConsumeFinishedListener listener) {
        mHelper.consumeAsync(purchase, listener);
    }

    /**
     * Afterwards, purchases fail until init runs again, and methods that use the helper directly,
     * including dispose, need a new init first.
     */
    public static void dispose() {
        mHelper.dispose();
        mHelper = null;
    }
}

// Stand-in for Google Play billing (can't be had here): reaches no store, answers unpaid; only a test sets paid.
package renbedor.kit.IAP.billing.Utils;

import android.app.Activity;
import android.content.*;

import java.util.*;

public class LiIabHelper {

    public static boolean paid = false;
    private static final Map<String, LiPurchase> owned = new HashMap<>();
    private String sku;
    private OnIabPurchaseFinishedListener listener;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(boolean success, LiPurchase purchase);
    }
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(boolean success, List<LiPurchase> purchases);
    }
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(LiPurchase purchase, boolean success);
    }

    public LiIabHelper(Context context) {
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        this.sku = sku;
        this.listener = listener;
        if (paid)
            owned.put(sku, new LiPurchase(sku));
        activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
    }

    /**
     * Ignores requestCode and data; the library returns false for another request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (listener == null)
            return false;
        LiPurchase purchase = owned.get(sku);
        listener.onIabPurchaseFinished(paid && resultCode == Activity.RESULT_OK && purchase != null, purchase);
        listener = null;
        return true;
    }

    /**
     * Answers at once on the caller's thread from owned; the library queries the store on a
     * background thread.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(true, new ArrayList<>(owned.values()));
    }

    public void consumeAsync(LiPurchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, owned.remove(purchase.sku) != null);
    }

    public void dispose() {
        listener = null;
    }
}

// Stand-in for a Google Play billing purchase.
package renbedor.kit.IAP.billing.Utils;

public class LiPurchase {

    public final String sku;

    public LiPurchase(String sku) {
        this.sku = sku;
    }
}

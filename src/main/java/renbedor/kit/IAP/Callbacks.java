/*
 * Groups the listener interfaces that LiIAPmanager reports through: real-money currency purchases,
 * requests to give, use or buy goods and currency, and balance changes. For each call that has a
 * listener, exactly one of the two request methods runs, and the error is passed only on failure.
 * The balance listener fires only when a change moves a balance by a non-zero amount.
 */
package renbedor.kit.IAP;

import renbedor.LiCore.LiErrorHandler;

import com.renbedor.VirtualCurrency.VirtualCurrency;
import com.renbedor.VirtualGood.VirtualGood;

public class Callbacks {

    public interface LiCallbackIAPPurchase {
        void onActionSucceeded(IAP.LiIapAction action, VirtualCurrency virtualCurrency);

        void onActionFailed(IAP.LiIapAction action, VirtualCurrency virtualCurrency, LiErrorHandler error);
    }

    public interface LiCallbackVirtualGoodRequest {
        /**
         * quantity is the unsigned count requested, even for a use that removed goods.
         */
        void onActionSucceeded(IAP.LiIapAction action, VirtualGood virtualGood, int quantity);

        void onActionFailed(IAP.LiIapAction action, VirtualGood virtualGood, LiErrorHandler error);
    }

    public interface LiCallbackVirtualCurrencyRequest {
        void onActionSucceeded(IAP.LiIapAction action, IAP.LiCurrency currency, int amount);

        void onActionFailed(IAP.LiIapAction action, IAP.LiCurrency currency, LiErrorHandler error);
    }

    public interface LiCallbackIAPBalanceChanged {
        void onBalanceChanged(IAP.LiCurrency currency, int balance);
    }
}

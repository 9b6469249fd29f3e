/*
 * A checked exception that carries a RenbedorResponse code so callers can branch on the kind of
 * failure; LiIAPmanager also returns it as a value and hands it to failure listeners.
 */
package renbedor.LiCore;

public class LiErrorHandler extends Exception {

    public enum RenbedorResponse {
        COMMUNICATION_ERROR,
        ITEM_NOT_FOUND,
        NOT_ENOUGH,
        PURCHASE_FAILED,
        LOCAL_DATA_ERROR
    }

    public final RenbedorResponse response;

    public LiErrorHandler(RenbedorResponse response, String message) {
        super(message);
        this.response = response;
    }
}

/*
 * Names the server actions; each constant's name becomes the last path segment of the request URL.
 */
package renbedor.LiCore.communication;

public class LiRequestConst {

    public enum RequestAction {
        LOGOUT_USER,
        GET_STORE,
        GET_INVENTORY,
        SEND_ACTIONS
    }
}

/*
 * Defines the hook that LiCoreManager.logoutUser calls on every registered listener, passing
 * LOGOUT_USER.
 */
package renbedor.kit.Social;

import renbedor.LiCore.communication.LiRequestConst;

public class LiInitializerCallbacks {

    public interface LiCallBackLogout {
        void onLogout(LiRequestConst.RequestAction action);
    }
}

/*
 * Holds state shared by every manager as static fields: the context, the current user, the online
 * and IAP flags, and the logout listeners. initialize stores the context, reads connectivity once,
 * creates the Facebook manager and, when IAP is switched on, starts LiIAPmanager, which reads the
 * stored context. sendRequest posts a JSON body to the server and parses the reply, turning every
 * transport or parse failure into one error code.
 */
package renbedor.LiCore;

import android.content.Context;
import android.net.*;

import renbedor.LiCore.communication.LiRequestConst;
import renbedor.LiJson.LiJSONObject;
import renbedor.kit.FaceBook.LiFBmanager;
import renbedor.kit.IAP.LiIAPmanager;
import renbedor.kit.Social.LiInitializerCallbacks.LiCallBackLogout;

import com.renbedor.RenbedorManager.LiConfig;

import org.json.*;

import java.io.IOException;
import java.net.*;
import java.util.*;

public class LiCoreManager {

    protected static Context cont;
    public static LiUser currentUser = new LiUser();
    public static boolean isOnline;
    public static boolean isIAPenabled;
    private static final List<LiCallBackLogout> logoutCallbacks = new ArrayList<>();

    public static void addLiCallBackLogout(LiCallBackLogout callback) {
        logoutCallbacks.add(callback);
    }

    public static void initialize(Context context) {
        // Must be stored before LiIAPmanager.init below, which builds its billing helper and
        // preferences from cont.
        cont = context;
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        isOnline = network != null && network.isConnected();
        new LiFBmanager();
        isIAPenabled = LiConfig.isIAPEnabled();
        if (isIAPenabled)
            LiIAPmanager.init();
    }

    public static void logoutUser() {
        for (LiCallBackLogout callback : logoutCallbacks)
            callback.onLogout(LiRequestConst.RequestAction.LOGOUT_USER);
        // Listeners run while the old user is still current, so they can read its flags; the user
        // is replaced only after all of them return.
        currentUser = new LiUser();
    }

    protected static LiJSONObject sendRequest(LiRequestConst.RequestAction action, JSONObject body) throws LiErrorHandler {
        try {
            URLConnection connection = new URL(LiConfig.ServerUrl + action.name()).openConnection();
            connection.setDoOutput(true);
            // setDoOutput makes an HTTP connection send a POST; a null body is sent as an empty
            // body.
            connection.getOutputStream().write((body == null ? "" : body.toString()).getBytes("UTF-8"));
            return new LiJSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
        } catch (IOException | JSONException e) {
            // Network failures and replies that are not a JSON object both surface as
            // COMMUNICATION_ERROR, carrying the underlying message.
            throw new LiErrorHandler(LiErrorHandler.RenbedorResponse.COMMUNICATION_ERROR, e.getMessage());
        }
    }
}

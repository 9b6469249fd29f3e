/*
 * Holds process-wide settings in mutable static fields: switches for Facebook and in-app
 * purchases, the Facebook key, and the base URL that request action names are appended to.
 */
package com.renbedor.RenbedorManager;

public class LiConfig {

    public static boolean EnableFacebook = false;
    public static String FbApplicationKey = "<Facebook application key>";
    public static boolean EnableIAP = false;
    public static String ServerUrl = "<Renbedor server URL>";

    public static boolean isFacebookEnabled() {
        return EnableFacebook;
    }

    public static String getFbApplicationKey() {
        return FbApplicationKey;
    }

    public static boolean isIAPEnabled() {
        return EnableIAP;
    }
}

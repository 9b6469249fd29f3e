/*
 * Forwards info-level messages to Android's Log; LiIAPmanager uses it for errors it does not
 * rethrow.
 */
package renbedor.LiCore;

import android.util.Log;

public class LiLogger {

    public static void LogInfo(String tag, String message) {
        Log.i(tag, message);
    }
}

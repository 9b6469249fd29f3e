/*
 * Persists a Facebook session's access token in a private preferences file named facebook-session,
 * and can restore it into a session or wipe it.
 */
package renbedor.kit.FaceBook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.LiFacebook;

public class LiSessionStore {

    public static void save(LiFacebook session, Context context, Bundle values) {
        // Only the token is stored; the values bundle is not read. commit writes synchronously
        // before returning.
        preferences(context).edit().putString("token", session.getAccessToken()).commit();
    }

    public static boolean restore(LiFacebook session, Context context) {
        // With nothing stored, the token is set to null, replacing any token the session already
        // held.
        session.setAccessToken(preferences(context).getString("token", null));
        return session.isSessionValid();
    }

    public static void clear(Context context) {
        preferences(context).edit().clear().commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
    }
}

/*
 * Wraps a Facebook client for the host app. The constructor builds a client from the configured
 * app key. getToken hands back an access token, either restored from LiSessionStore or obtained
 * through the authorize dialog. Static helpers post to feeds through that same client. The
 * constructor writes the static mFacebook and mLiFBmanager, so every static method depends on some
 * instance having been built with a usable key first; onActivityResult builds one on demand for
 * that reason. Each such instance also registers with LiCoreManager as a logout callback, so
 * onLogout can clear the stored session.
 */
package renbedor.kit.FaceBook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import renbedor.LiCore.LiCoreManager;
import renbedor.LiCore.LiLogger;
import renbedor.LiCore.communication.LiRequestConst;
import renbedor.LiJson.LiJSONObject;
import renbedor.kit.Social.LiInitializerCallbacks;

import com.renbedor.RenbedorManager.LiConfig;
import com.facebook.android.LiAsyncFacebookRunner;
import com.facebook.android.LiDialogError;
import com.facebook.android.LiFacebook;
import com.facebook.android.LiFacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class LiFBmanager extends LiCoreManager implements LiInitializerCallbacks.LiCallBackLogout {

    /**
     * Shared by all instances and static methods. Each construction with a usable key replaces it,
     * and it stays null while Facebook is disabled or the key is unusable.
     */
    static LiFacebook mFacebook = null;
    LiAsyncFacebookRunner mAsyncRunner;
    /**
     * Permission list handed to authorize whenever no valid stored session exists.
     */
    protected String[] permission;
    /**
     * Last instance built with a usable key; logOutFromFaceBook reaches the async runner through
     * it.
     */
    static LiFBmanager mLiFBmanager;
    private String TAG = LiFBmanager.class.getSimpleName();

    public LiFBmanager() {

        // When Facebook is disabled, nothing is created or registered and the static fields keep
        // their previous values.
        if (LiConfig.isFacebookEnabled()) {
            String fbID = LiConfig.getFbApplicationKey();

            // A key that is null, empty, or contains '<' or '>' is treated as unusable, so no
            // client is built and only an info message is logged.
            if (fbID != null && !fbID.equals("") && !fbID.contains("<") && !fbID.contains(">")) {
                mFacebook = new LiFacebook(fbID);
                mAsyncRunner = new LiAsyncFacebookRunner(mFacebook);
                // Registering here is what makes onLogout fire; it happens once per successful
                // construction.
                LiCoreManager.addLiCallBackLogout(this);
                mLiFBmanager = this;
            } else {
                LiLogger.LogInfo(TAG, "To Use Facebook, Please enable Facebook in LiConfig.EnableFacebook");
            }
        }
    }

    protected void getToken(final LiRequestConst.RequestAction action, final LiFaceBookListener listener) {
        // Passes cont as the context, so the three-argument rules apply to it, including the
        // Activity cast.
        getToken(action, listener, cont);

    }

    protected void getToken(final LiRequestConst.RequestAction action, final LiFaceBookListener listener, final Context cont) {
        // Without a client the only outcome is an error callback, and only when a listener was
        // given.
        if (mFacebook == null) {
            if (listener != null) {
                listener.onFacebookError(new LiFacebookError("Facebook Object Not Initialized. Missing AppID"));
            }
            return;
        }
        // A stored session that restores as valid skips the dialog entirely, and the token is
        // delivered synchronously on the else branch.
        boolean isValid = LiSessionStore.restore(mFacebook, cont);
        // The cast requires cont to be an Activity whenever the dialog is needed; the dialog's
        // result comes back through onActivityResult.
        if (!isValid)
            mFacebook.authorize((Activity) cont, permission, new LiFacebook.LiDialogListener() {

                @Override
                public void onComplete(Bundle values) {
                    String access_token = mFacebook.getAccessToken();
                    // Saving before notifying lets the next getToken call restore this session
                    // instead of prompting again.
                    LiSessionStore.save(mFacebook, cont, values);
                    listener.OnTokenReceived(access_token, action);
                }

                @Override
                public void onFacebookError(LiFacebookError error) {
                    listener.onFacebookError(error);
                }

                @Override
                public void onError(LiDialogError e) {
                    listener.onError(e);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();

                }
            });
        else
            listener.OnTokenReceived(mFacebook.getAccessToken(), action);
    }

    /**
     * The host Activity must forward its result here, otherwise authorize never reaches
     * onComplete. Building an instance when none exists creates the client and registers the
     * logout callback; if the key is unusable, mFacebook stays null and the result is dropped.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mFacebook == null) {
            new LiFBmanager();  // So FB Listener gets initialilzed
        }
        if (mFacebook != null) {
            mFacebook.authorizeCallback(requestCode, resultCode, data);
        }
    }


    private static void logOutFromFaceBook() {

        // Only a completed logout clears the stored session; every failure callback is empty, so
        // on error the saved token remains.
        mLiFBmanager.mAsyncRunner.logout(cont, new LiAsyncFacebookRunner.LiRequestListener() {

            @Override
            public void onMalformedURLException(MalformedURLException e, Object state) {

            }

            @Override
            public void onIOException(IOException e, Object state) {

            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e,
                                                Object state) {

            }

            @Override
            public void onFacebookError(LiFacebookError e, Object state) {

            }

            @Override
            public void onComplete(String response, Object state) {
                LiSessionStore.clear(cont);

            }
        });


    }

    // DELETE /me/permissions
    public void revokePermission(final LiAsyncFacebookRunner.LiRequestListener listener) {
        // Sends DELETE to /me/permissions with no parameters and relays every outcome to the given
        // listener unchanged; the trailing null is the state object those callbacks receive.
        String method = "DELETE";
        Bundle params = new Bundle();
        mAsyncRunner.request("/me/permissions", params, method, new LiAsyncFacebookRunner.LiRequestListener() {
            public void onMalformedURLException(MalformedURLException e, Object state) {
                listener.onMalformedURLException(e, state);
            }

            @Override
            public void onIOException(IOException e, Object state) {
                listener.onIOException(e, state);
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e, Object state) {
                listener.onFileNotFoundException(e, state);
            }

            @Override
            public void onFacebookError(LiFacebookError e, Object state) {
                listener.onFacebookError(e, state);
            }

            @Override
            public void onComplete(String response, Object state) {
                listener.onComplete(response, state);
            }
        }, null);
    }

    public static void postOnUserWall(Context context, LiFacebook.LiDialogListener lidialogListener) {

        // Opens the feed dialog with no preset parameters; the outcome arrives through the dialog
        // listener.
        mFacebook.dialog(context, "feed", lidialogListener);
    }

    public static void postOnUserWall(Context context, Bundle parameters, LiFacebook.LiDialogListener lidialogListener) {

        try {
            // Both requests block the calling thread until Facebook answers.
            String response = mFacebook.request("me");
            response = mFacebook.request("me/feed", parameters, "POST");
            // A response carrying an "error" key is reported as a Facebook error with the raw
            // response text; any other response is wrapped in a Bundle under "result".
            LiJSONObject jObj = new LiJSONObject(response);
            Bundle result;
            if (lidialogListener != null) {
                if (jObj.has("error")) {
                    lidialogListener.onFacebookError(new LiFacebookError(response));
                } else {
                    result = new Bundle();
                    result.putString("result", response);
                    lidialogListener.onComplete(result);
                }
            }
        } catch (Exception ex) {
            // Any exception, including a response that fails JSON parsing, becomes a Facebook
            // error carrying the exception message. With a null listener the outcome is dropped.
            if (lidialogListener != null) {
                lidialogListener.onFacebookError(new LiFacebookError(ex.getMessage()));
            }
        }

    }

    public static void postOnFriendsWallWithDialog(Context context, String FBUserID, Bundle parameters, LiFacebook.LiDialogListener lidialogListener) {

        // Creates a Bundle when none is given; otherwise the caller's own Bundle is changed by
        // adding the "to" entry.
        if (parameters == null)
            parameters = new Bundle();
        parameters.putString("to", FBUserID);
        mFacebook.dialog(context, "feed", parameters, lidialogListener);
    }

    public static void postOnFriendsWall(Activity activity, String userID, Bundle parameters, LiFacebook.LiDialogListener lidialogListener) {
        try {
            // Sets the client's activity before the blocking request.
            mFacebook.mAuthActivity = activity;
            // A null userID posts to the current user's own feed: null gives "me/feed", while
            // userID "12345" gives "12345/feed". The result is handled as in postOnUserWall.
            String response = mFacebook.request(((userID == null) ? "me" : userID) + "/feed", parameters, "POST");
            LiJSONObject jObj = new LiJSONObject(response);
            Bundle result;
            if (lidialogListener != null) {
                if (jObj.has("error")) {
                    lidialogListener.onFacebookError(new LiFacebookError(response));
                } else {
                    result = new Bundle();
                    result.putString("result", response);
                    lidialogListener.onComplete(result);
                }
            }
        } catch (Exception ex) {
            if (lidialogListener != null) {
                lidialogListener.onFacebookError(new LiFacebookError(ex.getMessage()));
            }
        }

    }

    /**
     * Acts only for a user registered through Facebook and only on LOGOUT_USER. The session is
     * cleared after logout returns, so if logout throws, the exception is printed and the stored
     * session stays.
     */
    @Override
    public void onLogout(LiRequestConst.RequestAction action) {
        if (currentUser.UserIsRegisteredFacebook) {
            if (action == LiRequestConst.RequestAction.LOGOUT_USER) {
                try {
                    mFacebook.logout(cont);
                    LiLogger.LogInfo(TAG, "Token Deleted");
                    LiSessionStore.clear(cont);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Returns null until a constructor has run with a usable key.
     */
    public static LiFacebook getFacebook() {
        return mFacebook;
    }

}

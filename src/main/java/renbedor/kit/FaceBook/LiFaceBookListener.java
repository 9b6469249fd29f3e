/*
 * Callback contract for a Facebook token request: a token together with the action it was
 * requested for, or else a Facebook error, a dialog error or a cancel.
 */
package renbedor.kit.FaceBook;

import renbedor.LiCore.communication.LiRequestConst;

import com.facebook.android.LiDialogError;
import com.facebook.android.LiFacebookError;

public interface LiFaceBookListener {

    void OnTokenReceived(String accessToken, LiRequestConst.RequestAction action);

    void onFacebookError(LiFacebookError error);

    void onError(LiDialogError error);

    void onCancel();
}

// Stand-in for Facebook's SDK: runs LiFacebook calls on a new thread.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.*;
import java.net.MalformedURLException;
import java.util.concurrent.Callable;

public class LiAsyncFacebookRunner {

    private final LiFacebook facebook;

    public interface LiRequestListener {
        void onComplete(String response, Object state);
        void onIOException(IOException e, Object state);
        void onFileNotFoundException(FileNotFoundException e, Object state);
        void onMalformedURLException(MalformedURLException e, Object state);
        void onFacebookError(LiFacebookError e, Object state);
    }

    public LiAsyncFacebookRunner(LiFacebook facebook) {
        this.facebook = facebook;
    }

    public void logout(Context context, LiRequestListener listener) {
        run(() -> facebook.logout(context), listener, null);
    }

    public void request(String path, Bundle params, String method, LiRequestListener listener, Object state) {
        run(() -> facebook.request(path, params, method), listener, state);
    }

    private void run(Callable<String> call, LiRequestListener listener, Object state) {
        new Thread(() -> {
            try {
                String response = call.call();
                // The SDK passes every response to onComplete and each exception to its matching
                // callback; here an "error" reply goes to onFacebookError and every exception goes
                // to onIOException.
                if (response.contains("\"error\""))
                    listener.onFacebookError(new LiFacebookError(response), state);
                else
                    listener.onComplete(response, state);
            } catch (Exception e) {
                listener.onIOException(new IOException(e), state);
            }
        }).start();
    }
}

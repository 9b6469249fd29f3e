// Stand-in for Facebook's SDK: its error type.
package com.facebook.android;

public class LiFacebookError extends RuntimeException {

    public LiFacebookError(String message) {
        super(message);
    }
}

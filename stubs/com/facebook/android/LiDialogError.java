// Stand-in for Facebook's SDK: a dialog's error.
package com.facebook.android;

public class LiDialogError extends Throwable {
}

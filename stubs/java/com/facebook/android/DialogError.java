/*
 * Stand-in for the Facebook SDK's com.facebook.android.DialogError: the error a Facebook
 * dialog reports to its listener.
 */
package com.facebook.android;

public class DialogError extends Throwable {
}

/*
 * Stand-in for the Facebook SDK's com.facebook.android.AsyncFacebookRunner. The app only
 * creates one.
 */
package com.facebook.android;

public class AsyncFacebookRunner {

    public AsyncFacebookRunner(Facebook facebook) {
    }
}

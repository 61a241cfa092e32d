/*
 * Stand-in for the Facebook SDK's com.facebook.android.AsyncFacebookRunner. The app only
 * creates one; it holds the Facebook object it was given.
 */
package com.facebook.android;

public class AsyncFacebookRunner {

    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }
}

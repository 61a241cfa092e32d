/*
 * Stand-in for the Facebook SDK's com.facebook.UiLifecycleHelper (the SDK is not used here).
 * It keeps nothing: the app only creates it and passes on onCreate.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class UiLifecycleHelper {

    public UiLifecycleHelper(Activity activity, Object callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }
}

/*
 * Checks network connectivity once, inside the constructor, and reports the result right away
 * through the given Callback. A null context counts as passed.
 */
package com.ralvibex.digitalis.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ReachabilityTest {

	public interface Callback {
		
		public void onReachabilityTestPassed();

		public void onReachabilityTestFailed();

	}

	private Context mContext;
	private Callback mCallback;

	public ReachabilityTest(Context context, Callback callback) {

		mContext = context;
		mCallback = callback;
		// The callback runs before the constructor returns, so it must be ready to use when passed
		// in.
		isConnected(mContext);
	}

	private void isConnected(Context mContext) {
		if (mContext != null) {
			ConnectivityManager connManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
				mCallback.onReachabilityTestPassed();
			} else {
				mCallback.onReachabilityTestFailed();
			}

		} else {
			mCallback.onReachabilityTestPassed();
		}
	}
}

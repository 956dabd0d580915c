/*
 * Stand-in for the third-party feedback SDK's FeedbackAgent (com.umeng.fb), which this project
 * cannot have: there is no feedback service to sync with or show, so both calls are only logged.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	private static final String TAG = "FeedbackAgent";
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void sync() {
		Log.d(TAG, "sync " + context.getPackageName());
	}

	public void startFeedbackActivity() {
		Log.d(TAG, "startFeedbackActivity " + context.getPackageName());
	}
}

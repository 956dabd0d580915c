/*
 * Stand-in for the third-party app-recommendation SDK's ExchangeViewManager
 * (com.umeng.newxp.view), which this project cannot have: with no ad service there is nothing to
 * show, so the request is only logged.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.umeng.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {
	private static final String TAG = "ExchangeViewManager";
	private final Context context;

	public ExchangeViewManager(Context context, ExchangeDataService service) {
		this.context = context;
	}

	public void addView(int type, View view, Drawable[] drawables) {
		Log.d(TAG, "addView type " + type + " for " + context.getPackageName());
	}
}

/*
 * Keeps a static reference to the Application and its shared HttpClient, and starts
 * AdvertisementService when the process starts.
 */
package com.lansavo.pellavio;

import android.app.Application;
import android.content.Intent;

import com.lansavo.pellavio.service.AdvertisementService;
import com.lansavo.util.NetUtil;

import org.apache.http.client.HttpClient;

public class MyApplication extends Application {

	private static MyApplication mInstance = null;
	private HttpClient httpClient;

	@Override
	public void onCreate() {
		super.onCreate();

		// getInstance returns null until this line has run.
		mInstance = this;

		httpClient = NetUtil.createHttpClient();

		startService(new Intent(this, AdvertisementService.class));
	}

	public static MyApplication getInstance() {
		return mInstance;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}
}

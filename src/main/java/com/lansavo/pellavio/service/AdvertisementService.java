package com.lansavo.pellavio.service;

import android.app.IntentService;
import android.content.Intent;

// SKELETON: compile-only placeholder, to be written for real.
public class AdvertisementService extends IntentService {
	public AdvertisementService() {
		super("AdvertisementService");
	}

	protected void onHandleIntent(Intent intent) {
	}
}

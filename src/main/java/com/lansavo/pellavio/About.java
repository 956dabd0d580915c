/*
 * Shows the about screen by setting its layout before the base activity's onCreate runs.
 */
package com.lansavo.pellavio;

import android.os.Bundle;

import com.lansavo.pellavio.activity.BaseActivity;

public class About extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
	}

}

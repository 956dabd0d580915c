/*
 * Shows a one-button screen that forwards the "date" string it was started with to Remind_setting
 * and then closes, so going back skips this screen.
 */
package com.lansavo.pellavio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class RemindFirstStart extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_remindfirst);
		Button btButton=(Button)findViewById(R.id.remind_first_btn);
		btButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a date extra the click does nothing and the screen stays open.
				if (getIntent().getStringExtra("date") != null) {
					Intent intent = new Intent();
					intent.putExtra("date", getIntent().getStringExtra("date"));
					intent.setClass(RemindFirstStart.this, Remind_setting.class);
					startActivity(intent);
					finish();
				}
			}
		});
		super.onCreate(savedInstanceState);
	}
}

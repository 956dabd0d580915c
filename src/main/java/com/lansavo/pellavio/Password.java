/*
 * Lock screen that checks the typed text against the password stored under Password in
 * Password_cfg and shows the stored hint. A match opens EnterYimaDate (tagged "password") when no
 * date is stored, otherwise MainAct, and then closes this screen. Empty or wrong input only shows
 * a centered toast.
 */
package com.lansavo.pellavio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

public class Password extends Activity {
	private EditText pwEditText;
	private ImageView pwButton;
	private TextView pwtipsTextView;
	private SharedPreferences sp;
	private String passwordStr;
	private String passwordTips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_password);
		getview();
		setviewcontent();
		super.onCreate(savedInstanceState);
	}

	private void getview() {
		pwButton = (ImageView) findViewById(R.id.password_btn_ok);
		pwEditText = (EditText) findViewById(R.id.password_edittext);
		pwtipsTextView = (TextView) findViewById(R.id.password_tips);

	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	private void setviewcontent() {
		sp = getSharedPreferences("Password_cfg", MODE_PRIVATE);
		// Both default to "" when the keys are absent.
		passwordStr = sp.getString("Password", "");
		passwordTips = sp.getString("Passwordtips", "");
		String tipString;
		// An empty hint shows "提示： 无" instead of an empty label.
		if (passwordTips.equals("")) {
			tipString = "提示： 无";
		} else {
			tipString = "提示： " + passwordTips;
		}
		pwtipsTextView.setText(tipString);
		pwButton.setOnClickListener(new View.OnClickListener() {
			// Kept in a field of the listener, and each press replaces it with a new toast.
			Toast toast;

			@Override
			public void onClick(View v) {
				String pwsString = pwEditText.getText().toString();
				// Empty input is checked first, so it shows its own message rather than the
				// mismatch one.
				if (pwsString.equals("")) {
					toast = Toast.makeText(Password.this,
							getText(R.string.password_tips_null),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (!pwsString.equals(passwordStr)) {
					toast = Toast.makeText(Password.this,
							getText(R.string.password_tips_error),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (pwsString.equals(passwordStr)) {
					Intent intent = new Intent();
					// Goes to EnterYimaDate when no date is stored, the same rule Loading and
					// Foreast use.
					if (sp.getString("rencetly_yima_riqi", "").equals("")) {
						intent.setClass(Password.this, EnterYimaDate.class);
						Bundle bundle = new Bundle();
						bundle.putString("fromwhere", "password");
						intent.putExtras(bundle);
					} else {
						intent.setClass(Password.this, MainAct.class);
					}
					Password.this.startActivity(intent);
					// finish() removes the lock screen so back does not return to it.
					Password.this.finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}

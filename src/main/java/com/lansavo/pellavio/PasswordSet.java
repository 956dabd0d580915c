/*
 * Screen that sets or turns off password protection in Password_cfg. When all three fields are
 * empty it turns protection off and removes the stored password and hint. Otherwise it requires
 * both password fields, checks that they match, then stores the password, the hint (which may be
 * empty) and the on flag. Either outcome finishes with result code 1 and a password_onOroff extra
 * giving the new state.
 */
package com.lansavo.pellavio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

public class PasswordSet extends Activity {
	private EditText newmimaEditText;
	private EditText querenmimaEditText;
	private EditText mimatipsEditText;
	private Button savebtn;
	private SharedPreferences sp;
	private String newmimaString;
	private String querenmimaString;
	private String mimatipsString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_setpassword);
		getview();
		super.onCreate(savedInstanceState);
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

	private void getview() {
		sp = getSharedPreferences("Password_cfg", MODE_PRIVATE);
		newmimaEditText = (EditText) findViewById(R.id.newpassword_text);
		querenmimaEditText = (EditText) findViewById(R.id.querenpassword_text);
		mimatipsEditText = (EditText) findViewById(R.id.passwordtips_text);
		savebtn = (Button) findViewById(R.id.savepassword_btn);
		savebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				querenmimaString = querenmimaEditText.getText().toString();
				newmimaString = newmimaEditText.getText().toString();
				mimatipsString = mimatipsEditText.getText().toString();
				// Only all three fields empty counts as turning protection off; any one filled
				// goes to the checks below.
				if (newmimaString.equals("") && querenmimaString.equals("")
						&& mimatipsString.equals("")) {
					// Each change uses its own edit and commit, so each one is written separately.
					sp.edit().putBoolean("password_onOroff", false).commit();
					sp.edit().remove("Password").commit();
					sp.edit().remove("Passwordtips").commit();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("password_onOroff", false);
					intent.putExtras(bundle);
					PasswordSet.this.setResult(1, intent);
					PasswordSet.this.finish();
				} else {
					// Checks run in order: new password, then confirm, then match. E.g. new "abc",
					// confirm "" and hint "" fail the second check and show the confirm message.
					if (newmimaString.equals("")) {
						popToast("亲，需要填密码哦");
					}
					else if (querenmimaString.equals("")) {
						popToast("亲，需要确认密码哦");
					}  
					else if (!querenmimaString.equals(newmimaString)) {
						popToast("亲，两个密码不一致哦");
					} else if (querenmimaString.equals(newmimaString)) {
						// The flag written here is the one Loading reads to send code 3 to
						// AdvertActivity.
						sp.edit().putBoolean("password_onOroff", true).commit();
						sp.edit().putString("Password", querenmimaString)
								.commit();
						sp.edit().putString("Passwordtips", mimatipsString)
								.commit();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putBoolean("password_onOroff", true);
						intent.putExtras(bundle);
						PasswordSet.this.setResult(1, intent);
						PasswordSet.this.finish();
					}
				}
			}
		});
	}

	/**
	 * Shows a short toast centered on the screen.
	 */
	private void popToast(String string) {
		Toast toast = Toast.makeText(PasswordSet.this, string,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}

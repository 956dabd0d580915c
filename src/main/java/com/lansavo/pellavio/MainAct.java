/*
 * Main screen that supplies BaseActivityGroup with a bottom-tab layout, five radio button ids and
 * five activity classes, and leaves the image and text arrays empty. The back key needs two
 * presses within 2000 ms to finish the activity and end the process.
 */
package com.lansavo.pellavio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lansavo.baseframwork.BaseActivityGroup;
import com.lansavo.pellavio.activity.WomenActivity;
import com.lansavo.util.Toast;

/**
 * Home screen hosting the bottom tab activities
 * 
 */
public class MainAct extends BaseActivityGroup {


	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_group_bottom5_layout;
	}

	@Override
	protected int[] getRadioButtonIds() {
		// Five ids in the order radioButton0, 1, 2, 4, 3.
		return new int[] { R.id.activity_group_radioButton0,
				R.id.activity_group_radioButton1,
				R.id.activity_group_radioButton2,
				R.id.activity_group_radioButton4,
				R.id.activity_group_radioButton3 };
	}

	@Override
	protected int[] getRadioButtonImageIds() {
		return new int[] {

		};
	}

	@Override
	protected String[] getRadioButtonTexts() {
		return new String[] {};
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends Activity>[] getClasses() {
		// Five classes, the same count as the radio button ids above.
		return new Class[] { 
				Foreast.class,
				Remind.class, 
				Statistics.class, 
				WomenActivity.class,
				More.class };
	}

	/**
	 * Time of the last back press that showed the exit toast; 0 makes the first press always show
	 * it.
	 */
	long mExitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// E.g. a toast at 10000 ms stores 10000; a press at 11500 (gap 1500) exits, while a
			// press at 12500 (gap 2500) shows the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(getApplicationContext(), R.string.exit_app);
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Returning true consumes the back press, so the default handling never closes the tab
			// host.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

package com.lansavo.pellavio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void mainShows() throws Exception {
		Host.allowActivityGroup();
		RuntimeEnvironment.getApplication().getSharedPreferences("Password_cfg", Context.MODE_PRIVATE).edit()
				.putString("rencetly_yima_riqi", "2026-12-01").putString("yimazhouqi", "28").putString("yimatianshu", "5").commit();
		MainAct a = Robolectric.buildActivity(MainAct.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Activity f = a.getLocalActivityManager().getActivity(Foreast.class.getName());
		assertNotNull(f);
		a.findViewById(R.id.activity_group_radioButton1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		Activity r = a.getLocalActivityManager().getActivity(Remind.class.getName());
		System.out.println("REMIND " + ((TextView) r.findViewById(R.id.remind_date_textview)).getText() + " / " + ((TextView) r.findViewById(R.id.remind_yuce_text)).getText());
	}
}

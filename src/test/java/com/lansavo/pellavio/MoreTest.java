/*
 * Drives the More tab of the main screen under Robolectric and checks where each of its buttons
 * leads. Each test seeds preferences and the database through FirstRunTest's helpers, opens the
 * tab with moreTab, and reads what the app started through click. The last two tests follow the
 * clear-records dialog into a reset database, and the period editor into rescheduled reminders.
 */
package com.lansavo.pellavio;

import static com.lansavo.pellavio.FirstRunTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lansavo.util.Dbhelper;
import com.pellavio.vo.AlermClock;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The More tab and About. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/** The More page of the main screen. */
	static More moreTab() throws Exception {
		Host.allowActivityGroup();
		// setup() takes the activity through create, start and resume, so the tab radio buttons
		// exist before the click.
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		main.findViewById(R.id.activity_group_radioButton3).performClick();
		idle();
		// The child activity is looked up in the group's LocalActivityManager under its class
		// name; idle() first lets the tab switch run.
		return (More) main.getLocalActivityManager().getActivity(More.class.getName());
	}

	static Intent click(More m, int id) throws InterruptedException {
		m.findViewById(id).performClick();
		// Returns null when the click started no activity, which is what the first two assertions
		// expect.
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void everyButtonOfTheTab() throws Exception {
		setup("loading", day(-3), "28", "5");
		next();
		More m = moreTab();
		// the ad and feedback services' stand-ins take over; nothing breaks
		assertNull(click(m, R.id.more_recommend_btn));
		assertNull(click(m, R.id.more_yijian_btn));
		assertEquals(PasswordSet.class.getName(), cls(click(m, R.id.more_mima_btn)));
		Intent it = click(m, R.id.more_jingqi_btn);
		assertEquals(EnterYimaDate.class.getName(), cls(it));
		assertEquals("more", it.getStringExtra("fromwhere"));
		it = click(m, R.id.more_guanyu_btn);
		assertEquals(About.class.getName(), cls(it));
		Robolectric.buildActivity(About.class, it).setup();
		it = click(m, R.id.more_tuijan_btn);
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("market://details?id=com.lansavo.pellavio", it.getDataString());
		// with no market to open it
		shadowOf(app()).checkActivities(true);
		assertNull(click(m, R.id.more_tuijan_btn));
		assertEquals("您还没有安装应用市场", ShadowToast.getTextOfLatestToast());
		// clear records: "no" only closes
		m.findViewById(R.id.more_clear_btn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否清除所有记录？", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(d.isShowing());
		// The saved period start is unchanged, so the negative button cleared nothing.
		assertEquals(day(-3), prefs().getString("rencetly_yima_riqi", ""));
	}

	@Test
	public void clearRecordsSendsTheNextStartToSetup() throws Exception {
		setup("loading", day(-3), "28", "5");
		prefs().edit().putBoolean("Isfirst", false).commit();
		More m = moreTab();
		m.findViewById(R.id.more_clear_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		for (String key : new String[] { "rencetly_yima_riqi", "yimazhouqi", "yimatianshu" })
			assertFalse(prefs().contains(key));
		// Clearing removes the three period keys and the database file; a fresh Dbhelper then
		// finds three reminders, all switched off and without a start date.
		assertFalse(app().getDatabasePath("pellavio.db").exists());
		assertEquals(1, start().getIntExtra("isMainEnt", 0));
		ArrayList<AlermClock> all = new Dbhelper(app()).queryAllAlerm();
		assertEquals(3, all.size());
		for (AlermClock a : all) {
			assertEquals("off", a.getOn_off());
			assertNull(a.getStart_date());
		}
	}

	@Test
	public void periodSettingsFromMoreKeepAnAlarmOff() throws Exception {
		setup("loading", "2024-01-01", "28", "5");
		Dbhelper db = new Dbhelper(app());
		// Reminder 2 is switched off before the tab opens, so the test can show that a period edit
		// keeps it off.
		AlermClock off = db.getAlerm("2");
		off.setOn_off("off");
		db.updateAlerm(off);
		next();
		More m = moreTab();
		Intent it = click(m, R.id.more_jingqi_btn);
		EnterYimaDate e = Robolectric.buildActivity(EnterYimaDate.class, it).setup().get();
		assertEquals("2024-01-01", ((TextView) e.findViewById(R.id.yimadate_textview)).getText().toString());
		EditText cycle = (EditText) e.findViewById(R.id.yuejingzhouqi_edit);
		EditText days = (EditText) e.findViewById(R.id.yuejingtianshu_edit);
		assertEquals("28", cycle.getText().toString());
		assertEquals("5", days.getText().toString());
		cycle.setText("30");
		days.setText("6");
		e.findViewById(R.id.ok_btn).performClick();
		assertTrue(e.isFinishing());
		// Opened from More, saving only finishes the editor and starts no other screen.
		assertNull(shadowOf(app()).getNextStartedActivity());
		// From a start of 2024-01-01 with cycle 30 and 6 days: reminder 1 moves to 01-31 (start +
		// 30), reminder 2 to 01-07 (start + 6) and reminder 3 to 01-12 (01-31 minus 19); all of
		// them repeat every 30 days.
		String[][] want = { { "2024-01-31", "on" }, { "2024-01-07", "off" }, { "2024-01-12", "on" } };
		for (int i = 0; i < 3; i++) {
			AlermClock a = db.getAlerm(String.valueOf(i + 1));
			assertEquals(want[i][0], a.getStart_date());
			assertEquals("30", a.getRepeat());
			assertEquals(want[i][1], a.getOn_off());
			// Only reminders that are switched on have a scheduled alarm.
			assertEquals(want[i][1].equals("on"), alarm(i + 1) != null);
		}
	}
}

/*
 * Tests the first start, the period setup form, the app password and the date arithmetic.
 * Activities, the preferences file "Password_cfg", the alarm list and the database are shared
 * through the Robolectric application, so helpers read them back after each step. start() empties
 * the queue of started activities before launching Loading, so next() returns only what that
 * launch causes. Reminder alarms are matched by the action of their saved intent, which holds the
 * reminder id as text.
 */
package com.lansavo.pellavio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansavo.pellavio.activity.AdvertActivity;
import com.lansavo.util.Calendar_calcu;
import com.lansavo.util.Dbhelper;
import com.pellavio.vo.AlermClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, first setup and the app password. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
	/**
	 * Milliseconds in a day: 24 × 60 × 60 × 1000.
	 */
	static final long DAY = 86400000L;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("Password_cfg", Context.MODE_PRIVATE);
	}

	/**
	 * Runs only tasks already due on the main looper; it does not move the clock forward.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** "yyyy-MM-dd" of today plus offset days. */
	static String day(int offset) {
		// Uses the default time zone and today's date, so results change with the day the test
		// runs.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The latest activity the app started, waiting for timers and threads. */
	static Intent next() throws InterruptedException {
		// Tries up to 100 times with a 50 ms sleep, about five seconds of real time for background
		// threads, then gives null.
		for (int i = 0; i < 100; i++) {
			idle();
			// Each call takes one intent off the recorded list, so the same intent is never
			// returned twice.
			Intent it = shadowOf(app()).getNextStartedActivity();
			if (it != null)
				return it;
			Thread.sleep(50);
		}
		return null;
	}

	static String cls(Intent it) {
		return it.getComponent().getClassName();
	}

	/** Starts the app at Loading; returns what it starts (AdvertActivity). */
	static Intent start() throws InterruptedException {
		// Ends only because every call removes an entry; it leaves the list empty.
		while (shadowOf(app()).getNextStartedActivity() != null)
			;// what earlier steps started is done with
		Robolectric.buildActivity(Loading.class, new Intent().putExtra("loadTime", 10)).setup();
		Intent advert = next();
		// Loading always leads to AdvertActivity; the isMainEnt extra on this intent decides where
		// it goes after that.
		assertEquals(AdvertActivity.class.getName(), cls(advert));
		return advert;
	}

	/** The period settings as the user fills them in, then OK. */
	static EnterYimaDate setup(String from, String date, String cycle, String days) {
		EnterYimaDate e = Robolectric.buildActivity(EnterYimaDate.class, new Intent().putExtra("fromwhere", from))
				.setup().get();
		// A null date leaves the label as the layout set it, which covers the "no date chosen"
		// case.
		if (date != null)
			((TextView) e.findViewById(R.id.yimadate_textview)).setText(date);
		((EditText) e.findViewById(R.id.yuejingzhouqi_edit)).setText(cycle);
		((EditText) e.findViewById(R.id.yuejingtianshu_edit)).setText(days);
		e.findViewById(R.id.ok_btn).performClick();
		return e;
	}

	static ShadowAlarmManager alarms(Context c) {
		return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
	}

	static ShadowAlarmManager alarms() {
		return alarms(app());
	}

	/**
	 * Uses the application context, which is where the setup screens schedule their reminders in
	 * these tests.
	 */
	static ShadowAlarmManager.ScheduledAlarm alarm(long id) {
		return alarm(app(), id);
	}

	/**
	 * The scheduled alarm of the reminder with this id, or null. Robolectric keeps one alarm list
	 * per context (Android one for the device), so ask the context that set it.
	 */
	static ShadowAlarmManager.ScheduledAlarm alarm(Context c, long id) {
		// Looks through every scheduled alarm and returns the first whose saved intent action
		// equals the id, for example "2" for reminder 2.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms(c).getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getAction().equals(String.valueOf(id)))
				return a;
		return null;
	}

	/**
	 * The pattern has no space between the date and the time, so callers join them directly, as in
	 * "2024-01-29" + "09:00", in the default time zone.
	 */
	static long time(String dateTime) throws Exception {
		return new SimpleDateFormat("yyyy-MM-ddHH:mm").parse(dateTime).getTime();
	}

	@Test
	public void firstStartSetsUpThenOpensMain() throws Exception {
		Intent advert = start();
		// With no period date stored, the first start passes isMainEnt 1, which leads to setup.
		assertEquals(1, advert.getIntExtra("isMainEnt", 0));
		Robolectric.buildActivity(AdvertActivity.class, advert).setup();
		Intent it = next();
		assertEquals(EnterYimaDate.class.getName(), cls(it));
		EnterYimaDate e = Robolectric.buildActivity(EnterYimaDate.class, it).setup().get();
		// Back on the first setup does not close it, because the app cannot go on without the
		// settings.
		e.onBackPressed();
		assertFalse(e.isFinishing());
		e.findViewById(R.id.nearyimadate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so 0 means January.
		picker.updateDate(2024, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The label shows the chosen date followed by the weekday.
		assertEquals("2024-01-01 周一", ((TextView) e.findViewById(R.id.yimadate_textview)).getText().toString());
		((EditText) e.findViewById(R.id.yuejingzhouqi_edit)).setText("28");
		((EditText) e.findViewById(R.id.yuejingtianshu_edit)).setText("5");
		e.findViewById(R.id.ok_btn).performClick();

		assertEquals("2024-01-01", prefs().getString("rencetly_yima_riqi", ""));
		assertEquals("28", prefs().getString("yimazhouqi", ""));
		assertEquals("5", prefs().getString("yimatianshu", ""));
		// next period, first safe day, fertile day; every cycle, on and scheduled in the future
		String[] dates = { "2024-01-29", "2024-01-06", "2024-01-10" };
		Dbhelper db = new Dbhelper(e);
		long now = System.currentTimeMillis();
		// Reminders 1, 2 and 3 hold the next period, the first safe day and the fertile day, in
		// the same order as dates.
		for (int i = 0; i < 3; i++) {
			AlermClock a = db.getAlerm(String.valueOf(i + 1));
			assertEquals(dates[i], a.getStart_date());
			assertEquals("28", a.getRepeat());
			assertEquals("on", a.getOn_off());
			ShadowAlarmManager.ScheduledAlarm s = alarm(i + 1);
			// Each reminder repeats once every cycle: 28 days.
			assertEquals(28 * DAY, s.interval);
			// The first trigger is the earliest repeat after now, so it lies in the range (now,
			// now + 28 days].
			assertTrue(s.triggerAtTime > now && s.triggerAtTime - 28 * DAY <= now);
			// The trigger is the start date at 09:00 plus whole cycles, for example 2024-01-29
			// 09:00 + k × 28 days.
			assertEquals(0, (s.triggerAtTime - time(dates[i] + "09:00")) % (28 * DAY));
		}
		assertEquals(MainAct.class.getName(), cls(next()));
		assertTrue(e.isFinishing());

		// the next start goes to the main screen
		advert = start();
		// Once a date is stored, the start passes isMainEnt 2 and goes straight to MainAct.
		assertEquals(2, advert.getIntExtra("isMainEnt", 0));
		Robolectric.buildActivity(AdvertActivity.class, advert).setup();
		assertEquals(MainAct.class.getName(), cls(next()));
	}

	@Test
	public void setupRefusesBadEntriesAndOnlyWarnsOutOfRange() throws Exception {
		// Each row holds the date label, the cycle, the period days and the expected toast; day(1)
		// is tomorrow and the cycle "0" is rejected.
		String[][] bad = { { null, "28", "5", "亲，您要选取姨妈最近一次来的日期哦！" },
				{ day(1) + " 周X", "28", "5", "亲，最近一次大姨妈的时间只能是过去的哦！" },
				{ day(0) + " 周X", "", "5", "亲，您没有填月经周期！" },
				{ day(0) + " 周X", "28", "", "亲，您没有填行经天数！" },
				{ day(0) + " 周X", "0", "5", "亲，平均月经周期填写有误哦！" } };
		for (String[] b : bad) {
			EnterYimaDate e = setup("loading", b[0], b[1], b[2]);
			assertEquals(b[3], ShadowToast.getTextOfLatestToast());
			assertFalse(e.isFinishing());
			// No rejected entry stores anything.
			assertFalse(prefs().contains("rencetly_yima_riqi"));
		}
		// No rejected entry starts a screen.
		assertNull(shadowOf(app()).getNextStartedActivity());
		// A cycle of 40 and 12 period days only bring warnings; the values are still saved and the
		// form goes on.
		setup("loading", day(-3) + " 周X", "40", "12");
		assertTrue(ShadowToast.showedToast("亲，平均行经天数貌似不太正常哦！"));
		assertTrue(ShadowToast.showedToast("亲，平均月经周期貌似不太正常哦！"));
		assertEquals(day(-3), prefs().getString("rencetly_yima_riqi", ""));
		assertEquals(MainAct.class.getName(), cls(next()));
	}

	@Test
	public void passwordSwitchSetsItAndTheStartAsksForIt() throws Exception {
		EnterYimaDate e = Robolectric.buildActivity(EnterYimaDate.class, new Intent().putExtra("fromwhere", "loading"))
				.setup().get();
		ImageView lock = (ImageView) e.findViewById(R.id.baomi_btm);
		lock.performClick();
		// PasswordSet is started for a result, so the switch icon changes only when that result
		// returns.
		Intent it = shadowOf(e).getNextStartedActivityForResult().intent;
		assertEquals(PasswordSet.class.getName(), cls(it));
		PasswordSet ps = Robolectric.buildActivity(PasswordSet.class, it).setup().get();
		// Each row holds the new password, its confirmation, the tip and the expected toast; the
		// last row is valid and expects no toast.
		String[][] bad = { { "", "", "生日", "亲，需要填密码哦" }, { "12", "", "", "亲，需要确认密码哦" },
				{ "12", "13", "", "亲，两个密码不一致哦" }, { "12", "12", "生日", null } };
		for (String[] b : bad) {
			((EditText) ps.findViewById(R.id.newpassword_text)).setText(b[0]);
			((EditText) ps.findViewById(R.id.querenpassword_text)).setText(b[1]);
			((EditText) ps.findViewById(R.id.passwordtips_text)).setText(b[2]);
			ps.findViewById(R.id.savepassword_btn).performClick();
			if (b[3] != null) {
				assertEquals(b[3], ShadowToast.getTextOfLatestToast());
				assertFalse(ps.isFinishing());
			}
		}
		// Only the valid last row closes the screen, with result code 1.
		assertTrue(ps.isFinishing());
		assertEquals(1, shadowOf(ps).getResultCode());
		assertTrue(prefs().getBoolean("password_onOroff", false));
		assertEquals("12", prefs().getString("Password", ""));
		assertEquals("生日", prefs().getString("Passwordtips", ""));
		// Passing the result back to EnterYimaDate is what turns the lock icon on.
		shadowOf(e).receiveResult(it, 1, shadowOf(ps).getResultIntent());
		assertEquals(R.drawable.ic_pass_on, shadowOf(lock.getDrawable()).getCreatedFromResId());

		// the start asks for it; the right one goes on to setup while no date is stored
		Intent advert = start();
		// With a password switched on, the start passes isMainEnt 3, which leads to Password.
		assertEquals(3, advert.getIntExtra("isMainEnt", 0));
		Robolectric.buildActivity(AdvertActivity.class, advert).setup();
		it = next();
		assertEquals(Password.class.getName(), cls(it));
		Password pw = Robolectric.buildActivity(Password.class, it).setup().get();
		// The stored tip is shown after the prefix "提示： ".
		assertEquals("提示： 生日", ((TextView) pw.findViewById(R.id.password_tips)).getText().toString());
		EditText entry = (EditText) pw.findViewById(R.id.password_edittext);
		// An empty entry and a wrong entry each show their own string resource and keep the screen
		// open.
		String[][] entries = { { "", pw.getString(R.string.password_tips_null) },
				{ "11", pw.getString(R.string.password_tips_error) } };
		for (String[] b : entries) {
			entry.setText(b[0]);
			pw.findViewById(R.id.password_btn_ok).performClick();
			assertEquals(b[1], ShadowToast.getTextOfLatestToast());
			assertFalse(pw.isFinishing());
		}
		entry.setText("12");
		pw.findViewById(R.id.password_btn_ok).performClick();
		it = next();
		assertEquals(EnterYimaDate.class.getName(), cls(it));
		// With no period date stored, the correct password leads to setup, with fromwhere set to
		// "password".
		assertEquals("password", it.getStringExtra("fromwhere"));
		// with a date stored (and no tip) it opens the main screen
		prefs().edit().putString("rencetly_yima_riqi", day(-3)).remove("Passwordtips").commit();
		// Built without an intent; the screen reads everything it needs from the preferences.
		pw = Robolectric.buildActivity(Password.class).setup().get();
		// "无" is shown when no tip is stored.
		assertEquals("提示： 无", ((TextView) pw.findViewById(R.id.password_tips)).getText().toString());
		((EditText) pw.findViewById(R.id.password_edittext)).setText("12");
		pw.findViewById(R.id.password_btn_ok).performClick();
		assertEquals(MainAct.class.getName(), cls(next()));

		// the switch, when on, clears it
		lock.performClick();
		// Clicking the switch while it is on removes the password rather than opening PasswordSet.
		assertFalse(prefs().getBoolean("password_onOroff", true));
		assertFalse(prefs().contains("Password"));
		assertEquals(R.drawable.ic_pass_off, shadowOf(lock.getDrawable()).getCreatedFromResId());
		// PasswordSet with all three empty turns it off
		prefs().edit().putBoolean("password_onOroff", true).putString("Password", "12").commit();
		ps = Robolectric.buildActivity(PasswordSet.class).setup().get();
		ps.findViewById(R.id.savepassword_btn).performClick();
		// Both the result intent and the preferences record the switch as off.
		assertFalse(shadowOf(ps).getResultIntent().getBooleanExtra("password_onOroff", true));
		assertFalse(prefs().getBoolean("password_onOroff", true));
		assertFalse(prefs().contains("Password"));
	}

	@Test
	public void periodDateRules() throws Exception {
		// The next period is start + cycle: 2024-01-01 + 28 days = 2024-01-29.
		assertEquals("2024-01-29", EnterYimaDate.getNextYimaDate("28", "5", "2024-01-01"));
		// 2024 is a leap year, so 2024-01-31 + 30 days moves through 29 February and ends on 1
		// March.
		assertEquals("2024-03-01", EnterYimaDate.getNextYimaDate("30", "5", "2024-01-31"));
		// The fertile day is start + (cycle − 19): 2024-01-01 + 9 = 2024-01-10.
		assertEquals("2024-01-10", EnterYimaDate.getyiyunqi("28", "5", "2024-01-01"));
		// cycle-19 falls inside the period: the fertile day is the day after it
		assertEquals("2024-01-06", EnterYimaDate.getyiyunqi("22", "5", "2024-01-01"));
		// The first safe day is start + period days: 2024-01-01 + 5 = 2024-01-06.
		assertEquals("2024-01-06", EnterYimaDate.getfirstanquanqi("28", "5", "2024-01-01"));
		// the first safe day is not before the fertile day: the second one (cycle-9)
		assertEquals("2024-01-14", EnterYimaDate.getfirstanquanqi("22", "5", "2024-01-01"));

		// Gives the sign of the difference: 1 when the first date is later, −1 when earlier and 0
		// when equal.
		assertEquals(1, Calendar_calcu.compareDate("2024-01-02", "2024-01-01"));
		assertEquals(-1, Calendar_calcu.compareDate("2023-12-31", "2024-01-01"));
		assertEquals(0, Calendar_calcu.compareDate("2024-01-01", "2024-01-01"));
		// whole calendar days: later today is still today, a minute past midnight is a day on
		Calendar c = Calendar.getInstance();
		// Calendar.set leaves the seconds and milliseconds of now unchanged, so all three instants
		// share them and differ only in the fields that are set.
		c.set(2024, 0, 1, 23, 59);
		Date late = c.getTime();
		c.set(2024, 0, 1, 0, 1);
		Date early = c.getTime();
		c.set(2024, 0, 2, 0, 1);
		Date tomorrow = c.getTime();
		// 00:01 and 23:59 of the same day are almost 24 hours apart but count as 0 days.
		assertEquals(0, Calendar_calcu.calInterval(early, late, "d"));
		// Only two minutes apart, but they cross midnight, so they count as 1 day.
		assertEquals(1, Calendar_calcu.calInterval(late, tomorrow, "d"));
		// Reversing the arguments makes the result negative.
		assertEquals(-1, Calendar_calcu.calInterval(tomorrow, late, "d"));
		c.set(2024, 2, 1, 0, 1);
		// January 2024 has 31 days and February 29, so 1 January to 1 March is 60 days.
		assertEquals(60, Calendar_calcu.calInterval(early, c.getTime(), "d"));
	}
}

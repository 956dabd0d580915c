/*
 * Drives the calendar screen under Robolectric and checks what its day cells show and which
 * activities they start. The Foreast test stores preferences first, lets the screen's background
 * load reach the main looper through load(), and then pages through months and taps days. Each tap
 * goes through tap(), which turns a date into touch coordinates and asserts that the view picked
 * that date. The second test builds a CalendarLayout directly at a fixed size and reads each day's
 * colour and marks through letter(). Both tests work from the current date, so their expected
 * values are relative to today.
 */
package com.pellavio.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lansavo.pellavio.AddEvent;
import com.lansavo.pellavio.DisEvent;
import com.lansavo.pellavio.Foreast;
import com.lansavo.pellavio.R;
import com.lansavo.pellavio.RemindFirstStart;
import com.lansavo.pellavio.Remind_setting;
import com.lansavo.util.Calendar_calcu;
import com.lansavo.util.Dbhelper;
import com.pellavio.vo.CalendarEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	/**
	 * These are the background colours that letter() maps to P, S and F; they must equal the
	 * view's paint colours exactly, because letter() compares whole int values.
	 */
	static final int PERIOD = Color.rgb(211, 47, 47), SAFE = Color.rgb(46, 125, 50), FERTILE = Color.rgb(123, 31, 162);

	static String fmt(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/**
	 * Keeps today's year, month and time of day and changes only the given field, so
	 * day(DAY_OF_MONTH, 5) is the 5th of the current month.
	 */
	static Calendar day(int field, int value) {
		Calendar c = Calendar.getInstance();
		c.set(field, value);
		return c;
	}

	static String letter(Cell cell) {
		int c = cell.mBackgroudPaint.getColor();
		// Any other background colour, including that of a day outside the shown month, reads as
		// "?".
		return c == PERIOD ? "P" : c == SAFE ? "S" : c == FERTILE ? "F" : "?";
	}

	/** Taps the day's square, found from the shown month's Sunday-first 6x7 grid. */
	static Cell tap(CalendarView v, Calendar day) {
		// getMonth() is 1-based here, hence the -1 for Calendar's 0-based month.
		Calendar start = new GregorianCalendar(v.getYear(), v.getMonth() - 1, 1);
		// Steps back to the Sunday on or before the 1st: DAY_OF_WEEK runs from 1 (Sunday) to 7, so
		// a month that starts on a Wednesday (4) moves back 3 days.
		start.add(Calendar.DAY_OF_MONTH, 1 - start.get(Calendar.DAY_OF_WEEK));
		int i = Calendar_calcu.calInterval(start.getTime(), day.getTime(), "d");
		// The column is i % 7 and the row is i / 7, aimed at the cell's centre: i = 10 gives
		// column 3, row 1, and x = 3.5 * width / 7.
		float x = (i % 7 + .5f) * v.getWidth() / 7, y = (i / 7 + .5f) * v.getHeight() / 6;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Fails at once if the grid arithmetic picked the wrong cell, before any colour or intent
		// is checked.
		assertEquals(fmt(day), v.getmTouchedCell().getDateString());
		return v.getmTouchedCell();
	}

	/** Waits for the message Foreast's data thread posts, and runs it. */
	static void load() throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// While the main looper has nothing queued, sleeps in 50 ms steps for at most 5 seconds,
		// and stops early once a message arrives.
		for (int i = 0; i < 100 && looper.isIdle(); i++) {
			Thread.sleep(50);
		}
		// Runs whatever is queued; if nothing arrived within the wait, it returns and the caller's
		// assertions decide.
		looper.idle();
	}

	@Test
	public void foreastFromStoredPrefs() throws Exception {
		Calendar today = Calendar.getInstance(), tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, -3);
		// Stores a start date three days back, "28" and "5" under the screen's preference keys
		// before the activity is built, so its first load reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("Password_cfg", Context.MODE_PRIVATE).edit()
				.putString("rencetly_yima_riqi", fmt(start)).putString("yimazhouqi", "28").putString("yimatianshu", "5").commit();
		Foreast f = Robolectric.buildActivity(Foreast.class).setup().get();
		TextView month = (TextView) f.findViewById(R.id.month);
		// Calls load() up to ten times until the month label has text, since one round can run
		// before the data thread has posted.
		for (int i = 0; i < 10 && month.length() == 0; i++) {
			load();
		}
		// MONTH is 0-based, so in March (2) it takes 10 taps of next to reach January of the next
		// year.
		int year = today.get(Calendar.YEAR), toJanuary = 12 - today.get(Calendar.MONTH);
		String label = year + "年" + (today.get(Calendar.MONTH) + 1) + "月";
		assertEquals(label, month.getText().toString());
		for (int i = 0; i < toJanuary; i++) {
			f.findViewById(R.id.ib_next).performClick();
		}
		assertEquals((year + 1) + "年1月", month.getText().toString());
		f.findViewById(R.id.ib_last).performClick();
		assertEquals(year + "年12月", month.getText().toString());
		// One step back has already been taken, so toJanuary - 1 more steps return to the starting
		// month: in March, 1 + 9 = 10.
		for (int i = 1; i < toJanuary; i++) {
			f.findViewById(R.id.ib_last).performClick();
		}
		assertEquals(label, month.getText().toString());

		// a future day offers a reminder for that date
		CalendarView v = ((CalendarLayout) f.findViewById(R.id.mycalendar)).getMainView();
		assertTrue(tap(v, tomorrow).isClickable());
		Intent intent = shadowOf(f).getNextStartedActivity();
		assertEquals(RemindFirstStart.class.getName(), intent.getComponent().getClassName());
		RemindFirstStart first = Robolectric.buildActivity(RemindFirstStart.class, intent).setup().get();
		first.findViewById(R.id.remind_first_btn).performClick();
		intent = shadowOf(first).getNextStartedActivity();
		assertEquals(Remind_setting.class.getName(), intent.getComponent().getClassName());
		assertEquals(fmt(tomorrow), intent.getStringExtra("date"));

		// today, with no record yet, opens AddEvent
		Cell cell = tap(v, today);
		assertFalse(cell.isClickable());
		assertEquals(Color.YELLOW, cell.mTextPaint.getColor());
		assertNull(cell.noteBitmap);
		ShadowActivity.IntentForResult add = shadowOf(f).getNextStartedActivityForResult();
		assertEquals(AddEvent.class.getName(), add.intent.getComponent().getClassName());
		assertEquals(fmt(today), add.intent.getStringExtra("date"));

		// a saved record (result 1) reloads the marks, and the day then opens DisEvent
		long id = new Dbhelper(f).addCalendEvent(new CalendarEvent(null, "3", false, "3", fmt(today), "36.5", ""));
		// The record goes straight into the database first, so the reload that this result
		// triggers finds it; load() then runs the posted update.
		shadowOf(f).receiveResult(add.intent, Foreast.RESULTCODE_ADDNOTE, new Intent());
		load();
		assertNotNull(tap(v, today).noteBitmap);
		intent = shadowOf(f).getNextStartedActivityForResult().intent;
		assertEquals(DisEvent.class.getName(), intent.getComponent().getClassName());
		// The id returned by the insert must come back as the intent's eventid, tying the tapped
		// day to that row.
		assertEquals(id, intent.getIntExtra("eventid", -1));
	}

	@Test
	public void cycleRuleFor28And22Days() throws Exception {
		// the last period started on the 3rd of this month and lasted 5 days; 2 days were recorded
		HashMap<String, String> noted = new HashMap<String, String>(), heart = new HashMap<String, String>();
		// One noted day (the 5th) and one heart day (the 10th), both in the current month.
		noted.put(fmt(day(Calendar.DAY_OF_MONTH, 5)), "1");
		heart.put(fmt(day(Calendar.DAY_OF_MONTH, 10)), "2");
		int[] periods = { 28, 22 };
		// One letter per day from 1 to 28: with a 28-day cycle the period covers the 3rd to the
		// 7th and the F days run from 12 to 21; with 22 days they run from 8 to 15, and the next
		// period starts on the 25th (3 + 22).
		String[] colours = { "SSPPPPPSSSSFFFFFFFFFFSSSSSSS", "SSPPPPPFFFFFFFFSSSSSSSSSPPPP" };
		// Days with a main mark: the period start (3), the day keyed in heart (10) and, for 22
		// days, the next start (25).
		String[] firsts = { "[3, 10]", "[3, 10, 25]" };
		for (int k = 0; k < 2; k++) {
			CalendarLayout layout = new CalendarLayout(RuntimeEnvironment.getApplication(), null);
			// The fixed 700x600 size gives the main view a width and height for tap() to divide
			// into the 7x6 grid.
			layout.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
			layout.layout(0, 0, 700, 600);
			layout.initView(fmt(day(Calendar.DAY_OF_MONTH, 3)), periods[k], 5, noted, heart);
			String got = "";
			ArrayList<Integer> marked = new ArrayList<Integer>(), notes = new ArrayList<Integer>();
			// Only days 1 to 28 are checked, so that every month has them.
			for (int d = 1; d <= 28; d++) {
				Cell cell = tap(layout.getMainView(), day(Calendar.DAY_OF_MONTH, d));
				got += letter(cell);
				if (cell.mainBitmap != null) {
					marked.add(d);
				}
				if (cell.noteBitmap != null) {
					notes.add(d);
				}
			}
			assertEquals(colours[k], got);
			assertEquals(firsts[k], marked.toString());
			assertEquals("[5]", notes.toString());
			// the next month's first day is greyed
			Calendar next = day(Calendar.DAY_OF_MONTH, 1);
			next.add(Calendar.MONTH, 1);
			Cell cell = tap(layout.getMainView(), next);
			// The next month's first day sits in the trailing cells of the same grid, with this
			// text colour and none of the three backgrounds.
			assertEquals(Color.rgb(249, 193, 99), cell.mTextPaint.getColor());
			assertEquals("?", letter(cell));
		}
	}
}

/*
 * Tests the tabbed main screen, adding an event and showing an event. prefs(start) writes a stored
 * period start with a 28-day cycle and 5 period days to "Password_cfg". AddEvent reads that date,
 * and a later period start replaces it and moves reminders 1 to 3. Events are stored through
 * Dbhelper in the application database, which is shared by every activity and every Dbhelper
 * within one test, so counts read back include every save in that test.
 */
package com.lansavo.pellavio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lansavo.util.Dbhelper;
import com.pellavio.vo.CalendarEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Toast AddEvent shows for any temperature it refuses, whether it is empty, not a number or
	 * outside the range.
	 */
	static final String BAD_TEMPERATURE = "您的体温不太正常哦~麻烦重新填写~";

	/** Today moved by the given days, as "yyyy-MM-dd". */
	static String day(int days) {
		// Same helper as FirstRunTest.day, using the default time zone and the current date.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static SharedPreferences prefs(String start) {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("Password_cfg", Context.MODE_PRIVATE);
		// commit writes synchronously, so the activity built next reads these values.
		sp.edit().putString("rencetly_yima_riqi", start).putString("yimazhouqi", "28").putString("yimatianshu", "5").commit();
		return sp;
	}

	static AddEvent addEvent(Intent intent) {
		// setClass replaces any component on the intent, so callers pass only the extras,
		// including the intent DisEvent starts for editing.
		return Robolectric.buildActivity(AddEvent.class, intent.setClass(RuntimeEnvironment.getApplication(), AddEvent.class)).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Checks the label text and the left compound drawable (index 0) by the resource it was
	 * created from.
	 */
	static void check(TextView view, String words, int icon) {
		assertEquals(words, view.getText().toString());
		Drawable left = view.getCompoundDrawables()[0];
		assertEquals(icon, shadowOf(left).getCreatedFromResId());
	}

	@Test
	public void tabsShowTheirPagesAndBackWarns() throws Exception {
		// Must run before MainAct is built, because its pages are started through
		// LocalActivityManager.
		Host.allowActivityGroup();
		prefs(day(-3));
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup container = (ViewGroup) main.findViewById(R.id.activity_group_container);
		LocalActivityManager pages = main.getLocalActivityManager();
		// The first page shown on start is Foreast.
		assertTrue(pages.getCurrentActivity() instanceof Foreast);
		assertSame(pages.getCurrentActivity().getWindow().getDecorView(), container.getChildAt(0));
		// The buttons are listed in the order of main.getClasses(), so radioButton4 comes before
		// radioButton3 to match index 3.
		int[] buttons = { R.id.activity_group_radioButton0, R.id.activity_group_radioButton1,
				R.id.activity_group_radioButton2, R.id.activity_group_radioButton4, R.id.activity_group_radioButton3 };
		// from the last button back to the first, so each click checks a new one
		for (int i = buttons.length - 1; i >= 0; i--) {
			// Each click must replace the page, leaving only the current page's window in the
			// container.
			main.findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Activity page = pages.getCurrentActivity();
			assertEquals(main.getClasses()[i], page.getClass());
			assertEquals(1, container.getChildCount());
			assertSame(page.getWindow().getDecorView(), container.getChildAt(0));
		}
		// Back only shows a warning toast; a single press does not close the app.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void addEventInsertsAPeriodStart() throws Exception {
		SharedPreferences sp = prefs(day(-30));
		// with no stored cycle, a 28-day cycle of 5 period days is taken
		sp.edit().remove("yimazhouqi").remove("yimatianshu").commit();
		// Two days ago is later than the stored start 30 days ago, so this period start should
		// replace it.
		String date = day(-2);
		AddEvent add = addEvent(new Intent().putExtra("date", date));
		assertEquals(date, text(add, R.id.event_date_textview));
		EditText tiwen = (EditText) add.findViewById(R.id.tiwen_edit);
		// After two digits the field adds the decimal point itself, so typing "3" and "8" gives
		// "38.".
		tiwen.append("3");
		tiwen.append("8");
		assertEquals("38.", tiwen.getText().toString());
		// Makes "38.0", the top of the accepted range, as the next test's refusal of 38.1 shows.
		tiwen.append("0");
		((EditText) add.findViewById(R.id.event_content_edittext)).setText("notes");
		add.findViewById(R.id.jingqi_start).performClick();
		add.findViewById(R.id.isml_yes).performClick();
		add.findViewById(R.id.anquan_tao).performClick();
		add.findViewById(R.id.event_add_btn).performClick();
		assertTrue(add.isFinishing());
		assertEquals(1, shadowOf(add).getResultCode());
		// The new row id comes back in the result under "id"; −1 would mean it is missing.
		long id = shadowOf(add).getResultIntent().getLongExtra("id", -1);
		Dbhelper db = new Dbhelper(add);
		CalendarEvent e = db.getEvent(id + "");
		// A period start is stored as "1", the condom choice as anquancuoshi "1", and the
		// temperature as "38.0".
		assertEquals(date + " 1 true 1 38.0 notes", e.getEventDate() + " " + e.getJingqibiaozhiString() + " "
				+ e.isIsmakelove() + " " + e.getAnquancuoshi() + " " + e.getTiwenString() + " " + e.getRemarkString());
		// a later period start becomes the stored one and moves the next period, safe and fertile alarms
		assertEquals(date, sp.getString("rencetly_yima_riqi", ""));
		// From day(−2): next period +28 = day(26), first safe day +5 = day(3), fertile day
		// +(28−19) = day(7).
		assertEquals(day(26), db.getAlerm("1").getStart_date());
		assertEquals(day(3), db.getAlerm("2").getStart_date());
		assertEquals(day(7), db.getAlerm("3").getStart_date());

		// Back asks to save or discard
		AddEvent back = addEvent(new Intent().putExtra("date", date));
		back.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲，是否保存？", shadowOf(dialog).getMessage().toString());
		// The negative button discards, so the event count stays at the one saved earlier.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(back.isFinishing());
		assertEquals(1, db.queryAllEvents().size());
	}

	@Test
	public void temperatureBoundsAndAnEarlierStart() throws Exception {
		SharedPreferences sp = prefs(day(-30));
		// The event date is 40 days ago, before the stored start 30 days ago.
		AddEvent add = addEvent(new Intent().putExtra("date", day(-40)));
		add.findViewById(R.id.jingqi_start).performClick();
		EditText tiwen = (EditText) add.findViewById(R.id.tiwen_edit);
		// Empty text and "." are not numbers, and 34.9 and 38.1 lie just outside the range, so
		// each click is refused with the same toast.
		for (String bad : new String[] { "", ".", "34.9", "38.1" }) {
			// Clearing the toasts makes sure the toast checked next comes from this click.
			ShadowToast.reset();
			tiwen.setText(bad);
			add.findViewById(R.id.event_add_btn).performClick();
			assertEquals(BAD_TEMPERATURE, ShadowToast.getTextOfLatestToast());
			assertFalse(add.isFinishing());
		}
		assertEquals(0, new Dbhelper(add).queryAllEvents().size());
		// 35.0 is the lowest accepted value, so this save goes through.
		tiwen.setText("35.0");
		add.findViewById(R.id.event_add_btn).performClick();
		assertTrue(add.isFinishing());
		assertEquals(1, new Dbhelper(add).queryAllEvents().size());
		// a period start before the stored one leaves the stored date
		assertEquals(day(-30), sp.getString("rencetly_yima_riqi", ""));
	}

	@Test
	public void disEventShowsAndEditsTheRecord() throws Exception {
		prefs(day(-3));
		String date = day(-1);
		Dbhelper db = new Dbhelper(RuntimeEnvironment.getApplication());
		// addCalendEvent returns the new row id, which DisEvent receives as an int extra.
		long id = db.addCalendEvent(new CalendarEvent(null, "2", false, "2", date, "36.8", "words"));
		DisEvent dis = Robolectric.buildActivity(DisEvent.class, new Intent(RuntimeEnvironment.getApplication(), DisEvent.class)
				.putExtra("eventid", (int) id).putExtra("date", date)).setup().get();
		assertEquals(date, text(dis, R.id.event_date_textview));
		// The temperature is shown with "℃" appended.
		assertEquals("36.8℃", text(dis, R.id.tiwen_text));
		assertEquals("words", text(dis, R.id.event_content_text));
		// A period flag of "2" shows as 经期结束, and a contraception value of "2" shows as 避孕药 with
		// the pill icon.
		check((TextView) dis.findViewById(R.id.yunjing_text), "经期结束", R.drawable.ic_yuejingendpng);
		check((TextView) dis.findViewById(R.id.isml_text), "未同房", R.drawable.ic_noml);
		check((TextView) dis.findViewById(R.id.anquan_text), "避孕药", R.drawable.ic_drug);

		// edit opens AddEvent on the same record; its saved update closes DisEvent with result 1
		dis.findViewById(R.id.event_edit_btn).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(dis).getNextStartedActivityForResult();
		assertEquals(AddEvent.class.getName(), edit.intent.getComponent().getClassName());
		AddEvent add = Robolectric.buildActivity(AddEvent.class, edit.intent).setup().get();
		// AddEvent opened for editing is filled from the record, including the selected
		// contraception button.
		assertEquals("36.8", text(add, R.id.tiwen_edit));
		assertTrue(((RadioButton) add.findViewById(R.id.anquan_yao)).isChecked());
		((EditText) add.findViewById(R.id.event_content_edittext)).setText("changed");
		add.findViewById(R.id.event_add_btn).performClick();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Saving an edit updates the row in place and adds no new one.
		assertEquals(1, db.queryAllEvents().size());
		assertEquals("changed", db.getEvent(id + "").getRemarkString());
		// Passing AddEvent's result back to DisEvent is what closes it, with result 1.
		shadowOf(dis).receiveResult(edit.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertTrue(dis.isFinishing());
		assertEquals(1, shadowOf(dis).getResultCode());
	}
}

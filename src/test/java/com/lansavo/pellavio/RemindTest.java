/*
 * Exercises reminders from end to end: the tab inside the main screen, the Remind_setting editor,
 * the forecast text, the notification an alarm posts, and scheduling again after boot. Tests seed
 * preferences and the AlarmClock table through FirstRunTest's helpers and Dbhelper. They then
 * compare the rows against the alarms recorded by Robolectric's alarm manager shadow, found by
 * reminder id through alarm(). The editor is started for a result, so tests build it from the
 * recorded intent, act in it, and hand its result back to the tab with receiveResult.
 */
package com.lansavo.pellavio;

import static com.lansavo.pellavio.FirstRunTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lansavo.util.Dbhelper;
import com.pellavio.vo.AlermClock;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The reminders tab, reminder editor, alarm notification, boot restore. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Row i of the reminders list, as the list's adapter draws it. */
	static View row(ListView list, int i) {
		// getView without a convertView builds the row afresh from the adapter's current data, so
		// a switch change shows up on the next call even though nothing is laid out.
		return list.getAdapter().getView(i, null, list);
	}

	/** Builds the editor the app started, and saves or deletes there. */
	static Remind_setting editor(Intent it) {
		assertEquals(Remind_setting.class.getName(), cls(it));
		return Robolectric.buildActivity(Remind_setting.class, it).setup().get();
	}

	@Test
	public void remindTabListsSwitchesAndEditsReminders() throws Exception {
		setup("loading", day(-2), "28", "5");
		Host.allowActivityGroup();
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		main.findViewById(R.id.activity_group_radioButton1).performClick();
		idle();
		Remind r = (Remind) main.getLocalActivityManager().getActivity(Remind.class.getName());
		ListView list = (ListView) r.findViewById(R.id.remid_listview);
		// A background thread fills the list, so this polls for its adapter for up to 100 × 50 ms
		// and idles between tries.
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		// With the period starting two days ago, day(-2), today is day 3 of it.
		assertEquals(day(0) + " 预测今天", text(r, R.id.remind_date_textview));
		assertTrue(text(r, R.id.remind_yuce_text).startsWith("经期来潮第3天"));
		assertFalse(text(r, R.id.remind_ji_text).isEmpty());
		assertEquals(3, list.getCount());
		Dbhelper db = new Dbhelper(r);
		for (int i = 0; i < 3; i++) {
			View v = row(list, i);
			assertEquals(db.getAlerm(String.valueOf(i + 1)).getName(), ((TextView) v.findViewById(R.id.alarm_name_item)).getText());
			assertTrue(((CheckBox) v.findViewById(R.id.alarm_switch)).isChecked());
		}
		// off, on, off: the tab's switch writes the row and schedules or cancels its alarm
		for (int i = 0; i < 3; i++) {
			CheckBox sw = (CheckBox) row(list, 1).findViewById(R.id.alarm_switch);
			// Row 2 starts checked, so the three clicks turn it off, on and off again; after each
			// click, the row's on_off and whether an alarm is scheduled must agree.
			assertEquals(i != 1, sw.isChecked());
			sw.performClick();
			assertEquals(i == 1 ? "on" : "off", db.getAlerm("2").getOn_off());
			assertEquals(i == 1, alarm(r, 2) != null);
		}

		// add one for tomorrow 09:00 through the editor's pickers
		r.findViewById(R.id.remind_add_btn).performClick();
		// The tab starts the editor for a result, so the intent is taken from the for-result
		// record.
		Intent add = shadowOf(r).getNextStartedActivityForResult().intent;
		Remind_setting s = editor(add);
		((EditText) s.findViewById(R.id.remind_set_content_text)).setText("吃药");
		s.findViewById(R.id.remind_edit_startdate).performClick();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		s.findViewById(R.id.remind_edit_starttime).performClick();
		TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tp.updateTime(9, 0);
		tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(day(1), text(s, R.id.remind_edit_startdate));
		assertEquals("09:00", text(s, R.id.remind_edit_starttime));
		s.findViewById(R.id.remind_save_btn).performClick();
		assertTrue(s.isFinishing());
		assertEquals("add", shadowOf(s).getResultIntent().getStringExtra("isdel"));
		// The new reminder gets id 4, after the three defaults, and its alarm fires tomorrow at
		// 09:00.
		assertEquals(time(day(1) + "09:00"), alarm(4).triggerAtTime);
		// Passing the editor's result back lets the tab add the row to its list.
		shadowOf(r).receiveResult(add, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals(4, list.getCount());
		assertEquals("吃药", ((TextView) row(list, 3).findViewById(R.id.alarm_name_item)).getText());

		// tap it, change it
		row(list, 3).performClick();
		Intent edit = shadowOf(r).getNextStartedActivityForResult().intent;
		s = editor(edit);
		assertEquals("吃药", text(s, R.id.remind_set_content_text));
		((EditText) s.findViewById(R.id.remind_set_content_text)).setText("吃维生素");
		((TextView) s.findViewById(R.id.remind_edit_starttime)).setText("12:30");
		s.findViewById(R.id.remind_save_btn).performClick();
		assertEquals("update", shadowOf(s).getResultIntent().getStringExtra("isdel"));
		shadowOf(r).receiveResult(edit, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals("吃维生素", ((TextView) row(list, 3).findViewById(R.id.alarm_name_item)).getText());
		assertEquals("吃维生素", db.getAlerm("4").getName());
		assertEquals(time(day(1) + "12:30"), alarm(4).triggerAtTime);
		// a past time is refused and leaves the reminder and its alarm as they were
		row(list, 3).performClick();
		s = editor(shadowOf(r).getNextStartedActivityForResult().intent);
		((TextView) s.findViewById(R.id.remind_edit_startdate)).setText(day(-1));
		// Yesterday's date at 12:30 is in the past, so save refuses it with a toast.
		s.findViewById(R.id.remind_save_btn).performClick();
		assertEquals("提醒时间小于当前时间哦！", ShadowToast.getTextOfLatestToast());
		assertEquals(day(1), db.getAlerm("4").getStart_date());
		assertEquals(time(day(1) + "12:30"), alarm(4).triggerAtTime);

		// tap it, delete it: row, alarm and list entry go
		row(list, 3).performClick();
		edit = shadowOf(r).getNextStartedActivityForResult().intent;
		s = editor(edit);
		s.findViewById(R.id.remind_set_del_btn).performClick();
		assertEquals("del", shadowOf(s).getResultIntent().getStringExtra("isdel"));
		assertNull(alarm(4));
		// After the delete, getAlerm still returns an object, but with no name, because row 4 is
		// gone.
		assertNull(db.getAlerm("4").getName());
		shadowOf(r).receiveResult(edit, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals(3, list.getCount());
	}

	@Test
	public void editorRefusesEmptyAndPastAndKeepsDefaults() throws Exception {
		Remind_setting s = Robolectric.buildActivity(Remind_setting.class, new Intent().putExtra("remind_set_type", 0))
				.setup().get();
		// Each step holds content, date, time and the expected toast; each step fills one more
		// field, until only the past date is left to fail.
		String[][] steps = { { "", "", "", "请填写提醒内容" }, { "吃药", "", "", "请填写提醒日期" },
				{ "吃药", day(1), "", "请填写提醒时间" }, { "吃药", day(-1), "09:00", "提醒时间小于当前时间哦！" } };
		for (String[] b : steps) {
			((EditText) s.findViewById(R.id.remind_set_content_text)).setText(b[0]);
			((TextView) s.findViewById(R.id.remind_edit_startdate)).setText(b[1]);
			((TextView) s.findViewById(R.id.remind_edit_starttime)).setText(b[2]);
			s.findViewById(R.id.remind_save_btn).performClick();
			assertEquals(b[3], ShadowToast.getTextOfLatestToast());
			assertFalse(s.isFinishing());
		}
		// None of the refused saves added a row or scheduled an alarm.
		assertEquals(3, new Dbhelper(s).queryAllAlerm().size());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// an upgrade from an older database keeps the three default reminders once
		Dbhelper old = new Dbhelper(s);
		// Lowering the stored version to 1 makes the next Dbhelper run its upgrade; a count that
		// stays at 3 shows the defaults are not added twice.
		old.getWritableDatabase().setVersion(1);
		old.close();
		assertEquals(3, new Dbhelper(s).queryAllAlerm().size());

		// a default reminder: no delete, no edits, save only closes
		Intent it = new Intent().putExtra("remind_set_type", 1L).putExtra("name", "经期提醒")
				.putExtra("startdate", "2024-01-29").putExtra("starttime", "09:00").putExtra("position", 0);
		s = Robolectric.buildActivity(Remind_setting.class, it).setup().get();
		assertEquals(View.INVISIBLE, s.findViewById(R.id.remind_set_del_btn).getVisibility());
		assertFalse(s.findViewById(R.id.remind_set_content_text).isFocusable());
		s.findViewById(R.id.remind_edit_startdate).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		s.findViewById(R.id.remind_save_btn).performClick();
		assertTrue(s.isFinishing());
		// Save on a default reminder finishes with result code 0, RESULT_CANCELED, so the tab has
		// nothing to apply.
		assertEquals(0, shadowOf(s).getResultCode());
		// opened from the calendar with a date
		s = Robolectric.buildActivity(Remind_setting.class, new Intent().putExtra("date", day(5))).setup().get();
		assertEquals(day(5), text(s, R.id.remind_edit_startdate));
	}

	/** Today's forecast with the last period starting so that today is the given day of it. */
	static String forecast(String cycle, String days, int day) {
		// day(1 - day) puts the start day - 1 days back; for day 3 that is day(-2), which makes
		// today the third day counting the start as day 1.
		prefs().edit().putString("rencetly_yima_riqi", day(1 - day)).putString("yimazhouqi", cycle)
				.putString("yimatianshu", days).commit();
		Remind r = Robolectric.buildActivity(Remind.class).setup().get();
		return text(r, R.id.remind_yuce_text).replace("\n", "");
	}

	@Test
	public void forecastOfToday() throws Exception {
		// With 28 and 5, the expected texts fit a period on days 1–5, safe days 6–9, fertile days
		// 10–19 and safe days 20–28; for example, day 12 is fertile day 3 with 7 days to go.
		assertEquals("经期来潮第3天,将持续2天", forecast("28", "5", 3));
		assertEquals("安全期第2天,将持续2天", forecast("28", "5", 7));
		assertEquals("易孕期第3天,将持续7天", forecast("28", "5", 12));
		assertEquals("安全期第3天,将持续6天", forecast("28", "5", 22));
		// cycle-19 shorter than the period: fertile days follow the period
		assertEquals("易孕期第3天,将持续5天", forecast("22", "5", 8));
		// past the cycle the count starts again; its last day is still the last day
		assertEquals("经期来潮第2天,将持续3天", forecast("28", "5", 30));
		assertEquals("安全期第9天,将持续0天", forecast("28", "5", 28));
		assertEquals("安全期第9天,将持续0天", forecast("28", "5", 56));
		// the threads that load each list end
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof Remind.queryAlarmThread) {
				// Each queryAlarmThread that the Remind screens started must end within two
				// seconds.
				t.join(2000);
				assertFalse(t.isAlive());
			}
	}

	@Test
	public void alarmPostsNotification() throws Exception {
		AlermClock a = new AlermClock();
		a.setName("吃药");
		a.setStart_date(day(1));
		a.setStart_time("12:30");
		a.setOn_off("on");
		long id = new Dbhelper(app()).addAlerm(a);
		assertEquals(time(day(1) + "12:30"), alarm(id).triggerAtTime);
		// Sending the alarm's PendingIntent delivers the broadcast that the receiver gets at the
		// alarm time.
		alarm(id).operation.send();
		idle();
		// an id with no row gets the default words
		app().sendBroadcast(new Intent(app(), AlarmReceive.class).setAction("99"));
		idle();
		List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(2, all.size());
		// The order of the two notifications is not checked, so the reminder's notification is
		// picked by its ticker text.
		Notification n = all.get(0).tickerText.equals("吃药") ? all.get(0) : all.get(1);
		assertEquals("吃药", shadowOf(n).getContentText().toString());
		assertEquals(R.drawable.icon, n.icon);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// Tapping the notification opens Loading, and the auto-cancel flag removes it.
		assertEquals(Loading.class.getName(), cls(shadowOf(n.contentIntent).getSavedIntent()));
		assertEquals("姨妈来了", (all.get(0) == n ? all.get(1) : all.get(0)).tickerText);
	}

	@Test
	public void bootSchedulesAgainWhatIsOn() throws Exception {
		setup("loading", "2024-01-01", "28", "5");
		Dbhelper db = new Dbhelper(app());
		AlermClock off = db.getAlerm("2");
		off.setOn_off("off");
		db.updateAlerm(off);
		AlermClock a = new AlermClock();
		a.setName("吃药");
		a.setStart_date(day(1));
		a.setStart_time("12:30");
		a.setOn_off("on");
		long once = db.addAlerm(a);
		// a one-shot reminder that has fired already has no next time
		long fired = db.addAlerm(a);
		// Rewriting the second copy's date to yesterday makes it a reminder whose time has passed.
		db.getWritableDatabase().execSQL("update AlarmClock set startdate='" + day(-1) + "' where id=" + fired);
		db.close();
		// a reboot forgets every alarm
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm s : alarms().getScheduledAlarms())
			am.cancel(s.operation);

		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// Only reminders 1 and 3 and the new one are scheduled again, because reminder 2 is off
		// and the past one-shot is skipped.
		assertEquals(3, alarms().getScheduledAlarms().size());
		assertNull(alarm(2));
		assertEquals(time(day(1) + "12:30"), alarm(once).triggerAtTime);
		ShadowAlarmManager.ScheduledAlarm s = alarm(1);
		long now = System.currentTimeMillis();
		assertEquals(28 * DAY, s.interval);
		assertTrue(s.triggerAtTime > now && s.triggerAtTime - 28 * DAY <= now);
		// Reminder 1 repeats every 28 days, and its next time is after now but at most one
		// interval away. It stays on the grid of 2024-01-29 09:00, which is the 2024-01-01 start
		// plus one 28-day cycle.
		assertEquals(0, (s.triggerAtTime - time("2024-01-2909:00")) % (28 * DAY));
		assertNotNull(alarm(3));
	}
}

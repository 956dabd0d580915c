/*
 * Checks the statistics screen and its two XYChartView charts, cycle length and temperature,
 * against records written straight to the database through Dbhelper. One test opens the screen
 * inside MainAct's tab group and switches tabs. Another reads the charts' labels, lines and axis
 * bounds after records are inserted out of order. The last starts from an empty database and
 * follows the dialog into AddEvent. Work posted by clicks is run with idle() before each check.
 */
package com.pellavio.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lansavo.pellavio.AddEvent;
import com.lansavo.pellavio.Host;
import com.lansavo.pellavio.MainAct;
import com.lansavo.pellavio.R;
import com.lansavo.pellavio.Statistics;
import com.lansavo.util.Dbhelper;
import com.pellavio.vo.CalendarEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Statistics with its two charts (package com.pellavio.view so the charts' data can be read).
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	// 像AddEvent那样存一天的记录
	private static void save(String date, String flag, String tiwen) {
		// Each call inserts a new row, so calls within one test add up; the date, flag and
		// temperature are the only fields the tests vary.
		CalendarEvent event = new CalendarEvent();
		event.setEventDate(date);
		event.setJingqibiaozhiString(flag);
		event.setIsmakelove(false);
		event.setAnquancuoshi("3");
		event.setTiwenString(tiwen);
		event.setRemarkString("");
		new Dbhelper(RuntimeEnvironment.getApplication()).addCalendEvent(event);
	}

	private static void idle() {
		// Runs every task queued on the main looper, such as work that a click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabsSwitchCharts() throws Exception {
		// Nine records from 2026-01-05 to 2026-09-05 with 36.1 to 36.9; the month stays a single
		// digit, which is why "0" + i gives a valid date.
		for (int i = 1; i <= 9; i++) {
			save("2026-0" + i + "-05", "1", "36." + i);
		}
		Host.allowActivityGroup();
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		main.findViewById(R.id.activity_group_radioButton2).performClick();
		idle();
		// The Statistics page is looked up in the group's activity manager under its class name,
		// once the tab click has been run.
		Activity page = main.getLocalActivityManager().getActivity(Statistics.class.getName());
		TextView zhouqi = (TextView) page.findViewById(R.id.statistic_zhouqi_textview);
		TextView tiwen = (TextView) page.findViewById(R.id.statistic_tiwen_textview);
		TextView tip = (TextView) page.findViewById(R.id.statistics_tipp_tv);
		View zhouqiScroll = page.findViewById(R.id.statistic_zhouqi_scroll);
		View tiwenScroll = page.findViewById(R.id.statistic_tiwen_scroll);

		// The tip is cleared before each click, so a non-empty tip afterwards shows that the click
		// itself set it.
		tip.setText("");
		tiwen.performClick();
		idle();
		assertEquals(View.VISIBLE, tiwenScroll.getVisibility());
		assertEquals(View.GONE, zhouqiScroll.getVisibility());
		assertEquals(R.drawable.statistic_tab_bg, shadowOf(tiwen.getBackground()).getCreatedFromResId());
		assertEquals(Color.WHITE, tiwen.getCurrentTextColor());
		// The unselected tab keeps this orange text colour while the selected one turns white on
		// the tab background.
		assertEquals(0xffd6800e, zhouqi.getCurrentTextColor());
		assertTrue(tip.length() > 0);
		// With temperature records present no dialog appears, unlike the empty case in the last
		// test.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// nine points are wider than the screen: the chart scrolls
		assertTrue(tiwenScroll.canScrollHorizontally(1));

		tip.setText("");
		zhouqi.performClick();
		idle();
		assertEquals(View.VISIBLE, zhouqiScroll.getVisibility());
		assertEquals(View.GONE, tiwenScroll.getVisibility());
		assertEquals(R.drawable.statistic_tab_bg, shadowOf(zhouqi.getBackground()).getCreatedFromResId());
		assertEquals(Color.WHITE, zhouqi.getCurrentTextColor());
		assertEquals(0xffd6800e, tiwen.getCurrentTextColor());
		assertTrue(tip.length() > 0);
	}

	@Test
	public void chartsGetCycleLengthsAndTemperaturesInDateOrder() {
		// Inserted out of date order: three days carry flag "1" and 03-15 carries "3".
		save("2025-04-27", "1", "37.1");
		save("2025-03-15", "3", "36.6");
		save("2025-03-01", "1", "36.4");
		save("2025-03-29", "1", "36.8");
		ActivityController<Statistics> controller = Robolectric.buildActivity(Statistics.class).setup();
		// a second resume redraws the same records, not a second line
		controller.pause().resume();
		XYChartView cycle = (XYChartView) controller.get().findViewById(R.id.statistic_zhouqi_tongji);
		XYChartView temperature = (XYChartView) controller.get().findViewById(R.id.statistic_tiwen_tongji);

		// Only the flag "1" days appear on the cycle chart, sorted by date.
		assertArrayEquals(new String[] { "03-01", "03-29", "04-27" }, cycle.xLabels);
		assertEquals(1, cycle.lines.size());
		// Each value is the gap in days from the previous flag-1 date: 03-01 to 03-29 is 28, 03-29
		// to 04-27 is 2 + 27 = 29, and the first point is 0.
		assertArrayEquals(new float[] { 0, 28, 29 }, cycle.lines.get(0), 0);
		// The temperature chart takes every record whatever its flag, also in date order, with
		// labels cut to MM-dd.
		assertArrayEquals(new String[] { "03-01", "03-15", "03-29", "04-27" }, temperature.xLabels);
		assertEquals(1, temperature.lines.size());
		assertArrayEquals(new float[] { 36.4f, 36.6f, 36.8f, 37.1f }, temperature.lines.get(0), 0);
		// the cycle axis reaches just over its largest value, the temperature axis is 35 to 38
		assertEquals(30, cycle.maxY(), 0);
		assertEquals(35, temperature.minY(), 0);
		assertEquals(38, temperature.maxY(), 0);
	}

	@Test
	public void emptyTemperatureTabOffersAddEvent() {
		Statistics statistics = Robolectric.buildActivity(Statistics.class).setup().get();
		statistics.findViewById(R.id.statistic_tiwen_textview).performClick();
		// With no records, the temperature tab shows this dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("还没有体温记录哦~", shadowOf(dialog).getMessage());
		assertEquals("记录一下", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// The positive button starts AddEvent for a result with request code 3.
		ShadowActivity.IntentForResult started = shadowOf(statistics).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
		assertEquals(AddEvent.class.getName(), started.intent.getComponent().getClassName());
		AddEvent add = Robolectric.buildActivity(AddEvent.class, started.intent).setup().get();
		// AddEvent opened from that intent shows today's date as yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				((TextView) add.findViewById(R.id.event_date_textview)).getText().toString());
	}
}

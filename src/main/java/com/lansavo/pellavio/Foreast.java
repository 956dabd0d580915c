/*
 * Shows the calendar tab, after checking that a date is stored under rencetly_yima_riqi; if none
 * is stored it sends the user to EnterYimaDate and closes itself. Otherwise onCreate reads that
 * date and two numbers from preferences, wires the month buttons and listeners, and starts
 * DataThread. DataThread fills notedmap and heartmap from the database off the main thread, then
 * posts INITRILI to ForeastHandler, which builds the calendar and sets the month label on the main
 * thread. A day tap opens RemindFirstStart, DisEvent or AddEvent, and a child returning
 * RESULTCODE_ADDNOTE starts DataThread again.
 */
package com.lansavo.pellavio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pellavio.view.CalendarLayout;
import com.pellavio.view.CalendarView;
import com.pellavio.view.Cell;
import com.pellavio.vo.CalendarEvent;
import com.lansavo.baseframwork.BaseSubActivity;
import com.lansavo.util.Dbhelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is the screen displaying the calendar
 * 
 */

public class Foreast extends BaseSubActivity implements
		CalendarView.OnMonthChangeListener,

		CalendarLayout.OnDayClickListener {

	/**
	 * Created only when a stored date exists, so DataThread never runs without it.
	 */
	private Dbhelper dbhelper;
	private CalendarView mView;
	private CalendarLayout mCalendarLayout;
	/**
	 * Result code that onActivityResult reacts to by reloading the event maps.
	 */
	public static final int RESULTCODE_ADDNOTE = 1;
	/**
	 * Message code that DataThread sends once both maps are filled.
	 */
	private static final int INITRILI = 1;
	// 显示当前月的文本控制
	private TextView month;
	// 当前月的左按钮
	private ImageButton ib_last;
	// 当前月的右按钮
	private ImageButton ib_next;

	private SharedPreferences sp;
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views that DataThread must not.
	 */
	private ForeastHandler fHandler = new ForeastHandler();

	/**
	 * Maps a date string to an event id string from queryAllEvents; onDayClick uses it to choose
	 * between DisEvent and AddEvent.
	 */
	HashMap<String, String> notedmap = new HashMap<String, String>();
	/**
	 * Same date-to-id form, filled from queryStartEventsAfterFirst(firstday) and passed to the
	 * calendar in initView.
	 */
	HashMap<String, String> heartmap = new HashMap<String, String>();
	ArrayList<CalendarEvent> list;
	int menstrualdays;
	int period;
	String firstday;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		sp = getSharedPreferences("Password_cfg", MODE_PRIVATE);
		if (sp.getString("rencetly_yima_riqi", "").equals("")) {

			Intent intent = new Intent(Foreast.this, EnterYimaDate.class);
			Bundle bundle = new Bundle();
			bundle.putString("fromwhere", "foreast");
			intent.putExtras(bundle);
			startActivity(intent);
			finish();

		} else {
			dbhelper = new Dbhelper(this);
			firstday = sp.getString("rencetly_yima_riqi", "2012-9-1");
			// parseInt throws NumberFormatException on a non-numeric stored value; the defaults
			// "5" and "28" apply only when the key is absent.
			menstrualdays = Integer.parseInt(sp.getString("yimatianshu", "5"));
			period = Integer.parseInt(sp.getString("yimazhouqi", "28"));

			mCalendarLayout = (CalendarLayout) findViewById(R.id.mycalendar);

			month = (TextView) findViewById(R.id.month);
			// 获取左右翻页的图片按钮
			ib_last = (ImageButton) findViewById(R.id.ib_last);
			ib_next = (ImageButton) findViewById(R.id.ib_next);
			// 添加左右按钮的监听
			ib_last.setOnClickListener(ib_OnClickListener);
			ib_next.setOnClickListener(ib_OnClickListener);

			mView = mCalendarLayout.getMainView();
			mView.setMonthChangeListener(this);
			mCalendarLayout.setDayClickListener(this);

			// Database reads run on a plain thread so onCreate returns without waiting for them.
			new Thread(new DataThread()).start();
		}
	}

	public void onMonthChanged() {
		// Concatenates the view's year and month, e.g. year 2013 and month 5 give "2013年5月".
		month.setText(mView.getYear() + "年" + mView.getMonth() + "月");
	}

	View.OnClickListener ib_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_last:
				mCalendarLayout.toLastmonth();
				break;
			case R.id.ib_next:
				mCalendarLayout.toNextmonth();
				break;
			default:
				break;
			}
		}
	};

	public void onDayClick() {
		// Null when the touch did not land on a cell, and then the tap is ignored.
		Cell day = mCalendarLayout.getMainView().getmTouchedCell();
		if (day != null) {
			String date = day.getDateString();
			if (day.isClickable()) {
				Intent intent = new Intent();
				intent.putExtra("date", date);

				intent.setClass(this, RemindFirstStart.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				// notedmap holds a date only after DataThread has run, so an early tap on a noted
				// day still opens AddEvent.
				if (notedmap != null && notedmap.containsKey(date)) {
					intent.putExtra("eventid",
							Integer.parseInt(notedmap.get(date)));
					intent.putExtra("date", date);
					intent.setClass(this, DisEvent.class);
					startActivityForResult(intent, 3);
				} else {
					intent.putExtra("date", date);
					intent.setClass(this, AddEvent.class);
					startActivityForResult(intent, 3);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code, not the request code 3, so only a child returning
		// RESULTCODE_ADDNOTE triggers a reload.
		switch (resultCode) {
		case RESULTCODE_ADDNOTE:
			new Thread(new DataThread()).start();
			break;
		default:
			break;
		}
	}

	class DataThread implements Runnable {
		public void run() {
			list = dbhelper.queryAllEvents();
			for (CalendarEvent e : list) {
				String eventid = e.getIdString();
				String date = e.getEventDate();
				// put replaces an earlier id for the same date, so the last event returned for a
				// date wins; a reload adds and overwrites entries without clearing the map first.
				notedmap.put(date, eventid);
			}
			list = dbhelper.queryStartEventsAfterFirst(firstday);
			for (CalendarEvent e : list) {
				String eventid = e.getIdString();
				String date = e.getEventDate();
				heartmap.put(date, eventid);
			}
			// Sent only after both queries finish, so the handler always sees both maps filled.
			fHandler.sendEmptyMessage(INITRILI);
		}
	}

	class ForeastHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INITRILI:
				try {
					String firstyimaday = sp.getString("rencetly_yima_riqi",
							"2012-9-1");

					// If initView throws ParseException it is only printed, and the calendar and
					// month label stay as they were.
					mCalendarLayout.initView(firstyimaday, period,
							menstrualdays, notedmap, heartmap);
					// Re-reads the main view and registers the listener again, so month changes
					// keep updating the label for whatever view getMainView now returns.
					mView = mCalendarLayout.getMainView();
					mView.setMonthChangeListener(Foreast.this);
					month.setText(mView.getYear() + "年" + mView.getMonth() + "月");

				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		// Paired with the StatService.onResume call below so each visible period is reported.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
}

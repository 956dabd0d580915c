/*
 * Stores alarm reminders, calendar events, a one-row content cache and a list of read item ids in
 * a local SQLite database, and mirrors switched-on alarms into AlarmManager. Every method shares
 * one SQLiteDatabase handle in sql: it is opened on demand when isopen is false and released by
 * the overridden close, which resets the flag. Most methods close right after their statement,
 * while a few leave the handle open for the next call to reuse. Alarm methods parse the stored
 * start date and time into epoch milliseconds and step forward by the repeat count in days until
 * the time lies in the future. They then schedule a broadcast to AlarmReceive whose intent action
 * is the row id, which is what deletion and update use to find and cancel it.
 */
package com.lansavo.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pellavio.vo.AlermClock;
import com.pellavio.vo.CalendarEvent;
import com.pellavio.vo.NewsCache;
import com.lansavo.pellavio.AlarmReceive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Wraps the local "pellavio.db" store for alarm rows, calendar events, a one-row content cache and a
 * read-item list. Every public method opens the database lazily and most close it again before
 * returning.
 */
public class Dbhelper extends SQLiteOpenHelper {

	private static final String TAG = "Dbhelper";
	/**
	 * Handle shared by every method; it is only valid while isopen is true.
	 */
	private SQLiteDatabase sql = null;
	/**
	 * Set when a method opens sql and cleared by close, so back-to-back calls reuse one open
	 * handle instead of reopening it.
	 */
	private boolean isopen = false;
	private static Dbhelper dbHelper;

	/**
	 * Builds the helper on the first call and returns that same object afterwards; the context
	 * passed to later calls is ignored.
	 */
	public static Dbhelper getInstance(Context context) {
		if (dbHelper == null)
			dbHelper = new Dbhelper(context);
		return dbHelper;
	}

	public Dbhelper(Context context) {
		// Database version 2, so opening an older file runs onUpgrade, which repeats the creation
		// script.
		super(context, "pellavio.db", null, 2);
		// Kept for the alarm methods, which need it to reach the alarm service and to build the
		// AlarmReceive intents.
		this.ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String tag = "onCreate";
		// Every column except id is text: repeat holds a day count, and startdate and starttime
		// are joined and parsed with the pattern "yyyy-MM-ddHH:mm".
		db.execSQL("create table IF NOT EXISTS AlarmClock ( "
				+ "id integer primary key autoincrement,"
				+ "name varchar(50)," + "repeat varchar(20) ,"
				+ "startdate varchar(20),"
				+ "starttime varchar(20) ,"
				+ "on_off varchar(5) , "
				+ "notice_time varchar(1000),"
				+ "peopleid varchar(10),"
				+ "remark varchar(50));");
		db.execSQL("create table IF NOT EXISTS CalendaEvent"
				+ "(id integer primary key autoincrement,"
				+ "jingqibiaozhi varchar(8)," + "ismakelove varchar(8),"
				+ "anquancuoshi varchar(8)," + "eventDate varchar(20),"
				+ "tiwen varchar(10)," + "remark varchar(500))");

		// The seed rows are written through db, because the helper's own getWritableDatabase
		// cannot be used while onCreate is still running.
		firstinsert(db);

		db.execSQL(" CREATE TABLE IF NOT EXISTS CacheWomen  ( "
				+ " _id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ " imagecontent TEXT  ," + "txtcontent TEXT )");

		db.execSQL("CREATE TABLE IF NOT EXISTS AlreadyRead  ( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "aid TEXT )");

		Log.d(tag, "start create table and insert");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Re-runs the creation script. The IF NOT EXISTS clauses only add missing tables and keep
		// existing rows, and firstinsert skips default alarms whose ids are already there.
		onCreate(db);
	}

	/**
	 * Returns a fresh CalendarEvent with its default fields when no row has this id; id is the
	 * primary key, so the loop runs at most once.
	 */
	public CalendarEvent getEvent(String Id) {
		if (!isopen) {
			isopen = true;
			sql = this.getWritableDatabase();
			Log.d("getevent", "open the database...");
		}
		String[] args = { Id };
		// The column "eventdate" finds the column created as eventDate, because SQLite matches
		// column names case-insensitively.
		String[] columns = { "id", "anquancuoshi", "eventdate",
				"jingqibiaozhi", "tiwen", "ismakelove", "remark" };
		Cursor cur = sql.query("CalendaEvent", columns, "id=?", args, null,
				null, null);
		CalendarEvent CalendarEvent = new CalendarEvent();
		while (cur.moveToNext()) {
			CalendarEvent.setIdString(cur.getString(0));
			CalendarEvent.setAnquancuoshi(cur.getString(1));
			CalendarEvent.setEventDate(cur.getString(2));
			CalendarEvent.setJingqibiaozhiString(cur.getString(3));
			CalendarEvent.setTiwenString(cur.getString(4));
			// Boolean.valueOf is true only for the text "true" in any case; null or any other text
			// gives false.
			CalendarEvent.setIsmakelove(Boolean.valueOf(cur.getString(5)));
			CalendarEvent.setRemarkString(cur.getString(6));
		}
		cur.close();
		this.close();
		return CalendarEvent;
	}

	/**
	 * Returns false when no row has this id, because delete then reports zero rows.
	 */
	public boolean deleteEvent(long Id) {
		boolean flag = true;
		String tag = "deleteAlerm";
		String whereClause = "id=?";
		String[] whereArgs = { String.valueOf(Id) };
		if (!isopen) {
			isopen = true;
			sql = this.getWritableDatabase();
			Log.d(tag, "open the database...");
		}

		int j = sql.delete("CalendaEvent", whereClause, whereArgs);
		this.close();
		if (j <= 0)
			flag = false;
		return flag;
	}

	public ArrayList<CalendarEvent> queryAllEvents() {
		String tag = "queryAllEvents";
		if (!isopen) {
			isopen = true;
			sql = this.getWritableDatabase();
			Log.d(tag, "open the database...");
		}
		String[] columns = { "id", "anquancuoshi", "eventdate",
				"jingqibiaozhi", "tiwen", "ismakelove", "remark" };
		Log.d(tag, "query the queryAllEvents from database...");
		// Rows come back in id order, which is insertion order for autoincrement ids.
		Cursor cur = sql.query("CalendaEvent", columns, null, null, null, null,
				"id");
		ArrayList<CalendarEvent> CalendarEvents = new ArrayList<CalendarEvent>();

		while (cur.moveToNext()) {
			CalendarEvent CalendarEvent = new CalendarEvent();
			CalendarEvent.setIdString(cur.getString(0));
			CalendarEvent.setAnquancuoshi(cur.getString(1));
			CalendarEvent.setEventDate(cur.getString(2));
			CalendarEvent.setJingqibiaozhiString(cur.getString(3));
			CalendarEvent.setTiwenString(cur.getString(4));
			CalendarEvent.setIsmakelove(Boolean.valueOf(cur.getString(5)));
			CalendarEvent.setRemarkString(cur.getString(6));
			CalendarEvents.add(CalendarEvent);
		}
		cur.close();
		this.close();
		System.gc();

		return CalendarEvents;
	}
	

	public ArrayList<CalendarEvent> queryAllEventsByDate() {
		String tag = "queryAllEvents";
		if (!isopen) {
			isopen = true;
			sql = this.getWritableDatabase();
			Log.d(tag, "open the database...");
		}
		String[] columns = { "id", "anquancuoshi", "eventdate",
				"jingqibiaozhi", "tiwen", "ismakelove", "remark" };
		Log.d(tag, "query the queryAllEvents from database...");
		// In SQL, NULL <> '' is not true, so this filter drops rows whose tiwen is empty and rows
		// whose tiwen is NULL. The remaining rows are sorted by eventdate as text.
		Cursor cur = sql.query("CalendaEvent", columns, "tiwen <> ''", null, null, null,
				"eventdate");
		ArrayList<CalendarEvent> CalendarEvents = new ArrayList<CalendarEvent>();

		while (cur.moveToNext()) {
			CalendarEvent CalendarEvent = new CalendarEvent();
			CalendarEvent.setIdString(cur.getString(0));
			CalendarEvent.setAnquancuoshi(cur.getString(1));
			CalendarEvent.setEventDate(cur.getString(2));
			CalendarEvent.setJingqibiaozhiString(cur.getString(3));
			CalendarEvent.setTiwenString(cur.getString(4));
			CalendarEvent.setIsmakelove(Boolean.valueOf(cur.getString(5)));
			CalendarEvent.setRemarkString(cur.getString(6));
			CalendarEvents.add(CalendarEvent);
		}
		cur.close();
		this.close();
		System.gc();

		return CalendarEvents;
	}

	
	public ArrayList<CalendarEvent> queryStartEvents() {
		String tag = "queryStartEvents";
		if (!isopen) {
			isopen = true;
			sql = this.getWritableDatabase();
			Log.d(tag, "open the database...");
		}
		String[] columns = { "id", "anquancuoshi", "eventdate",
				"jingqibiaozhi", "tiwen", "ismakelove", "remark" };
		Log.d(tag, "query the queryAllEvents from database...");
		// The column has text affinity, so the literal 1 is compared as the text "1" and only rows
		// that stored "1" match.
		Cursor cur = sql.query("CalendaEvent", columns, "jingqibiaozhi=1", null, null, null,
				"eventdate");
		ArrayList<CalendarEvent> CalendarEvents = new ArrayList<CalendarEvent>();

		while (cur.moveToNext()) {
			CalendarEvent CalendarEvent = new CalendarEvent();
			CalendarEvent.setIdString(cur.getString(0));
			CalendarEvent.setAnquancuoshi(cur.getString(1));
			CalendarEvent.setEventDate(cur.getString(2));
			CalendarEvent.setJingqibiaozhiString(cur.getString(3));
			CalendarEvent.setTiwenString(cur.getString(4));
			CalendarEvent.setIsmakelove(Boolean.valueOf(cur.getString(5)));
			CalendarEvent.setRemarkString(cur.getString(6));
			CalendarEvents.add(CalendarEvent);
		}
		cur.close();
		this.close();
		System.gc();

		return CalendarEvents;
	}
	
	public ArrayList<CalendarEvent> queryStartEventsAfterFirst(String first) {
		String tag = "queryStartEvents";
		if (!isopen) {
			isopen = true;
			sql = this.getWritableDatabase();
			Log.d(tag, "open the database...");
		}
		String[] columns = { "id", "anquancuoshi", "eventdate",
				"jingqibiaozhi", "tiwen", "ismakelove", "remark" };
		Log.d(tag, "query the queryAllEvents from database...");
		// Both sides compare as text, so "later than first" follows calendar order only when every
		// stored date uses one zero-padded format.
		Cursor cur = sql.query("CalendaEvent", columns, "jingqibiaozhi=1 and eventdate> ?",
				new String[] { String.valueOf(first) }, null, null,
				"eventdate");
		ArrayList<CalendarEvent> CalendarEvents = new ArrayList<CalendarEvent>();

		while (cur.moveToNext()) {
			CalendarEvent CalendarEvent = new CalendarEvent();
			CalendarEvent.setIdString(cur.getString(0));
			CalendarEvent.setAnquancuoshi(cur.getString(1));
			CalendarEvent.setEventDate(cur.getString(2));
			CalendarEvent.setJingqibiaozhiString(cur.getString(3));
			CalendarEvent.setTiwenString(cur.getString(4));
			CalendarEvent.setIsmakelove(Boolean.valueOf(cur.getString(5)));
			CalendarEvent.setRemarkString(cur.getString(6));
			CalendarEvents.add(CalendarEvent);
		}
		cur.close();
		this.close();
		System.gc();

		return CalendarEvents;
	}
	
	

	/**
	 * Returns the number of rows changed, which is 0 when no row has the event's id.
	 */
	public int updateCalendEvent(CalendarEvent calendarEvent) {
		String tag = "calendarevent";
		Log.d(tag, "update the calendarevent ");
		if (!isopen) {
			isopen = true;
			sql = this.getWritableDatabase();
			Log.d(tag, "open the database...");
		}
		String whereClause = "id=?";
		String[] whereArgs = { String.valueOf(calendarEvent.getIdString()) };
		ContentValues values = new ContentValues();
		values.put("anquancuoshi", calendarEvent.getAnquancuoshi());
		values.put("eventdate", calendarEvent.getEventDate());
		values.put("jingqibiaozhi", calendarEvent.getJingqibiaozhiString());
		values.put("remark", calendarEvent.getRemarkString());
		values.put("tiwen", calendarEvent.getTiwenString());
		 Log.v("Dbhelper", "-----"+calendarEvent.isIsmakelove());
		// Stores the flag as "true" or "false", which the readers turn back into a boolean with
		// Boolean.valueOf.
		values.put("ismakelove", calendarEvent.isIsmakelove() + "");

		int x = sql.update("CalendaEvent", values, whereClause, whereArgs);
		this.close();
		return x;
	}

	/**
	 * The id column is left out, so SQLite assigns the next autoincrement id. The method returns
	 * that id, or -1 when the insert fails.
	 */
	public long addCalendEvent(CalendarEvent calendarEvent) {
		String tag = "calendarevent";

		Log.d(tag, "insert the calendarevent into database");
		if (!isopen) {
			isopen = true;
			sql = this.getWritableDatabase();
			Log.d(tag, "open the database...");
		}
		Log.d(tag, "constructor the new content values...");
		ContentValues values = new ContentValues();
		values.put("anquancuoshi", calendarEvent.getAnquancuoshi());
		values.put("eventdate", calendarEvent.getEventDate());
		values.put("jingqibiaozhi", calendarEvent.getJingqibiaozhiString());
		values.put("remark", calendarEvent.getRemarkString());
		values.put("tiwen", calendarEvent.getTiwenString());
		values.put("ismakelove", calendarEvent.isIsmakelove() + "");

		long x = sql.insert("CalendaEvent", null, values);
		this.close();
		return x;

	}

	/**
	 * Seeds three alarms with ids 1, 2 and 3, each at "09:00" and each "off". Because none is on,
	 * addAlermfirst never reaches its date parsing, so no ParseException comes from here.
	 */
	private void firstinsert(SQLiteDatabase sql) {
		AlermClock jingqiAlermClock = new AlermClock();
		jingqiAlermClock.setId(1);
		jingqiAlermClock
				.setName("经期提醒：大姨妈要来了咯！小心霸气外露哦~~不要偷吃红豆冰，大姨妈会生气的！");
		jingqiAlermClock.setOn_off("off");
		jingqiAlermClock.setStart_time("09:00");

		AlermClock anquanAlermClock = new AlermClock();
		anquanAlermClock.setId(2);
		anquanAlermClock.setStart_time("09:00");
		anquanAlermClock
				.setName("安全期提醒：姨妈返乡，重回正常的日子。快带上安全感，与阳光一起玩游戏！");
		anquanAlermClock.setOn_off("off");

		AlermClock yiyunAlermClock = new AlermClock();
		yiyunAlermClock.setId(3);
		yiyunAlermClock.setStart_time("09:00");
		yiyunAlermClock.setName("易孕期提醒：想要宝宝的时间到啦！如暂无此打算，要记得注意安全哦！");
		yiyunAlermClock.setOn_off("off");

		try {
			this.addAlermfirst(jingqiAlermClock, sql);
			this.addAlermfirst(anquanAlermClock, sql);
			this.addAlermfirst(yiyunAlermClock, sql);

		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	private Context ctx;

	/**
	 * Same as addAlerm, but it keeps the alarm's own id, skips an id that is already there, and
	 * writes through the db given by onCreate and neither opens nor closes the helper's own handle.
	 */
	private long addAlermfirst(AlermClock alermClock, SQLiteDatabase sql)
			throws ParseException {
		String tag = "AlermClock";

		Log.d(tag, "insert the AlermClock into database");

		Log.d(tag, "constructor the new content values...");
		ContentValues values = new ContentValues();
		values.put("name", alermClock.getName());
		values.put("repeat", alermClock.getRepeat());
		values.put("starttime", alermClock.getStart_time());
		values.put("on_off", alermClock.getOn_off());
		values.put("notice_time", alermClock.getNoticeTime());
		values.put("peopleid", alermClock.getPeopleID());
		values.put("remark", alermClock.getRemark());
		values.put("startdate", alermClock.getStart_date());
		// Unlike addAlerm, the id is written explicitly, so the seeded rows keep ids 1 to 3 each
		// time the creation script runs.
		values.put("id", alermClock.getId());
		// Start date and start time are concatenated with no separator, so the pattern has none
		// either. A date string followed by "09:00" parses as one value. HH is the 0–23 hour
		// field, so "12:30" is half past noon.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm");

		// A repeat of "7" gives 7 × INTERVAL_DAY = 604,800,000 ms between firings. Text that is
		// not a number makes Long.valueOf throw NumberFormatException.
		long repeat = 0;
		if (alermClock.getRepeat() != null) {
			repeat = (Long.valueOf(alermClock.getRepeat())) * AlarmManager.INTERVAL_DAY;
		}
		long x = 0;
		boolean isInserted = false;
		if (!isInserted) {
			// With CONFLICT_IGNORE, an id that already exists is skipped instead of raising an
			// error. The negative result then returns -1 before any alarm is scheduled.
			x = sql.insertWithOnConflict("AlarmClock", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			if (x < 0) {
				return -1;
			}

		}
		// endsWith("on") accepts "on" and rejects "off"; updateAlerm instead requires an exact
		// "on".
		if (alermClock.getOn_off().endsWith("on"))// 类型为打开
		{

			// The row is already inserted at this point, so a start that cannot be moved into the
			// future still leaves the row in the table, unscheduled.
			long firsttime = sdf.parse(
					alermClock.getStart_date() + alermClock.getStart_time())
					.getTime();
			long timenow = new Date().getTime();
			// Example: a repeat of "7" and a start ten days ago moves to three days ago, then to
			// four days ahead, and the loop stops there.
			while (timenow >= firsttime) {
				firsttime = getnextTime(firsttime, alermClock.getRepeat());
				// getnextTime returns -2 only for a null repeat, so a one-shot alarm whose time
				// has passed is never scheduled.
				if(firsttime==-2){
					return -2;
				}

				if (firsttime == -1) {
					return -2;

				}
			}
			AlarmManager am = (AlarmManager) this.ctx
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(this.ctx, AlarmReceive.class);
			// The row id becomes the intent action; PendingIntents that differ only in action are
			// distinct, so each alarm gets its own broadcast.
			intent.setAction(String.valueOf(x));
			// Every alarm shares request code 1 and flags 0. Cancelling therefore finds the right
			// alarm only by rebuilding the same action.
			PendingIntent sender = PendingIntent.getBroadcast(ctx, 1, intent, 0);
			if (alermClock.getRepeat() == null) {
				// set fires once at firsttime on the wall clock and wakes the device; setRepeating
				// then fires again every repeat days.
				am.set(AlarmManager.RTC_WAKEUP, firsttime, sender);
			} else {

				am.setRepeating(AlarmManager.RTC_WAKEUP, firsttime, repeat,
						sender);
			}
			System.out.println(new Date(firsttime).toString() + " "
					+ (new Date()).toString());

			return x;

		}

		return x;
	}

	/**
	 * Returns the new row id, -1 when the insert fails, or -2 when the start time has passed and
	 * there is no repeat. A missing or malformed date or time throws ParseException.
	 */
	public long addAlerm(AlermClock alermClock) throws ParseException {
		String tag = "AlermClock";

		Log.d(tag, "insert the AlermClock into database");
		if (!isopen) {
			isopen = true;
			sql = this.getWritableDatabase();
			Log.d(tag, "open the database...");
		}
		Log.d(tag, "constructor the new content values...");
		ContentValues values = new ContentValues();
		values.put("name", alermClock.getName());
		values.put("repeat", alermClock.getRepeat());
		values.put("starttime", alermClock.getStart_time());
		values.put("on_off", alermClock.getOn_off());
		values.put("notice_time", alermClock.getNoticeTime());
		values.put("peopleid", alermClock.getPeopleID());
		values.put("remark", alermClock.getRemark());
		values.put("startdate", alermClock.getStart_date());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm");

		long repeat = 0;
		if (alermClock.getRepeat() != null) {
			repeat = (Long.valueOf(alermClock.getRepeat())) * AlarmManager.INTERVAL_DAY;
		}
		long x = 0;
		boolean isInserted = false;
		// The time is resolved before the insert, so a refused start (-2) adds no row at all,
		// unlike addAlermfirst.
		long firsttime = sdf.parse(
				alermClock.getStart_date() + alermClock.getStart_time())
				.getTime();
		long timenow = new Date().getTime();

		while (timenow >= firsttime) {
			firsttime = getnextTime(firsttime, alermClock.getRepeat());
			if(firsttime==-2){
				return -2;
			}

			if (firsttime == -1) {
				return -2;

			}
		}
		if (!isInserted) {
			// SQLite assigns the id, and it becomes the intent action that deleteAlerm and
			// updateAlerm rebuild to cancel this alarm.
			x = sql.insert("AlarmClock", null, values);
			if (x < 0) {
				return -1;
			}

		}
		if (alermClock.getOn_off().endsWith("on"))// 类型为打开
		{
			AlarmManager am = (AlarmManager) this.ctx
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(this.ctx, AlarmReceive.class);
			intent.setAction(String.valueOf(x));
			PendingIntent sender = PendingIntent.getBroadcast(ctx, 1, intent, 0);
			if (alermClock.getRepeat() == null) {
				am.set(AlarmManager.RTC_WAKEUP, firsttime, sender);
			} else {

				am.setRepeating(AlarmManager.RTC_WAKEUP, firsttime, repeat,
						sender);
			}
			System.out.println(new Date(firsttime).toString() + " "
					+ (new Date()).toString());

		}

		// The handle is only closed on this path; the early returns above leave it open for the
		// next call.
		this.close();
		return x;
	}

	/**
	 * Returns thistime plus repeat days in milliseconds, or -2 when repeat is null. Example: a
	 * repeat of "1" adds 86,400,000 ms.
	 */
	public long getnextTime(long thistime, String repeat) {
		if (repeat == null) {
			return -2;
		}
		long repeatnum = (Long.valueOf(repeat)) * AlarmManager.INTERVAL_DAY;
		long nexttime = thistime + repeatnum;
		return nexttime;

	}

	/**
	 * Rewrites every alarm column by id and reschedules. When the alarm is on and its one-shot
	 * time has passed, it returns -2 before touching the row.
	 */
	public long updateAlerm(AlermClock alermClock) throws ParseException {
		String tag = "AlermClock";

		Log.d(tag, "update the AlermClock ");

		String whereClause = "id=?";
		String[] whereArgs = { String.valueOf(alermClock.getId()) };
		getAlerm(String.valueOf(alermClock.getId()));
		ContentValues values = new ContentValues();
		values.put("name", alermClock.getName());
		values.put("repeat", alermClock.getRepeat());
		values.put("starttime", alermClock.getStart_time());
		values.put("on_off", alermClock.getOn_off());
		values.put("notice_time", alermClock.getNoticeTime());
		values.put("peopleid", alermClock.getPeopleID());
		values.put("remark", alermClock.getRemark());
		values.put("startdate", alermClock.getStart_date());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm");
		AlarmManager am = (AlarmManager) this.ctx
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this.ctx, AlarmReceive.class);
		intent.setAction(String.valueOf(alermClock.getId()));
		// Built before the branch with the same action as at scheduling, so both branches can
		// cancel whatever this id had scheduled.
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 1, intent, 0);
		long x = 0;
		boolean isupdated = false;
		// Only the exact text "on" reschedules; any other value, null excepted, takes the off
		// branch, which cancels the alarm and saves the row.
		if (alermClock.getOn_off().equals("on")) {
			long repeat = 0;
			if (alermClock.getRepeat() != null) {
				repeat = (Long.valueOf(alermClock.getRepeat())) * AlarmManager.INTERVAL_DAY;
			}
			long firsttime = sdf.parse(
					alermClock.getStart_date() + alermClock.getStart_time())
					.getTime();
			long timenow = new Date().getTime();
			while (timenow >= firsttime) {
				firsttime = getnextTime(firsttime, alermClock.getRepeat());
				if(firsttime==-2){
					return -2;
				}

				if (firsttime == -1) {
					return -2;

				}
			}
			// A refused time (-2 above) keeps the row and its alarm as they were.
			am.cancel(sender);

			intent = new Intent(this.ctx, AlarmReceive.class);
			intent.setAction(String.valueOf(alermClock.getId()));
			sender = PendingIntent.getBroadcast(ctx, 1, intent, 0);
			if (!isupdated) {
				if (!isopen) {
					isopen = true;
					sql = this.getWritableDatabase();
					Log.d(tag, "open the database...");
				}
				// update returns the count of matched rows, so 0 means no alarm has this id; the
				// broadcast below is still scheduled.
				x = sql.update("AlarmClock", values, whereClause, whereArgs);
				this.close();
				if (x < 0) {
					return 0;
				}

			}
			if (alermClock.getRepeat() == null) {
				am.set(AlarmManager.RTC_WAKEUP, firsttime, sender);
			} else {

				am.setRepeating(AlarmManager.RTC_WAKEUP, firsttime, repeat,
						sender);
			}
			System.out.println(new Date(firsttime).toString() + " "
					+ (new Date()).toString());

			this.close();
			return x;
		} else // 类型为关闭
		{
			// Cancelling before the row is saved means a switched-off alarm never fires, even when
			// the row update matches nothing.
			am.cancel(sender);
			if (!isopen) {
				isopen = true;
				sql = this.getWritableDatabase();
				Log.d(tag, "update the remind...");
			}
			x = sql.update("AlarmClock", values, whereClause, whereArgs);
			this.close();
		}

		this.close();
		return x;
	}

	/**
	 * Returns an empty AlermClock when no row has this id. Because the handle is closed
	 * afterwards, callers get a closed state.
	 */
	public AlermClock getAlerm(String Id) {
		String tag = "deleteAlerm";

		if (!isopen) {
			isopen = true;
			sql = this.getWritableDatabase();
			Log.d(tag, "open the database...");
		}
		String[] args = { Id };

		String[] columns = { "id", "name", "repeat", "startdate", "starttime",
				"on_off", "notice_time", "peopleid", "remark" };

		Cursor cur = sql.query("AlarmClock", columns, "id=?", args, null, null,
				null);
		AlermClock alermClock = new AlermClock();

		while (cur.moveToNext()) {

			alermClock.setId(cur.getInt(0));
			alermClock.setName(cur.getString(1));
			alermClock.setRepeat(cur.getString(2));
			alermClock.setStart_date(cur.getString(3));
			alermClock.setStart_time(cur.getString(4));
			alermClock.setOn_off(cur.getString(5));
			alermClock.setNoticeTime(cur.getString(6));
			alermClock.setPeopleID(cur.getString(7));
			alermClock.setRemark(cur.getString(8));

		}
		cur.close();

		this.close();
		return alermClock;
	}

	public boolean deleteAlerm(long Id) {
		boolean flag = true;
		String tag = "deleteAlerm";
		String whereClause = "id=?";
		String[] whereArgs = { String.valueOf(Id) };
		if (!isopen) {
			isopen = true;
			sql = this.getWritableDatabase();
			Log.d(tag, "open the database...");
		}

		// The handle is closed before the alarm is cancelled, because the cancel step needs only
		// the context.
		int j = sql.delete("AlarmClock", whereClause, whereArgs);
		this.close();
		// The alarm is cancelled only when a row was actually deleted; an unknown id returns false
		// and leaves the alarm service untouched.
		if (j > 0) {
			AlarmManager am = (AlarmManager) this.ctx
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(this.ctx, AlarmReceive.class);
			intent.setAction(String.valueOf(Id));
			PendingIntent sender = PendingIntent.getBroadcast(ctx, 1, intent, 0);
			am.cancel(sender);
		} else {
			flag = false;

		}

		return flag;
	}

	/**
	 * Rows come back in id order. The handle is left open, so isopen stays true and the next call
	 * reuses it.
	 */
	public ArrayList<AlermClock> queryAllAlerm() {
		String tag = "queryAllAlerm";
		if (!isopen) {
			isopen = true;
			sql = this.getWritableDatabase();
			Log.d(tag, "open the database...");
		}
		String[] columns = { "id", "name", "repeat", "startdate", "starttime",
				"on_off", "notice_time", "peopleid", "remark" };
		Log.d(tag, "query the Alerm from database...");
		Cursor cur = sql.query("AlarmClock", columns, null, null, null, null,
				"id");

		ArrayList<AlermClock> alermClocks = new ArrayList<AlermClock>();

		while (cur.moveToNext()) {
			AlermClock AlermClock = new AlermClock();

			AlermClock.setId(cur.getInt(0));
			AlermClock.setName(cur.getString(1));
			AlermClock.setRepeat(cur.getString(2));
			AlermClock.setStart_date(cur.getString(3));
			AlermClock.setStart_time(cur.getString(4));
			AlermClock.setOn_off(cur.getString(5));
			AlermClock.setNoticeTime(cur.getString(6));
			AlermClock.setPeopleID(cur.getString(7));
			AlermClock.setRemark(cur.getString(8));

			alermClocks.add(AlermClock);
		}

		cur.close();
		System.gc();

		return alermClocks;
	}

	/**
	 * 本地缓存
	 */

	public void insertFocusImage(int status, String contentString) {

		// Writes into the single cache row. Status 0 sets imagecontent and status 1 sets
		// txtcontent, while any other status puts no values. Exceptions are only logged.
		try {
			if (!isopen) {
				isopen = true;
				sql = getWritableDatabase();

			}
			ContentValues values = new ContentValues();
			if (status == 0) {
				values.put("imagecontent", contentString);

			} else if (1 == status) {
				values.put("txtcontent", contentString);

			}

			Cursor cursor = sql.query("CacheWomen", null, null, null, null,
					null, null);
			// This class never deletes cache rows, so the first insert gets _id 1 and later calls
			// update that row. Example: status 0 and then status 1 leave one row holding both
			// columns.
			if (cursor.getCount() == 0) {
				sql.insert("CacheWomen", null, values);
			} else {
				sql.update("CacheWomen", values, "_id = ?", new String[] { "1" });
			}
			cursor.close();

		} catch (Exception e) {
			Log.v("insertFocusImage", "err");
		}
	}

	/**
	 * When the table holds several rows, the last one read wins. An empty table gives a NewsCache
	 * with nothing set, and any exception returns null.
	 */
	public NewsCache queryJson() {
		try {
			NewsCache cache = new NewsCache();
			if (!isopen) {
				isopen = true;
				sql = getWritableDatabase();

			}

			Cursor cursor = sql.query("CacheWomen", new String[] { "_id",
					"imagecontent", "txtcontent" }, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				cache.setImageJson(cursor.getString(cursor
						.getColumnIndex("imagecontent")));
				cache.setTxtJson(cursor.getString(cursor
						.getColumnIndex("txtcontent")));

				cursor.moveToNext();
			}
			cursor.close();

			return cache;

		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * 记录已经阅读的内容
	 */
	public void insertAlready(String AID) {

		// Adds one row per call whether or not the id is already stored. queryAlreadyOne only asks
		// for a count above zero, so duplicates don't change its answer.
		try {
			if (!isopen) {
				isopen = true;
				sql = this.getWritableDatabase();

			}
			Cursor cursor = sql.query("AlreadyRead", null, "aid = ?",
					new String[] { AID }, null, null, null);
			ContentValues values = new ContentValues();
			values.put("aid", AID);

			sql.insert("AlreadyRead", null, values);
			cursor.close();
			this.close();

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}

	/**
	 * Returns true when any row holds this id. The handle is closed only on a hit, and any
	 * exception returns false.
	 */
	public boolean queryAlreadyOne(String AID) {

		try {
			if (!isopen) {
				isopen = true;
				sql = this.getWritableDatabase();

			}
			Cursor cursor = sql.query("AlreadyRead", new String[] { "_id" },
					"aid = ?", new String[] { AID }, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.close();
				this.close();
				return true;
			}
			cursor.close();
			return false;
		} catch (Exception e) {
			return false;
		}

	}

	@Override
	public void close() {
		// Closes only the handle held in sql and resets isopen; a second call sees isopen false
		// and does nothing.
		if (isopen) {
			sql.close();
			isopen = false;
		}
	}
}

/*
 * Adds, updates or deletes one reminder, depending on the long "remind_set_type" extra, which
 * holds the row id when it is above zero. onCreate runs getview first to wire every view and
 * listener, then fills the fields from the extras, so initview can remove listeners that getview
 * set. The buttons route to saveRemind, updateRemind or delRemind. These read the three fields and
 * call Dbhelper, then report to the caller with result code 2 and an "isdel" tag of add, update or
 * del. The date and time pickers write formatted text straight into the fields that the save path
 * reads.
 */
package com.lansavo.pellavio;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.pellavio.vo.AlermClock;
import com.lansavo.util.Dbhelper;

import java.text.ParseException;
import java.util.Calendar;

public class Remind_setting extends Activity {
	/**
	 * Row id taken from "remind_set_type", or -1 when the extra is absent. Zero or less means add
	 * mode, above zero means edit mode, and ids 1, 2 and 3 make the screen read-only.
	 */
	private long addOrdelid;//设置参数
	private AlermClock remindModel;//数据库中的Model
	private String alermname;
	private String alermstartdate;
	private String alermstarttime;
	/**
	 * Passed back in each result so the caller can locate its list row; add mode never reads it
	 * from the intent, so it stays 0 there.
	 */
	private int position;//闹钟列表中的位置
	Dbhelper dbhelper;
	Button savebtn,delbtn;
	EditText remindcontentEditText;
	TextView reminddateTextView, remindtimeTextView;
	String startdateString, starttimeString, remindcontent;
	
	@Override
	protected void onPause() {
		StatService.onPause(this);//百度统计
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		StatService.onResume(this);//百度统计
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_remindsetting);
		getview();
		// This is read after getview has set the listeners, but they read the field only when
		// clicked, so they see this final value.
		addOrdelid = getIntent().getLongExtra("remind_set_type",-1);
		if (addOrdelid > 0) {
			alermname = getIntent().getStringExtra("name");
			alermstartdate = getIntent().getStringExtra("startdate");
			alermstarttime = getIntent().getStringExtra("starttime");
			position = getIntent().getIntExtra("position", -1);
			initview();
		}
		// This runs after initview, so a "date" extra replaces the stored start date.
		if (getIntent().getStringExtra("date") != null) {
			reminddateTextView.setText(getIntent().getStringExtra("date"));
		}
		remindModel = new AlermClock();
		dbhelper = new Dbhelper(this);
		super.onCreate(savedInstanceState);
	}
	/**
	 * 初始化默认闹钟
	 */
	private void initview() {
		remindcontentEditText.setText(alermname);
		reminddateTextView.setText(alermstartdate);
		remindtimeTextView.setText(alermstarttime);
		// For these ids the delete button is hidden and the fields stop taking edits, because the
		// date and time listeners set by getview are removed; updateRemind then only closes the
		// screen.
		if(addOrdelid == 1 || addOrdelid == 2 || addOrdelid == 3) {
			delbtn.setVisibility(View.INVISIBLE);
			remindcontentEditText.setClickable(false);
			remindcontentEditText.setFocusable(false);
			reminddateTextView.setOnClickListener(null);
			remindtimeTextView.setOnClickListener(null);
		}
	}
	/**
	 * 更新提醒
	 * @param id 提醒的ID
	 */
	private void updateRemind(long id) {
		if(addOrdelid ==  1 || addOrdelid == 2 || addOrdelid == 3) {
			finish();
		}else {
			// The checks run in the order content, date, time, and the first empty field shows a
			// toast and returns with the screen still open.
			remindcontent = remindcontentEditText.getEditableText().toString();
			startdateString = reminddateTextView.getText().toString();
			starttimeString = remindtimeTextView.getText().toString();
			if (remindcontent.equals("")) {
				popToast("请填写提醒内容");
				return;
			}else if (startdateString.equals("")) {
				popToast("请填写提醒日期");
				return;
			}else if (starttimeString.equals("")) {
				popToast("请填写提醒时间");
				return;
			}else {
				if (addOrdelid > 0) {
					remindModel.setId(addOrdelid);
				}
				remindModel.setName(remindcontent);
				remindModel.setStart_date(startdateString);
				remindModel.setStart_time(starttimeString);
				remindModel.setOn_off("on");
				try {
					// A positive id means success. -2 means the chosen moment is earlier than now
					// and keeps the screen open for correction. Any other value falls through to
					// finish with no result set.
					long currentId = dbhelper.updateAlerm(remindModel);
					if (currentId > 0) {
						popToast("修改成功！");
						Intent intent = new Intent();
						intent.putExtra("id", addOrdelid);
						intent.putExtra("name", remindModel.getName());
						intent.putExtra("startdate", remindModel.getStart_date());
						intent.putExtra("starttime", remindModel.getStart_time());
						intent.putExtra("position", position);
						intent.putExtra("isdel", "update");
						setResult(2, intent);
					}else if (currentId == -2) {
						popToast("提醒时间小于当前时间哦！");
						return;
					}
				} catch (ParseException e) {
					popToast("修改失败");
					finish();
					e.printStackTrace();
				}
				finish();
			}
		}
	}
	
	/**
	 * 保存提醒
	 */
	private void saveRemind() {
		remindcontent = remindcontentEditText.getEditableText().toString();
		startdateString = reminddateTextView.getText().toString();
		starttimeString = remindtimeTextView.getText().toString();
		if (remindcontent.equals("")) {
			popToast("请填写提醒内容");
			return;
		} else if (startdateString.equals("")) {
			popToast("请填写提醒日期");
			return;
		} else if (starttimeString.equals("")) {
			popToast("请填写提醒时间");
			return;
		} else {
			remindModel.setName(remindcontent);
			remindModel.setStart_date(startdateString);
			remindModel.setStart_time(starttimeString);
			remindModel.setOn_off("on");
			try {
				// The outcome rules are the same as in updateRemind, but here the caller receives
				// the newly returned row id as "id".
				long currentId = dbhelper.addAlerm(remindModel);
				if (currentId > 0) {
					popToast("保存成功！");
					Intent intent = new Intent();
					intent.putExtra("id", currentId);
					intent.putExtra("name", remindModel.getName());
					intent.putExtra("startdate", remindModel.getStart_date());
					intent.putExtra("starttime", remindModel.getStart_time());
					intent.putExtra("position", position);
					intent.putExtra("isdel", "add");
					setResult(2, intent);
				} else if (currentId == -2) {
					popToast("提醒时间小于当前时间哦！");
					return;
				}
			} catch (ParseException e) {
				popToast("保存失败");
				finish();
				e.printStackTrace();
			}
			finish();
		}
	}
	/**
	 * Centered short toast used for every validation and outcome message.
	 */
	private void popToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	/*
	 * 删除提醒
	 */
	private void delRemind(long id) {
		// In add mode nothing is stored yet, so delete only discards the screen.
		if (addOrdelid <= 0) {// 说明是增加提醒
			finish();
		} else {// 说明是修改或则删除提醒
			// Success and failure both finish the screen, but only success sets result 2 with
			// "del" and the position, so the caller can drop that row.
			boolean isdelSuccess = dbhelper.deleteAlerm(id);
			if (isdelSuccess) {
				popToast("删除成功！");
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("isdel", "del");
				setResult(2, intent);
			} else {
				popToast("删除失败！");
			}
			finish();
		}
	}
	/**
	 * 初始化视图
	 */
	private void getview() {
		savebtn = (Button) findViewById(R.id.remind_save_btn);
		savebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two tests are complements, so exactly one of these branches runs.
				if (addOrdelid <= 0) {
					saveRemind();
				}
				if (addOrdelid > 0) {
					updateRemind(addOrdelid);
				}
			}
		});
		delbtn = (Button) findViewById(R.id.remind_set_del_btn);
		delbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delRemind(addOrdelid);
			}
		});
		remindcontentEditText = (EditText) findViewById(R.id.remind_set_content_text);
		reminddateTextView = (TextView) findViewById(R.id.remind_edit_startdate);
		reminddateTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDatepick(reminddateTextView);
			}
		});
		remindtimeTextView = (TextView) findViewById(R.id.remind_edit_starttime);
		remindtimeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				opentimepick(remindtimeTextView);
			}
		});
	}
	/**
	 * Opens at the current time in 24-hour mode and writes zero-padded HH:mm text; for example,
	 * hour 9 and minute 5 give "09:05".
	 */
	protected void opentimepick(final TextView v) {
		Calendar c=Calendar.getInstance();
		int hourOfDay=c.get(Calendar.HOUR_OF_DAY);
		int minute=c.get(Calendar.MINUTE);
		TimePickerDialog timePickerDialog=new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				v.setText(new StringBuilder()
				.append((hourOfDay < 10) ? "0" + hourOfDay : hourOfDay)
				.append(":")
				.append(minute < 10 ? "0"+minute:minute).toString());
			}
		}, hourOfDay, minute, true);
		timePickerDialog.show();
	}
	/**
	 * Calendar and DatePicker both count months from 0, so the listener adds 1 before padding:
	 * monthOfYear 2 and day 7 give the "-03-07" ending of a yyyy-MM-dd string.
	 */
	private void openDatepick(final TextView v) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int days = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String temtString = new StringBuilder().append(year)
								.append("-")
								.append((monthOfYear + 1) < 10 ? "0"
										+ (monthOfYear + 1)
										: (monthOfYear + 1)).append("-")
								.append((dayOfMonth < 10) ? "0" + dayOfMonth
										: dayOfMonth).toString();
						v.setText(temtString);
					}
				}, year, month, days);
		datePickerDialog.show();
	}
}

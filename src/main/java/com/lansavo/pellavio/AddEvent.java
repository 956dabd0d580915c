/*
 * Edits one day's calendar record. The screen opens either with an event id to edit or with a date
 * to create a new record. Radio-group listeners write each choice straight into calendarEvent as a
 * code. saveEvent checks the temperature, writes the record through Dbhelper and returns a result
 * to the calling activity. When the saved flag is "1", updateRemind also stores the date in shared
 * preferences and moves the start dates of alarms "1", "2" and "3". getview must run before
 * initview, because initview checks the radio groups that getview finds.
 */
package com.lansavo.pellavio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pellavio.vo.AlermClock;
import com.pellavio.vo.CalendarEvent;
import com.lansavo.pellavio.activity.BaseActivity;
import com.lansavo.util.Calendar_calcu;
import com.lansavo.util.Dbhelper;

import java.text.ParseException;

public class AddEvent extends BaseActivity {
	private RadioGroup ismlgGroup, anquanGroup;
	private RadioButton ismlButton, nomlButton, jingqistartButton, anquannothing,
			jingqiendButton, jingqinothingButton;
	private RadioButton anquantaoButton, anquandrugButton;
	private TextView dateTextView;
	private EditText wenduEditText;
	private CalendarEvent calendarEvent;
	private Dbhelper dbhelper;
	private Button saveButton;
	/**
	 * Stays -1 when no id was passed, which marks the screen as creating a new record.
	 */
	private int eventid;
	/**
	 * Set by the key listener when delete is pressed and cleared after each text change, so it
	 * covers only the next change.
	 */
	private boolean isdel = false;
	private String dateString;
	private static final String TAG = "AddEvent";
	private EditText contentEditText;
	private RadioGroup jingqiflagGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addevent);

		// A missing extra yields -1, so any id of 0 or more selects edit mode and loads the stored
		// record by its id as text.
		eventid = getIntent().getIntExtra("eventid", -1);
		dateString = getIntent().getStringExtra("date");
		dbhelper = new Dbhelper(this);
		getview();

		if (eventid >= 0) {
			calendarEvent = dbhelper.getEvent(eventid + "");
			initview();
		} else {
			// A new record starts with codes "3", false and "3", so the equals("1") checks in
			// saveEvent never meet a null flag even if no radio button is touched.
			calendarEvent = new CalendarEvent();
			dateTextView.setText(dateString);
			calendarEvent.setJingqibiaozhiString("3");
			calendarEvent.setIsmakelove(false);
			calendarEvent.setAnquancuoshi("3");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// Choosing save calls saveEvent, which stays on this screen with a toast if the
		// temperature is rejected. Choosing give up finishes with no result set.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("亲，是否保存？");
		builder.setPositiveButton("保存",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveEvent();
					}
				});
		builder.setNegativeButton("放弃",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AddEvent.this.finish();
					}
				});
		builder.create().show();
	}

	private void initview() {
		dateTextView.setText(calendarEvent.getEventDate());
		String jingqiflag = calendarEvent.getJingqibiaozhiString();
		// Each flag code checks one radio button; any other code leaves the group as laid out.
		// Checking fires the listeners set in getview, which write the same code back.
		if (jingqiflag.equals("1")) {
			jingqiflagGroup.check(R.id.jingqi_start);
		}
		if (jingqiflag.equals("2")) {
			jingqiflagGroup.check(R.id.jingqi_end);
		}
		if (jingqiflag.equals("3")) {
			jingqiflagGroup.check(R.id.jingqi_nothing);
		}
		
		boolean isml = calendarEvent.isIsmakelove();
		if (isml) {
			ismlgGroup.check(R.id.isml_yes);
		} else {
			ismlgGroup.check(R.id.isml_no);
		}

		String anquanString = calendarEvent.getAnquancuoshi();
		if (anquanString.equals("1")) {
			anquanGroup.check(R.id.anquan_tao);
		}
		if (anquanString.equals("2")) {
			anquanGroup.check(R.id.anquan_yao);
		}
		if (anquanString.equals("3")) {
			anquanGroup.check(R.id.anquan_nothing);
		}

		// A null temperature or remark leaves its field as laid out.
		String tiwenString = calendarEvent.getTiwenString();
		if (tiwenString != null) {
			wenduEditText.setText(tiwenString);
		}
		String contentString = calendarEvent.getRemarkString();
		if (contentString != null) {
			contentEditText.setText(contentString);
		}

	}

	private void getview() {

		jingqiflagGroup = (RadioGroup) findViewById(R.id.todayjingqi_radioGroup);
		jingqiflagGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Start maps to "1", end to "2" and nothing to "3", the same codes
						// initview reads back.
						switch (checkedId) {

						case R.id.jingqi_nothing:
							calendarEvent.setJingqibiaozhiString("3");
							break;

						case R.id.jingqi_start:
							calendarEvent.setJingqibiaozhiString("1");
							break;

						case R.id.jingqi_end:
							calendarEvent.setJingqibiaozhiString("2");
							break;

						default:
							break;
						}
					}

				});

		ismlgGroup = (RadioGroup) findViewById(R.id.isml_radioGroup);
		ismlgGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {

						case R.id.isml_no:
							Log.v(TAG, "----------false");
							calendarEvent.setIsmakelove(false);
							break;

						case R.id.isml_yes:
							Log.v(TAG, "----------true");
							calendarEvent.setIsmakelove(true);
							break;

						default:
							break;
						}
					}

				});
		anquanGroup = (RadioGroup) findViewById(R.id.anquancuoshi_radioGroup);
		anquanGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// tao maps to "1", yao to "2" and nothing to "3", matching initview.
						switch (checkedId) {

						case R.id.anquan_nothing:
							calendarEvent.setAnquancuoshi("3");
							break;

						case R.id.anquan_tao:
							calendarEvent.setAnquancuoshi("1");
							break;
						case R.id.anquan_yao:
							calendarEvent.setAnquancuoshi("2");
							break;
						default:
							break;
						}
					}

				});

		dateTextView = (TextView) findViewById(R.id.event_date_textview);
		jingqistartButton = (RadioButton) findViewById(R.id.jingqi_start);
		jingqiendButton = (RadioButton) findViewById(R.id.jingqi_end);
		jingqinothingButton = (RadioButton) findViewById(R.id.jingqi_nothing);
		ismlButton = (RadioButton) findViewById(R.id.isml_yes);
		nomlButton = (RadioButton) findViewById(R.id.isml_no);
		anquantaoButton = (RadioButton) findViewById(R.id.anquan_tao);
		anquandrugButton = (RadioButton) findViewById(R.id.anquan_yao);
		anquannothing  = (RadioButton) findViewById(R.id.anquan_nothing);
		saveButton = (Button) findViewById(R.id.event_add_btn);
		wenduEditText = (EditText) findViewById(R.id.tiwen_edit);
		contentEditText = (EditText) findViewById(R.id.event_content_edittext);

		// 记录删除键，删除时不自动补小数点
		wenduEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only a delete key-down sets isdel; returning false lets the key still reach the
				// field.
				if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					isdel = true;
				}
				return false;
			}
		});
		wenduEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 输入两位整数后自动补上小数点
				String tempString = s.toString();
				// Example: typing "3" then "6" gives "36", which becomes "36." with the cursor
				// after the dot. The setText call re-enters this method with "36.", which has a
				// dot, so nothing more happens. Deleting the dot sets isdel first, so "36" is left
				// alone and isdel is cleared below.
				if (tempString.length() == 2 && !tempString.contains(".")
						&& !isdel) {
					wenduEditText.setText(tempString + ".");
					wenduEditText.setSelection(tempString.length() + 1);
				}
				isdel = false;
			}

		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveEvent();
				}
		});

	}
	
	private void updateRemind(){
		//经期标记为经期开始后，更新提醒闹钟
		SharedPreferences sp = getSharedPreferences("Password_cfg",
				MODE_PRIVATE);
		// The date is taken from the screen, the same value saveEvent copied into the record; when
		// no date is stored, the empty default is what compareDate receives.
		String tempstr = dateTextView.getText().toString();
		
		String firstday = sp.getString("rencetly_yima_riqi", "");
		if (Calendar_calcu.compareDate(tempstr, firstday) == 1) {
			// 比较结果为1时才更新记录的最近经期日期
			sp.edit()
					.putString("rencetly_yima_riqi",
							dateTextView.getText().toString())
					.commit();
		}
		
		
		// Defaults are 5 period days and a 28-day cycle; note the keys are passed to
		// getNextYimaDate in the order zhouqi, tianshu.
		String xingjingdaysString = sp.getString("yimatianshu", "5");
		String yuejingzhouqiString = sp.getString("yimazhouqi", "28");
		// Alarms "1", "2" and "3" are updated in turn. If a date calculation throws
		// ParseException, alarms already written stay updated and the rest keep their old start
		// dates.
		try {
			AlermClock temp = dbhelper.getAlerm("1");
			temp.setStart_date(EnterYimaDate.getNextYimaDate(
					yuejingzhouqiString, xingjingdaysString, tempstr));
			dbhelper.updateAlerm(temp);

			temp = dbhelper.getAlerm("2");
			temp.setStart_date(EnterYimaDate.getfirstanquanqi(
					yuejingzhouqiString, xingjingdaysString, tempstr));
			dbhelper.updateAlerm(temp);
			
			temp = dbhelper.getAlerm("3");
			temp.setStart_date(EnterYimaDate.getyiyunqi(yuejingzhouqiString,xingjingdaysString,tempstr));
			dbhelper.updateAlerm(temp);
			
			
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Validates temperature, copies the screen values into calendarEvent, then updates or inserts
	 * and returns Foreast.RESULTCODE_ADDNOTE.
	 */
	void saveEvent(){
		String tiwenString = wenduEditText.getText().toString();
		// Accepts 35.0 to 38.0 inclusive; empty input, a lone "." or other non-number reads as 0
		// and is rejected.
		float tiwen = 0;
		try {
			// The text is stored as typed, so "36." parses to 36.0, passes the check and is saved
			// as "36.".
			tiwen = Float.parseFloat(tiwenString);
		} catch (NumberFormatException e) {
		}
		if(tiwen>38.0f||tiwen<35.0f){
			popToast("您的体温不太正常哦~麻烦重新填写~");
			return;
		}
		
		calendarEvent.setTiwenString(tiwenString);
		String contentString = contentEditText.getText().toString();
		calendarEvent.setEventDate(dateTextView.getText()
				.toString());
		calendarEvent.setRemarkString(contentString);
		if (eventid >= 0) {
			// Success means the update reported more than zero affected rows.
			if (dbhelper.updateCalendEvent(calendarEvent) > 0) {
				popToast("修改成功");
				Intent intent = new Intent();
				// The result intent is set even without extras. The id extra here is the record's
				// String id, while the insert branch puts the long id returned by the insert.
				if(calendarEvent.getJingqibiaozhiString().equals("1")){
					//如果标记为经期开始。则更新提醒项
					updateRemind();
					
					intent.putExtra("id", calendarEvent.getIdString());
					intent.putExtra("date", dateTextView.getText()
							.toString());
					intent.putExtra("yimachange", true);
				}
				
				setResult(Foreast.RESULTCODE_ADDNOTE, intent);
				finish();
			} else {
				popToast("修改失败");
			}
		} else {
			// An id above zero counts as success. Unlike the update branch, no success toast is
			// shown before finishing.
			long id = dbhelper.addCalendEvent(calendarEvent);
			if (id > 0) {
				Intent intent = new Intent();

				intent.putExtra("id", id);
				intent.putExtra("date", dateTextView.getText()
						.toString());
				if(calendarEvent.getJingqibiaozhiString().equals("1")){
					//如果标记为经期开始。则更新提醒项
					intent.putExtra("yimachange", true);
					updateRemind();
				}
				setResult(Foreast.RESULTCODE_ADDNOTE, intent);
				finish();
			} else {
				popToast("保存失败");
			}
		}
	}

	private void popToast(String text) {
		Toast toast = Toast.makeText(AddEvent.this, text,
				Toast.LENGTH_SHORT);
		// Centres the short toast on the screen rather than at the default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}

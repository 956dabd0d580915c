/*
 * Collects the last period date, average cycle length and period length, and checks them. It saves
 * them in the Password_cfg preferences. It then rewrites the start dates of the alarms with ids
 * "1", "2" and "3", each set to repeat every cycle-length days. The three dates come from static
 * helpers that add day offsets to the last period date. The same screen also switches password
 * protection on or off through PasswordSet. When the screen was not opened with fromwhere "more",
 * the alarms are switched on and MainAct is started; back is disabled, so checkData is the only
 * way out.
 */
package com.lansavo.pellavio;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellavio.vo.AlermClock;
import com.lansavo.pellavio.activity.BaseActivity;
import com.lansavo.util.Calendar_calcu;
import com.lansavo.util.Dbhelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EnterYimaDate extends BaseActivity{
	/**
	 * 输入月经信息  就是初始化
	 * 
	 * 更改时存更新
	 */
		LinearLayout yima_recent_date;
		TextView yimadateTextView,  tipsTextView;
		EditText yuejingzhouqiTextView,xingjingdaysTextView;
		/**
		 * Filled by getContent from the views and then read by checkData, so getContent must run
		 * first.
		 */
		String yuejingdateString,yuejingzhouqiString,xingjingdaysString;
		ImageView pwdIsOnImg,okBtnImg;
		private SharedPreferences sp;
		/**
		 * Holds the fromwhere extra. "more" keeps the alarms' on/off state and just finishes; any
		 * other value turns the alarms on and opens MainAct.
		 */
		String intentStr="";
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_enteryimadate);
			getview();
			
			//获取传递来源
			Intent intent=getIntent();
			intentStr=intent.getExtras().getString("fromwhere");
		}
		
		
	/**
	 * Returns 1 to proceed or 0 to stop, showing a centred toast for each problem. It blocks when
	 * no date was picked (the text is still the hint), when calInterval from the date to now is
	 * negative, when cycle or period is empty, or when cycle is 0. A period outside 1–10 or a
	 * cycle outside 18–38 only warns: cycle 40 shows a toast yet still returns 1.
	 */
	private int getContent()
	{
		
		int goon=0;
		yuejingdateString=yimadateTextView.getText().toString();
		xingjingdaysString=xingjingdaysTextView.getText().toString();
		yuejingzhouqiString=yuejingzhouqiTextView.getText().toString();
		if(yuejingdateString.equals("姨妈最近一次来的日期"))
		{
			popToast("亲，您要选取姨妈最近一次来的日期哦！");
		}else{
			// Picked text is the date, a space, then the weekday, so only the part before the
			// space is parsed. A restored value has no weekday and passes through whole.
			String tempdatString=yuejingdateString.split(" ")[0];
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date=sdf.parse(tempdatString);
				if(Calendar_calcu.calInterval(date, new Date(), "d")<0)
				{
					popToast("亲，最近一次大姨妈的时间只能是过去的哦！");
					return goon;
				}
			} catch (ParseException e) {
				// If the date does not parse, the past-date check is skipped and validation
				// carries on.
				e.printStackTrace();
			}
			if(yuejingzhouqiString.equals(""))
			{
				popToast("亲，您没有填月经周期！");
			}else{
				if(xingjingdaysString.equals(""))
				{
					popToast("亲，您没有填行经天数！");
				}else{
					if(Integer.valueOf(xingjingdaysString)>10||Integer.valueOf(xingjingdaysString)<1)
						{
						
							popToast("亲，平均行经天数貌似不太正常哦！");
						
						}
					
					if(Integer.valueOf(yuejingzhouqiString)==0)
					{
						popToast("亲，平均月经周期填写有误哦！");
					}else{
						if(Integer.valueOf(yuejingzhouqiString)>38||Integer.valueOf(yuejingzhouqiString)<18)
						{
							popToast("亲，平均月经周期貌似不太正常哦！");
						}
						goon=1;
					}
					}
				}
			}
		
			return goon;
		}
		
		private void popToast(String text) {
			Toast dialogToast=Toast.makeText(this, text, Toast.LENGTH_SHORT);
			dialogToast.setGravity(Gravity.CENTER, 0, 0);
			dialogToast.show();
		}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	      switch(resultCode)
	      {
	      case 1:

	    	  // PasswordSet answers with result code 1 and a flag saying whether a password is now
	    	  // set. The icon follows that flag; other result codes are ignored.
	    	  boolean pwdison=data.getExtras().getBoolean("password_onOroff");
	    	  if(pwdison)
	    	  {
	    		  pwdIsOnImg.setImageResource(R.drawable.ic_pass_on);
	    	  }
	    	  if(!pwdison)
	    	  {
	    		  pwdIsOnImg.setImageResource(R.drawable.ic_pass_off);
	    	  }
	    	  break;
	      }
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void getview() {
			yima_recent_date=(LinearLayout) findViewById(R.id.nearyimadate);
			yimadateTextView=(TextView) findViewById(R.id.yimadate_textview);
			yuejingzhouqiTextView=(EditText) findViewById(R.id.yuejingzhouqi_edit);
			xingjingdaysTextView=(EditText) findViewById(R.id.yuejingtianshu_edit);
			pwdIsOnImg=(ImageView) findViewById(R.id.baomi_btm);
			// The period data and the password settings share this one preferences file.
			sp=getSharedPreferences("Password_cfg", MODE_PRIVATE);
			String tempyimadateStr=sp.getString("rencetly_yima_riqi", "");
			// Fields are prefilled only when a last period date was saved before; cycle and period
			// length are restored along with it.
			if(!tempyimadateStr.equals(""))
			{
				   //如果事先保存即不为空的话   即初始化过了
					yimadateTextView.setText(tempyimadateStr);
					yuejingzhouqiTextView.setText(sp.getString("yimazhouqi", ""));
					xingjingdaysTextView.setText(sp.getString("yimatianshu", ""));
					
			}
			if(sp.getBoolean("password_onOroff", false))
			{
				pwdIsOnImg.setImageResource(R.drawable.ic_pass_on);
			}else{
				pwdIsOnImg.setImageResource(R.drawable.ic_pass_off);
			}
			pwdIsOnImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Switching protection off also deletes the stored password and its hint.
					// Switching it on happens in PasswordSet, and onActivityResult updates the
					// icon.
					if(sp.getBoolean("password_onOroff", false))
					{
						sp.edit().putBoolean("password_onOroff", false).commit();
						sp.edit().remove("Password").commit();
						sp.edit().remove("Passwordtips").commit();
						pwdIsOnImg.setImageResource(R.drawable.ic_pass_off);
					}else
					{
						//点击进入设置密码页面
						Intent intent=new Intent();
						intent.setClass(EnterYimaDate.this, PasswordSet.class);
						startActivityForResult(intent, 1);
					}
					
				}
			});
			okBtnImg=(ImageView) findViewById(R.id.ok_btn);
			tipsTextView=(TextView) findViewById(R.id.yimaxiaotishi);
			tipsTextView.setText(Html.fromHtml("<B>月经周期：</B>指上次月经周期首天开始计算至本月经开始前一天<br><B>行经天数：</B>经期持续时间"));
			
			okBtnImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					checkData();
				}
			});
			yima_recent_date.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					openDatepick();
				}
			});
		}

	/**
	 * Runs only when getContent returns 1. It saves the date without the weekday, then the period
	 * length and the cycle. Alarm "1" gets the next period date, "2" the safe date and "3" the
	 * fertile date, and all three repeat every cycle-length days.
	 */
	private void checkData() {
			
			 if(getContent()==1)
			 {
				 String tempstr=this.yuejingdateString.split(" ")[0];
				 	sp.edit().putString("rencetly_yima_riqi", tempstr).commit();
				 	sp.edit().putString("yimatianshu", this.xingjingdaysString).commit();
					sp.edit().putString("yimazhouqi", this.yuejingzhouqiString).commit();
					try {
						Dbhelper dbhelper=new Dbhelper(this);
						
	
						AlermClock temp =dbhelper.getAlerm("1");
						temp.setStart_date(getNextYimaDate(this.yuejingzhouqiString, this.xingjingdaysString, tempstr));
						temp.setRepeat(this.yuejingzhouqiString);
						// When opened from "more", the alarms keep whatever on/off state they
						// already had.
						if(!intentStr.equals("more"))
							temp.setOn_off("on");
					
						dbhelper.updateAlerm(temp);
						
						temp=dbhelper.getAlerm("2");
						temp.setRepeat(this.yuejingzhouqiString);
						temp.setStart_date(getfirstanquanqi(this.yuejingzhouqiString, this.xingjingdaysString, tempstr));
						if(!intentStr.equals("more"))
						temp.setOn_off("on");
					
						dbhelper.updateAlerm(temp);
						
						temp=dbhelper.getAlerm("3");
						temp.setRepeat(this.yuejingzhouqiString);
						temp.setStart_date(getyiyunqi(this.yuejingzhouqiString, this.xingjingdaysString, tempstr));
						if(!intentStr.equals("more"))
							temp.setOn_off("on");
					
						dbhelper.updateAlerm(temp);
						
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					Intent intent=new Intent();
					if(intentStr.equals("more"))
					{
						finish();
					}else{
						intent.setClass(this, MainAct.class);
						startActivity(intent);
						finish();
					}
					
					
			 }	
		}


		/**
		 * Adds the cycle length in days to the last period date: cycle 28 gives the date 28 days
		 * later. Calendar.add carries across month and year ends.
		 */
		public  static String getNextYimaDate(String yimazhouqi,String xingjingtianshu,String nearYimaDate)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date=null;
		try {
			date=sdf.parse(nearYimaDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
			Calendar calendar = Calendar.getInstance();
		    calendar.setTime(date);
			 calendar.add(Calendar.DATE, Integer.valueOf(yimazhouqi));
			 return sdf.format(calendar.getTime());
		}
		
	
		/**
		 * The candidate is the last date plus the period length, so a period of 5 gives +5. It is
		 * kept when calInterval from it to getyiyunqi's date is positive; otherwise
		 * getsecondanquanqi is used. Cycle 28, period 5: candidate +5, fertile +9. Cycle 22,
		 * period 5: fertile is also +5, the same day as the candidate.
		 */
		public  static String getfirstanquanqi(String yimazhouqi,String xingjingtianshu,String nearYimaDate)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date=null;
			try {
				date=sdf.parse(nearYimaDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
				Calendar calendar = Calendar.getInstance();
			    calendar.setTime(date);
				 calendar.add(Calendar.DATE, Integer.valueOf(xingjingtianshu));
				String yiyuqiString=getyiyunqi(yimazhouqi, xingjingtianshu, nearYimaDate);
				String anquanString= sdf.format(calendar.getTime());
				int i=0;
				try {
					i=Calendar_calcu.calInterval(sdf.parse(anquanString), sdf.parse(yiyuqiString), "d");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if(i<=0)//安全期没有早于易孕期时 改用第二个安全期
				{
					 anquanString=getsecondanquanqi(yimazhouqi, xingjingtianshu,nearYimaDate);
				}
				return anquanString;
			}
		
		
		/**
		 * The fertile date is normally the last date plus cycle−19 days. If that offset is smaller
		 * than the period length, the formula cycle−9−(cycle−period−9) reduces to the period
		 * length. Cycle 28, period 5: 9 ≥ 5, so +9. Cycle 22, period 5: 3 < 5, so +5.
		 */
		public  static String getyiyunqi(String yimazhouqi,String xingjingtianshu,String nearYimaDate)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date=null;
			try {
				date=sdf.parse(nearYimaDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
				Calendar calendar = Calendar.getInstance();
			    calendar.setTime(date);
			    if(Integer.valueOf(yimazhouqi)-19<Integer.valueOf(xingjingtianshu)) //月经周期减去19天之后，已经落在了行经天数中 
			    {
			    	calendar.add(Calendar.DATE, Integer.valueOf(yimazhouqi)-9-(Integer.valueOf(yimazhouqi)-Integer.valueOf(xingjingtianshu)-9));
			    }else
			    {
				 calendar.add(Calendar.DATE, Integer.valueOf(yimazhouqi)-19);
			    }
				return sdf.format(calendar.getTime());
			}
		
		
		/**
		 * Last date plus cycle−9 days: cycle 28 gives +19, cycle 22 gives +13.
		 */
		public  static String getsecondanquanqi(String yimazhouqi,String xingjingtianshu,String nearYimaDate)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date=null;
			try {
				date=sdf.parse(nearYimaDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
				Calendar calendar = Calendar.getInstance();
			    calendar.setTime(date);
				 calendar.add(Calendar.DATE, Integer.valueOf(yimazhouqi)-9);
				 return sdf.format(calendar.getTime());
			}
		
		
		/**
		 * finish is called only from checkData, so the screen closes only after valid input is
		 * saved.
		 */
		@Override
		public void onBackPressed() {
			//屏蔽返回键
		}


		private void openDatepick() {
			 // The picker opens on today's date.
			 Calendar c = Calendar.getInstance();
			 int    mYear = c.get(Calendar.YEAR); //获取当前年份  
		        int    mMonth = c.get(Calendar.MONTH);//获取当前月份  
		        int    mDay = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码  
		        new DatePickerDialog(this,  
		                new DatePickerDialog.OnDateSetListener() {  
		                  
		                    @Override  
		                    public void onDateSet(DatePicker    dp, int year, int monthOfYear,  
		                            int    dayOfMonth) {  
		                    	// DatePicker months are 0-based, hence the +1. Month and day are
		                    	// zero-padded so the text matches the yyyy-MM-dd parse in
		                    	// getContent.
		                    	String temtString=year+"-"+(monthOfYear+1<10?"0"+(monthOfYear+1):(monthOfYear+1))+"-"+(dayOfMonth<10?("0"+dayOfMonth):dayOfMonth);
		                    	
		                    	yimadateTextView.setText(temtString+" "+getdayofweek(year, monthOfYear, dayOfMonth));
		                    	
		                    }  
		                },   
		                mYear, mMonth, mDay  
		          ).show();
			
		}


		/**
		 * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Slot 0 of the array is a filler
		 * that is never selected, and week[1] is Sunday.
		 */
		private String getdayofweek(int mYear, int mMonth, int mDay) {
			  String [] week = {"","周日","周一","周二","周三","周四","周五","周六"}; 
		         Calendar time = Calendar.getInstance();   
		        time.set(mYear, mMonth, mDay);   
		        int day = time.get(Calendar.DAY_OF_WEEK); 
		      return week[day];
		}


	
}

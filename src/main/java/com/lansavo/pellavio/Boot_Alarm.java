/*
 * Re-registers stored alarms with AlarmManager when the device finishes booting. For each alarm
 * switched "on", it parses the stored start date and time and steps the time forward with
 * Dbhelper.getnextTime until it is after now. It then schedules a wake-up broadcast to
 * AlarmReceive, repeating every N days when a repeat value is set. One-off alarms whose time has
 * already passed are skipped.
 */
package com.lansavo.pellavio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellavio.vo.AlermClock;
import com.lansavo.util.Dbhelper;
import com.lansavo.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Boot_Alarm extends BroadcastReceiver{

	public static final String ACTION="android.intent.action.BOOT_COMPLETED";
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(ACTION))
		{
			Dbhelper dbhelper=new Dbhelper(context);
			ArrayList<AlermClock> tempList=dbhelper.queryAllAlerm();
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-ddHH:mm");
			for(int j=0;j<tempList.size();j++)
			{
				AlermClock alermClock=tempList.get(j);
				if(alermClock.getOn_off().equals("on"))//开启的话 就完成循环设置
				{
					long temptime=0;
					try {
						// The date and time strings are joined with no separator, which matches
						// the pattern. If parsing fails, temptime stays 0 and the loop below steps
						// forward from there.
						temptime = sdf.parse(alermClock.getStart_date()+alermClock.getStart_time()).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					long timenow=new Date().getTime();
					if(alermClock.getRepeat()==null&&timenow>=temptime)//只提醒一次且已过 没有下次
						continue;
					// A repeating alarm whose start lies in the past is advanced until it is
					// strictly later than now.
					while(timenow>=temptime)
					{
						temptime=dbhelper.getnextTime(temptime, alermClock.getRepeat());
					}
					
					String repeatString = alermClock.getRepeat();
					long repeatTime=0;
					if(repeatString!=null)
					{
						// The repeat value is a day count: "28" gives 28 × 86,400,000 =
						// 2,419,200,000 ms.
						repeatTime=Long.valueOf(repeatString)*24*60*60*1000;
					}
				
					AlarmManager am=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					Intent intent2=new Intent(context,AlarmReceive.class);
					// All alarms share request code 1, so the alarm id used as the action keeps
					// each PendingIntent distinct rather than replacing the previous one.
					intent2.setAction(alermClock.getId()+"");
					PendingIntent sender = PendingIntent.getBroadcast(context, 1, intent2, 0);
					if(repeatString==null)//不需要循环 说明只此一次
					{
						am.set(AlarmManager.RTC_WAKEUP, temptime, sender);
					}else{
						am.setRepeating(AlarmManager.RTC_WAKEUP, temptime, repeatTime, sender);
					}
					Log.d("alarm _________________", new Date(temptime).toString()+" " +new Date().toString());
				}
			}
			
		}
	}

}

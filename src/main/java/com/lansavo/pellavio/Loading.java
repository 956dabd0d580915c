/*
 * Splash screen that waits loadTime milliseconds (2000 unless the starting Intent gives another
 * value) and then opens AdvertActivity. It passes AdvertActivity a code in isMainEnt: 1 on first
 * run or when no date is stored, 2 otherwise, and 3 whenever password protection is on. The
 * DelayAct timer does the waiting, and onDestroy cancels it so leaving early opens nothing.
 */
package com.lansavo.pellavio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lansavo.pellavio.activity.AdvertActivity;
import com.lansavo.pellavio.activity.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class Loading extends BaseActivity {

	private int loadTime = 0; // 等待的时间

	private boolean passwordOn;
	private boolean isfirst; // 第一次进入本程序
	private int intentActivity = 0;
	private SharedPreferences sp;
	private DelayAct delayAct;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		loadTime = getIntent().getIntExtra("loadTime", 2000);

		sp = getSharedPreferences("Password_cfg", MODE_PRIVATE);
		passwordOn = sp.getBoolean("password_onOroff", false);
		isfirst = sp.getBoolean("Isfirst", true);
		// Isfirst is set to false before leaving, so only the first launch takes this branch
		// unless the stored date is still empty.
		if (isfirst || sp.getString("rencetly_yima_riqi", "").equals("")) {
			// 第一次进入需要先修改“第一次进入”状态值，以为下次进入做好判断
			sp.edit().putBoolean("Isfirst", false).commit();
			delayAct = new DelayAct(EnterYimaDate.class);
			intentActivity = 1;
		} else {
			// 说明已经输入过末次月经日期
			delayAct = new DelayAct(MainAct.class);
			intentActivity = 2;
		}
	}

	@Override
	protected void onDestroy() {
		// 离开启动页后不再打开下一个界面
		delayAct.timer.cancel();
		super.onDestroy();
	}

	class DelayAct {
		private Timer timer;
		private Class activity;

		DelayAct(Class act) {
			activity = act;
			timer = new Timer();
			// trigerTask is a field initializer and runs before this constructor body, so it is
			// already set when scheduled.
			timer.schedule(trigerTask, loadTime);
		}

		private TimerTask trigerTask = new TimerTask() {
			public void run() {
				Intent intent = new Intent(Loading.this, AdvertActivity.class);
				// Password protection overrides 1 or 2 with 3.
				if (passwordOn) {
					intentActivity = 3;
				}
				intent.putExtra("isMainEnt", intentActivity);
				// Runs on the Timer's own thread, not the main thread.
				startActivity(intent);
				timer.cancel(); // 终止此计时器，丢弃所有当前已安排的任务。
				finish();
			}

		};
	}

}

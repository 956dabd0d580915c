/*
 * Shows a cycle-based prediction for today and a list of saved reminders. onCreate sends the user
 * to EnterYimaDate when no recent period start date is stored. Otherwise gettoday works out the
 * phase (type), the day within it and the days left, using the stored start date, period length
 * and cycle length, and initview renders them with a random tip for that phase. A background
 * thread loads reminders from Dbhelper and signals myHandler, which builds AllalarmAdapter on the
 * main thread. The add button and reminder rows open Remind_setting with request code 2, and
 * onActivityResult applies the returned add, update or delete to alermClocks before refreshing the
 * adapter.
 */
package com.lansavo.pellavio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pellavio.vo.AlermClock;
import com.lansavo.baseframwork.BaseSubActivity;
import com.lansavo.util.Calendar_calcu;
import com.lansavo.util.Dbhelper;
import com.lansavo.util.Log;
import com.lansavo.util.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Remind extends BaseSubActivity {
	private TextView remind_yuce_text,remind_ji_text,remind_date_textview;
	private ListView remindlistItem; 
	private SharedPreferences sp;
	/**
	 * Day within the current phase and days left in it; gettoday writes them and initview reads
	 * them.
	 */
	private int dijitian;
	private int chixudays;
	private Button addRemindBtn;
	/**
	 * Reminder list shared by the loader thread, the adapter and onActivityResult; adapter
	 * positions index into it.
	 */
	private ArrayList<AlermClock> alermClocks;
	private AllalarmAdapter adapter;
	/**
	 * Scratch values rebuilt from the result Intent on each onActivityResult call.
	 */
	private int tempposition;
	private AlermClock tempClock;
	private Dbhelper dbhelper;
	//经期、安全期、易孕期的宜忌事项
	private String [] jingqijingji = {"饮酒。经期的解酒酶减少，易醉",
			"吃太咸。使易头痛情绪激动","喝浓茶、咖啡。易产生经痛、经期延、和经血过多",
			"吃生冷蔬果饮料。致经血排出不利,引起月经痛","采取坐浴,盆浴。易子宫腔内腔导致炎症",
			"穿紧身衣裤。影响血循环","不宜高声唱歌。呼吸道易充血声沙",
			"不可过度捶打腰背。引起月经过多或经期过长","进行激烈的运动。易月经过多或经期延长",
			"拔牙。止血时间延长","经期体检。易影响医生正确诊断",
			"经期染发。容易吸收","经期药补。造成经血量增加",
			"吃油炸食品.易出现粉刺、痤疮、黑眼圈","滥用避孕药。与肿瘤的发生有一定关联",
			"暴饮暴食。虽经期代谢加快，饮食需清淡","要防止缺铁，荤素搭配。",
			"应减少喝牛奶。牛奶是凉性食物","性生活。易引起宫腔内感染，盆腔炎等",
			"洗头。易得偏头痛"};
	private String[] anquanqijingji = {"停用避孕药后的头几个月不能采用安全期避孕","生病可能会使你这次和下一次排卵提前或推迟",
			"安全期避孕仅适用于月经周期规律的妇女","基础体温表可用来找出排卵后的安全期",
			"绝对安全期是指月经(假设为3天)前后3天","安全期避孕法指在非排卵受孕期进行性生活",
			"安全期避孕的失败率高达15%","安全期不宜分娩后、哺乳期间月经和排卵不规律者",
			"学习生活极不规律者，不能掌握排卵情况时不宜应用","更年期安全期避孕不适用"};
	private String[] yiyunqijingji = {"排卵这天基础体温会突然下降，而后几天上升","基础体温升高的3天内为易受孕期",
			"排卵当天黏液量最多，阴道和外阴部潮湿黏润","若卵巢没有排卵，体温将持续低温",
			"若是已经怀孕，体温持续高温","易孕期的性生活频率应该隔天一次，或每周三次",
			"在非月经期每隔2-3天有一次性生活易怀孕","性生活后仰躺10到15分钟也可以提高受孕机会",
			"如发现有阴道疾病应即时就医，疾病会影响受孕","易孕期时，蛋清状白带分泌增多，伴随更多的性冲动"};
	private int type=0;//1为经期，2为安全期，3为易孕期
	/**
	 * One format serves both for parsing the stored start date and for showing today's date.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The same preference file holds the start date, period length and cycle length that
		// gettoday reads.
		sp = this.getSharedPreferences("Password_cfg", MODE_PRIVATE);
		setContentView(R.layout.activity_remind);
		// An empty stored start date means the user has not entered one yet, so the prediction
		// views are not set up on this path.
		if (sp.getString("rencetly_yima_riqi",
				"" ).equals("")) 
		{
			Intent it=new Intent(Remind.this,EnterYimaDate.class);
			Bundle bundle=new Bundle();
			bundle.putString("fromwhere", "remind");
			it.putExtras(bundle);
			startActivity(it);
		}else 
		{
			alermClocks=new ArrayList<AlermClock>();
			dbhelper=new Dbhelper(this);
			// getview must run before initview because initview writes to the TextViews it looks
			// up, and gettoday must run before initview because it sets type, dijitian and
			// chixudays.
			getview();
			gettoday();
			initview();
		}
		new queryAlarmThread().start();
		super.onCreate(savedInstanceState);

		
	}
	
	/**
	 * With type 0 only the date line is set; the tip TextView is left as the layout defines it.
	 */
	private void initview() {
		remind_date_textview.setText(sdf.format(new Date())+" 预测今天");
		if (type==1) {
			remind_yuce_text.setText(Html.fromHtml("经期来潮第"+"<font color='#d6800e' >"+"<i>"+dijitian+ "</i></font>天," +"<br>"+"将持续"+"<font color='#d6800e' >"+"<i>"+chixudays+ "</i></font>天"));
			// nextInt(length) gives an index from 0 to length-1, so any tip in the phase's array
			// can be picked.
			Random random=new Random();
			remind_ji_text.setText(jingqijingji[random.nextInt(jingqijingji.length)]);
		}
		if (type==2) {
			remind_yuce_text.setText(Html.fromHtml("安全期第"+"<font color='#d6800e' >"+"<i>"+dijitian+ "</i></font>天," +"<br>"+"将持续"+"<font color='#d6800e' >"+"<i>"+chixudays+"</i></font>天"));
			Random random=new Random();
			remind_ji_text.setText(anquanqijingji[random.nextInt(anquanqijingji.length)]);
		}
		if (type==3) {
			remind_yuce_text.setText(Html.fromHtml("易孕期第"+"<font color='#d6800e' >"+"<i>"+dijitian+ "</i></font>天," +"<br>"+"将持续"+"<font color='#d6800e' >"+"<i>"+chixudays+"</i></font>天"));
			Random random=new Random();
			remind_ji_text.setText(yiyunqijingji[random.nextInt(yiyunqijingji.length)]);
		}
		
	}


	/**
	 * Defaults are a 5-day period in a 28-day cycle. With these values days 1–5 give type 1, days
	 * 6–9 type 2, days 10–19 type 3 and days 20–28 type 2.
	 */
	private void gettoday() {
		String yimariqiString = sp.getString(
				"rencetly_yima_riqi", "2000-01-01");
		String yimariqitianshu = sp.getString("yimatianshu", "5");
		String yimazhouqi = sp.getString("yimazhouqi", "28");
		// Only ParseException is caught here; Integer.valueOf throws NumberFormatException if a
		// stored length is not numeric.
		try {
			Date date = sdf.parse(yimariqiString);
			int jiangedays = Calendar_calcu.calInterval(date, new Date(), "d") + 1;
			// If parsing fails or the start date is after today, type stays 0 and initview shows
			// only the date line.
			if (jiangedays < 1) {
				popToast("手机时间不正确，或者大姨妈时间设置不正确。");
			} else {
				// Folds the day count into the current cycle, so with a cycle of 28, day 30
				// becomes day 2 and day 28 stays day 28. The +1 above makes the stored start date
				// day 1.
				if (jiangedays >= Integer.valueOf(yimazhouqi))
					jiangedays = (jiangedays - 1) % (Integer.valueOf(yimazhouqi)) + 1;
				/**
				 * 判断逻辑及伪代码如下：若间隔小于等于姨妈天数，只有经期分界线，无安全期易孕期分界线;
				 * 若间隔大于姨妈天数，若易孕期分界线小于经期开始日期值，有易孕期没有安全期分界线，
				 * 若易孕期分界线大于经期开始日期值，而且安全期日期大于等于间隔，有安全期没有易孕期分界线；若安全期小于间隔，有安全期有易孕期
				 */
				if (jiangedays <= Integer.valueOf(yimariqitianshu)) {
					type =1;
					dijitian = jiangedays;
					chixudays=Integer.valueOf(yimariqitianshu)-dijitian;//持续天数=设置时间-第n天
				} else {
					// This branch is taken when the day cycle-19 falls after the period, e.g.
					// 28-19=9 > 5, leaving a gap before the fertile window.
					if (Integer.valueOf(yimazhouqi) - 19 > Integer.valueOf(yimariqitianshu)) {
						if (jiangedays <= (Integer.valueOf(yimazhouqi) - 19)) {
							// Example with 5 and 28: day 7 gives dijitian 2 and chixudays 9-5-2 =
							// 2.
							dijitian = jiangedays
									- Integer.valueOf(yimariqitianshu);
							type =2;
							chixudays=(Integer.valueOf(yimazhouqi)-19)-Integer.valueOf(yimariqitianshu)-dijitian;//持续天数=设置时间-第n天
						}else if (jiangedays<=(Integer.valueOf(yimazhouqi)-9)) {
							type =3;
							dijitian=jiangedays-(Integer.valueOf(yimazhouqi)-19);
							chixudays=10-dijitian;//持续天数=设置时间-第n天
						}else {
							// Example: day 25 of 28 gives dijitian 25-19 = 6 and chixudays 9-6 =
							// 3.
							type =2;
							dijitian=jiangedays-(Integer.valueOf(yimazhouqi)-9);
							chixudays=9-dijitian;//持续天数=设置时间-第n天
							
						}
					} else {
						// Here the period reaches day cycle-19 or beyond, so the fertile window
						// starts right after the period.
						if (jiangedays <= (Integer.valueOf(yimazhouqi) - 9)) {
							type =3;
							if ((Integer.valueOf(yimazhouqi) - 19) < Integer.valueOf(yimariqitianshu)) {
								// With cycle 24 and period 7 the offset is 15-(24-7-9) = 7, so day
								// 10 gives dijitian 3 and chixudays 8-3 = 5.
								dijitian=jiangedays-(Integer.valueOf(yimazhouqi)-9-(Integer.valueOf(yimazhouqi) - Integer.valueOf(yimariqitianshu)-9));
								chixudays=(Integer.valueOf(yimazhouqi) - Integer.valueOf(yimariqitianshu)-9)-dijitian;//持续天数=设置时间-第n天
							}else {
								// Reached only when cycle-19 equals the period length; e.g. cycle
								// 25, period 6 makes day 10 dijitian 4, chixudays 6.
								dijitian=jiangedays-(Integer.valueOf(yimazhouqi)-19);
								chixudays=10-dijitian;//持续天数=设置时间-第n天
							}
						} else {
							type =2;
							dijitian=jiangedays-(Integer.valueOf(yimazhouqi)-9);
							chixudays=9-dijitian;//持续天数=设置时间-第n天
						}

					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

		/**
		 * Loads reminders off the main thread and tells myHandler when the list is ready.
		 */
		class queryAlarmThread extends Thread {
			public void run() {  
				// 初始化Looper 
				Looper.prepare();  
				int count = 0;
				boolean forever = true;
				// Up to three tries, each after a 100 ms sleep; count only grows on an exception,
				// and success ends the loop at once.
				while (forever && count < 3) {
					try {
						Thread.sleep(100);
						queryAlarm();
						Message msg = new Message();
						msg.what=1;
						// what=1 is the only value myHandler acts on.
						myHandler.sendMessage(msg);
						forever = false;
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("RequsetadThread_Exception", String.valueOf(count));
						count++;
					}
				}
				// Nothing is posted to this thread, so its Looper is quit first and loop() returns at
				// once, letting the thread end.
				Looper.myLooper().quit();
				// 开始Looper
			    Looper.loop();  
			}
		}

	/**
	 * Created with no Looper argument while the activity is being built, so it is bound to the
	 * main thread and may touch views.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				adapter = new AllalarmAdapter(Remind.this, alermClocks,
						null);
				remindlistItem.setAdapter(adapter);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};


	long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// mExitTime starts at 0, so the first Back press always shows the hint; a second press
			// within 2000 ms ends the process.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(getApplicationContext(), R.string.exit_app);
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the add button and row clicks use request code 2; resultCode 2 carries a reminder
		// change in its extras.
		if(resultCode==2){
			String isdelString=data.getStringExtra("isdel");
			tempClock=new AlermClock();
			tempClock.setId(data.getLongExtra("id", -1));
			tempClock.setName(data.getStringExtra("name"));
			tempClock.setStart_date(data.getStringExtra("startdate"));
			tempClock.setStart_time(data.getStringExtra("starttime"));
			// Position comes from the extra a row click put into its Intent; for "add" it is not
			// used.
			tempposition=data.getIntExtra("position", -1);
			// Each returned reminder is marked "on", whatever its switch showed before.
			tempClock.setOn_off("on");
			if (isdelString.equals("add")) {//添加
				alermClocks.add(tempClock);
			}else if (isdelString.equals("update")) {//提醒改变
				alermClocks.set(tempposition, tempClock);
			}else if (isdelString.equals("del")) {//删除
				alermClocks.remove(tempposition);
			}
			
			// Goes through the adapter's override, which rebuilds checkPosition so indices match
			// the changed list.
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	//初始化view
	private void getview() {
		remind_yuce_text=(TextView) findViewById(R.id.remind_yuce_text);
		remind_ji_text=(TextView) findViewById(R.id.remind_ji_text);
		remind_date_textview=(TextView) findViewById(R.id.remind_date_textview);
		remindlistItem=(ListView) findViewById(R.id.remid_listview);
		addRemindBtn=(Button) findViewById(R.id.remind_add_btn);
		addRemindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Remind.this,Remind_setting.class);
				// Passes 0 where a row click passes the alarm's id.
				intent.putExtra("remind_set_type", 0);
				startActivityForResult(intent, 2);
			}
		});
	}
	
	/**
	 * Long toast centred on screen, used for date errors.
	 */
	private void popToast(String ss) {
		android.widget.Toast toast = android.widget.Toast.makeText(Remind.this, ss, android.widget.Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	

	public void queryAlarm() {
		alermClocks = dbhelper.queryAllAlerm();
	}

	/**
	 * Renders alermClocks rows, each with a name, a date and time line, and an on/off switch that
	 * writes changes back through dbhelper.
	 */
	class AllalarmAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private Context ctx;
		/**
		 * Positions of reminders whose on_off is "on"; the switch states are drawn from it.
		 */
		private List<Integer> checkPosition = new ArrayList<Integer>();

		public AllalarmAdapter(Context context, ArrayList<AlermClock> alerms,
				View.OnClickListener onClickListener) {
			layoutInflater = LayoutInflater.from(context);
			ctx = context;
			// Scans the activity's alermClocks list; entries with a null on_off count as off.
			for (int i = 0; i < alermClocks.size(); i++) {
				if (alermClocks.get(i).getOn_off() != null) {
					if (alermClocks.get(i).getOn_off().equals("on")) {
						checkPosition.add(new Integer(i));
					} 
				}
			}
		}

		@Override
		public int getCount() {
			// A null list shows as empty rather than throwing.
			return alermClocks == null ? 0 : alermClocks.size();
		}

		@Override
		public Object getItem(int position) {
			return alermClocks != null ? alermClocks.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Positions shift after an add or remove, so checkPosition is rebuilt before the list
		 * redraws.
		 */
		public void notifyDataSetChanged() {
			checkPosition.clear();
			for (int i = 0; i < alermClocks.size(); i++) {
				if (alermClocks.get(i).getOn_off() != null) {
					if (alermClocks.get(i).getOn_off().equals("on")) {
						checkPosition.add(new Integer(i));
					} 
				}
			}
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view tag, so the text views are looked up
			// only when a row is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.remind_listitem,
						null);
				holder = new ViewHolder();
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.alarm_name_item);
				holder.timeTextView = (TextView) convertView
						.findViewById(R.id.alarm_time_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AlermClock tempAlermClock = alermClocks.get(position);
			holder.nameTextView.setText(tempAlermClock.getName());
			holder.timeTextView.setText(tempAlermClock.getStart_date() + " "
					+ tempAlermClock.getStart_time());
			final CheckBox toggleButton = (CheckBox) convertView
					.findViewById(R.id.alarm_switch);
			// The tag is a boxed Integer so contains and remove below match by value, and
			// remove(Object) drops the position itself, not the element at that index.
			toggleButton.setTag(new Integer(position));// 给开关设置position标识
			if (checkPosition != null) {
				// checkPosition.contains(position 是否存在某个position值
				toggleButton
						.setChecked(checkPosition.contains(new Integer(position)));// 根据checkPosition中是否包含position来决定是否将开关关闭
			} else {
				toggleButton.setChecked(false);
			}
			toggleButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (position < alermClocks.size()) {
								AlermClock alermClock = alermClocks
										.get(position);
								if (isChecked) {
									// The contains checks make the listener do nothing when the
									// switch already matches the recorded state, for example when
									// setChecked above restores it.
									if (!checkPosition
											.contains(toggleButton.getTag())) {
										alermClock.setOn_off("on");
										try {
											// A -2 from updateAlerm shows a toast whose text says
											// a reminder time is before the current time; the
											// switch stays on either way.
											if (dbhelper.updateAlerm(alermClock) == -2) {
												android.widget.Toast toast = android.widget.Toast.makeText(
														Remind.this,
														"有提醒时间小于当前时间，请点击进入详细页修改",
														android.widget.Toast.LENGTH_LONG);
												toast.setGravity(
														Gravity.CENTER, 0, 0);
												toast.show();
												System.out
														.println(toggleButton
																.getText());
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										alermClocks.set(position, alermClock);
										// 将position保存到checkPosition
										checkPosition.add((Integer) toggleButton
												.getTag());
									}
								} else {
									// Turning off updates the database, the list entry and
									// checkPosition in the same order as turning on.
									if (checkPosition
											.contains(toggleButton.getTag())) {
										alermClock.setOn_off("off");
										try {
											dbhelper.updateAlerm(alermClock);
										} catch (Exception e) {
											e.printStackTrace();
										}
										alermClocks.set(position, alermClock);
										checkPosition.remove(toggleButton
												.getTag());
									}
								}
							}
						}
					});
			// Opens Remind_setting with the alarm's id and fields, and the row position that comes
			// back in onActivityResult.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlermClock alermClock = alermClocks.get(position);
					Intent i = new Intent(Remind.this, Remind_setting.class);
					i.putExtra("remind_set_type",alermClock.getId());
					i.putExtra("name", alermClock.getName());
					i.putExtra("startdate", alermClock.getStart_date());
					i.putExtra("starttime", alermClock.getStart_time());
					i.putExtra("position", position);
					startActivityForResult(i, 2);
				}
			});
			return convertView;
		}

		public final class ViewHolder {
			public TextView nameTextView;
			public TextView timeTextView;
			public CheckBox toggleButton;
		}
	}


}

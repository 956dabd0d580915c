/*
 * Draws two charts from Dbhelper: a value parsed from each event's getTiwenString, plotted in
 * degrees Celsius, and the number of days between successive start events. Both charts are rebuilt
 * from the database in every onResume. That also covers the return from AddEvent, since
 * onActivityResult only delegates. The two tab labels call resettongjiview, which swaps the
 * visible scroll view and restyles the tabs. On the temperature tab, when no event exists, it also
 * offers to open AddEvent with today's date. A random tip from tiptString is shown on creation and
 * after each tab switch.
 */
package com.lansavo.pellavio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pellavio.view.TiwenXYChartView;
import com.pellavio.view.XYChartView;
import com.pellavio.vo.CalendarEvent;
import com.lansavo.baseframwork.BaseSubActivity;
import com.lansavo.util.Dbhelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class Statistics extends BaseSubActivity{
	private String[] tiptString;
	private TextView sta_zhouqiTextView,sta_wenduTextView,tipTextView;
	private HorizontalScrollView wendu_scroll,zhouqi_scroll;
	private TiwenXYChartView sta_wendu_tongjiView;
	private XYChartView sta_zhouqi_tongjiView;
	private Dbhelper dbhepler;
	private ArrayList<CalendarEvent> tiwenList = new ArrayList<CalendarEvent>();
	private ArrayList<CalendarEvent> zhouqiList = new ArrayList<CalendarEvent>();
	private SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Milliseconds in one day, 86400000, which fits in an int.
	 */
	private static final int TIAN = 24*60*60*1000;
	float[] linetiwen;
	float[] linezhouqi;
	
	@Override
	protected void onPause() {
		StatService.onPause(this);//百度统计
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		StatService.onResume(this);//百度统计
		super.onResume();
		// Reloaded on every resume. The arrays are reallocated to the list size and the chart is
		// cleared before adding, so lines do not pile up across resumes.
		tiwenList = dbhepler.queryAllEventsByDate();
		if (tiwenList!=null) {
			tiwencoordinateX = new String[tiwenList.size()];
			linetiwen = new float[tiwenList.size()];
			int i = 0;
			Iterator<CalendarEvent> iterator = tiwenList.iterator();
			while (iterator.hasNext()) {
				CalendarEvent event = iterator.next();
				// substring(5) drops the leading "yyyy-" of a yyyy-MM-dd date and leaves "MM-dd"
				// as the axis label.
				tiwencoordinateX[i] = event.getEventDate().substring(5);
				// parseFloat throws NumberFormatException, which nothing here catches, if a stored
				// value is not a number.
				linetiwen[i++] = Float.parseFloat(event.getTiwenString());
			}
			sta_wendu_tongjiView.removeAllLine();
			sta_wendu_tongjiView.setUnitX("月");
			sta_wendu_tongjiView.addLine("",tiwencoordinateX, linetiwen);
			sta_wendu_tongjiView.setUnit("开始日期", "摄氏度");
		}

		zhouqiList = dbhepler.queryStartEvents();
		// At least two starts are needed to form one interval.
		if (zhouqiList!=null && zhouqiList.size()>1) {
			zhouqicoordinateX = new String[zhouqiList.size()];
			linezhouqi = new float[zhouqiList.size()];
			// i lags one behind the slot being written. Slot i+1 gets the label and a 0, and the
			// first event only records tempTime, so slot 0 always stays 0.
			int i = -1;
			Iterator<CalendarEvent> iterator = zhouqiList.iterator();
			long tempTime = 0;
			while (iterator.hasNext()) {
				CalendarEvent event = iterator.next();
				try {
					if (i <= zhouqiList.size()-2) {
						zhouqicoordinateX[i+1] = event.getEventDate().substring(5);
						linezhouqi[i+1] = 0.0f;
					}
					// 计算相隔了多少天
					if (i != -1) {
						// Each later start stores its distance from the previous start and then
						// becomes the new reference.
						long nowTime = dateformat.parse(event.getEventDate()).getTime();
						long cha = nowTime - tempTime;
						// Whole days between starts, e.g. 03-01 to 03-29 is 2419200000 ms /
						// 86400000 = 28, rounded so a daylight-saving hour does not drop a day.
						linezhouqi[i+1] = Math.round((float) cha / TIAN);
						tempTime = nowTime;
					} else {
						tempTime = dateformat.parse(event.getEventDate()).getTime();
					}
					// i advances only after a successful parse, so a bad date leaves i unchanged
					// and the next event overwrites that slot. If the first date fails, tempTime
					// stays 0 and the next event is treated as the first.
					i++;
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
			sta_zhouqi_tongjiView.removeAllLine();
			sta_zhouqi_tongjiView.setUnitX("月");
			sta_zhouqi_tongjiView.addLine("",zhouqicoordinateX, linezhouqi);
			sta_zhouqi_tongjiView.setUnit("开始日期", "天数");
		}
	}
	
	String[] tiwencoordinateX;
	String[] zhouqicoordinateX;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics);
		getview();
		tiptString=new String[]{
				"正常育龄妇女的基础体温与月经周期一样，呈周期性变化，这种体温变化与排卵有关",
				"女性月经周期，约为21-35天不等，以排卵日为分隔，分为前的卵泡期，与后的黄体期",
				"分泌孕激素会使体温上升摄氏0.6度左右，而使体温呈现高低两相变化。高温期约持续12-16天",
				"若无怀孕，黄体萎缩停止分泌孕激素，体温下降，回到基本线，月经来潮",
				"若是已经怀孕，黄体受到胚胎分泌促性腺激素支持，转变为妊娠黄体，继续分泌孕激素，体温持续高温",
				"若卵巢功能不良，没有排卵也没有黄体形成，体温将持续低温",
				"如果在24小时之内，体温增高了0.3～0.6℃，甚至更高，那么则表示处于排卵的状态",
				"基础体温：每天醒来后（8个小时睡眠后）不做任何运动，立即测量的体温",
				"基础体温升高的3天内为易受孕期",
				"排卵这天基础体温会突然下降，而后几天体温上升",
		};
		// dbhepler is created here, before the first onResume uses it.
		tipTextView.setText(tiptString[new Random().nextInt(tiptString.length)]);
		dbhepler = new Dbhelper(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void getview() {
		sta_zhouqiTextView=(TextView)findViewById(R.id.statistic_zhouqi_textview);
		sta_zhouqiTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resettongjiview(v);
			}
		});
		sta_wenduTextView=(TextView)findViewById(R.id.statistic_tiwen_textview);
		sta_wenduTextView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resettongjiview(v);
			}
		});
		sta_wendu_tongjiView=(TiwenXYChartView)findViewById(R.id.statistic_tiwen_tongji);
		sta_zhouqi_tongjiView = (XYChartView)findViewById(R.id.statistic_zhouqi_tongji);
		tipTextView=(TextView)findViewById(R.id.statistics_tipp_tv);
		zhouqi_scroll = (HorizontalScrollView)findViewById(R.id.statistic_zhouqi_scroll);
		wendu_scroll = (HorizontalScrollView)findViewById(R.id.statistic_tiwen_scroll);
	}
	private void resettongjiview(View v) {
		if (v.getId()==R.id.statistic_tiwen_textview) {
			// Only the emptiness of this list is checked here; the chart itself is filled in
			// onResume.
			List<CalendarEvent> events = dbhepler.queryAllEvents();
			sta_wenduTextView.setBackgroundResource(R.drawable.statistic_tab_bg);
			sta_zhouqiTextView.setBackgroundColor(Color.TRANSPARENT);
			wendu_scroll.setVisibility(View.VISIBLE);
			zhouqi_scroll.setVisibility(View.GONE);
			sta_wenduTextView.setTextColor(Color.WHITE);
			sta_zhouqiTextView.setTextColor(0xffd6800e);
			if (events.size() <= 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("还没有体温记录哦~");
				builder.setPositiveButton("记录一下", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Date datenow = new Date();
						String date = dateformat.format(datenow);
						Intent intent = new Intent();
						intent.putExtra("date", date);
						intent.setClass(Statistics.this,AddEvent.class);
						// Request code 3 is not inspected when the result comes back.
						startActivityForResult(intent, 3);
					}
				});
				builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}else{
			sta_zhouqiTextView.setBackgroundResource(R.drawable.statistic_tab_bg);
			sta_wenduTextView.setBackgroundColor(Color.TRANSPARENT);
			zhouqi_scroll.setVisibility(View.VISIBLE);
			wendu_scroll.setVisibility(View.GONE);
			sta_zhouqiTextView.setTextColor(Color.WHITE);
			sta_wenduTextView.setTextColor(0xffd6800e);
		}
		// Each tab switch picks a new random tip, which may repeat the current one.
		tipTextView.setText(tiptString[new Random().nextInt(tiptString.length)]);
	}
}

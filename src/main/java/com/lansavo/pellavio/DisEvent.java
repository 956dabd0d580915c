/*
 * Read-only screen for one stored calendar event: temperature, remark, intercourse flag,
 * contraception and period marker, shown for the date passed in. The event id and date arrive as
 * intent extras. When an id is present, the event is loaded through Dbhelper and bound to the
 * views. The edit button passes the same id and date to AddEvent. A RESULTCODE_ADDNOTE result from
 * there is forwarded to this screen's caller.
 */
package com.lansavo.pellavio;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pellavio.vo.CalendarEvent;
import com.lansavo.pellavio.activity.BaseActivity;
import com.lansavo.util.Dbhelper;

public class DisEvent extends BaseActivity{

	private TextView  tiwenTextView,anquanTextView,ismlTextView,yuejingTextView,eventcontentTextView,dateTextView;
	private Dbhelper dbhelper;
	/**
	 * Set to -1 when the extra is missing; then no event is loaded and the views keep their layout
	 * defaults.
	 */
	private int  eventid;
	private String dateString;
	private Button editButton;
	/**
	 * Assigned only when eventid is at least 0, which is why initview is called only in that
	 * branch.
	 */
	private  CalendarEvent calendarEvent;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_disevent);
		// Views are looked up before any data is bound, because initview writes into them.
		getView();
		 eventid=getIntent().getIntExtra("eventid", -1);
		 dateString=getIntent().getStringExtra("date");
		dbhelper=new Dbhelper(this);
		if(eventid>=0)//有这个事件
		{
			 calendarEvent=dbhelper.getEvent(eventid+"");
			initview();
		}
		super.onCreate(savedInstanceState);
	}
 
	  /**
	   * Copies the loaded event into the views and turns its stored codes into labels and icons.
	   * The temperature gets a °C suffix appended.
	   */
	  private void initview() {
		dateTextView.setText(dateString);
		tiwenTextView.setText(calendarEvent.getTiwenString()+"℃");
		eventcontentTextView.setText(calendarEvent.getRemarkString());
		// Lets a long remark scroll inside its TextView instead of being cut off.
		eventcontentTextView.setMovementMethod(new ScrollingMovementMethod());
		if(calendarEvent.isIsmakelove())
		{
			ismlTextView.setText("同房");
			ismlTextView.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.ic_ml), null, null, null);
		}else{
			ismlTextView.setText("未同房");
			ismlTextView.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.ic_noml), null, null, null);
		}
		
		// Contraception code: 1 condom, 2 pill, 3 none. Any other value leaves the layout's own
		// text and icon in place.
		if(calendarEvent.getAnquancuoshi().equals("1"))
		{
			anquanTextView.setText("避孕套");
			anquanTextView.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.ic_anquantao), null, null, null);
		}
		if(calendarEvent.getAnquancuoshi().equals("2"))
		{
			anquanTextView.setText("避孕药");
			anquanTextView.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.ic_drug), null, null, null);
		}
		if(calendarEvent.getAnquancuoshi().equals("3"))
		{
			anquanTextView.setText("无安全措施");
			anquanTextView.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.ic_nothing), null, null, null);
		}
		// Period marker code: 1 start, 2 end, 3 no record. Other values likewise leave the view
		// untouched.
		if(calendarEvent.getJingqibiaozhiString().equals("1"))
		{
			yuejingTextView.setText("经期开始");
			yuejingTextView.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.ic_yuejingstart), null, null, null);
		}
		if(calendarEvent.getJingqibiaozhiString().equals("2"))
		{
			yuejingTextView.setText("经期结束");
			yuejingTextView.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.ic_yuejingendpng), null, null, null);
		}
		if(calendarEvent.getJingqibiaozhiString().equals("3"))
		{
			yuejingTextView.setText("无经期记录");
			yuejingTextView.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.ic_nothing), null, null, null);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The editor's result code is passed back up and this screen closes, so the caller
		// reloads and a stale view is not left showing.
		switch(resultCode){
		// Any other result code leaves this screen open and unchanged.
		case Foreast.RESULTCODE_ADDNOTE:
			setResult(Foreast.RESULTCODE_ADDNOTE, new Intent());
			finish();
			break;
		}
	}

	  private void getView() {
		  dateTextView=(TextView) findViewById(R.id.event_date_textview);
		  tiwenTextView=(TextView) findViewById(R.id.tiwen_text);
		  anquanTextView=(TextView) findViewById(R.id.anquan_text);
		  ismlTextView=(TextView) findViewById(R.id.isml_text);
		  yuejingTextView=(TextView) findViewById(R.id.yunjing_text);
		  eventcontentTextView=(TextView)findViewById(R.id.event_content_text);
		  editButton=(Button) findViewById(R.id.event_edit_btn);
		  editButton.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("eventid", eventid);
					intent.putExtra("date", dateString);
					intent.setClass(DisEvent.this, AddEvent.class);
					// Request code 3 is never checked in onActivityResult; only the result code
					// decides what happens.
					startActivityForResult(intent, 3);
				}
			});
	
	}

}

/*
 * Shows a stored advert image with a countdown, then opens the screen chosen by the launching
 * intent's "isMainEnt" value (3, 2 or 1). onCreate reads that value, and findViews loads the image
 * path and link from preferences. It then either starts the countdown runnable or moves on at
 * once. Tapping the image opens the link in ContentWapActivity and stops the countdown; coming
 * back then goes through onRestart, which moves on.
 */
package com.lansavo.pellavio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellavio.vo.NewsItem;
import com.lansavo.pellavio.EnterYimaDate;
import com.lansavo.pellavio.MainAct;
import com.lansavo.pellavio.Password;
import com.lansavo.pellavio.R;
import com.lansavo.util.Constant;
import com.lansavo.util.Log;

import java.io.File;

public class AdvertActivity extends BaseActivity implements View.OnClickListener{
	
	private final static String TAG="AdvertActivity";
	private Intent intent;
	private Context context;
	private NewsItem newsItem;
	private File advertImg;
	private ImageView iv;
	private TextView tv;
	private int intentActivity;
	private Handler handler=new Handler();
	private int COUNT_DOWN=5;
	
	/**
	 * The label shows the value before it is decremented, so starting from 5 it shows 5 down to 0.
	 * After "0" the counter is -1 and toActivity runs, about five seconds after the first post,
	 * which runs at once.
	 */
	Runnable runnable=new Runnable() {
		public void run() {
			tv.setText(String.valueOf(COUNT_DOWN--)+"秒");
			if(COUNT_DOWN<0){
				toActivity();
			}else{
				Log.v(TAG, "----------"+COUNT_DOWN);
				handler.postDelayed(runnable, 1000);
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertacitvity);
		context = this;
		intentActivity = getIntent().getIntExtra("isMainEnt", 0);
		newsItem = new NewsItem();
		findViews();
	}
	
	
	private void findViews(){
		iv=(ImageView)findViewById(R.id.advertIv);
		tv=(TextView)findViewById(R.id.countTimeTv);
		// initData must run first, because it sets advertImg and the link that the check below
		// reads.
		initData();
		// The advert is skipped when the image file is missing or the link equals the fixed
		// address.
		if(advertImg.exists()&&!newsItem.getLink().equals("http://www.lumen.example")){
			try {
				iv.setImageBitmap(BitmapFactory.decodeFile(advertImg.getAbsolutePath()));
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "OutOfMemoryError");
				toActivity();
				return ;
			}
			
			handler.post(runnable);
			iv.setOnClickListener(this);
		}else{
			Log.v(TAG, "没有发现图片或者链接为Lumen");
			toActivity();
		}
	}
	//初始化数据
	private void initData(){
		SharedPreferences sp=this.getSharedPreferences(Constant.SPreferences_ADV, Context.MODE_PRIVATE);
		newsItem.setLink(sp.getString("avdeimglink", ""));
		advertImg=new File(sp.getString("avdepath", ""));
	}
	
	/**
	 * 跳到指定页面
	 */
	private void toActivity(){	
		intent = new Intent();
		if(3 == intentActivity){
			
			intent.setClass(context, Password.class);
			
		}else if(2 == intentActivity){
			
			intent.putExtra("fromwhere", "loading");
			intent.setClass(context, MainAct.class);
			
		}else if(1 == intentActivity){
			
			intent.putExtra("fromwhere", "loading");
			intent.setClass(context, EnterYimaDate.class);
			
		}		
		startActivity(intent);
		
		finish();
	}
	
	protected void onRestart() {
		super.onRestart();
		// Returning here, for example from the advert page, moves on rather than resuming the
		// countdown, which onStop or onClick has already cancelled.
		toActivity();
	}
	
	protected void onStop() {
		super.onStop();
		// Cancels the pending tick so toActivity cannot fire while another screen is in front.
		handler.removeCallbacks(runnable);
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		Intent i=new Intent(context, ContentWapActivity.class);
		i.putExtra("arg", newsItem);
		startActivity(i);
		handler.removeCallbacks(runnable);
	}


	
	
}

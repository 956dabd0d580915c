/*
 * Settings tab whose getview looks up seven buttons and gives each a click listener. The buttons
 * show an exchange view, open PasswordSet, reopen EnterYimaDate tagged "more", clear all records
 * after a confirm dialog, open the feedback screen, open the app's market page and open About.
 * Only the clear button changes stored data: it empties the Password_cfg preferences and deletes
 * the app database.
 */
package com.lansavo.pellavio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lansavo.baseframwork.BaseSubActivity;
import com.lansavo.util.Toast;
import com.umeng.fb.FeedbackAgent;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.ExchangeViewManager;

public class More extends BaseSubActivity {

	private static final String TAG = "More";

	private Context context;

	private SharedPreferences sp;

	private Button tuiJianBtn; // 产品推荐
	
	private Button mimabaohuButton;//密码保护
	private Button jingqizhouqiButton;//经期周期
	private Button qingchujiluButton;//清除记录
	private Button yijianfankuiButton;//意见反馈
	private Button apptuijianButton;//应用推荐
	private Button aboutButton;//关于

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_more);
		this.context = this;
		// Views are looked up right after setContentView, so getview must not run before it.
		getview();
		
		
		
		
		super.onCreate(savedInstanceState);
	}

	private void getview() {
		// Same preference file that Loading, Foreast and the password screens read.
		sp = getSharedPreferences("Password_cfg", MODE_PRIVATE);
		tuiJianBtn = (Button) findViewById(R.id.more_recommend_btn);
		tuiJianBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExchangeDataService service = new ExchangeDataService();
				// Shows the exchange view with the arguments 7, null and an empty Drawable array.
				new ExchangeViewManager(context, service).addView(7, null,
						new Drawable[0]);
				
			}
		});
		
		
		
		mimabaohuButton = (Button)findViewById(R.id.more_mima_btn);
		mimabaohuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(More.this, PasswordSet.class));
			}
		});
		
		jingqizhouqiButton = (Button)findViewById(R.id.more_jingqi_btn);
		jingqizhouqiButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(More.this, EnterYimaDate.class);
				Bundle bundle = new Bundle();
				// The fromwhere tag "more" tells EnterYimaDate where it was opened from.
				bundle.putString("fromwhere", "more");
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
		
		qingchujiluButton = (Button)findViewById(R.id.more_clear_btn);
		qingchujiluButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(More.this);
                b.setTitle("提示");
                b.setMessage("是否清除所有记录？");
                b.setPositiveButton("是", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                	   sp.edit().remove("rencetly_yima_riqi").commit();
                	   sp.edit().remove("yimatianshu").commit();
                	   sp.edit().remove("yimazhouqi").commit();
                	   // clear() removes every key in Password_cfg, including the password
                	   // settings, not only the three removed just before.
                	   sp.edit().clear().commit();
                	   // Deleting pellavio.db removes all stored events as well as the
                	   // preferences.
                	   deleteDatabase("pellavio.db");                   
                    }
                });
                b.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {                        	
                            dialog.dismiss();
                     }
                });
                AlertDialog ad = b.create();
                ad.show();
}
		});
		
		yijianfankuiButton = (Button)findViewById(R.id.more_yijian_btn);
		yijianfankuiButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FeedbackAgent agent = new FeedbackAgent(context);
				// sync() runs before the feedback screen opens, as the FeedbackAgent API is called
				// here.
				agent.sync();
				agent.startFeedbackActivity();
			}
		});
		
		apptuijianButton = (Button)findViewById(R.id.more_tuijan_btn);
		apptuijianButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
	                // A market: URI for this package; with no app to handle it, startActivity
	                // throws and the catch shows a toast.
	                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
	                startActivity(intent);
					
				} catch (Exception e) {
					Toast.makeText(context, "您还没有安装应用市场");
				}
			}
		});
		
		aboutButton = (Button)findViewById(R.id.more_guanyu_btn);
		aboutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(More.this, About.class));
			}
		});
	}

}

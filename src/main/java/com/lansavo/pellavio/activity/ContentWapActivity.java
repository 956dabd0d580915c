/*
 * Displays a news item's link in a WebView under a title bar, with a back button, a LoadingLayout
 * overlay and a retry button. Links tapped inside the page are intercepted:
 * shouldOverrideUrlLoading posts message 0, which shows loading and hides the page, then loads the
 * link through startAsyncTask. Reaching 100% progress posts message 1, which ends the loading
 * state. Back, from the button or the key, steps through the WebView history and closes the screen
 * only at the first page.
 */
package com.lansavo.pellavio.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellavio.view.LoadingLayout;
import com.pellavio.vo.NewsItem;
import com.lansavo.pellavio.R;

public class ContentWapActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG="ContentWapActivity";
	private Context context;
	private WebView mWebView;
	private ImageView btnBack;
	private LoadingLayout loading;
	private Handler mhandler;//用于进度条
	private WebAsyncTask mAsynctask;
	private String url;
	private String channl;
	private TextView titleTv;
	private TextView weixinTxt;
	private TextView friendTxt;
	private TextView tencentTxt;
	private TextView sinaTxt;
	private NewsItem newsItem;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contentwap);
		context = this;
		showView();
	}
	
	private void showView(){
		// The title and item are read before initViews, which uses both. init must also run before
		// the first load, so that the handler and clients exist when page callbacks arrive.
		channl=getIntent().getStringExtra("channl");
		newsItem=(NewsItem) getIntent().getSerializableExtra("arg");
		if(channl==null||channl.length()<0){
			channl="Lumen资讯";
		}
		initViews();
		setListener();
		init();
		loadurl(mWebView, newsItem.getLink());
	}
	
	/**
	 * 初始化mWebView
	 */
	public void initViews() {
		mWebView = (WebView) findViewById(R.id.webView1);
		loading=(LoadingLayout) findViewById(R.id.contentWapLoad);
		btnBack=(ImageView) findViewById(R.id.wapOnBack);
		titleTv=(TextView) findViewById(R.id.wapTitle);
		
		titleTv.setText(channl);
		mWebView.getSettings().setJavaScriptEnabled(true);//支持Js
			
		// An empty link puts the loading layout into the stopped state with a false flag, the same
		// call WomenActivity.loadErr makes for failures.
		if("".equals(newsItem.getLink())){
			loading.setLoadStop(false, null, null);
		}
		
	}
	public void setListener(){
		loading.setBtnRetry(this);
		btnBack.setOnClickListener(this);
	}
	
	/**
	 * 点击
	 */
	public void onClick(View v) {
		if(v.getId()==R.id.wapOnBack){//回退
			if(mWebView.canGoBack()){
				try {
					mWebView.goBack();
				} catch (Exception e) {
					// If going back throws, message 1 still ends the loading state.
					mhandler.sendEmptyMessage(1);
				}
				
			}else{
				finish();
			}
		}else if(v.getId()==R.id.retryBtn){//重试
			// Retries the url last passed to loadurl. Links opened inside the page go straight to
			// startAsyncTask and do not change it, so retry reloads the item's own link.
			loadurl(mWebView, url);
		}
	}

	/**
	 * 注册各种事件
	 */
	public void init() {
		// Message 0 shows the loading animation and hides the page, message 1 calls setLoadStop
		// with the web view, and other codes do nothing.
		mhandler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(!Thread.currentThread().isInterrupted()){
					switch (msg.what) {
					case 0:
						loading.setLoadStrat();
						mWebView.setVisibility(View.GONE);
						break;
					case 1:
						loading.setLoadStop(true, mWebView, null);
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		// 使网页能够自适应屏幕大小
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mhandler.sendEmptyMessage(0);
				startAsyncTask(view, url);
				// Returning true stops the WebView from following the link itself; the load goes
				// through startAsyncTask instead.
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					mhandler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	
	/**
	 * 回退功能,返回智能回退到第一页，然后退出
	 */
	long mExitTime=0;
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back is consumed in both branches, so the system does not also close the screen; other
		// keys fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
				if(mWebView.canGoBack()){
					try {
						mWebView.goBack();
					} catch (Exception e) {
						mhandler.sendEmptyMessage(1);
					}
				}else{
					this.finish();
				}	
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
	
	/**
	 * mWebView 加载url
	 * @param view 
	 * @param url
	 */
	public void loadurl(WebView view,String url){
		this.url = url;
		startAsyncTask(view, url);
	}
	
	/**
	 * 异步任务
	 * @param view
	 * @param url
	 */
	private void startAsyncTask(WebView view, String url){
		// A new load starts only when no task exists or the previous one has left RUNNING; a
		// request arriving while one runs is dropped.
		if(mAsynctask == null || mAsynctask.getStatus() != AsyncTask.Status.RUNNING){
			mAsynctask = new WebAsyncTask(this, url, view);
			mAsynctask.execute("异步线程");
		}
	}
	
	public class WebAsyncTask extends AsyncTask<String, Integer, Boolean>{
		
		private String url;
		private Context context;
		private WebView web;
		
		public WebAsyncTask(Context context, String url, WebView web){
			this.context = context;
			this.web = web;
			this.url = url;
		}

		protected void onPreExecute() {
			// The page load happens here, on the UI thread. doInBackground does no work and never
			// reads the params passed to execute, so the task only marks when a load is in
			// progress.
			this.web.loadUrl(url);
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}
	
	private String buildTransaction(final String type) {
		// With a null type the result is only the current millisecond count; otherwise the type
		// comes first, followed by the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}

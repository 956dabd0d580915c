/*
 * Fetches a URL on a background thread, trims the response to start at its first "[", saves it via
 * Dbhelper unless loading more, and wraps it in a NewsContent. Results and failures reach the
 * caller only as Handler messages: WHAT_SUCCESS carries the bean as obj, and each failure sends
 * its own code. Call go once per instance, since an AsyncTask can run only once.
 */
package com.lansavo.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.pellavio.vo.BaseBean;
import com.pellavio.vo.NewsContent;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 取得网络数据
 */
public class NetTask extends AsyncTask<String, Void, BaseBean> {
	private static final String TAG = "NetTask";
	public static final int WHAT_SUCCESS = 1;//成功
	public static final int WHAT_ERR = 6;//其他异常
	public static final int WHAT_NONET = 2;//网络错误
	public static final int WHAT_FAIL = 3;//网络错误
	public static final int WHAT_OUTTIME = 4;//超时
	public static final int WHAT_JSON = 5;//json解析
	private boolean isLoadMore = false;
	private int status = 0;//当前新闻状态
	private Context context;
	private Handler handler;
	
	public NetTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * status and isLoadMore must be set before execute, because doInBackground reads them on the
	 * worker thread.
	 */
	public void go(String url, int status, boolean isLoadMore){
		this.status = status;
		this.isLoadMore = isLoadMore;
		this.execute(url);
	}
	
	@Override
	protected BaseBean doInBackground(String... params) {
		try {
			String urlResult = NetUtil.postDataByGet(params[0]);
			Log.v(TAG, urlResult);
			// A null or empty response returns null, and no message is sent to the handler.
			if(null == urlResult || 0 == urlResult.length()){
				return null;
			}else{
				//判断是否需要取过滤
				if(urlResult.indexOf("[") > -1){
					urlResult = urlResult.substring(urlResult.indexOf("["));
				}
				
				//将数据存进数据库
				if(!isLoadMore){
					Dbhelper.getInstance(context).insertFocusImage(status,urlResult);
				}
				
				NewsContent content = new NewsContent();
				content.setJson(urlResult);
				return content;
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			handler.obtainMessage(WHAT_NONET).sendToTarget();
			this.cancel(true);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			handler.obtainMessage(WHAT_FAIL).sendToTarget();
			this.cancel(true);
		} catch (IOException e) {
			e.printStackTrace();
			handler.obtainMessage(WHAT_OUTTIME).sendToTarget();
			this.cancel(true);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.obtainMessage(WHAT_JSON).sendToTarget();
			this.cancel(true);
		} catch (Exception e) {	
			e.printStackTrace();
			handler.obtainMessage(WHAT_ERR).sendToTarget();
			this.cancel(true);
		}	
		return null;
	}
	
	@Override
	protected void onPostExecute(BaseBean result) {
		super.onPostExecute(result);
		if(null != result){
			handler.obtainMessage(WHAT_SUCCESS, result).sendToTarget();
		}
	}
	
}

/*
 * Networking helpers. They build the application-wide pooled HttpClient, run a GET that returns
 * the body only on status 200, and report whether an active network is connected. postDataByGet
 * reaches the client through MyApplication.getInstance().getHttpClient().
 */
package com.lansavo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lansavo.pellavio.MyApplication;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * 网络工具
 */
public class NetUtil {
	/**
	 * In milliseconds. It bounds connecting, waiting for a pooled connection, and each socket
	 * read.
	 */
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * 全应用共用的HttpClient：连接池可供多个任务同时使用，带超时，并遵从http.proxyHost/http.proxyPort设置。
	 * 只注册http：系统自带的旧版org.apache.http.conn.ssl类与SSLConnectionSocketFactory不兼容
	 */
	public static HttpClient createHttpClient() {
		// Only the http scheme has a socket factory, so an https URL fails when it is executed.
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(RegistryBuilder
				.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory())
				.build());
		// At most 10 open connections in all and 5 to any one host. Further requests wait up to
		// TIMEOUT for a free one.
		manager.setMaxTotal(10);
		manager.setDefaultMaxPerRoute(5);
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
				.setConnectionRequestTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
		return HttpClients.custom().setConnectionManager(manager).setDefaultRequestConfig(config)
				.useSystemProperties().build();
	}

	/**
	 * GET请求，返回正文；状态码不是200时抛出ClientProtocolException
	 */
	public static String postDataByGet(String url) throws ClientProtocolException, IOException {
		HttpResponse response = MyApplication.getInstance().getHttpClient().execute(new HttpGet(url));
		int status = response.getStatusLine().getStatusCode();
		if (status != 200) {
			// Consuming the body releases the pooled connection before the exception leaves.
			EntityUtils.consume(response.getEntity());
			throw new ClientProtocolException("HTTP " + status + " " + url);
		}
		// UTF-8 is used only when the response declares no charset.
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	/**
	 * 当前是否有可用网络
	 */
	public static boolean checkNetIsAccess(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no network, which counts as no access.
		return info != null && info.isConnected();
	}
}

/*
 * Runs once per start intent on the IntentService worker thread. It fetches the advert list and
 * downloads the first item's image into the app's private files. Only after the image file is in
 * place does it store the file path and link in the advertisement preferences. Any exception is
 * logged, and the run ends without writing preferences.
 */
package com.lansavo.pellavio.service;

import android.app.IntentService;
import android.content.Intent;

import com.lansavo.pellavio.MyApplication;
import com.lansavo.util.Constant;
import com.lansavo.util.Log;
import com.lansavo.util.NetUtil;
import com.pellavio.vo.NewsContent;
import com.pellavio.vo.NewsItem;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 取当前的广告：图片存进应用自己的文件，图片路径(avdepath)和链接(avdeimglink)写进广告的SharedPreferences，然后结束
 */
public class AdvertisementService extends IntentService {
	private final static String TAG = "AdvertisementService";
	private final static String ADVERT_URL = "http://3g.lumen.example/zxapp/woman/advert_api.js";
	/**
	 * getFileStreamPath puts this name in the app's private files directory.
	 */
	private final static String IMG_NAME = "advert_img";

	public AdvertisementService() {
		super("AdvertisementService");
	}

	protected void onHandleIntent(Intent intent) {
		try {
			// Throws on a non-200 status, which the catch below logs.
			String result = NetUtil.postDataByGet(ADVERT_URL);
			// 和资讯一样，去掉'['前的文字
			NewsContent content = new NewsContent();
			content.setJson(result.substring(result.indexOf("[")));
			if (content.getNewsContent() == null) {
				Log.v(TAG, "没有广告");
				return;
			}
			// Only the first advert is used.
			NewsItem item = content.getNewsContent().get(0);

			HttpResponse response = MyApplication.getInstance().getHttpClient().execute(new HttpGet(item.getImg()));
			// Reading the body first consumes the entity, so the connection goes back to the pool
			// before a non-200 return.
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			if (response.getStatusLine().getStatusCode() != 200) {
				Log.e(TAG, "图片取不到 " + item.getImg());
				return;
			}
			// 先写临时文件再改名，启动页不会读到写了一半的图片
			File tmp = getFileStreamPath(IMG_NAME + ".tmp");
			FileOutputStream out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			File img = getFileStreamPath(IMG_NAME);
			// The temporary file and the target share a directory, so the rename replaces the
			// image in one step.
			tmp.renameTo(img);

			// commit writes synchronously. The preferences point at the new file only after the
			// rename.
			getSharedPreferences(Constant.SPreferences_ADV, MODE_PRIVATE).edit()
					.putString("avdepath", img.getAbsolutePath()).putString("avdeimglink", item.getLink()).commit();
		} catch (Exception e) {
			// A failure before the rename leaves the earlier image and preferences as they were.
			Log.e(TAG, e.toString());
		}
	}
}

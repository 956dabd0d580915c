/*
 * Binds news items to recycled list rows and routes a row tap to the article screen. Read state
 * lives in Dbhelper. Each bind asks Dbhelper for the title colour, and a tap writes the item as
 * read before redrawing. The nested ImageLoader fetches thumbnails off the main thread through the
 * application's shared HttpClient. It keeps results in a per-loader map keyed by URL.
 */
package com.lansavo.pellavio.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansavo.pellavio.MyApplication;
import com.lansavo.pellavio.R;
import com.lansavo.pellavio.activity.ContentWapActivity;
import com.lansavo.util.Dbhelper;
import com.lansavo.util.Log;
import com.pellavio.vo.NewsItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 资讯列表：标题、简介、缩略图；点击打开文章并记为已读，已读的标题变灰
 */
public class WomenAdapter extends BaseAdapter {
	private final static String TAG = "WomenAdapter";
	/**
	 * Dark grey for unread titles and light grey for read ones.
	 */
	private final static int COLOR_UNREAD = 0xff333333;
	private final static int COLOR_READ = 0xff999999;
	private Context context;
	private ArrayList<NewsItem> list;
	private ImageLoader imageLoader = new ImageLoader();

	public WomenAdapter(Context context, ArrayList<NewsItem> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.zxlistviewitem, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.xListViewImage);
			holder.title = (TextView) convertView.findViewById(R.id.xListViewTitle);
			holder.description = (TextView) convertView.findViewById(R.id.xListViewDescription);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NewsItem item = list.get(position);
		holder.title.setText(item.getTitle());
		holder.description.setText(item.getDescription());
		// This is one database lookup per bound row. The colour is reset on every bind, so a
		// recycled row never keeps the previous item's colour.
		holder.title.setTextColor(Dbhelper.getInstance(context).queryAlreadyOne(item.getId()) ? COLOR_READ : COLOR_UNREAD);
		imageLoader.load(holder.image, item.getImg(), R.drawable.img_default_samll);

		// The listener is replaced on each bind so that it captures the item now shown in this
		// recycled row.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 记为已读后打开文章
				Dbhelper.getInstance(context).insertAlready(item.getId());
				// Rebinding the visible rows makes the tapped title pick up the read colour.
				notifyDataSetChanged();
				Intent intent = new Intent(context, ContentWapActivity.class);
				// Passing the item as an extra requires NewsItem to be Serializable or Parcelable.
				intent.putExtra("arg", item);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView title;
		TextView description;
	}

	/**
	 * 后台经应用共用的HttpClient取图片，取到前显示占位图；取到的图片留在内存里
	 */
	static class ImageLoader {
		/**
		 * load and onPostExecute both run on the UI thread, so the map is only touched from that
		 * thread.
		 */
		private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

		void load(final ImageView iv, final String url, int placeholder) {
			// 复用的ImageView只接收它最后要的那张图
			iv.setTag(url);
			Bitmap bitmap = cache.get(url);
			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
				return;
			}
			iv.setImageResource(placeholder);
			// With no URL the placeholder stays and no task starts.
			if (url == null || url.length() == 0) {
				return;
			}
			new AsyncTask<Void, Void, Bitmap>() {
				protected Bitmap doInBackground(Void... params) {
					try {
						HttpResponse response = MyApplication.getInstance().getHttpClient().execute(new HttpGet(url));
						// The body is read before the status check so the entity is consumed and
						// the pooled connection is freed, even on a non-200 reply.
						byte[] data = EntityUtils.toByteArray(response.getEntity());
						if (response.getStatusLine().getStatusCode() != 200) {
							return null;
						}
						// decodeByteArray returns null for data it cannot decode, and a null
						// result is not cached.
						return BitmapFactory.decodeByteArray(data, 0, data.length);
					} catch (Exception e) {
						Log.e(TAG, e.toString());
						return null;
					}
				}

				protected void onPostExecute(Bitmap result) {
					// 失败时不留记录，下次显示时再取
					if (result != null) {
						cache.put(url, result);
						// Shows the image only if the view still wants this URL. Otherwise the
						// image is just cached for later.
						if (url.equals(iv.getTag())) {
							iv.setImageBitmap(result);
						}
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}

/*
 * loadBitmap checks a static MemoryCache and otherwise queues a download on a shared three-thread
 * pool. The worker caches the decoded bitmap under the original URL and posts the callback to the
 * main thread, where the view's tag decides whether the image is still wanted. Cache and pool are
 * static, so all loader instances share them.
 */
package com.dortavo.yxx.android.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.MemoryCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载列表中的小图（如科目图标）：已在内存缓存中的直接返回，否则在后台下载，完成后在主线程回调
 * {@link ImageCallBack#imageLoad(ImageView, Bitmap)}（控件已被复用到别的地址时不回调）。
 * 图片一律从当前区域的服务器取：地址中的主机换成应用服务器，路径不变。
 */
public class AsyncBitmapLoader {

	/** 加载完成的回调（在主线程）。 */
	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	private static final MemoryCache cache = new MemoryCache();
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncBitmapLoader() {
	}

	/** 服务器上的地址：取 url 的路径部分，接在应用服务器上。 */
	private static String serverUrl(String url) {
		String path = url;
		int i = url.indexOf("://");
		if (i >= 0) {
			int j = url.indexOf('/', i + 3);
			path = j < 0 ? "/" : url.substring(j);
		}
		return AppMethod.resdoImageURL(path);
	}

	/** 有缓存时返回图片；否则返回 null，并在后台加载，成功后回调。 */
	public Bitmap loadBitmap(final ImageView imageView, final String imageURL, final ImageCallBack imageCallBack) {
		if (imageURL == null || imageURL.length() == 0) {
			return null;
		}
		// The tag is set before the cache check, so a view reused for a new address drops any
		// pending callback for its old one, even when the new image comes from cache.
		imageView.setTag(imageURL);
		Bitmap cached = cache.get(imageURL);
		if (cached != null) {
			return cached;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(imageURL);
				// On any failure nothing is cached and the callback is not called, so a later call
				// retries; a second call for the same address before this one finishes queues
				// another download.
				if (bitmap == null) {
					return;
				}
				cache.put(imageURL, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (imageURL.equals(imageView.getTag()) && imageCallBack != null) {
							imageCallBack.imageLoad(imageView, bitmap);
						}
					}
				});
			}
		});
		return null;
	}

	private static Bitmap download(String imageURL) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(serverUrl(imageURL)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

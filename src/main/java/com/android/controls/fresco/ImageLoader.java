/*
 * Static helpers that turn a string into a Uri and then either display it in a SimpleDraweeView or
 * fetch its raw bytes. Strings with a scheme are parsed as-is; anything else is treated as a file
 * path. downloadImage reads local files on a new thread and pulls network images as encoded bytes
 * through the Fresco pipeline, initializing Fresco with the shared config if needed. Every outcome
 * goes through deliver, which can save the bytes before calling back.
 */
package com.android.controls.fresco;

import android.content.Context;
import android.net.Uri;

import com.android.controls.fresco.config.ImageLoaderConfig;
import com.android.controls.fresco.listener.IDownloadResult;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 基于 Fresco 的图片加载：把网址、本地文件或 drawable 资源显示到 SimpleDraweeView，
 * 以及下载图片数据（{@link #downloadImage}）。
 */
public class ImageLoader {

	/** 显示网址上的图片；网址为空时清空视图 */
	public static void loadImage(SimpleDraweeView view, String url) {
		view.setImageURI(toUri(url));
	}

	/** 显示网址上的图片，并用 listener 接收加载结果（例如按图片比例调整视图） */
	public static void loadImage(SimpleDraweeView view, String url,
			ControllerListener<? super ImageInfo> listener) {
		// Passing the view's current controller lets Fresco reuse it instead of building a fresh
		// one.
		DraweeController controller = Fresco.newDraweeControllerBuilder()
				.setUri(toUri(url))
				.setControllerListener(listener)
				.setOldController(view.getController())
				.build();
		view.setController(controller);
	}

	/** 显示本地文件（路径）中的图片 */
	public static void loadFile(SimpleDraweeView view, String path) {
		view.setImageURI(toUri(path));
	}

	/** 显示 drawable 资源 */
	public static void loadDrawable(SimpleDraweeView view, int resId) {
		// Builds a resource-scheme Uri whose path is the numeric resource id.
		Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
				.path(String.valueOf(resId)).build();
		view.setImageURI(uri);
	}

	/**
	 * 下载图片数据。网址经 Fresco 的图片管道（带磁盘缓存）取得，本地路径直接读取。
	 * 结果在后台线程交给 {@link IDownloadResult#onResult(byte[])}，失败时为 null；
	 * 回调给出保存路径时，数据同时写入该文件。
	 */
	public static void downloadImage(Context context, String url, final IDownloadResult result) {
		final Uri uri = toUri(url);
		// For blank input the callback runs at once, on the calling thread, with null.
		if (uri == null) {
			deliver(result, null);
			return;
		}
		if (!UriUtil.isNetworkUri(uri)) {
			// Non-network Uris that are not file Uris, such as content Uris, yield null without
			// reading anything.
			final File file = UriUtil.isLocalFileUri(uri) ? new File(uri.getPath()) : null;
			new Thread(new Runnable() {
				@Override
				public void run() {
					deliver(result, file != null ? readFile(file) : null);
				}
			}, "ImageLoader-file").start();
			return;
		}
		// Lazy initialization with the shared config lets this call work even if Fresco was never
		// set up elsewhere.
		if (!Fresco.hasBeenInitialized()) {
			Fresco.initialize(context.getApplicationContext(), ImageLoaderConfig.getImagePipelineConfig(context));
		}
		DataSource<CloseableReference<PooledByteBuffer>> dataSource = Fresco.getImagePipeline()
				.fetchEncodedImage(ImageRequest.fromUri(uri), context);
		// CallerThreadExecutor runs the callbacks on whichever pipeline thread produces the
		// result, so onResult may run off the main thread.
		dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
			@Override
			protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> ds) {
				// Intermediate results are skipped; only the finished result is copied out.
				if (!ds.isFinished()) {
					return;
				}
				CloseableReference<PooledByteBuffer> ref = ds.getResult();
				byte[] data = null;
				if (ref != null) {
					try {
						PooledByteBuffer buffer = ref.get();
						data = new byte[buffer.size()];
						buffer.read(0, data, 0, data.length);
					} finally {
						// Closing the reference releases the pooled buffer; the bytes were already
						// copied into data.
						CloseableReference.closeSafely(ref);
					}
				}
				deliver(result, data);
			}

			@Override
			protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> ds) {
				deliver(result, null);
			}
		}, CallerThreadExecutor.getInstance());
	}

	private static void deliver(IDownloadResult result, byte[] data) {
		// Bytes are saved only when data exists and a non-empty path was supplied; a failed write
		// is swallowed and onResult still gets the bytes.
		if (data != null && result.getFilePath() != null && result.getFilePath().length() > 0) {
			writeFile(new File(result.getFilePath()), data);
		}
		result.onResult(data);
	}

	/** 有协议头的按原样解析；否则当作本地路径 */
	private static Uri toUri(String url) {
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		url = url.trim();
		if (url.indexOf("://") > 0) {
			return Uri.parse(url);
		}
		return Uri.fromFile(new File(url));
	}

	private static byte[] readFile(File file) {
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The initial capacity is the file length, so the buffer does not regrow; the loop
			// copies 8 KB at a time until end of file.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	private static void writeFile(File file, byte[] data) {
		File parent = file.getParentFile();
		// Missing parent directories are created first; if that fails, opening the stream below
		// throws and the write is skipped.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			// 保存失败不影响回调
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}

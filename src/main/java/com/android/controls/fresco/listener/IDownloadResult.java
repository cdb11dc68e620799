package com.android.controls.fresco.listener;

/**
 * {@link com.android.controls.fresco.ImageLoader#downloadImage} 的结果回调。构造时给出保存路径：
 * 非空时下载到的数据同时写入该文件，空串表示不保存。{@link #onResult(byte[])} 在后台线程调用，
 * 下载失败时参数为 null。
 */
public abstract class IDownloadResult {

	private final String filePath;

	public IDownloadResult(String filePath) {
		this.filePath = filePath;
	}

	/** 保存路径，空串或 null 表示不保存 */
	public String getFilePath() {
		return filePath;
	}

	/** 下载完成：图片数据，失败时为 null */
	public abstract void onResult(byte[] data);
}

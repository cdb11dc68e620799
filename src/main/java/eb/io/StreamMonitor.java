package eb.io;

/**
 * 数据流传输进度监听（上传/下载文件、语音、图片时回调）。
 */
public interface StreamMonitor {
	/** 传输开始 */
	void fireStreamStart(String name);

	/** 传输中：共 total 字节，已传 done 字节 */
	void fireStreamProcess(String name, long total, long done);

	/** 传输完成，共 total 字节 */
	void fireStreamFinish(String name, long total);

	/** 传输中断：共 total 字节，已传 done 字节 */
	void fireInterruped(String name, long total, long done);
}

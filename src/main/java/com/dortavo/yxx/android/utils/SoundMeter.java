/*
 * Holds at most one MediaRecorder: start creates and starts it, stop stops and releases it, and
 * getAmplitude reads it in between; a non-null field means recording is under way.
 */
package com.dortavo.yxx.android.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音（AMR 格式）并给出当前音量，用于语音消息和语音作答。
 */
public class SoundMeter {


	private MediaRecorder mRecorder = null;

	public SoundMeter() {
	}

	/** 开始录音，保存到目录 path 下的 name 文件（目录不存在时建立）；已在录音时不重复开始。 */
	public void start(String path, String name) throws IOException {
		// A second start while recording is ignored, so its path and name are not used.
		if (mRecorder != null) {
			return;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		MediaRecorder r = new MediaRecorder();
		r.setAudioSource(MediaRecorder.AudioSource.MIC);
		r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		r.setOutputFile(new File(dir, name).getAbsolutePath());
		// If prepare or start fails, the recorder is released and the field stays null, so start
		// can be called again.
		try {
			r.prepare();
			r.start();
		} catch (IOException e) {
			r.release();
			throw e;
		} catch (RuntimeException e) {
			r.release();
			throw e;
		}
		mRecorder = r;
	}

	/** 停止录音并释放录音机。 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 录音时间太短时 stop 会抛异常，文件无效但录音机仍要释放
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** 当前音量（约 0~12），未在录音时为 0。 */
	public double getAmplitude() {
		if (mRecorder != null) {
			// getMaxAmplitude peaks at 32767 and reports the peak since the previous call, so the
			// result tops out near 32767 / 2700 ≈ 12.1.
			return mRecorder.getMaxAmplitude() / 2700.0;
		}
		return 0;
	}

}

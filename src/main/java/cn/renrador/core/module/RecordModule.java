package cn.renrador.core.module;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import java.io.File;

import cn.renrador.model.symbol.RecordState;
import cn.renrador.utils.FileUtils;
import cn.renrador.utils.LogUtil;

/**
 * Records a whiteboard into an mp4 video. The board ({@link ImageRecordInterface}) builds frames;
 * while recording and not paused a capture thread takes each new frame every
 * {@link #getRecordRefIntervals()} ms and hands it with its time to the encoder, and a second
 * thread records the microphone. Paused time is not counted. Every whole second of recorded time
 * is reported through onRecordTimeChange; when the storage of the video directory runs low the
 * board gets a RESISTANCE warning. After {@link #endRecord()} the video is encoded and written,
 * reported through onVideoCodeState: 1..99 coding progress, 100 saving, 101 done, 0 or less an
 * error code. All reports arrive on the main thread.
 * <p>
 * The record level (0 low, 1 standard, 2 high) sets the longest side of the video (480, 640 or
 * 960 px) and the frame rate (8, 12 or 15 frames a second).
 */
public class RecordModule {
	private static final String TAG = "RecordModule";
	private static final String VIDEO_SUFFIX = ".mp4";
	private static final String DEFAULT_DIR_NAME = "RecordBoard";
	private static final int[] MAX_SIDE = {480, 640, 960};
	private static final int[] FRAME_RATE = {8, 12, 15};
	private static final int SAMPLE_RATE = 44100;
	/** Below this many free bytes recording is blocked (RESISTANCE). */
	private static final long MIN_FREE_BYTES = 20L * 1024 * 1024;
	/** Progress reported while the file is written. */
	public static final int CODE_SAVING = 100;
	/** Reported when the video is finished. */
	public static final int CODE_COMPLETE = 101;
	/** Error codes of startRecord and onVideoCodeState. */
	public static final int ERROR_NO_SIZE = -1;
	public static final int ERROR_NO_STORAGE = -2;
	public static final int ERROR_ENCODER = -3;

	/** What the recorder needs from the board it records. */
	public interface ImageRecordInterface {
		/** The newest frame (video width * height ARGB ints), or null when nothing changed since the last call. */
		int[] getRecordByteBuffer();

		void onRecordTimeChange(int recordTimeSecond);

		void onRecordWarning(RecordState warningState);

		void onVideoCodeState(int state);
	}

	private final ImageRecordInterface mBoard;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private int mRecordLevel = 1;
	private int mVideoWidth;
	private int mVideoHeight;
	private String mSaveVideoDir;
	private String mVideoName;
	private volatile boolean isRecording;
	private volatile boolean isPause;
	private volatile boolean isStopped;
	private volatile long mRecordedMs;
	private Thread mCaptureThread;
	private Thread mAudioThread;

	public RecordModule(ImageRecordInterface board) {
		mBoard = board;
	}

	/** 0 low, 1 standard, 2 high; other values are clamped. Takes effect at the next initVideoSize. */
	public void setRecordLevel(int level) {
		mRecordLevel = Math.max(0, Math.min(MAX_SIDE.length - 1, level));
	}

	/**
	 * Sets the video size from the draw area: same aspect, longest side at most the level's
	 * maximum, both sides even (encoders need even sizes). Example: 1280x800 at level 1 gives 640x400.
	 */
	public void initVideoSize(int drawWidth, int drawHeight) {
		if (drawWidth <= 0 || drawHeight <= 0) {
			return;
		}
		float scale = Math.min(1f, (float) MAX_SIDE[mRecordLevel] / Math.max(drawWidth, drawHeight));
		mVideoWidth = Math.max(2, Math.round(drawWidth * scale) & ~1);
		mVideoHeight = Math.max(2, Math.round(drawHeight * scale) & ~1);
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	/** Milliseconds between two frames at the current level. */
	public long getRecordRefIntervals() {
		return 1000L / FRAME_RATE[mRecordLevel];
	}

	public String getSaveVideoDir() {
		if (mSaveVideoDir == null) {
			mSaveVideoDir = FileUtils.getExternalSdCardPath() + File.separator + DEFAULT_DIR_NAME;
		}
		return mSaveVideoDir;
	}

	public void setSaveVideoDir(String dir) {
		mSaveVideoDir = dir;
	}

	/** The file name of the current (or last) video, with its suffix. */
	public String getVideoName() {
		return mVideoName;
	}

	public String getVideoSuffix() {
		return VIDEO_SUFFIX;
	}

	public boolean getIsRecording() {
		return isRecording;
	}

	/** True once a recording has been ended, until the next one starts. */
	public boolean getIsStopped() {
		return isStopped;
	}

	/** Whether the board should build new frames: only while recording and not paused. */
	public boolean isRefreshImage() {
		return isRecording && !isPause;
	}

	/**
	 * Starts a new video named after the current time in the save directory. Returns 1 when
	 * recording runs (also when it already did), otherwise an error code of 0 or less.
	 */
	public synchronized int startRecord() {
		if (isRecording) {
			return 1;
		}
		if (mVideoWidth <= 0 || mVideoHeight <= 0) {
			return ERROR_NO_SIZE;
		}
		File dir = new File(getSaveVideoDir());
		if (!dir.exists() && !dir.mkdirs()) {
			return ERROR_NO_STORAGE;
		}
		if (freeBytes(dir) < MIN_FREE_BYTES) {
			return ERROR_NO_STORAGE;
		}
		mVideoName = FileUtils.getDateFormatName() + VIDEO_SUFFIX;
		int result = RecordImageUtil.nativeStart(new File(dir, mVideoName).getAbsolutePath(), mVideoWidth,
				mVideoHeight, FRAME_RATE[mRecordLevel], SAMPLE_RATE, mRecordLevel);
		if (result != 1) {
			return result <= 0 ? result : ERROR_ENCODER;
		}
		mRecordedMs = 0;
		isPause = false;
		isStopped = false;
		isRecording = true;
		mCaptureThread = new Thread(new CaptureRunnable(), "RecordCapture");
		mCaptureThread.start();
		mAudioThread = new Thread(new AudioRunnable(), "RecordAudio");
		mAudioThread.start();
		return 1;
	}

	public void setIsPause(boolean pause) {
		isPause = pause;
	}

	/** Ends the recording; the video is then encoded and written in the background. */
	public synchronized void endRecord() {
		if (!isRecording) {
			return;
		}
		isRecording = false;
		isStopped = true;
		final Thread capture = mCaptureThread;
		final Thread audio = mAudioThread;
		mCaptureThread = null;
		mAudioThread = null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				join(capture);
				join(audio);
				finishVideo();
			}
		}, "RecordFinish").start();
	}

	/** Stops everything; an unfinished video is dropped. */
	public synchronized void release() {
		if (isRecording) {
			isRecording = false;
			join(mCaptureThread);
			join(mAudioThread);
			mCaptureThread = null;
			mAudioThread = null;
			RecordImageUtil.nativeAbort();
		}
		mMainHandler.removeCallbacksAndMessages(null);
	}

	private void finishVideo() {
		final int[] result = new int[1];
		Thread encoder = new Thread(new Runnable() {
			@Override
			public void run() {
				result[0] = RecordImageUtil.nativeFinish();
			}
		}, "RecordEncode");
		encoder.start();
		int last = 0;
		while (encoder.isAlive()) {
			int progress = Math.max(1, Math.min(99, RecordImageUtil.nativeGetProgress()));
			if (progress != last) {
				last = progress;
				postCodeState(progress);
			}
			try {
				encoder.join(200);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		postCodeState(CODE_SAVING);
		postCodeState(result[0] == 1 ? CODE_COMPLETE : (result[0] <= 0 ? result[0] : ERROR_ENCODER));
	}

	private void postCodeState(final int state) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mBoard.onVideoCodeState(state);
			}
		});
	}

	private static void join(Thread t) {
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static long freeBytes(File dir) {
		try {
			StatFs fs = new StatFs(dir.getAbsolutePath());
			return fs.getAvailableBytes();
		} catch (RuntimeException e) {
			return dir.getUsableSpace();
		}
	}

	/** Takes frames, counts recorded time and watches the storage. */
	private class CaptureRunnable implements Runnable {
		@Override
		public void run() {
			long last = System.currentTimeMillis();
			int reportedSecond = 0;
			long lastSpaceCheck = 0;
			boolean warned = false;
			while (isRecording) {
				long now = System.currentTimeMillis();
				if (!isPause) {
					mRecordedMs += now - last;
					int[] frame = mBoard.getRecordByteBuffer();
					if (frame != null && RecordImageUtil.nativeAddFrame(frame, mRecordedMs) <= 0) {
						LogUtil.show(TAG, "frame at " + mRecordedMs + " ms was refused");
					}
					final int second = (int) (mRecordedMs / 1000);
					if (second != reportedSecond) {
						reportedSecond = second;
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								mBoard.onRecordTimeChange(second);
							}
						});
					}
					if (now - lastSpaceCheck > 5000) {
						lastSpaceCheck = now;
						if (freeBytes(new File(getSaveVideoDir())) < MIN_FREE_BYTES) {
							if (!warned) {
								warned = true;
								mMainHandler.post(new Runnable() {
									@Override
									public void run() {
										mBoard.onRecordWarning(RecordState.RESISTANCE);
									}
								});
							}
						} else {
							warned = false;
						}
					}
				}
				last = now;
				try {
					Thread.sleep(getRecordRefIntervals());
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** Records the microphone while recording and not paused; without a microphone the video has no sound. */
	private class AudioRunnable implements Runnable {
		@Override
		public void run() {
			int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			if (minSize <= 0) {
				LogUtil.show(TAG, "no microphone, recording without sound");
				return;
			}
			AudioRecord recorder = null;
			try {
				recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, minSize * 2);
				if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
					LogUtil.show(TAG, "microphone not available, recording without sound");
					return;
				}
				short[] buffer = new short[minSize];
				recorder.startRecording();
				while (isRecording) {
					int n = recorder.read(buffer, 0, buffer.length);
					if (n > 0 && !isPause) {
						RecordImageUtil.nativeAddAudio(buffer, n, mRecordedMs);
					}
				}
				recorder.stop();
			} catch (RuntimeException e) {
				LogUtil.show(TAG, "sound recording failed: " + e);
			} finally {
				if (recorder != null) {
					recorder.release();
				}
			}
		}
	}
}

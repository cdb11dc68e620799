package cn.renrador.core.module;

/**
 * The video encoder of the whiteboard recorder, in the native library "RecordImageUtil" (built on
 * the ffmpeg libraries) that RecordBoardView loads in its static initialiser. One recording at a
 * time: start it with the output file and frame size, hand it ARGB frames and 16-bit mono PCM with
 * their times in milliseconds, then finish (encodes what is queued and writes the file) or abort.
 * Native code cannot load on a desktop JVM, so this path is only followed through the code there.
 */
final class RecordImageUtil {

	private RecordImageUtil() {
	}

	/** Opens the output; returns 1 on success, 0 or less as error code. */
	static native int nativeStart(String path, int width, int height, int frameRate, int sampleRate, int level);

	/** Queues one frame (width*height ARGB ints, rows packed) shown from ptsMs on; 0 or less on error. */
	static native int nativeAddFrame(int[] argb, long ptsMs);

	/** Queues length samples of sound starting at ptsMs; 0 or less on error. */
	static native int nativeAddAudio(short[] pcm, int length, long ptsMs);

	/** Encodes what is queued and closes the file (blocks); 1 on success, 0 or less as error code. */
	static native int nativeFinish();

	/** How far nativeFinish has come, 0 to 100. */
	static native int nativeGetProgress();

	/** Drops the recording and deletes the unfinished file. */
	static native void nativeAbort();
}

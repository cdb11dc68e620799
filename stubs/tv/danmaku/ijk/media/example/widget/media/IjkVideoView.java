package tv.danmaku.ijk.media.example.widget.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Stand-in for ijkplayer (not served by any registry; its player is native code that cannot run on these machines): IjkVideoView, a video area that takes its address and control bar like the real one but
 * plays nothing, since there is no decoder here. Opening an address shows, in the middle of the
 * black area, that the video cannot be played; start() records the wish to play (the control bar
 * shows it) but the position stays at 0 and {@link #isPlaying()} stays false. Stopping and
 * releasing clear the address; there are no tracks and no background playback. The screens
 * around the view keep working.
 */
public class IjkVideoView extends FrameLayout {
	private static final String TAG = "IjkVideoView";
	private static final String NO_DECODER = "无法播放视频：此设备没有视频解码器";

	private final TextView mMessageView;
	private Uri mUri;
	private boolean mStartRequested;
	private boolean mIsLive;
	private long mPosition;
	private MediaController mMediaController;
	private Activity mActivity;

	public IjkVideoView(Context context) {
		this(context, null);
	}

	public IjkVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setBackgroundColor(Color.BLACK);
		mMessageView = new TextView(context);
		mMessageView.setTextColor(Color.WHITE);
		mMessageView.setGravity(Gravity.CENTER);
		addView(mMessageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
	}

	/** Puts the control bar over the bottom of the video area. */
	public void setMediaController(AndroidMediaController controller) {
		if (mMediaController != null && mMediaController != controller && mMediaController.getParent() == this) {
			removeView(mMediaController);
		}
		mMediaController = controller;
		if (controller != null) {
			if (controller.getParent() instanceof ViewGroup && controller.getParent() != this) {
				((ViewGroup) controller.getParent()).removeView(controller);
			}
			if (controller.getParent() == null) {
				addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			}
			controller.setIsZhiBo(mIsLive);
			controller.setMediaPlayer(this);
		}
	}

	public void setVideoPath(String path) {
		setVideoURI(path != null ? Uri.parse(path) : null);
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		mPosition = 0;
		mStartRequested = false;
		if (uri != null) {
			Log.i(TAG, "cannot open " + uri + ": no video decoder on this machine");
			mMessageView.setText(NO_DECODER);
		} else {
			mMessageView.setText("");
		}
		refreshController();
	}

	public void start() {
		if (mUri == null) {
			return;
		}
		mStartRequested = true;
		refreshController();
	}

	void pause() {
		mStartRequested = false;
		refreshController();
	}

	public void stop() {
		stopPlayback();
	}

	/** Always false: nothing is decoded here. */
	public boolean isPlaying() {
		return false;
	}

	boolean isStartRequested() {
		return mStartRequested;
	}

	long getCurrentPosition() {
		return mPosition;
	}

	long getDuration() {
		return 0;
	}

	/** The position as "mm:ss" (it stays at the start). */
	public String getCurrentTime() {
		return MediaController.formatTime(mPosition);
	}

	public void stopPlayback() {
		mUri = null;
		mStartRequested = false;
		mPosition = 0;
		mMessageView.setText("");
		refreshController();
	}

	/** Releases the player; with clearTargetState a requested start is forgotten too. */
	public void release(boolean clearTargetState) {
		if (clearTargetState) {
			mStartRequested = false;
		}
		refreshController();
	}

	/** Background playback is never available here. */
	public boolean isBackgroundPlayEnabled() {
		return false;
	}

	/** Without background playback, going to the background stops the video. */
	public void enterBackground() {
		stopPlayback();
	}

	public void stopBackgroundPlay() {
		refreshController();
	}

	/** No media is decoded, so there are no tracks. */
	public ITrackInfo[] getTrackInfo() {
		return new ITrackInfo[0];
	}

	public void selectTrack(int stream) {
		Log.w(TAG, "selectTrack(" + stream + "): no such track");
	}

	public void deselectTrack(int stream) {
		Log.w(TAG, "deselectTrack(" + stream + "): no such track");
	}

	/** -1: no track of the type is selected. */
	public int getSelectedTrack(int trackType) {
		return -1;
	}

	/** Marks the stream as live (the control bar then shows no position). */
	public void isZhibo(boolean isLive) {
		mIsLive = isLive;
		if (mMediaController != null) {
			mMediaController.setIsZhiBo(isLive);
		}
	}

	/** The screen that shows the video; its window is kept awake while a start is requested. */
	public void setActivity(Activity activity) {
		mActivity = activity;
		refreshController();
	}

	public void setFragmentActivity(FragmentActivity activity) {
		setActivity(activity);
	}

	private void refreshController() {
		if (mMediaController != null) {
			mMediaController.updateViews();
		}
		if (mActivity != null && mActivity.getWindow() != null) {
			if (mStartRequested) {
				mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}
}

package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for ijkplayer (not served by any registry; its player is native code that cannot run on these machines): the app's customised MediaController, a control bar laid over the bottom of an
 * {@link IjkVideoView}: play/pause, the position ("mm:ss", hidden for live streams) and a
 * full-screen button that calls the screen's {@link onClickIsFullScreenListener}.
 */
public class MediaController extends FrameLayout {

	/** The screen's full-screen switch. */
	public interface onClickIsFullScreenListener {
		void setOnClickIsFullScreen();
	}

	private final Button mPlayButton;
	private final TextView mTimeView;
	private final Button mFullScreenButton;
	private IjkVideoView mPlayer;
	private onClickIsFullScreenListener mFullScreenListener;
	private boolean mIsLive;

	public MediaController(Context context) {
		super(context);
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0x80000000);
		mPlayButton = new Button(context);
		mPlayButton.setText("\u25B6");
		mPlayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null) {
					return;
				}
				if (mPlayer.isPlaying() || mPlayer.isStartRequested()) {
					mPlayer.pause();
				} else {
					mPlayer.start();
				}
				updateViews();
			}
		});
		mTimeView = new TextView(context);
		mTimeView.setTextColor(Color.WHITE);
		mFullScreenButton = new Button(context);
		mFullScreenButton.setText("\u26F6");
		mFullScreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFullScreenListener != null) {
					mFullScreenListener.setOnClickIsFullScreen();
				}
			}
		});
		bar.addView(mPlayButton);
		bar.addView(mTimeView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(mFullScreenButton);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		updateViews();
	}

	public void setClickIsFullScreenListener(onClickIsFullScreenListener listener) {
		mFullScreenListener = listener;
	}

	/** Live streams have no position to show. */
	public void setIsZhiBo(boolean isLive) {
		mIsLive = isLive;
		updateViews();
	}

	/** The position of the attached player as "mm:ss" ("h:mm:ss" from one hour on). */
	public String getCurrentTime() {
		return formatTime(mPlayer != null ? mPlayer.getCurrentPosition() : 0);
	}

	void setMediaPlayer(IjkVideoView player) {
		mPlayer = player;
		updateViews();
	}

	void updateViews() {
		boolean playing = mPlayer != null && (mPlayer.isPlaying() || mPlayer.isStartRequested());
		mPlayButton.setText(playing ? "\u275A\u275A" : "\u25B6");
		mTimeView.setVisibility(mIsLive ? View.INVISIBLE : View.VISIBLE);
		mTimeView.setText(getCurrentTime() + " / " + formatTime(mPlayer != null ? mPlayer.getDuration() : 0));
	}

	static String formatTime(long ms) {
		long s = Math.max(0, ms) / 1000;
		if (s >= 3600) {
			return String.format(java.util.Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
		}
		return String.format(java.util.Locale.US, "%02d:%02d", s / 60, s % 60);
	}
}

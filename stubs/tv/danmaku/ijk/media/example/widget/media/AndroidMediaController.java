package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;

/**
 * Stand-in for ijkplayer (not served by any registry; its player is native code that cannot run on these machines): AndroidMediaController, the control bar the app's video screens create for an
 * {@link IjkVideoView}. The boolean of the constructor asked for fast-forward buttons; this bar
 * has none, so it only keeps the choice.
 */
public class AndroidMediaController extends MediaController {
	private final boolean mUseFastForward;

	public AndroidMediaController(Context context, boolean useFastForward) {
		super(context);
		mUseFastForward = useFastForward;
	}
}

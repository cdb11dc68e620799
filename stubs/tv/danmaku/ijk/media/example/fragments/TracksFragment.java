package tv.danmaku.ijk.media.example.fragments;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Stand-in for ijkplayer (not served by any registry; its player is native code that cannot run on these machines): the track interface of the sample's TracksFragment. The screens that show video
 * implement {@link ITrackHolder}; the track list screen itself is not used by the app.
 */
public final class TracksFragment {

	private TracksFragment() {
	}

	/**
	 * A screen that shows video: gives and switches the tracks of the playing media, and opens a
	 * video address (starting it at once when isStart is set).
	 */
	public interface ITrackHolder {
		void initVideo(String url, boolean isStart);

		ITrackInfo[] getTrackInfo();

		int getSelectedTrack(int trackType);

		void selectTrack(int stream);

		void deselectTrack(int stream);
	}
}

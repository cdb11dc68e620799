package tv.danmaku.ijk.media.player.misc;

/**
 * Stand-in for ijkplayer (not served by any registry; its player is native code that cannot run on these machines): ITrackInfo, one audio, video or subtitle track of the playing media. No media is decoded
 * here, so no track is ever listed.
 */
public interface ITrackInfo {
}

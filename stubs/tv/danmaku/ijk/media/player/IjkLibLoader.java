package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer (not served by any registry; its player is native code that cannot run on these machines): IjkLibLoader, loads one of the player's native libraries by name.
 */
public interface IjkLibLoader {
	void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}

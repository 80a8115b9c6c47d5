package top.apps.beautiful.adzan.termerdu.adzanmecca;

/**
 * One audio cache entry, kept by AudioCacheMap under the track's URI.
 */
public final class CacheItem {
	/**
	 * One enum for the download states the cache service sets and the playback states the
	 * playlist screen sets, since both go through the same setState.
	 */
	public enum CacheState {
		NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, PAUSED, STOPPED
	}

	private static final CacheItem EMPTY = new CacheItem();

	/** True while a complete copy of the track is at path. */
	boolean cached;
	CacheState state = CacheState.NONE;
	/** Where the cached copy is or will be written; never null. */
	String path = "";
	/** The playback position in milliseconds. */
	int position;

	CacheItem() {
	}

	/**
	 * The shared blank item returned for an unknown URI. Nobody may change it.
	 */
	static CacheItem empty() {
		return EMPTY;
	}

	CacheItem copy() {
		final CacheItem item = new CacheItem();
		item.cached = this.cached;
		item.state = this.state;
		item.path = this.path;
		item.position = this.position;
		return item;
	}
}

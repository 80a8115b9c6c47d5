package top.apps.beautiful.adzan.termerdu.adzanmecca;

/**
 * The audio cache, keyed by track URI. AudioCacheMap holds the entries; AudioCacheService
 * delegates to one.
 */
public interface CacheStore {
	/** The folder cached files go to; "" when unknown. */
	String getDirectory();

	/** The entry for the URI, or CacheItem.empty() when there is none. */
	CacheItem getItem(String uri);

	/** Sets the playback position. */
	void update(String uri, int position);

	/** Sets the playback position and the state. */
	void update(String uri, int position, CacheItem.CacheState state);

	void setPath(String uri, String path);

	void setState(String uri, CacheItem.CacheState state);

	void setDownloaded(String uri, boolean downloaded);

	/** The listener told of state changes; null for none. */
	void setListener(CacheListener listener);

	boolean contains(String uri);

	/** True when the entry's file was downloaded completely and not deleted since. */
	boolean isCached(String uri);

	CacheItem.CacheState getState(String uri);

	/** "" when unknown. */
	String getFilePath(String uri);

	/** "" when unknown. */
	String getMimeType(String uri);

	/** A path inside getDirectory() for the URI's file, the same each time for one URI. */
	String buildFilePath(String uri);
}

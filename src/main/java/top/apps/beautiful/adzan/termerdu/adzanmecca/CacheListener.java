package top.apps.beautiful.adzan.termerdu.adzanmecca;

/**
 * Told of every change of an entry's state in a CacheStore.
 */
public interface CacheListener {
	void onStateChanged(String uri, CacheItem.CacheState state);
}

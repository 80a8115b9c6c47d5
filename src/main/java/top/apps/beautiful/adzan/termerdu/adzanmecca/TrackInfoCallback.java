package top.apps.beautiful.adzan.termerdu.adzanmecca;

/**
 * Told when a track's tags are known; a null TrackInfo means the track has none.
 */
interface TrackInfoCallback {
	void onTrackInfoLoaded(TrackInfo trackInfo);
}

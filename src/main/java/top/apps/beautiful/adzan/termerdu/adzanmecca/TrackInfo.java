package top.apps.beautiful.adzan.termerdu.adzanmecca;

/**
 * The tags of a track file; a missing tag may be null.
 */
final class TrackInfo {
	String artist;
	String album;
	String year;
}

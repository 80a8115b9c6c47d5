package top.apps.beautiful.adzan.termerdu.adzanmecca;

/**
 * How podcast episodes are played: STREAM plays them from the network.
 */
enum PodcastMode {
	STREAM
}

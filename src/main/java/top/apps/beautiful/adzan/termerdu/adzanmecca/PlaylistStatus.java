package top.apps.beautiful.adzan.termerdu.adzanmecca;

/**
 * The playlist managers' states. The names are stored in preferences and sent in broadcasts, so
 * they must not change.
 */
enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING, SAVING, SAVED, ERROR_SAVING,
	EXPANDING, EXPANDED, CANCELLED_EXPANDING, ERROR_EXPANDING
}

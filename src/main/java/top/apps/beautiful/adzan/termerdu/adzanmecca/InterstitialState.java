package top.apps.beautiful.adzan.termerdu.adzanmecca;

/**
 * The states of an interstitial ad, as InterstitialHelperBase.getState() reports them.
 */
final class InterstitialState {
	static final int IDLE = 0;
	static final int LOADED = 1;
	static final int SHOWING = 2;
	static final int CLOSED = 3;

	private InterstitialState() {
	}
}

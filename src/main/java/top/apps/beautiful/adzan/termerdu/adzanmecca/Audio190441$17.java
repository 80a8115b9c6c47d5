package top.apps.beautiful.adzan.termerdu.adzanmecca;

/**
 * Callback that shows the track info dialog once track info is available.
 */
final class Audio190441$17 implements TrackInfoCallback {
	final Audio190441 owner;
	final AudioItem item;

	Audio190441$17(final Audio190441 param1, final AudioItem param2) {
		this.owner = param1;
		this.item = param2;
	}

	@Override
	public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
		// Dialog 3 is removed before dialog 2 opens. A null trackInfo leaves artist, album and
		// year as empty strings, never null.
		this.owner.removeDialog(3);
		this.owner.resetTrackInfo();
		this.owner.trackInfoTitle = this.item.title;
		if (trackInfo != null) {
			this.owner.trackInfoArtist = trackInfo.artist;
			this.owner.trackInfoAlbum = trackInfo.album;
			this.owner.trackInfoYear = trackInfo.year;
		} else {
			this.owner.trackInfoArtist = "";
			this.owner.trackInfoAlbum = "";
			this.owner.trackInfoYear = "";
		}
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.item.description;
		this.owner.updateTrackInfoViews();
		this.owner.showingTrackInfo = true;
		// Runs after the fields are set and the views updated.
		this.owner.prepareTrackInfoView();
		this.owner.showDialog(2);
	}
}

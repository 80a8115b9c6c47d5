package top.apps.beautiful.adzan.termerdu.adzanmecca;

/**
 * Callback that shows the track info dialog once track info is available.
 */
final class Audio190441_ShowTrackInfo implements TrackInfoCallback {
	final Audio190441 owner;
	final AudioItem item;

	Audio190441_ShowTrackInfo(final Audio190441 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
		// The progress dialog is removed before the track info dialog opens. A null trackInfo
		// leaves artist, album and year as empty strings, never null.
		this.owner.removeDialog(Audio190441.GET_TRACK_INFORMATION_DIALOG);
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
		this.owner.showDialog(Audio190441.TRACK_INFO_DIALOG);
	}
}

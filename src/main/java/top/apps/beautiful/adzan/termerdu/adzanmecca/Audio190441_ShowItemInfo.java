package top.apps.beautiful.adzan.termerdu.adzanmecca;

/**
 * Shows the track info dialog using only the audio item's own details.
 */
final class Audio190441_ShowItemInfo implements Runnable {
	final Audio190441 owner;
	final AudioItem item;

	Audio190441_ShowItemInfo(final Audio190441 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		// Unlike the callback variant, prepareTrackInfoView runs before the fields are filled; artist,
		// album and year are always empty here.
		this.owner.removeDialog(Audio190441.GET_TRACK_INFORMATION_DIALOG);
		this.owner.resetTrackInfo();
		this.owner.prepareTrackInfoView();
		this.owner.trackInfoTitle = this.item.title;
		this.owner.trackInfoArtist = "";
		this.owner.trackInfoAlbum = "";
		this.owner.trackInfoYear = "";
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.item.description;
		this.owner.updateTrackInfoViews();
		this.owner.showingTrackInfo = true;
		this.owner.showDialog(Audio190441.TRACK_INFO_DIALOG);
	}
}

package top.apps.beautiful.adzan.termerdu.adzanmecca;

/**
 * Shows the track info dialog using only the audio item's own details.
 */
final class Audio190441$18 implements Runnable {
	final Audio190441 owner;
	final AudioItem item;

	Audio190441$18(final Audio190441 param1, final AudioItem param2) {
		this.owner = param1;
		this.item = param2;
	}

	@Override
	public final void run() {
		// Unlike the callback variant, prepareTrackInfoView runs before the fields are filled; artist,
		// album and year are always empty here.
		this.owner.removeDialog(3);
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
		this.owner.showDialog(2);
	}
}

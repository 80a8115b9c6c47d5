package top.apps.beautiful.adzan.termerdu.adzanmecca;

/**
 * Shows dialog 2 with only the item's title and description, and every other track field empty.
 */
final class Audio190467$18 implements Runnable {
	final Audio190467 owner;
	final AudioItem item;
	Audio190467$18(final Audio190467 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.resetTrackInfo();
		owner.prepareTrackInfoView();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.updateTrackInfoViews();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}

package top.apps.beautiful.adzan.termerdu.adzanmecca;

final class Audio190467$17 implements TrackInfoCallback {
	final Audio190467 owner;
	final AudioItem item;
	Audio190467$17(final Audio190467 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void onTrackInfoLoaded(final TrackInfo rawTrackInfo) {
		// Dialog 3 is dismissed first. Title and description always come from the item, even when
		// track info was loaded.
		owner.removeDialog(3);
		
		owner.resetTrackInfo();
		owner.trackInfoTitle = item.title;
		
		if (rawTrackInfo != null) {
			owner.trackInfoArtist = rawTrackInfo.artist;
			owner.trackInfoAlbum = rawTrackInfo.album;
			owner.trackInfoYear = rawTrackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.updateTrackInfoViews();
		owner.showingTrackInfo = true;
		owner.prepareTrackInfoView();
		owner.showDialog(2);
	}
}

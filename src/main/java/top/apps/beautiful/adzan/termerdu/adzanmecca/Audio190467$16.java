package top.apps.beautiful.adzan.termerdu.adzanmecca;

final class Audio190467$16 implements StreamMetadataTask.LoadListener {
	final Audio190467 owner;
	final AudioItem item;
	Audio190467$16(final Audio190467 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void onError(final String htmlRetrieved, final int httpErrorCode) {
		// Remember the page that was returned for these error codes
		switch (httpErrorCode) {
			// Only codes -1 and -3 keep the returned page in owner.lastBadHtml; every other
			// error code is ignored.
			case -1:
			case -3:
				owner.lastBadHtml = htmlRetrieved;
				break;
			default:
				break;
		}
	}
	@Override
	public final void onLoaded(final StreamMetadata metadata) {
		owner.showTrackInfo(item, metadata);
	}
}

/*
 * Receives the outcome of a stream metadata load for one audio item. A successful load shows that
 * item's track info on the owner. Error codes -1 and -3 store the returned HTML on the owner, and
 * any other code is ignored.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

/**
 * Listener for the result of loading stream metadata for an audio item.
 */
final class Audio190441_MetadataListener implements StreamMetadataTask.LoadListener {
	final Audio190441 owner;
	final AudioItem item;

	Audio190441_MetadataListener(final Audio190441 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onError(final String lastBadHtml, final int errorCode) {
		switch (errorCode) {
			case -3:
			case -1: {
				this.owner.lastBadHtml = lastBadHtml;
				break;
			}
		}
	}

	@Override
	public final void onLoaded(final StreamMetadata metadata) {
		this.owner.showTrackInfo(this.item, metadata);
	}
}

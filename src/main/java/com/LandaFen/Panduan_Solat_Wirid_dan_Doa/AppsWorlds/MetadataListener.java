/*
 * Passes metadata-fetch callbacks for one audio item on to its owning Audio287264.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

final class MetadataListener implements MetadataFetchTask.TrackListener {
	
	final Audio287264 owner;

	final AudioItem item;
	
	MetadataListener(final Audio287264 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadataFetched(final TrackMetadata metadata) {
		owner.showTrackMetadata(item, metadata);
	}
	
	@Override
	public final void onBroadcastingState(final String lastErrorHtml, final int broadcastingState) {
		// Only states -3 and -1 store the error HTML on the owner; any other state leaves it
		// unchanged.
		if (broadcastingState == -3 ||
				broadcastingState == -1) {
			this.owner.lastErrorHtml = lastErrorHtml;
		}
	}

}

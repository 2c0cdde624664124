/*
 * Passes loaded metadata on to the activity's track-info dialog and, for error codes -3 and -1,
 * keeps the error content in lastBadHtml.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

final class AudioTrackListener implements MetadataTask.Listener {

	final Audio287267 activity;
	final AudioItem item;

	AudioTrackListener(Audio287267 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata track) {
		activity.showTrackInfoDialog(item, track);
	}

	@Override
	public final void onError(String errorContent, int errorCode) {
		// Any other error code is ignored and leaves lastBadHtml unchanged.
		if (errorCode == -3 || errorCode == -1) {
			activity.lastBadHtml = errorContent;
		}
	}

}

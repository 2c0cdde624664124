package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

final class Audio287258$16
        implements MetadataFetchTask.TrackListener {
    final AudioItem item;

    final Audio287258 owner;

    Audio287258$16(Audio287258 owner1, AudioItem item1) {
        super();
        this.owner = owner1;
        this.item = item1;
    }

    @Override
    public final void onMetadata(TrackMetadata track) {
        Audio287258.access$3300(this.owner, this.item, track);
    }

    /**
     * Only error codes -3 and -1 keep the HTML. Any other code leaves lastErrorHtml unchanged.
     */
    @Override
    public final void onError(String errorHtml, int lastError) {
        if ((lastError == -3) || (lastError == -1)) {
            this.owner.lastErrorHtml = errorHtml;
        }
    }
}

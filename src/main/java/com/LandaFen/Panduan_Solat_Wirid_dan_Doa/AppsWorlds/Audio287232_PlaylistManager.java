/*
 * Loads, expands and saves one playlist on an IntentService worker thread, one queued intent at a
 * time, and reports each outcome through local broadcasts. The playlist lives in the static
 * currentPlaylist: LOAD replaces it, EXPAND rebuilds it from string-array resources and may then
 * save it, and SAVE writes it to a file. Every status change goes both into the status field and
 * into SharedPreferences, so the static getStatus, isLoading and related queries work from other
 * components without a reference to the service. CANCEL is acted on in onStartCommand on the main
 * thread, where it sets a flag and cancels the live loader or expander. onHandleIntent checks that
 * flag and those objects after loading, and before and after expanding.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio287232_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives a single service instance; LOAD and EXPAND replace it, while EXPAND
     * and SAVE read it through getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * writes it on the worker thread; broadcastError and onDestroy read it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and never cleared in this class, so any later LOAD or EXPAND
     * handled by the same instance reports cancellation.
     */
    private volatile boolean cancelled = false;
    /**
     * Kept in fields so that CANCEL and onDestroy, on the main thread, can reach whatever the
     * worker thread is currently using.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Assigned in onCreate; every broadcast helper depends on it, so none of them may run before
     * onCreate.
     */
    private LocalBroadcastManager broadcastManager;

    public Audio287232_PlaylistManager() {
        super("Audio287232_PlaylistManager");
    }

    static Intent createLoadIntent(Context context, String playlistFilename) {
        // The action string starts with getPackagePrefix(), but the extra keys below use a
        // different prefix.
        Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.action.LOAD", null, context, Audio287232_PlaylistManager.class);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME", playlistFilename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so a playlist started this
        // way loads whatever its file timestamp. Without this extra, onHandleIntent would fall
        // back to one day.
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when the loader failed or was
     * cancelled, and the status says which. If open fails without throwing, the status becomes
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAge) {
        Playlist playlist = null;
        this.playlistLoader = new Playlist.PlaylistLoader();
        if (this.playlistLoader != null) {
            try {
                // The time is taken before open, so age is measured from the start of the load.
                long now = System.currentTimeMillis();
                this.playlistLoader.open(this, playlistFilename);
                // If the loader was cancelled but did not fail, neither branch runs and the status
                // stays as the caller left it. onHandleIntent then reports CANCELLED_LOADING.
                if ((!this.playlistLoader.isCancelled()) && (!this.playlistLoader.hasFailed())) {
                    long lastModified = this.playlistLoader.timestamp;
                    // Example: now = 1000 and timestamp = 400 give age 600. With maxAge 500 that
                    // is STALE. A timestamp later than now gives a negative age, which is also
                    // treated as stale.
                    long age = now - lastModified;
                    // a non-positive maxAge disables the staleness check
                    if ((maxAge > 0L) && ((age < 0L) || (age > maxAge))) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }

                    playlist = this.playlistLoader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else if (this.playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status last persisted by persistStatus. It returns UNKNOWN when nothing has been
     * stored yet, for example before the service ever ran.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Mode 0 is Context.MODE_PRIVATE. The file name must match the one in persistStatus.
        SharedPreferences prefs = context.getSharedPreferences("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager", 0);
        if ((prefs != null) && (prefs.contains("STATUS"))) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * This is the prefix of the action and broadcast names used here; the extra keys use a
     * different prefix.
     */
    public static String getPackagePrefix() {
        return "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        // This write has no locking. It is called from the worker thread in onHandleIntent.
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlistToSave, String playlistFilename) {
        // A null playlist, for example SAVE before any LOAD, or a null or empty filename gives
        // ERROR_SAVING. The error broadcast carries the filename only when it is non-null.
        if ((playlistToSave == null) || (playlistFilename == null) || ("".equals(playlistFilename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
            return;
        }
        // SAVING is set before writing, so that isSavingOrExpanding reports it and onDestroy
        // leaves the loader alone instead of cancelling the save.
        setStatus(PlaylistStatus.SAVING);

        // The new loader replaces the field, so a CANCEL arriving during the save targets this
        // loader.
        this.playlistLoader = new Playlist.PlaylistLoader(playlistToSave);
        if (this.playlistLoader == null) {
            return;
        }
        try {
            this.playlistLoader.save(this, playlistFilename);
            // SAVED is set only after save returns without an exception.
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(playlistFilename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        }
    }

    private void setStatus(PlaylistStatus statusValue) {
        // Both updates are needed: the field feeds broadcastError and onDestroy, and the stored
        // copy feeds the static queries.
        this.status = statusValue;
        persistStatus("STATUS", statusValue);
    }

    private void broadcastPlaylistSaved(String playlistFilename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory("android.intent.category.DEFAULT");
        broadcastIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME", playlistFilename);
        this.broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void persistStatus(String name, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, status.name());
                // commit() writes synchronously on the calling thread, the worker thread for
                // intent handling, and ignores the boolean result.
                editor.commit();
            }
        }
    }

    private void broadcastError(String playlistFilename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory("android.intent.category.DEFAULT");
        // The status sent is the current field value, so every caller sets the failure status
        // before calling this method.
        broadcastIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.STATUS", this.status.name());
        if (playlistFilename != null) {
            broadcastIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME", playlistFilename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING also counts as loading. For example, a persisted EXPANDING makes isExpanding,
        // isLoading and isSavingOrExpanding all return true.
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent reaches onHandleIntent, so the broadcasts there always
        // have a manager.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // During SAVING the loader is not marked cancelled, so a save in progress can still
        // complete. An active expander is cancelled whatever the status is.
        if ((this.status != PlaylistStatus.SAVING) && (this.playlistLoader != null)) {
            if ((this.playlistLoader.isPending()) || (this.playlistLoader.isRunning())) {
                // The loader's state is set directly rather than through a method; isCancelled is
                // then expected to report it.
                this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if ((this.playlistExpander != null) &&
                ((this.playlistExpander.isPending()) || (this.playlistExpander.isRunning()))) {
            this.playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its single worker thread, one intent at a time, so LOAD,
        // EXPAND and SAVE never overlap within one instance.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the filename is checked, so isLoading is true for the
                // whole attempt.
                setStatus(PlaylistStatus.LOADING);
                String playlistFilename = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME");
                // 86400000 ms is 24 × 60 × 60 × 1000, one day. It applies only when the intent
                // lacks the extra; createLoadIntent always supplies 0.
                long maxAge = intent.getLongExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if ((playlistFilename != null) && (!"".equals(playlistFilename))) {
                    Playlist playlist = loadPlaylist(playlistFilename, maxAge);

                    // Cancellation is checked before the null result, so a cancelled load sends
                    // the error broadcast rather than PLAYLIST_NOT_LOADED. A cancelled expander
                    // left over from an earlier EXPAND on this instance also counts.
                    if ((this.cancelled) || ((this.playlistLoader != null) && (this.playlistLoader.isCancelled())) || ((this.playlistExpander != null) && (this.playlistExpander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                        return;
                    }

                    if (playlist == null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory("android.intent.category.DEFAULT");
                        // The status tells receivers why loading ended: STALE, NOT_FOUND,
                        // or ERROR_LOADING.
                        broadcastIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.STATUS", this.status.name());
                        broadcastIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME", playlistFilename);
                        this.broadcastManager.sendBroadcast(broadcastIntent);
                    } else {
                        // The playlist is stored before AudioService is notified and before the
                        // broadcast, so both can read it through getCurrentPlaylist. The status
                        // remains FRESH, as loadPlaylist set it.
                        setCurrentPlaylist(playlist);
                        AudioService.onPlaylistLoaded(playlist);
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory("android.intent.category.DEFAULT");
                        broadcastIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME", playlistFilename);
                        broadcastIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        this.broadcastManager.sendBroadcast(broadcastIntent);
                    }

                } else {
                    // A null or empty filename fails here without ever creating a loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }

            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlistToExpand = getCurrentPlaylist();
                String playlistId = null;
                Playlist expandedPlaylist;
                // With no current playlist to expand, the outer else below reports ERROR_EXPANDING
                // with neither a filename nor an id.
                if (playlistToExpand != null) {
                    playlistId = playlistToExpand.id;
                    // Each missing resource id defaults to 0.
                    int filesResId = intent.getIntExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String playlistFilename = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;

                    // A null filename passes this check, because "".equals(null) is false. A save
                    // requested with it then ends in ERROR_SAVING inside savePlaylist.
                    if (!"".equals(playlistFilename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    expandedPlaylist = null;
                    // Checked before any resource work, so a CANCEL that arrived earlier skips the
                    // expansion completely.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                        expandedPlaylist = null;
                        return;
                    } else if (playlistToExpand != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander starts from the old playlist's id and title, then
                            // copies its description, image, author and website. Its tracks come
                            // from the four resource arrays.
                            this.playlistExpander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
                            if (this.playlistExpander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                this.playlistExpander.description = playlistToExpand.description;
                                this.playlistExpander.image = playlistToExpand.image;
                                this.playlistExpander.author = playlistToExpand.author;
                                this.playlistExpander.website = playlistToExpand.website;
                                expandedPlaylist = this.playlistExpander.addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                expandedPlaylist = null;
                            }
                        }
                    }

                    // Checked after build, so a cancel that arrives during addTracks or build
                    // discards the result instead of publishing it.
                    if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist before currentPlaylist is
                        // replaced.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        // Receivers of the broadcast below can already read the expanded playlist
                        // through getCurrentPlaylist.
                        setCurrentPlaylist(expandedPlaylist);
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory("android.intent.category.DEFAULT");
                        broadcastIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                        this.broadcastManager.sendBroadcast(broadcastIntent);

                        // Saving moves the persisted status on from EXPANDED to SAVING and then to
                        // SAVED or ERROR_SAVING, and it sends its own broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, playlistFilename);
                            return;
                        }
                    } else {
                        // expandedPlaylist is still null here when getResources returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String playlistFilename = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME");
                // This saves whatever playlist is current at this moment; savePlaylist sets SAVING
                // again and handles a null playlist or filename.
                savePlaylist(getCurrentPlaylist(), playlistFilename);

            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a CANCEL takes effect while
        // an earlier intent is still being handled on the worker thread.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                if (this.playlistLoader != null) {
                    this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.playlistExpander != null) {
                    this.playlistExpander.cancel();
                }
                // The CANCEL intent is still passed to super below and queued, and onHandleIntent
                // does nothing with it.
                stopSelf();
            }
        }
        // The superclass queues the intent for onHandleIntent and supplies the restart mode.
        return super.onStartCommand(intent, flags, startId);
    }
}

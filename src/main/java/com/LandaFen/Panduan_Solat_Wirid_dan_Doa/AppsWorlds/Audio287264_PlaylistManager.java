/*
 * Runs playlist work (load, expand, save) on the IntentService worker thread, reports each outcome
 * as a local broadcast and writes every status change to SharedPreferences so other components can
 * poll it through the static readers. Load and expand store their result in the static
 * sharedPlaylist, and expand and save both start from that playlist, so expand only succeeds after
 * a playlist has been loaded or set. ACTION_CANCEL is caught in onStartCommand on the main thread,
 * where it sets volatile flags on the current loader and expander. The worker checks those flags
 * once loading or expanding returns, and broadcasts a cancelled status instead of a result.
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

public class Audio287264_PlaylistManager extends IntentService {
	/**
	 * Every action and broadcast name starts with this prefix, and getActionPrefix exposes it so
	 * that receivers can build matching filters.
	 */
	private static final String ACTION_PREFIX =
			"com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287264.PlaylistManager.";
	// Extras use a prefix without the "Audio287264." part.
	private static final String EXTRA_PREFIX =
			"com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.";
	private static final String ACTION_LOAD =
			ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND =
			ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE =
			ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL =
			ACTION_PREFIX + "action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR =
			ACTION_PREFIX + "broadcast.ERROR";
	private static final String EXTRA_STATUS =
			EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_FILENAME =
			EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS =
			EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID =
			EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID =
			EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	/**
	 * The SharedPreferences file that holds the persisted status, stored under PREF_STATUS as the
	 * enum constant's name.
	 */
	private static final String PREFS_NAME =
			"com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287264.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	/**
	 * Static, so it outlives any one service instance; only setSharedPlaylist writes it, after a
	 * successful load or expand.
	 */
	private static Playlist sharedPlaylist;
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread to cancel.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by ACTION_CANCEL in onStartCommand, and nothing here clears it again for this
	 * instance.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;
	/**
	 * Holds the last value given to setStatus; broadcastError and the not-loaded broadcast copy
	 * its name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audio287264_PlaylistManager() {
		super("Audio287264_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the staleness check, because loadPlaylist compares the age only
	 * when maxAgeMillis is above zero.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(Audio287264_PlaylistManager.ACTION_LOAD, null,
				context, Audio287264_PlaylistManager.class);
		intent.putExtra(Audio287264_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(Audio287264_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}

	/**
	 * @return The playlist that was loaded, if successful, or {@code null}
	 * otherwise.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// The loader is stored in the field, not a local, so that a cancel arriving during open
		// can reach it.
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader == null) {
			return playlist;
		}
		try {
			long now = System.currentTimeMillis();
			loader.open(this, filename);
			// A cancelled or failed load returns null; a failure sets ERROR_LOADING. The caller
			// then checks the cancel flags.
			if (loader.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			if (loader.isCancelled() || loader.hasFailed()) {
				return playlist;
			}
			// Example: now 10,000, timestamp 4,000 and max age 5,000 give an age of 6,000, which
			// is above the limit, so the result is STALE; a negative age, meaning a timestamp
			// later than now, also counts as stale.
			long age = now - loader.timestamp;
			if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
				// The playlist is too old.
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			playlist = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
		} catch (FileNotFoundException ex) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ex) {
			ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	
	/**
	 * Returns UNKNOWN when no status has been written yet; valueOf throws IllegalArgumentException
	 * if the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(
			ContextWrapper contextWrapper) {
		PlaylistStatus status =
				PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				Audio287264_PlaylistManager.PREFS_NAME, ContextWrapper.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			String status_str = prefs.getString(
					Audio287264_PlaylistManager.PREF_STATUS,
					PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(status_str);
		}

		return status;
	}
	
	public static String getActionPrefix() {
		return Audio287264_PlaylistManager.ACTION_PREFIX;
	}

	static void setSharedPlaylist(Playlist playlist) {
		Audio287264_PlaylistManager.sharedPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename ends with ERROR_SAVING and an error broadcast;
	 * broadcastError leaves out the filename extra when it is null.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		// SAVING is set before the write starts so that onDestroy sees it and does not mark this
		// loader cancelled.
		setStatus(PlaylistStatus.SAVING);

		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException ex) {
			ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Keeps the field and the persisted value in step; callers must set the status before
	 * broadcastError, which reads the field.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(Audio287264_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME,
				ContextWrapper.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the new status is on disk
				// before the matching broadcast goes out.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(Audio287264_PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Audio287264_PlaylistManager.EXTRA_STATUS,
				status.name());
		if (filename != null)
			intent.putExtra(Audio287264_PlaylistManager.EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(Audio287264_PlaylistManager.EXTRA_PLAYLIST_ID,
					playlistId);
		broadcaster.sendBroadcast(intent);
	}

	static Playlist getSharedPlaylist() {
		return Audio287264_PlaylistManager.sharedPlaylist;
	}

	/**
	 * These static checks read the persisted status, not the instance field, so they can be called
	 * without a reference to the service.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return Audio287264_PlaylistManager.readStatus(contextWrapper) ==
				PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus
		status = Audio287264_PlaylistManager.readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus
		status = Audio287264_PlaylistManager.readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses broadcaster; onCreate runs before any intent is handled, so
		// it is set by then.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A loader that is pending or running is marked cancelled unless a save is under way, so a
		// save can finish while the service shuts down.
		if (status != PlaylistStatus.SAVING &&
				loader != null && (loader.isPending() || loader.isRunning())) {
			// Stop a running load, but leave a save in progress alone.
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * IntentService runs this on its own worker thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (Audio287264_PlaylistManager.ACTION_LOAD.equals(action)) {
			// Load the specified playlist file.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(
					Audio287264_PlaylistManager.EXTRA_FILENAME);
			// The 24-hour default, 86,400,000 ms, applies only when the extra is missing;
			// createLoadIntent always passes 0.
			long maxAgeMillis = intent.getLongExtra(
					Audio287264_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
					24 * 60 * 60 * 1000);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			// Checked after the load returns because a cancel may arrive on the main thread while
			// the load is running; the cancelled status replaces whatever loadPlaylist set.
			if (cancelled ||
					(loader != null && loader.isCancelled()) ||
					(expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// EXTRA_STATUS here is STALE, NOT_FOUND or ERROR_LOADING.
			if (playlist == null) {
				Intent broadcast = new Intent();
				broadcast.setAction(
						Audio287264_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(Audio287264_PlaylistManager.EXTRA_STATUS,
						status.name());
				broadcast.putExtra(Audio287264_PlaylistManager.EXTRA_FILENAME,
						filename);
				broadcaster.sendBroadcast(broadcast);
				return;
			}
			if (playlist != null) {
				// AudioService receives the playlist before it becomes the shared playlist and
				// before the loaded broadcast is sent.
				AudioService.onPlaylistLoaded(playlist);
				Intent broadcast = new Intent();
				broadcast.setAction(
						Audio287264_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				setSharedPlaylist(playlist);
				broadcast.putExtra(Audio287264_PlaylistManager.EXTRA_FILENAME,
						filename);
				broadcast.putExtra(Audio287264_PlaylistManager.EXTRA_PLAYLIST_ID,
						playlist.id);
				broadcaster.sendBroadcast(broadcast);
			}
			return;
		}
		if (Audio287264_PlaylistManager.ACTION_EXPAND.equals(action)) {
			// Expand the shared playlist with the tracks from the given
			// resource arrays.
			setStatus(PlaylistStatus.EXPANDING);
			// Expanding needs a playlist already held in sharedPlaylist; without one it fails at
			// once with ERROR_EXPANDING.
			Playlist oldPlaylist = getSharedPlaylist();
			if (oldPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String oldPlaylistId = oldPlaylist.id;
			// Missing extras give 0, which getStringArray rejects with
			// Resources.NotFoundException.
			int filesRId = intent.getIntExtra(
					Audio287264_PlaylistManager.EXTRA_FILES_RES_ID, 0);
			int titlesRId = intent.getIntExtra(
					Audio287264_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
			int descRId = intent.getIntExtra(
					Audio287264_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesRId = intent.getIntExtra(
					Audio287264_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(
					Audio287264_PlaylistManager.EXTRA_FILENAME);
			// An empty filename turns saving off; a null filename still reads the flag, and if it
			// is true savePlaylist later fails with ERROR_SAVING.
			boolean _saveAfterExpanding = "".equals(filename) ? false :
					intent.getBooleanExtra(
							Audio287264_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
							false);
			Playlist newPlaylist = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, oldPlaylistId);
				return;
			} else if (oldPlaylist != null) {
				Resources r = getResources();
				if (r != null) {
					expander = new Playlist.PlaylistExpander(oldPlaylist.id,
							oldPlaylist.title);
					if (expander != null) {
						String[] f = r.getStringArray(filesRId);
						String[] t = r.getStringArray(titlesRId);
						String[] d = r.getStringArray(descRId);
						String[] k = r.getStringArray(trackTypesRId);
						// The id, title, description, author, creation date and version are copied
						// from the old playlist, so the expanded one keeps them.
						expander.description = oldPlaylist.description;
						expander.author = oldPlaylist.author;
						expander.creationDate = oldPlaylist.creationDate;
						expander.version = oldPlaylist.version;
						newPlaylist = expander.addTracks(f, t, d, k).build();
					}
				}
			}
			// A cancel during addTracks or build is reported as CANCELLED_EXPANDING, even if a new
			// playlist was built.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, oldPlaylistId);
				return;
			}
			if (newPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService is given the expanded playlist, before the shared playlist is replaced.
				AudioService.onPlaylistExpanded(newPlaylist);
				if (newPlaylist != null) {
					Intent broadcast = new Intent();
					broadcast.setAction(
							Audio287264_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					setSharedPlaylist(newPlaylist);
					broadcast.putExtra(Audio287264_PlaylistManager.EXTRA_PLAYLIST_ID,
							newPlaylist.id);
					broadcaster.sendBroadcast(broadcast);
				}
				// The save runs after the expanded broadcast, so receivers get EXPANDED first and
				// then SAVED or an error.
				if (_saveAfterExpanding) {
					savePlaylist(newPlaylist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, oldPlaylistId);
			}
			return;
		}
		if (Audio287264_PlaylistManager.ACTION_SAVE.equals(action)) {
			// Saves whatever playlist is shared now; if there is none, savePlaylist reports
			// ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			Playlist playlist = getSharedPlaylist();
			String filename = intent.getStringExtra(
					Audio287264_PlaylistManager.EXTRA_FILENAME);
			savePlaylist(playlist, filename);
			return;
		}
		if (Audio287264_PlaylistManager.ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand().
		}
		
	}
	
	/**
	 * Handles ACTION_CANCEL as soon as it arrives instead of waiting for the
	 * intent queue.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while the
        // worker is still busy; the cancel intent is still passed to super, and onHandleIntent
        // ignores it.
        if (intent != null) {
			String action = intent.getAction();
			if (Audio287264_PlaylistManager.ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}

        return super.onStartCommand(intent, flags, startId);
    }
	
}

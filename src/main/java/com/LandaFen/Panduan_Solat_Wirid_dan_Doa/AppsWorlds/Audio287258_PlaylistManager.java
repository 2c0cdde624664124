/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus both in a
 * field and in SharedPreferences, so the static helpers can check progress from any ContextWrapper
 * without holding the service. The playlist most recently loaded or expanded lives in a static
 * field that links the steps: expand and save both read it, so a load (or setLoadedPlaylist) must
 * come first. Cancel requests are handled in onStartCommand on the main thread, which is why the
 * state shared with the worker thread is volatile.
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

public class Audio287258_PlaylistManager  extends IntentService{
	
	/**
	 * The current step; sendError and the not-loaded broadcast read it, so it must be set before
	 * either is sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by onStartCommand on the main thread and read by onHandleIntent on the worker thread;
	 * once true it stays true for this service instance.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Static so it survives between service instances; EXPAND and SAVE read it, while LOAD and a
	 * successful EXPAND replace it.
	 */
	private static Playlist loadedPlaylist;
	private LocalBroadcastManager broadcaster;
	
	private static final String ACTION_PREFIX = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287258.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Differs from ACTION_PREFIX by lacking the Audio287258 segment, so code that reads these
	 * extras must use the keys exactly as written.
	 */
	private static final String EXTRA_PREFIX = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	/**
	 * Drops the trailing dot, so the preferences file is named by the action prefix without its
	 * final '.'.
	 */
	private static final String SHARED_PREFS_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
	
	private static final String STATUS = "STATUS";

	/**
	 * Builds a LOAD request; the explicit 0 max age turns the staleness check off, whereas a LOAD
	 * intent without this extra gets a one-day limit in onHandleIntent.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audio287258_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // 0 means never stale
		return intent;
	}
	
	/**
	 * Returns the playlist only when opening neither failed nor was cancelled and the file's
	 * timestamp is within the age limit; every other path returns null and leaves the reason in
	 * status. A cancelled load sets no status here, leaving LOADING for onHandleIntent to replace.
	 */
	private Playlist loadPlaylist(final String filename, final long maxPlaylistAgeMillis) {
		
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		
		if (playlistLoader != null) {
			try {
				// Taken before opening, so the time spent reading the file is not counted toward
				// the playlist's age.
				final long now = System.currentTimeMillis();
				playlistLoader.open(this, filename);
				// On cancel or failure this returns null; a failure sets ERROR_LOADING.
				final boolean loadingAbandoned = playlistLoader.isCancelled() || playlistLoader.hasFailed();
				if (!loadingAbandoned) {
					final long playlistAge = now - playlistLoader.timestamp;
					// A limit of 0 or less disables the check. With the default of 86,400,000 ms,
					// a file stamped 90,000,000 ms ago is STALE; a timestamp in the future
					// (negative age) is also treated as stale.
					if (maxPlaylistAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxPlaylistAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistLoader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Reads the status persisted by saveStatus and answers UNKNOWN when there are no preferences
	 * or no saved value; the stored text is turned back with valueOf, so it must be an enum
	 * constant name.
	 */
	static final PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences settings = contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, 0);
		if (settings != null && settings.contains(STATUS)) {
			status = PlaylistStatus.valueOf(settings.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Replaces the playlist that EXPAND and SAVE work on; onHandleIntent calls it before each
	 * success broadcast so receivers can fetch the new one with getLoadedPlaylist.
	 */
	static final void setLoadedPlaylist(final Playlist loadedPlaylist) {
		Audio287258_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}
	
	/**
	 * A null playlist or a null or empty filename skips writing and goes straight to ERROR_SAVING.
	 * A successful write broadcasts PLAYLIST_SAVED; any failure broadcasts ERROR with the filename
	 * and ERROR_SAVING as its status.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		final boolean ok = playlist != null && filename != null && !"".equals(filename);
		boolean error = false;
		if (ok) {
			setStatus(PlaylistStatus.SAVING);
			// Because status is SAVING while this loader is in use, onDestroy will not mark it as
			// cancelled.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null)
				try {
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					sendPlaylistSaved(filename);
				} catch (final IOException e) {
					e.printStackTrace();
					error = true;
				}
		} else {
			error = true;
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendError(filename, (String)null);
		}

	}

	/**
	 * Keeps the field and the persisted copy in step, so readStatus callers see the same step this
	 * instance is in.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS, status);
	}
	
	private void sendPlaylistSaved(final String filename) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcast);
	}

	private void saveStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences settings = getSharedPreferences(SHARED_PREFS_NAME, 0);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the value is stored before
				// any broadcast that follows.
				editor.commit();
			}
		}
	}

	/**
	 * The current status goes in as the reason, so callers set it first; the filename and playlist
	 * id are added only when non-null.
	 */
	private void sendError(final String filename, final String playlistId) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcast);
	}
	
	static final Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static final boolean isExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING counts as loading here too, so this is true during either step.
	 */
	static final boolean isLoading(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static final boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
			return true;
		else
			return false;
	}

	
	public Audio287258_PlaylistManager() {
		super("Audio287258_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled; every broadcast goes through it and stays within
		// this app's process.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// cancel loading
		if (status != PlaylistStatus.SAVING && playlistLoader != null &&
				(playlistLoader.isPending() || playlistLoader.isRunning()))
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		// cancel expansion
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				
				// Persisted at once, so isLoading reports true while the file is being read.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// One day in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000, used only when the
				// intent lacks the extra.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				
				if (filename != null && !"".equals(filename)) {
					
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					
					// Checked before the result, so a playlist that finished just as a cancel
					// arrived is discarded; the expander is included because a cancel cancels
					// both.
					final boolean userHasCancelled = (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
							(playlistExpander != null && playlistExpander.isCancelled()));
					if (userHasCancelled) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendError(filename, (String)null);
					} else if (playlist != null) {
						if (playlist != null) {
							// AudioService is told first, then the shared playlist is replaced and
							// PLAYLIST_LOADED carries the filename and id; the status stays FRESH
							// as loadPlaylist set it.
							AudioService.onPlaylistLoaded(playlist);
							// broadcast intent to UI so that it can update if necessary, and store playlist for later use
							final Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							setLoadedPlaylist(playlist);
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(broadcast);
						}
					} else {
						// failed to load playlist
						final Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The status carries the reason loadPlaylist recorded, such as STALE or
						// NOT_FOUND.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(broadcast);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendError(filename, (String)null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				
				// Expansion rebuilds the loaded compact playlist into a full one from four
				// string-array resources whose ids come in the intent's extras.
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = null;

				// Taken once into a local, so the whole expansion works on one playlist even if
				// the static field is replaced meanwhile.
				final Playlist compactedPlaylist = loadedPlaylist;
				if (compactedPlaylist != null) {
					final String playlistId = compactedPlaylist.id;
					
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					final String filenameSuffix = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the boolean extra to be true, and an empty filename turns it
					// off.
					final boolean saveAfterExpanding = !"".equals(filenameSuffix) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel that arrived before expansion starts ends the request here,
					// reporting the compact playlist's id.
					if (cancelled) {
						// user has cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError((String)null, compactedPlaylist.id);
						return;
					} else if (compactedPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// The id and title go to the constructor; the remaining metadata is
							// copied from the compact playlist before the tracks are added.
							playlistExpander = new Playlist.PlaylistExpander(compactedPlaylist.id, compactedPlaylist.title);
							if (playlistExpander != null) {
								final String[] filenames = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								playlistExpander.description = compactedPlaylist.description;
								playlistExpander.author = compactedPlaylist.author;
								playlistExpander.image = compactedPlaylist.image;
								playlistExpander.language = compactedPlaylist.language;
								
								playlist = playlistExpander.addTracks(filenames, titles, descriptions, trackTypes).build();
							}
						}
					}
					// check status again, just in case it was cancelled as expansion ended
					final boolean userHasCancelled = (playlistExpander != null && playlistExpander.isCancelled());
					if (userHasCancelled) {
						// user has cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError((String)null, playlistId);
					} else if (playlist != null) {
						// On success AudioService gets the full playlist, which then replaces the
						// shared loaded playlist before PLAYLIST_EXPANDED is sent.
						setStatus(PlaylistStatus.EXPANDED);
						
						AudioService.onPlaylistExpanded(playlist);
						
						// broadcast intent so that UI can update if necessary, and store expanded playlist for later use
						if (playlist != null) {
							final Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							setLoadedPlaylist(playlist);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(broadcast);
						}
						
						// Saving runs after the broadcast and moves the status on to SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filenameSuffix);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendError((String)null, playlistId);
					}
				} else {
					// No playlist has been loaded, so there is nothing to expand; the error
					// carries neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError((String)null, (String)null);
				}

			} else if (ACTION_SAVE.equals(action)) {
				// Saves the shared loaded playlist under the filename extra; with none loaded,
				// savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches a load or expansion
	 * still running on the worker thread. The cancel intent is still passed on and queued, and
	 * onHandleIntent then ignores it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				
				if (playlistLoader != null)
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				
				if (playlistExpander != null)
					playlistExpander.cancel();
				
				// Stopping the service also leads to onDestroy and its cancellation checks.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

}

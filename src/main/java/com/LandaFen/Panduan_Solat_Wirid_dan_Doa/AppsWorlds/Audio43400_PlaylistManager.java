/*
 * Runs playlist loading, expanding, saving and cancelling as IntentService work, and reports each
 * outcome by local broadcast. A LOAD intent reads a playlist file through Playlist.PlaylistLoader,
 * keeps it as the static current playlist and notifies AudioService. EXPAND builds a new playlist
 * from the current one plus string-array resources and may then save it. SAVE writes the current
 * playlist to a file. CANCEL is acted on in onStartCommand, and every status change is also
 * written to shared preferences so the static query helpers can read it from elsewhere.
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

public class Audio43400_PlaylistManager extends IntentService {
	private LocalBroadcastManager localBroadcastManager;
	
	private static final String ACTION_PREFIX = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio43400.PlaylistManager.";
	private static final String ACTION_PREFIX_BROADCAST = ACTION_PREFIX + "broadcast.";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	
	private static final String PLAYLIST_LOADED = ACTION_PREFIX_BROADCAST + "PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED = ACTION_PREFIX_BROADCAST + "PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED = ACTION_PREFIX_BROADCAST + "PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED = ACTION_PREFIX_BROADCAST + "PLAYLIST_SAVED";
	private static final String ERROR = ACTION_PREFIX_BROADCAST + "ERROR";
	private static final String EXTRA_PREFIX = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	private static final String PREFS_NAME = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio43400.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";

	/**
	 * 86,400,000 ms, which fits in int arithmetic; it is the default maximum age when a LOAD
	 * intent carries no age extra.
	 */
	private static final long ONE_DAY_MILLISECS = 24 * 3600 * 1000;

	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
	 * nothing here clears it, so it stays set for the life of this service instance.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Held in fields so that onStartCommand and onDestroy can reach work still in flight on the
	 * worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Static, so it is shared across service instances; EXPAND extends it and SAVE writes it.
	 */
	private static Playlist currentPlaylist;
	

	public Audio43400_PlaylistManager() {
		super("Audio43400_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist accept a file of any age, which overrides the one-day
	 * default.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent result = new Intent(ACTION_LOAD, null, context, Audio43400_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return result;
	}

	/**
	 * Returns null unless the file opened, was not cancelled and is fresh enough. For example,
	 * with a one-day maxAge and a timestamp two days before start, age is 172,800,000, which
	 * exceeds 86,400,000, so the status becomes STALE. A cancelled load sets no status here and
	 * leaves it at LOADING.
	 */
	private Playlist loadPlaylist(final String filename, long maxAge) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long start = System.currentTimeMillis();
				loader.open(this, filename);
				if (! loader.isCancelled() && ! loader.hasFailed()) {
					long age = start - loader.timestamp;
					// a maxAge of zero or less accepts a playlist of any age
					if (maxAge <= 0 || age >= 0 && age <= maxAge) {
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Gives UNKNOWN when no status was ever stored; valueOf throws IllegalArgumentException if the
	 * stored text names no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			String temp = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(temp);
		}
		return result;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio43400_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * A null playlist or a null or empty filename skips straight to ERROR_SAVING. On success the
	 * early return avoids the error path, while an IOException falls through to it.
	 */
	private void savePlaylist(Playlist aPlaylist, String filename) {
		if (aPlaylist != null && filename != null && ! "".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(aPlaylist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Keeps the field and the preference in step: the field feeds broadcasts in this instance, and
	 * the preference feeds readStatus callers.
	 */
	private void setStatus(PlaylistStatus aStatus) {
		this.status = aStatus;
		putStatus(KEY_STATUS, aStatus);
	}

	private void broadcastSaved(String filename) {
		Intent extra = new Intent();
		extra.setAction(PLAYLIST_SAVED);
		extra.addCategory(Intent.CATEGORY_DEFAULT);
		extra.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(extra);
	}

	/**
	 * commit writes synchronously, so the status is stored before the caller moves on; this blocks
	 * only the worker thread.
	 */
	private void putStatus(String key, PlaylistStatus statusVal) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(key, statusVal.name());
				ed.commit();
			}
		}
	}

	/**
	 * Carries the current status name so that receivers can tell which failure or cancellation
	 * happened; the filename and playlist ID are added only when known.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent extra = new Intent();
		extra.setAction(ERROR);
		extra.addCategory(Intent.CATEGORY_DEFAULT);
		extra.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) {
			extra.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			extra.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		localBroadcastManager.sendBroadcast(extra);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any broadcast; onCreate runs before onHandleIntent is called.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is saving is left uncancelled so the write can finish; a running expander
		// is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here as well.
	 */
	static boolean isLoading(ContextWrapper ctx) {
		PlaylistStatus stat = readStatus(ctx);
		return stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus stat = readStatus(ctx);
		return stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING;
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to one day only when the extra is absent; createLoadIntent always
				// supplies 0.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLISECS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist result = loadPlaylist(filename, maxAge);
					// The expander check looks at whatever expander an earlier EXPAND left behind,
					// since the field persists between intents.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (result != null) {
							if (result != null) {
								Intent extra = new Intent();
								extra.setAction(PLAYLIST_LOADED);
								extra.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is replaced before AudioService is told and
								// before the broadcast, so receivers that call getCurrentPlaylist
								// see the new one.
								currentPlaylist = result;
								AudioService.onPlaylistLoaded(result);
								extra.putExtra(EXTRA_FILENAME, filename);
								extra.putExtra(EXTRA_PLAYLIST_ID, result.id);
								localBroadcastManager.sendBroadcast(extra);
							}
						} else {
							Intent extra = new Intent();
							extra.setAction(PLAYLIST_NOT_LOADED);
							extra.addCategory(Intent.CATEGORY_DEFAULT);
							// Here the status is STALE, NOT_FOUND or ERROR_LOADING.
							extra.putExtra(EXTRA_STATUS, status.name());
							extra.putExtra(EXTRA_FILENAME, filename);
							localBroadcastManager.sendBroadcast(extra);
						}

					}
				}
			
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist currentPlaylist;
				currentPlaylist = Audio43400_PlaylistManager.currentPlaylist;
				if (currentPlaylist != null) {
					final String currentPlaylistID = currentPlaylist.id;
					// Missing extras default to 0, which is not a valid resource ID, so
					// getStringArray would throw; callers must supply all four IDs.
					final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty check, so saving then depends only on the
					// flag, and savePlaylist rejects it with ERROR_SAVING.
					final boolean save = ! "".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
									
					Playlist result = null;
					
					// Checked before any resources are read, so a cancel that arrives first avoids
					// building the playlist.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					} else if (currentPlaylist == null) {
					} else {
						Resources res = getResources();
						if (res != null) {
							// The expander starts from the current playlist's id and title and
							// copies its metadata below, so the expanded playlist keeps the same
							// identity.
							expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);

							if (expander != null) {
								String[] files = res.getStringArray(filesResID);
								String[] titles = res.getStringArray(titlesResID);
								String[] descriptions = res.getStringArray(descriptionsResID);
								String[] trackTypes = res.getStringArray(trackTypesResID);

								expander.description = currentPlaylist.description;
								expander.category = currentPlaylist.category;
								expander.author = currentPlaylist.author;
								expander.image = currentPlaylist.image;

								result = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Checked after build, because a cancel from onStartCommand can land while the
					// tracks are being added.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistID);
					} else if (result != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(result);
						if (result != null) {
							Intent extra = new Intent();
							extra.setAction(PLAYLIST_EXPANDED);
							extra.addCategory(Intent.CATEGORY_DEFAULT);
							// From here on, the expanded playlist is what SAVE and later EXPAND
							// intents use.
							Audio43400_PlaylistManager.currentPlaylist = result;
							extra.putExtra(EXTRA_PLAYLIST_ID, result.id);
							localBroadcastManager.sendBroadcast(extra);
						}
						// The save runs after the expanded broadcast, so the status moves on from
						// EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(result, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Handled here on the main thread because onHandleIntent runs queued intents one at a
			// time and would only see CANCEL after the current work ends. Flagging the loader and
			// expander lets that running work stop early.
			if (ACTION_CANCEL.equals(action)) {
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
		// The superclass still queues the CANCEL intent, but onHandleIntent takes no action for
		// it.
		return super.onStartCommand(intent, flags, startId);
	}
}

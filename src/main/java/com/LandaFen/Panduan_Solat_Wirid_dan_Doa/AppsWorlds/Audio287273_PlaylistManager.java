/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker and
 * reports each outcome through local broadcasts. A load reads a file, checks its age, hands a good
 * result to AudioService and keeps it as the static current playlist. An expand builds a larger
 * playlist from that one plus string-array resources and may then save it. Each status goes to a
 * volatile field and to private SharedPreferences, so static helpers can answer without a service
 * instance. A cancel intent is caught in onStartCommand, ahead of the queue.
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

public class Audio287273_PlaylistManager extends IntentService {
	/**
	 * Preferences file holding the last status under PREF_STATUS; setStatus writes it and the
	 * static readStatus reads it.
	 */
	private static final String PREFS_NAME = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287273.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	/**
	 * Actions are matched by exact string in onHandleIntent and onStartCommand, so senders must
	 * build intents from these same constants.
	 */
	private static final String ACTION_PREFIX = getPrefix() + "action.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

	private static final String BROADCAST_PREFIX = getPrefix()
			+ "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX
			+ "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	/**
	 * EXTRA_FILENAME is used both in request intents and in outgoing broadcasts; PLAYLIST_ID and
	 * STATUS appear only in broadcasts.
	 */
	private static final String EXTRA_FILENAME = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager"
			+ ".extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager"
			+ ".extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager"
			+ ".extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager"
			+ ".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager"
			+ ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager"
			+ ".extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager"
			+ ".extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager"
			+ ".extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager"
			+ ".extra.STATUS";

	private LocalBroadcastManager broadcastManager;

	/**
	 * Set on the worker thread but read and cancelled from the main thread in onStartCommand and
	 * onDestroy, hence volatile.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so it outlives each service instance: a load or expand stores it here, and a later
	 * save or expand intent, possibly handled by a new instance, reads it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set by a cancel intent in onStartCommand; onHandleIntent checks it after a load and before
	 * building an expansion.
	 */
	private volatile boolean cancelled;

	public Audio287273_PlaylistManager() {
		super("Audio287273_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a load from this intent
	 * accepts the file however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audio287273_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the file is stale, missing or unreadable, or when the loader is cancelled
	 * or failed after open. A failure sets ERROR_LOADING; a cancel leaves the status as it was.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before open, so the file's age is measured from the moment the load
				// started.
				long timestampMillis = System.currentTimeMillis();
				loader.open(this, filename);

				// Either already cancelled or failed?
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				if (loader.isCancelled() || loader.hasFailed()) {
					return result;

				}

				// Check the age of the file
				long fileAgeMillis = timestampMillis - loader.timestamp;
				// Only a positive maxAgeMillis enables the check, and a negative age (file
				// timestamp after the start) also counts as stale. Example: limit 86400000 and a
				// file stamped 90000000 ms before the start gives an age above the limit, so STALE
				// is set and null returned.
				if ((maxAgeMillis > 0)
						&& ((fileAgeMillis < 0) || (fileAgeMillis > maxAgeMillis))) {
					setStatus(PlaylistStatus.STALE);
					return result;
				}

				// FRESH is set only after getPlaylist returns; an IOException thrown from it ends
				// below as ERROR_LOADING with a null result.
				result = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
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
	 * Returns UNKNOWN when no status was stored yet; valueOf throws IllegalArgumentException if
	 * the stored text is not a PlaylistStatus constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains(PREF_STATUS))) {
			result = PlaylistStatus.valueOf(prefs.getString(
					PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	public static String getPrefix() {
		return "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287273.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Needs a non-null playlist and a non-null, non-empty filename; otherwise, or when save throws
	 * IOException, the status ends as ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);

			// Assigning loader here lets onDestroy see the save in progress, and it leaves the
			// save running because the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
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
	 * The field feeds this instance's broadcasts and onDestroy; the preference copy, written with
	 * a synchronous commit, feeds the static readers.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String preference, PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(preference, status.name());
				edit.commit();
			}
		}
	}

	/**
	 * Carries the current status field, so callers set the status first for the broadcast to give
	 * the right reason.
	 */
	private void broadcastError(String filename,
			String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here and also as saving in isSaving, so during an expand both
	 * helpers return true.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Only a save is allowed to finish; loading or expanding is cancelled.
		if ((status != PlaylistStatus.SAVING)
				&& (loader != null)
				&& ((loader.isPending()) || (loader
						.isRunning()))) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// The expander is cancelled whatever the status, unlike the loader above.
		if ((expander != null)
				&& (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread, one queued intent at a time in arrival order.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist result = null;
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Used only when the intent lacks the extra: 86400000 ms is 24 hours.
				// createLoadIntent always puts 0, which disables the age check.
				long maxAgeMillis = 86400000L;
				maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						maxAgeMillis);
				if ((filename != null) && (!"".equals(filename))) {
					result = loadPlaylist(filename, maxAgeMillis);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// && binds before ||, so this is: the cancelled flag, or a cancelled loader, or a
				// cancelled expander. Cancellation wins over a loaded result, which is then
				// dropped.
				if (cancelled || (loader != null) && (loader.isCancelled())
						|| (expander != null) && (expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (null != result) {
					AudioService.onPlaylistLoaded(result);
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// The static is set before sending because local broadcasts are delivered
					// later on the main thread, and receivers calling getCurrentPlaylist must see
					// this playlist.
					Audio287273_PlaylistManager.currentPlaylist = result;
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);
					broadcastManager.sendBroadcast(broadcast);
				} else {
					// The status sent here is STALE, NOT_FOUND or ERROR_LOADING.
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcast);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy of the static, so the playlist stays the same for the whole expand
				// even if setCurrentPlaylist runs meanwhile.
				Playlist currentPlaylist = Audio287273_PlaylistManager.currentPlaylist;
				String playlistId = null;
				String filename = null;
				Playlist expanded = null;
				Resources resources = null;
				if (currentPlaylist != null) {
					playlistId = currentPlaylist.id;
					// Each resource id defaults to 0 when missing, and getStringArray(0) throws
					// Resources.NotFoundException, so callers must supply all four ids.
					final int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test; savePlaylist then rejects it
					// and reports ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename))
							&& (intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false));

					// A cancel received before this point skips building entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					} else if (currentPlaylist != null) {
						resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(
									currentPlaylist.id,
									currentPlaylist.title);
							if (expander != null) {
								String[] files = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionsResId);
								String[] trackTypes = resources
										.getStringArray(trackTypesResId);
								// Playlist-level fields are copied from the current playlist so
								// the expanded one keeps them; only the tracks come from
								// resources.
								expander.description = currentPlaylist.description;
								expander.author = currentPlaylist.author;
								expander.website = currentPlaylist.website;
								expander.image = currentPlaylist.image;
								expanded = expander.addTracks(files, titles,
										descriptions, trackTypes).build();
							}
						}
					}
					// A cancel that arrived while building wins over any built result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (null != expanded) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService receives the expanded playlist.
							// currentPlaylist is replaced by the expanded one only after this
							// call.
							AudioService
									.onPlaylistExpanded(expanded);
							if (null != expanded) {
								Intent broadcast = new Intent();
								broadcast
										.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcast
										.addCategory(Intent.CATEGORY_DEFAULT);
								Audio287273_PlaylistManager.currentPlaylist = expanded;
								broadcast.putExtra(EXTRA_PLAYLIST_ID,
										expanded.id);
								broadcastManager.sendBroadcast(broadcast);
							}
							// The save runs on this same worker thread after the expanded
							// broadcast, moving the status on to SAVING and then SAVED or
							// ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(expanded, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					// There is no current playlist to expand, so the error carries neither
					// filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves the static playlist, i.e. whatever the last load, expand or
				// setCurrentPlaylist stored there.
				setStatus(PlaylistStatus.SAVING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
		// the loader and expander while the worker is still busy instead of waiting its turn.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
			// Lets onHandleIntent see the cancellation once the current work
			// returns.
			cancelled = true;

			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if (expander != null) {
				expander.cancel();
			}

			// stopSelf() with no start id stops the service even if other intents are queued;
			// onDestroy then runs its own cancellation checks.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}

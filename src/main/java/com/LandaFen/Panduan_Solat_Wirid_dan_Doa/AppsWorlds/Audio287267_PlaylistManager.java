/*
 * Runs playlist jobs on the single worker thread of an IntentService: LOAD reads a playlist file,
 * EXPAND rebuilds the current playlist with tracks from string-array resources, and SAVE writes
 * the current playlist to a file. The static currentPlaylist is the state the jobs share, so
 * EXPAND and SAVE act on whatever the last LOAD, EXPAND or setCurrentPlaylist left there.
 * setStatus also stores each status in SharedPreferences, so the static is* queries can read it
 * without reaching the service. Results go out as local broadcasts, and successful loads and
 * expansions also go to AudioService. CANCEL is caught in onStartCommand so it can reach a job
 * that is already running.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Playlist.PlaylistExpander;
import com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class Audio287267_PlaylistManager extends IntentService {
	private static final String APP_PNAME = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds";
	private static final String PREFS_NAME = APP_PNAME + ".Audio287267.PlaylistManager";
	private static final String actionPrefix = APP_PNAME + ".Audio287267.PlaylistManager.";
	private static final String ACTION_LOAD = actionPrefix + "action.LOAD";
	private static final String ACTION_EXPAND = actionPrefix + "action.EXPAND";
	private static final String ACTION_SAVE = actionPrefix + "action.SAVE";
	private static final String ACTION_CANCEL = actionPrefix + "action.CANCEL";
	/**
	 * These go out through LocalBroadcastManager, so only receivers registered in this process get
	 * them.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = actionPrefix + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = actionPrefix + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = actionPrefix + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = actionPrefix + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = actionPrefix + "broadcast.ERROR";
	private static final String EXTRA_FILENAME = APP_PNAME + ".PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = APP_PNAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = APP_PNAME + ".PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = APP_PNAME + ".PlaylistManager.extra.STATUS";
	/**
	 * The four resource-ID extras name the string arrays that EXPAND reads; a missing one defaults
	 * to 0.
	 */
	private static final String EXTRA_FILES_RES_ID = APP_PNAME + ".PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = APP_PNAME + ".PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = APP_PNAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = APP_PNAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = APP_PNAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Static so the playlist outlives this service instance, which IntentService stops once its
	 * queue is empty; it is replaced only after a successful LOAD or EXPAND, or by
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Mirrors the last value passed to setStatus and starts as UNKNOWN in each new instance, even
	 * if SharedPreferences still holds an older value; volatile because onDestroy reads it on the
	 * main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written by the worker thread and cancelled from onStartCommand or onDestroy on the main
	 * thread, hence volatile.
	 */
	private volatile PlaylistExpander builder;
	/**
	 * Once CANCEL sets it, it stays true for the rest of this instance, so later LOAD and EXPAND
	 * jobs queued to it end as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the reading loader of a LOAD or, after savePlaylist, the writing loader of a SAVE.
	 */
	private volatile PlaylistLoader loader;
	private LocalBroadcastManager broadcastManager;

	
	public Audio287267_PlaylistManager() {
		super("Audio287267_PlaylistManager");
	}
	
	

	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * SAVING and EXPANDING count as busy; LOADING does not.
	 */
	static boolean isBusy(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as loading too, so during an expansion both isLoading and isBusy are true.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Reads the stored status, so it reports the last job even after the service has stopped;
	 * returns UNKNOWN when no status was ever stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus returnStatus = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS"))
			returnStatus = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return returnStatus;
	}
	
	public static String getActionPrefix() {
		return actionPrefix;
	}
	
	/**
	 * The max age of 0 turns off the staleness check in loadPlaylist, which runs only when
	 * maxAgeMSecs > 0.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio287267_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	/**
	 * Lets callers set the playlist that a later EXPAND or SAVE will use.
	 */
	static void setCurrentPlaylist(Playlist value) { currentPlaylist = value; }
	
	
	/**
	 * The current status goes along so receivers can tell failures apart, for example NOT_FOUND
	 * from CANCELLED_LOADING; the file name and playlist ID are added only when known.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null)
			intent.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Returns null when loading is cancelled, fails or finds stale data. A cancelled loader leaves
	 * the status as the caller set it; a failed one sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMSecs) {
		Playlist pl = null;
		loader = new PlaylistLoader();
		if (loader != null) {
			try {
					// Time is taken before open(), so age is measured from the start of the load.
					long now = System.currentTimeMillis();
					loader.open(this, fileName);
					if (loader.hasFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
					else if (loader.isCancelled())
						;
					else {
						// Example: now 1,000,000 and timestamp 900,000 give an age of 100,000,
						// which is fresh under the one-day default of 86,400,000.
						long age = now - loader.timestamp;
						if (maxAgeMSecs > 0 && (age < 0 || age > maxAgeMSecs)) {
							// dated in the future or older than allowed: report stale and return null
							setStatus(PlaylistStatus.STALE);
							return null;
						}
						pl = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					// Playlist has been loaded: if cancelled, pl is ignored later on
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return pl;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Every job path ends in a broadcast, and onCreate runs before any intent is handled, so
		// the manager is always ready.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// stop playlist build process
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
			loader.state = PlaylistLoader.LoaderState.CANCELLED;
		if (builder != null && (builder.isPending() || builder.isRunning()))
			builder.cancel();
		super.onDestroy();
	}

	/**
	 * IntentService calls this on its worker thread one intent at a time, so LOAD, EXPAND and SAVE
	 * never overlap; each path sets a starting status first, so the is* queries see the job as
	 * soon as it begins.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				// Unpack the intent arguments
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the limit is one day (86,400,000 ms); createLoadIntent always
				// sends 0 instead.
				long maxAgeMSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, TimeUnit.DAYS.toMillis(1));
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					// load it into the Playlist instance
					Playlist pl = loadPlaylist(fileName, maxAgeMSecs);
					// Cancellation is checked before pl, so a playlist that finished loading is
					// still dropped once CANCEL has arrived; a cancelled builder from an earlier
					// EXPAND in this instance counts too.
					if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (pl != null) {
						// Load was successful
						if (pl != null) {
							// AudioService is told first, and currentPlaylist is set before
							// sending, so receivers that call getCurrentPlaylist see the new
							// playlist.
							AudioService.onPlaylistLoaded(pl);
							// Send a broadcast informing that load has finished
							Intent intentPL = new Intent();
							intentPL.setAction(BROADCAST_PLAYLIST_LOADED);
							intentPL.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = pl;
							intentPL.putExtra(EXTRA_FILENAME, fileName);
							intentPL.putExtra(EXTRA_PLAYLIST_ID, pl.id);
							broadcastManager.sendBroadcast(intentPL);
						}
					} else {
						// A null pl without cancellation carries the status that loadPlaylist set,
						// such as STALE, NOT_FOUND or ERROR_LOADING, in the extra.
						Intent intentPL = new Intent();
						intentPL.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						intentPL.addCategory(Intent.CATEGORY_DEFAULT);
						intentPL.putExtra(EXTRA_STATUS, status.name());
						intentPL.putExtra(EXTRA_FILENAME, fileName);
						broadcastManager.sendBroadcast(intentPL);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// With no current playlist, EXPAND fails at once with ERROR_EXPANDING and a
				// broadcast with no IDs.
				Playlist original = currentPlaylist;
				// Unpack the intent arguments
				if (original != null) {
					String playlistId = original.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// A null file name still passes this test when the flag is true, and the save
					// then ends in ERROR_SAVING inside savePlaylist.
					boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		
					Playlist pl = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, original.id);
						return;
					} else if (original != null) {
						Resources res = getResources();
						if (res != null) {
							builder = new PlaylistExpander(original.id, original.title);
							if (builder != null) {
								// getStringArray throws Resources.NotFoundException for ID 0 or a
								// missing array, so all four extras must be set.
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								builder.description = original.description;
								builder.author = original.author;
								builder.copyright = original.copyright;
								builder.version = original.version;
								pl = builder.addTracks(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					}
					// Checked before pl, so a cancelled build is reported as cancelled even if
					// build() returned a playlist.
					if (builder != null && builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId); 
					} else if (pl != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(pl);
						if (pl != null) {
							// Send a broadcast informing that expand has finished
							Intent intentPL = new Intent();
							intentPL.setAction(BROADCAST_PLAYLIST_EXPANDED);
							intentPL.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = pl;
							intentPL.putExtra(EXTRA_PLAYLIST_ID, pl.id);
							broadcastManager.sendBroadcast(intentPL);
						}
						// The save runs in this same call, after the EXPANDED broadcast, and moves
						// the status on to SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(pl, fileName);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId); 
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null); 
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Unpack the intent arguments
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever currentPlaylist holds; with none, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL can flag the loader and
	 * builder of the job that is running; the CANCEL intent itself still reaches onHandleIntent,
	 * where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null)
				loader.state = PlaylistLoader.LoaderState.CANCELLED;
			if (builder != null)
				builder.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * A null playlist, a null or empty name and a failed write all fall through to ERROR_SAVING
	 * with an error broadcast; only success returns early, after the SAVED broadcast.
	 */
	private void savePlaylist(Playlist pl, String fileName) {
		// saves the Playlist into the given file
		if (pl != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new PlaylistLoader(pl);
			if (loader == null) return;
			try {
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	
	private void setStatus(PlaylistStatus value) {
		status = value;
		saveStatus("STATUS", value);
	}
	
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor e = sp.edit();
			if (e != null) {
				e.putString(key, value.name());
				// commit() writes synchronously, so readStatus sees the new status as soon as this
				// returns.
				e.commit();
			}
		}
	}
}

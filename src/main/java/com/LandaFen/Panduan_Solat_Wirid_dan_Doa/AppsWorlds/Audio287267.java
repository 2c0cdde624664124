/*
 * Shows an audio playlist as a scrolling list with playback controls, and drives playback through
 * a bound AudioService and caching through AudioCacheService. The playlist is either built at once
 * from resource arrays or loaded and expanded by Audio287267_PlaylistManager, whose answers arrive
 * as local broadcasts that replace the playlist field and hand it to the service. Commands go to
 * the service as startService intents built from its action getters. State, position and
 * now-playing updates come back through AudioServiceReceiver, which redraws the seek bar, time
 * texts, title and play/pause buttons. Per-track context menu actions pass through permission
 * checks or background metadata tasks, whose results fill the track info dialog. Binding and
 * receiver registration happen in onStart and are undone in onStop, while shuffle and repeat modes
 * persist in shared preferences.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Besides handling clicks on the control buttons, the activity acts as the adapter's track-click
 * and context-menu listener: refreshTrackList passes this activity to AudioListAdapter for those
 * roles, so row taps reach onTrackClick and long presses reach onCreateTrackContextMenu.
 */
public class Audio287267 extends AndromoActivity
    implements 
        View.OnClickListener,
        AudioListAdapter.OnTrackClickListener,
        AudioListAdapter.ContextMenuListener
{


	private static boolean firstRun = true;

	/**
	 * Checks whether the parent activity is reachable.
	 */
	private static AndromoActivity.ActivityHelper parentReachabilityChecker = new AndromoActivity.ActivityHelper();

	/**
	 * Set from the swatch in onToolbarSwatchReady and used as the background color of the music
	 * controls layout.
	 */
	private int toolbarColor;
	/**
	 * Last text passed to setTrackTitle. It is saved in the instance state, restored into the
	 * title view in onCreate, and compared with the no_track string to decide whether the title
	 * may be overwritten or cleared.
	 */
	private String statusText;

	/**
	 * Broadcast manager for local broadcasts to this activity.
	 */
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * The bound audio player service.
	 */
	private AudioService audioService;

	/**
	 * The bound audio cache service.
	 */
	private AudioCacheService audioCacheService;
	/**
	 * Cancelled and cleared in onStop, so a running reconciliation pass does not outlive the
	 * visible activity.
	 */
	private PlaylistCacheTask playlistCacheTask;
	/**
	 * The three receiver fields are created and registered in onStart only while null, and onStop
	 * unregisters and nulls them, so a stop/start cycle never registers the same receiver twice.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	
	/**
	 * True between onServiceConnected and onServiceDisconnected or onStop. Together with
	 * serviceBindRequested it keeps onStart and playTrack from asking for a second binding.
	 */
	private boolean serviceBound;
	/**
	 * Inflated each time the track info dialog is created; onPrepareDialog, updateTrackLabels and
	 * onSaveInstanceState find the labels and scroll view inside it.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState only while the
	 * dialog shows, restored in onCreate, and re-applied by a posted scrollTo in onPrepareDialog.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are filled by showTrackInfoDialog and carried across configuration
	 * changes in the bundle. A null or empty value hides that section of the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. It is set before the progress dialog is shown, read in
	 * onPrepareDialog to start the fetch, and cleared when the result is shown or the fetch is
	 * cancelled. Saved under "GettingTrackInfo" so onCreate can tell a fetch was under way.
	 */
	AudioItem pendingTrackInfoItem;
	
	/**
	 * The running metadata task, kept so cancelling the progress dialog or destroying the activity
	 * can cancel it with interruption.
	 */
	MetadataTask trackInfoTask;

	/**
	 * Most recently fetched bad HTML page for a track URL.
	 */
	volatile String lastBadHtml;

	/**
	 * Decided by Playlist.isExpandable from the track type and file arrays. When true the list
	 * comes from the playlist manager, is saved in onStop and is fetched again in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next point where both the playlist and the service are ready starts track 0,
	 * unless a specific autoPlayTrack is pending. onCreate starts it at false.
	 */
	private boolean pendingPlaylistLoad;

	/**
	 * True if we are retaining our configuration during runtime configuration changes.
	 */
	private boolean retainingConfig;

	/**
	 * Set in onCreate. updateSeekBar, playTrack, the receivers and the context-menu reset call
	 * getAdapter on it directly, so it must exist before any of them runs.
	 */
	protected RecyclerView trackList;
	/**
	 * Used by saveListState to record the first fully visible row and by restoreListScroll to
	 * scroll back to it.
	 */
	protected LinearLayoutManager listLayoutManager;
	/**
	 * The refresh item found in onCreateOptionsMenu when a refresh action is wanted; null
	 * otherwise, in which case startRefreshAnimation only remembers the request in
	 * startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a refresh animation asked for before the menu existed; onCreateOptionsMenu starts it
	 * once the item is found. It is saved in the bundle so the request survives rotation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * True for expandable playlists; it decides whether onCreateOptionsMenu keeps or removes the
	 * refresh item.
	 */
	private boolean needRefreshAction;

	/**
	 * True while the track info dialog should be on screen. Its OK and cancel handlers clear it,
	 * onPrepareDialog fills the view only while it is set, and the bundle carries it across
	 * configuration changes.
	 */
	boolean showingTrackInfo;

	/**
	 * The activity's current list. PlaylistManagerReceiver replaces it with the manager's list,
	 * and onServiceConnected swaps in the service's own object when both hold the same items. Most
	 * methods treat null as having no playlist.
	 */
	private Playlist playlist;

	private AudioCacheOperations cacheOperation;

	/**
	 * Title used in the share text when no track title is available.
	 */
	int fallbackTitleId = -1;

	/**
	 * Returns the "listening to" text for the specified item; of the form
	 * "title (artist, album, year)", followed by the item's URI if it can
	 * be shared.
	 *
	 * @param item The audio item.
	 *
	 * @return The text to share.
	 */
	private String buildTrackLabel(AudioItem item)
	{
		// Example: title "Doa", artist "A", album "B" and no year gives "Doa (A, B)"; a remote
		// item then gets a space and its uri appended before the whole text is put into the
		// listening_to string.
		String title = "";


		// Details are only added after a non-empty title. Each of artist, album and year counts
		// only when non-null and non-empty, and the first one present is written without a leading
		// comma.
		if ( (item != null) && (item.title != null) && (item.title.length() > 0) )
		{
			title = item.title;

			String artist = item.artist;
			String album = item.album;
			String year = item.year;

			boolean haveArtist = (artist != null) && (artist.length() > 0);
			boolean haveAlbum = (album != null) && (album.length() > 0);
			boolean haveYear = (year != null) && (year.length() > 0);

			// The parentheses appear only when at least one detail is present, so a bare title
			// never ends in "()".
			if (haveArtist || haveAlbum || haveYear)
			{
				title += " (";

				if (haveArtist)
				{
					title += artist;
					if (haveAlbum) title += ", " + album;
					if (haveYear) title += ", " + year;
				}
				else if (haveAlbum)
				{
					title += album;
					if (haveYear) title += ", " + year;
				}
				else if (haveYear)
				{
					title += year;
				}

				title += ")";
			}

			// Remote items carry their uri after the label, so the shared text says where the
			// track comes from; local items are shared by label only.
			if (item.isRemote())
			{
				if (title.length() > 0) title += " ";
				title += item.uri;
			}
		}
		else
		{
			// Without a title, the bare URI is used whatever isRemote says. A null item or an
			// empty URI leaves the text empty.
			if ((item != null) && (item.uri != null) && (item.uri.length() > 0))
			{
				title = item.uri;
			}
		}

		// An empty result is returned as "" instead of a formatted listening_to string, so callers
		// can test its length and fall back to the theme name.
		return (title.length() > 0) ? getString(R.string.listening_to, title) : "";
	}

	/**
	 * Looked up again on each updateSeekBar call and nulled in onStop. Its max is the service
	 * duration and its progress the service position, so both share one unit.
	 */
	private SeekBar seekBar;

	/**
	 * Handler for posting work to the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * TextView that displays the track title or status text.
	 */
	private TextView trackTitleView;

	/**
	 * TextView that displays the current playback time of the current song.
	 */
	private TextView currentTimeView;

	/**
	 * TextView that displays the current song's length.
	 */
	private TextView totalTimeView;

	/**
	 * Play button displayed in the Activity.
	 */
	private ImageButton playButton;

	/**
	 * Pause button displayed in the Activity.
	 */
	private ImageButton pauseButton;


	/**
	 * Color for the playback controls and time texts.
	 */
	private int primaryColor = 0xdfffffff;

	/**
	 * Most recently stored pending permission request
	 */
	private int pendingPermissionRequest = -1;

	/**
	 * Most recently stored pending permission request track index
	 */
	private int pendingPermissionTrack = -1;

	/**
	 * Player type from the podcast preferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * A reusable toast for display messages to the user.
	 */
	private Toast toast = null;

	/**
	 * Bound from onStart and, when needed, from playTrack. On connect it reconciles the activity's
	 * playlist with the service's and may start a pending track.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The binder hands over its service through serviceRef. Every use below checks
			// audioService for null rather than assuming the lookup succeeded.
			ServiceBinder binder = (ServiceBinder) service;

			audioService = (AudioService) binder.serviceRef.get();
			serviceBound = true;

			// Populate whatever extra set-up we can at this point.
			updateSeekBar();

			// If the current playlist is paused, blink the current time.
			if ( audioService != null )
			{
				// Blinking is only started when the service's list matches this activity's, so a
				// paused track from some other list does not blink here.
				if (isCurrentPlaylistPlaying()  )
				{
					if (audioService.getState() == AudioService.PlaybackState.Paused)
					{
						if (blinkTimer != null) blinkTimer.start();
					}
				}
			}

			// If the current playlist is ready, set it as the service's.
			if ( (playlist != null) && (audioService != null) )
			{
				Playlist servicePlaylist = audioService.getPlaylist();

				if ( (servicePlaylist == null) || (servicePlaylist.size() == 0) )
				{
					// Service has no current playlist, set ours as the
					// service's current playlist.
					audioService.setPlaylist(playlist);
					// Every handover in this file sets startIndex to 0 and turns auto-play off, as
					// playTrack and the pause, stop and reset menu actions also do.
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
				}
				else
				{
					// Update app and service with the current playlist if they
					// have identical items.
					boolean sameItems = playlist.matches(servicePlaylist);

					// With matching items the activity adopts the service's own object, so both
					// see one current index and playback state, and the adapter is pointed at that
					// object too.
					if (sameItems)
					{
						playlist = servicePlaylist;
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);

						AudioListAdapter adapter = (AudioListAdapter) trackList.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(servicePlaylist);
					}
				}

				// If a specific track to play has been specified, start it.
				// Otherwise, if there's a newly-expanded playlist, start it
				// playing from the first track.
				if (autoPlayTrack >= 0)
				{
					// The requested track starts only if the service is stopped, or is paused on a
					// list with other items; playing anything, or being paused on this same list,
					// leaves playback alone. servicePlaylist is the value read before any adoption
					// above.
					if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(servicePlaylist)))
						playTrack(autoPlayTrack);
					// The requested index is consumed whether or not it played, so a later
					// reconnect or list refresh does not start it again.
					autoPlayTrack = -1;
					pendingPlaylistLoad = false;
				}
				else if (pendingPlaylistLoad)
				{
					playTrack(0);
					pendingPlaylistLoad = false;
				}
			}

			// Indicators are redrawn once connected. The modes come from saved preferences first,
			// then the playlist, then the service.
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Only the flag is cleared here, which lets playTrack request a new binding.
			serviceBound = false;
		}
	};

	/**
	 * On connect the cache service is given audio_cache.dat first and then this activity's own
	 * Audio287267_cache.dat through mergeAndDelete, in that order.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			ServiceBinder binder = (ServiceBinder) service;

			audioCacheService = (AudioCacheService) binder.serviceRef.get();
			cacheServiceBound = true;

			audioCacheService.switchTo("audio_cache.dat");
			audioCacheService.mergeAndDelete("Audio287267_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Clearing cacheOperation here drops any operation tied to the lost connection.
			cacheServiceBound = false;
			cacheOperation = null;
		}
	};

	private boolean cacheServiceBound;

	/**
	 * Asks the playlist manager to load the saved playlist file. maxAgeMillis travels as an extra:
	 * onCreate passes 86400000 ms, which is 24 hours, or 0 while track info is showing or being
	 * fetched, and onRestart passes 24 hours. The receiver registered in onStart listens for this
	 * manager's PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts.
	 */
	private void loadPlaylistService(long maxAgeMillis)
	{
		// Call the playlist manager to load the playlist.
		final String action = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287267.PlaylistManager.action.LOAD";
		Intent intent = new Intent(
			action,
			null,
			this,
			Audio287267_PlaylistManager.class
			);

		intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME", "Audio287267_playlist.json");
		intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * The pending task and item are cleared first so a later progress dialog does not reuse them.
	 * The dialog work is posted to the handler, which is created with the activity, so it runs on
	 * that thread whichever thread calls this.
	 */
	void showTrackInfoDialog(final AudioItem item, final TrackMetadata metadata)
	{
		trackInfoTask = null;
		pendingTrackInfoItem = null;

		if (handler != null)
		{
			handler.post(
				new Runnable()
				{
					@Override
					public void run()
					{
						// Removing the progress dialog, rather than dismissing it, makes the next
						// showDialog create a fresh one.
						removeDialog(TRACK_INFO_PROGRESS_DIALOG);

						// A null result or the empty metadata instance yields just the item's
						// title and no stream section.
						if ((metadata == null) || (metadata == TrackMetadata.empty()))
						{
							trackInfoTitle = item.title;
							trackInfoShoutcast = "";
						}
						else
						{
							String sep = System.getProperty("line.separator");
							String shoutcast;

							// Example: title "Doa" with song title "Live" gives "Doa", two line
							// separators, then "Live".
							if (metadata.getSongTitle().length() > 0)
								trackInfoTitle = item.title
									+ sep
									+ sep
									+ metadata.getSongTitle();
							else
								trackInfoTitle = item.title;

							// A streamStatus of 0 reads as offline and any other value as online.
							// The lines follow in a fixed order: status, current and unique
							// listeners, peak, maximum, bitrate, each joined by the system line
							// separator.
							shoutcast = getString((metadata.streamStatus == 0) ? R.string.metadata_status_offline : R.string.metadata_status_online);
							shoutcast += sep + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners);
							shoutcast += sep + getString(R.string.metadata_peak_listeners, metadata.peakListeners);
							shoutcast += sep + getString(R.string.metadata_max_listeners, metadata.maxListeners);
							shoutcast += sep + getString(R.string.metadata_bitrate, metadata.bitrate);
							trackInfoShoutcast = shoutcast;
						}

						// Artist, album and year are blanked so their sections are hidden; the
						// scroll offset returns to the top for the new content.
						trackInfoArtist = "";
						trackInfoAlbum = "";
						trackInfoYear = "";
						trackInfoDescription = item.description;
						trackInfoScrollY = 0;

						// showingTrackInfo must be set before showDialog, because onPrepareDialog
						// fills in the view only while it is true.
						showingTrackInfo = true;
						showDialog(TRACK_INFO_DIALOG);
						isNewErrorHtml(item.uri);
					}
				}
			);
		}
	}

	/**
	 * Update the SHUFFLE indicator to reflect the playlist shuffle mode.
	 *
	 * @param mode The playlist's current shuffle mode.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode mode)
	{
		ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);

		if (indicator != null)
		{
			// SHUFFLE only changes the tint to the primary color and keeps the current drawable;
			// SEQUENTIAL and any other mode set the shuffle icon with the secondary tint.
			switch (mode)
			{
				case SHUFFLE:
					indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;

				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;

				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Sets the playlist's new shuffle mode and saves it.
	 *
	 * @param mode The playlist's new shuffle mode.
	 * @param message The string to be displayed in a toast message when the
	 *                new mode is set (e.g. "Shuffle is on"). If null or an
	 *                empty string, no message is displayed.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String message)
	{
		// Set the current shuffle mode.
		if (playlist != null)
		{
			// The activity's list is shuffled here. The service's list is shuffled separately only
			// when hasSameOrder reports different items; with matching items it keeps its order.
			playlist.shuffleMode = mode;

			if (mode == Playlist.ShuffleMode.SHUFFLE)
				playlist.shuffle();
		}

		Playlist servicePlaylist = null;

		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();

		if (servicePlaylist != null)
		{
			servicePlaylist.shuffleMode = mode;

			if (mode == Playlist.ShuffleMode.SHUFFLE)
			{
				// With no activity playlist, sameItems is false and the service's list is
				// shuffled.
				boolean sameItems = (playlist != null) ? servicePlaylist.hasSameOrder(playlist) : false;

				if (!sameItems)
					servicePlaylist.shuffle();
			}
		}

		// The indicator is redrawn even when neither list exists, so the button still reflects the
		// choice that is saved below.
		updateShuffleIndicator(mode);

		// Save the new shuffle mode.
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				// The mode is stored by enum name and read back with valueOf in
				// getSavedShuffleMode, which throws IllegalArgumentException for a name that no
				// constant has, so renaming the constants breaks reading saved values.
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so getShuffleMode called right after this already
				// sees the new mode.
				editor.commit();
			}
		}

		if ( (message != null) && (message.length() > 0) )
			showToast(message);
	}

	/**
	 * Update the REPEAT indicator to reflect the playlist repeat mode.
	 *
	 * @param mode The playlist's current repeat mode.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode mode)
	{
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

		if (indicator != null)
		{
			// OFF and any other mode show the repeat icon with the secondary tint; ALL_TRACKS
			// shows the same icon with the primary tint, and ONE_TRACK the repeat-one icon with
			// the primary tint.
			switch (mode)
			{
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;

				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(ThemeAttrs.resolveColor(this, R.attr.colorPrimary));
					indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;

				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;

				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Sets the playlist's new repeat mode and saves it.
	 *
	 * @param mode The playlist's new repeat mode.
	 * @param message The string to be displayed in a toast message when the
	 *                new mode is set (e.g. "Repeat is on"). If null or an
	 *                empty string, no message is displayed.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message)
	{
		// Set the current repeat mode.
		if (audioService != null)
			audioService.setRepeatMode(mode);

		if (playlist != null)
			playlist.repeatMode = mode;

		updateRepeatIndicator(mode);

		// Save the new repeat mode.
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				// Saved by enum name; getSavedRepeatMode reads it with valueOf, so the stored
				// names must match the RepeatMode constants.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ( (message != null) && (message.length() > 0) )
			showToast(message);
	}

	/**
	 * Requests permission to write to external storage and attempts to
	 * perform whatever operation triggered the permission request.
	 */
	private void saveWithStoragePermission(int request, int track)
	{
		// The request number picks the sound type: 1 for ringtone, 2 for notification, 3 for
		// alarm. It is stored with the track so the permission callback can finish the job later.
		pendingPermissionRequest = request;
		pendingPermissionTrack = track;

		// Do we have permission to write to external storage?
		int permission = android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");

		// Without the permission the user sees either the rationale dialog or the system request;
		// with it the sound is set at once below.
		if (permission != PackageManager.PERMISSION_GRANTED)
		{
			// Has the user previously denied this request?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
			{
				showConfirmDialog(getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
							switch (whichButton)
							{
								case DialogInterface.BUTTON_POSITIVE:
									// The request code passed is pendingPermissionRequest itself,
									// so onRequestPermissionsResult can switch on 1, 2 or 3 to
									// pick the sound type.
									ActivityCompat.requestPermissions(Audio287267.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingPermissionRequest);
									break;

								case DialogInterface.BUTTON_NEGATIVE:
									// Declining, any other button, and cancelling all clear the
									// pending pair, so a later callback finds nothing to finish.
									pendingPermissionRequest = -1;
									pendingPermissionTrack = -1;
									break;

								default:
									pendingPermissionRequest = -1;
									pendingPermissionTrack = -1;
									break;
							}
						}
					},
					new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							pendingPermissionRequest = -1;
							pendingPermissionTrack = -1;
						}
					}
				);
			}
			else
			{
				// Show the permission request dialog box.
				ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, request);
			}
		}
		else
		{
			// Already granted: the sound is set straight away. A request number outside 1 to 3
			// does nothing here, but the pending pair is still cleared.
			switch (request)
			{
				case 1:
					setAsRingtone(track, RingtoneManager.TYPE_RINGTONE);
					break;

				case 2:
					setAsRingtone(track, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case 3:
					setAsRingtone(track, RingtoneManager.TYPE_ALARM);
					break;
			}

			pendingPermissionRequest = -1;
			pendingPermissionTrack = -1;
		}
	}

	/**
	 * Called with the result of a WRITE_EXTERNAL_STORAGE permission request.
	 */
	@Override
	public void onRequestPermissionsResult(
		int requestCode,
		String permissions[], int[] grantResults)
	{
		// Example: request 2 granted gives setAsRingtone(pendingPermissionTrack,
		// TYPE_NOTIFICATION). An empty grantResults array counts as denied, and unknown codes go
		// to the superclass.
		switch (requestCode)
		{
			case 1:
				if ( (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) )
					setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if ( (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) )
					setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if ( (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) )
					setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		// The pending pair is cleared in every case, granted or not, so one request never triggers
		// two actions.
		pendingPermissionRequest = -1;
		pendingPermissionTrack = -1;
	}

	/**
	 * Displays an OK/CANCEL dialog box with the specified message.
	 *
	 * @param message The message text to display in the dialog box.
	 * @param onClick The object to call when the user makes a selection.
	 * @param onCancel The object to call if the user cancels the dialog.
	 */
	private void showConfirmDialog
	(
		String message,
		DialogInterface.OnClickListener onClick,
		DialogInterface.OnCancelListener onCancel
	)
	{
		// Both buttons share the one onClick listener, which tells them apart by whichButton being
		// BUTTON_POSITIVE or BUTTON_NEGATIVE.
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

		builder.setMessage(message)
			.setPositiveButton(android.R.string.ok, onClick)
			.setNegativeButton(android.R.string.cancel, onClick)
			.setOnCancelListener(onCancel)
			.create()
			.show();
	}

	/**
	 * Shows or hides the play and pause buttons as appropriate for the
	 * specified playback state.
	 *
	 * @param playing Current playback state.
	 */
	private void updatePlayPauseButtons(boolean playing)
	{
		// The pause button is shown only when playback is on and the service's list matches this
		// activity's; in every other case the play button is shown. When both views exist exactly
		// one is visible.
		boolean showingPause = playing && isCurrentPlaylistPlaying();

		// The buttons are cached in fields on first lookup and reused after that.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);

		if (playButton != null)
		{
			if (showingPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);

		if (pauseButton != null)
		{
			if (showingPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true if the specified string is different than the most
	 * recently-seen bad (e.g. some kind of error) HTML.
	 *
	 * @param html
	 *
	 * @return See method description.
	 */
	private boolean isNewErrorHtml(String html)
	{
		// Any non-null string that differs from lastBadHtml gives true, and null gives false.
		// Example: with lastBadHtml null, any non-null uri gives true.
		boolean newError = false;

		if ( (html != null) && !html.equals(lastBadHtml) )
		{
			newError = true;
		}

		return newError;
	}

	private void requestWriteSettingsPermission(int request, int track)
	{
		// The pending pair is stored first. The positive button opens the system write-settings
		// screen for this package with startActivityForResult, and onActivityResult goes on to
		// saveWithStoragePermission if the permission is then held.
		pendingPermissionRequest = request;
		pendingPermissionTrack = track;

		showConfirmDialog(
			getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					switch (whichButton)
					{
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							// The package URI must name this application's package so the settings
							// screen opens for this app.
							intent.setData(Uri.parse("package:com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds"));
							startActivityForResult(intent, MANAGE_WRITE_SETTINGS_PERMISSION_REQUEST_CODE);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							pendingPermissionRequest = -1;
							pendingPermissionTrack = -1;
							break;

						default:
							pendingPermissionRequest = -1;
							pendingPermissionTrack = -1;
							break;
					}
				}
			},
			new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					pendingPermissionRequest = -1;
					pendingPermissionTrack = -1;
				}
			}
		);
	}

	/**
	 * True to offer setting a track as the ringtone.
	 */
	private boolean ringtoneAllowed = true;

	/**
	 * True to offer setting a track as the notification sound.
	 */
	private boolean notificationAllowed = true;

	/**
	 * True to offer setting a track as the alarm sound.
	 */
	private boolean alarmAllowed = true;

	/**
	 * True to offer sharing a track.
	 */
	private boolean shareAllowed = true;

	/**
	 * True to show the share action in the options menu.
	 */
	private boolean shareMenuVisible = true;

	/**
	 * Shows an informational messages to the user.
	 *
	 * @param message The message to show the user.
	 */
	private void showToast(String message)
	{
		// One Toast is reused, so rapid toggles replace its text instead of creating a new toast
		// each time.
		if ( (message != null) && (message.length() > 0) )
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Color for the shuffle and repeat indicators.
	 */
	private int secondaryColor = 0xdfffffff;

	/**
	 * Toggled by the blink timer to show or hide the current time.
	 */
	private boolean titleBlinkState = false;

	private void applyToolbarColors(int swatchPrimary)
	{
		// -1 means no swatch color: the primary color is then taken from the toolbar_theme style.
		// If the theme has no such style, primaryColor keeps its previous value, initially
		// 0xdfffffff.
		if (swatchPrimary == -1)
		{
			int resId = ThemeAttrs.getResourceId(this, R.attr.toolbar_theme);

			if (resId != 0)
			{
				swatchPrimary = ThemeAttrs.getPrimaryColor(ThemeAttrs.getStyle(this, resId));
				primaryColor = swatchPrimary;
			}
		}
		else
		{
			primaryColor = swatchPrimary;
		}

		// The secondary color defaults to the primary one; when a toolbar theme exists, ThemeAttrs
		// derives it from that style and the primary color.
		secondaryColor = primaryColor;

		int themeResId = ThemeAttrs.getResourceId(this, R.attr.toolbar_theme);

		if (themeResId != 0)
			secondaryColor = ThemeAttrs.getSecondaryColor(ThemeAttrs.getStyle(this, themeResId), primaryColor);

		// The primary color tints play, pause, previous and next and colors the title and both
		// time texts; the secondary color tints only the shuffle and repeat indicators.
		ImageView play = (ImageView) findViewById(R.id.play);

		if (play != null)
			play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

		ImageView pause = (ImageView) findViewById(R.id.pause);

		if (pause != null)
			pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

		TextView status = (TextView) findViewById(R.id.track_title);

		if (status != null)
			status.setTextColor(primaryColor);

		TextView time = (TextView) findViewById(R.id.time_current);

		if (time != null)
			time.setTextColor(primaryColor);

		ImageView prev = (ImageView) findViewById(R.id.prev);

		if (prev != null)
			prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

		ImageView next = (ImageView) findViewById(R.id.next);

		if (next != null)
			next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

		ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);

		if (shuffle != null)
			shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

		ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);

		if (repeat != null)
			repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

		TextView totalTime = (TextView) findViewById(R.id.time_total);

		if (totalTime != null)
			totalTime.setTextColor(primaryColor);
	}

	private void setAsRingtone(int index, int ringtoneType)
	{
		// Checks run in this order: external storage mounted, playlist present, valid index, not a
		// live stream, then telephony for ringtones only. Each failure shows a long toast and
		// stops.
		if (isExternalStorageMounted())
		{
			if (playlist != null)
			{
				AudioItem item = null;

				if (playlist.isValidIndex(index))
					item = playlist.getItem(index);

				if (item != null)
				{
					// Make sure the item's not a live stream.
					if (item.type.isLiveStream())
					{
						// getRingtoneTypeLabel names the sound type in the message; it throws for
						// any type other than the three RingtoneManager ones.
						Toast.makeText(
							this,
							getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)),
							Toast.LENGTH_LONG
							).show();
						return;
					}

					// If setting a ringtone, make sure we're connected to the
					// telephone network.
					if (isTelephonyActive() || (ringtoneType != RingtoneManager.TYPE_RINGTONE))
					{
						// SetRingtoneService receives the item, the playlist folder and the type
						// as extras; SetRingtoneReceiver is registered for its RINGTONE_SET and
						// ERROR broadcasts.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
					else
					{
						// We can't set ringtones without telephony.
						Toast.makeText(
							this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG
							).show();
					}
				}
				else
				{
					Toast.makeText(
						this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG
					).show();
				}
			}
			else
			{
				Toast.makeText(
					this,
					R.string.error_no_playlist,
					Toast.LENGTH_LONG
					).show();
			}
		}
		else
		{
			Toast.makeText(
				this,
				getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)),
				Toast.LENGTH_LONG
				).show();
		}
	}

	private void setTotalTimeText(String s)
	{
		// The view is cached on first lookup; onStop does not clear this cache.
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);

		if (totalTimeView != null)
			totalTimeView.setText(s);
	}

	/**
	 * Starts streaming/playing the specified track.
	 */
	private void playTrack(int index)
	{
		// The activity's list moves to the index first, then the item is taken from the adapter.
		// With no adapter, or a null item, nothing is sent to the service.
		if (playlist != null)
			playlist.setCurrentIndex(index);

		AudioListAdapter adapter = ((AudioListAdapter) (trackList.getAdapter()));
		AudioItem item = (adapter != null) ? (AudioItem) adapter.getItem(index) : null;

		if (item != null)
		{
			if (audioService != null)
			{
				// Make the service's current playlist the same as the app's.
				audioService.setPlaylist(playlist);
				audioService.startIndex = 0;
				audioService.setAutoPlay(false);

				// Ask the service to play the song.
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TRACK_INDEX", index);
				startService(intent);

				// Make sure we reset the track title.
				trackTitleView = null;

				// We need to do this here in case the service isn't bound
				// yet.
				if (!serviceBound)
				{
					// When not yet bound, the same intent is used to bind, and
					// serviceBindRequested keeps onStart from binding a second time.
					serviceBindRequested = true;
					bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
				}
				else
				{
					// Already bound: the controls are refreshed now; otherwise onServiceConnected
					// does it once the connection exists.
					updateSeekBar();
				}
			}
		}
	}

	private void setCurrentTimeText(String s)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);

		if (currentTimeView != null)
			currentTimeView.setText(s);
	}

	/**
	 * Index from the "AutoPlayTrack" intent extra, -1 for none. It is consumed by
	 * onServiceConnected or refreshTrackList, whichever first runs with both the playlist and the
	 * service ready.
	 */
	private int autoPlayTrack = -1;

	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);

		// The broadcast manager must exist before onStart registers the three receivers with it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audio287267_activity_title);

		// Inflate the playback controls user interface.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if (stub != null)
		{
			// -1 is View.NO_ID, so the inflated layout keeps the id from its own XML rather than
			// taking one from the stub.
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);

			// If inflation yields nothing, the stub is hidden so it takes no space.
			if (stub.inflate() == null)
			{
				stub.setVisibility(View.GONE);
			}
		}

		// Set up the click listeners for the controls.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);

		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);

		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		// Every control button routes to onClick, which dispatches on the view id; a missing view
		// is simply skipped.
		ImageButton prev = (ImageButton) findViewById(R.id.prev);

		if (prev != null)
			prev.setOnClickListener(this);

		ImageButton next = (ImageButton) findViewById(R.id.next);

		if (next != null)
			next.setOnClickListener(this);

		ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);

		if (shuffle != null)
			shuffle.setOnClickListener(this);

		ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);

		if (repeat != null)
			repeat.setOnClickListener(this);

		// setHasFixedSize tells the RecyclerView that adapter changes do not resize it, so item
		// updates skip a relayout of the list itself.
		trackList = (RecyclerView) findViewById(R.id.recycler);
		trackList.setHasFixedSize(true);

		listLayoutManager = new LinearLayoutManager(this);
		trackList.setLayoutManager(listLayoutManager);

		// fallbackTitleId is resolved once from the theme; ThemeResolver.getName turns it into the
		// name used when a share has no track text.
		if (fallbackTitleId == -1) fallbackTitleId = ThemeResolver.getThemeIndex(this);

		boolean trackInfoActive;

		// Check to see if we're rehydrating from a runtime configuration
		// change.
		if (b != null)
		{
			// A non-null pending item means a fetch was under way before the configuration change,
			// so track info counts as active even if the dialog was not yet showing.
			trackInfoActive = b.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoActive;
			// The bundle keys here must match those written in onSaveInstanceState, including
			// "LastBad7Html".
			lastBadHtml = b.getString("LastBad7Html");
			pendingTrackInfoItem = (AudioItem) b.getParcelable("GettingTrackInfo");

			if (pendingTrackInfoItem != null)
				trackInfoActive = true;

			trackInfoTitle = b.getString("TrackInfoTitle");
			trackInfoAlbum = b.getString("TrackInfoAlbum");
			trackInfoArtist = b.getString("TrackInfoArtist");
			trackInfoYear = b.getString("TrackInfoYear");
			trackInfoShoutcast = b.getString("TrackInfoShoutcast");
			trackInfoDescription = b.getString("TrackInfoDescription");
			trackInfoScrollY = b.getInt("TrackInfoScrollY", 0);
			statusText = b.getString("StatusText");

			// The restored status text goes straight into the title view.
			if (statusText != null)
				setTrackTitle(statusText);

			startProgressWhenReady = b.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = b.getBoolean("NeedRefreshAction");
			playlistExpandable = b.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			trackInfoActive = false;
		}

		Intent i = getIntent();

		if (i != null)
		{
			// An AutoPlayTrack of -1 or absent means no track is requested.
			autoPlayTrack = i.getIntExtra("AutoPlayTrack", -1);
			i.getBooleanExtra("fromNotification", false);
		}

		pendingPlaylistLoad = false;

		// If the playlist manager hasn't been initialized yet, then either
		// ask it to load an expandable playlist or build the playlist from
		// resources. Otherwise, the playlist manager already has it.
		// ================================================================
		if (!Audio287267_PlaylistManager.isLoading(this))
		{
			// This recomputes playlistExpandable, overriding the value restored from the bundle.
			// When track info is showing or being fetched, the load is asked with a max age of 0
			// instead of a day.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio287267_track_types, R.array.Audio287267_track_files);

			if (playlistExpandable)
			{
				// Show the refresh box if this is an expandable playlist.
				needRefreshAction = true;
				// Accept a saved playlist up to one day old.
				loadPlaylistService((!showingTrackInfo && !trackInfoActive) ? 86400000L : 0L);
			}
			else
			{
				// A fixed list is built from four parallel resource arrays. Its name
				// "Audio287267/playlist_3" is also the name expandPlaylist gives the manager's
				// list.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);

				builder.name = "Audio287267/playlist_3";

				Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(
						this,
						R.array.Audio287267_track_files,
						R.array.Audio287267_track_titles,
						R.array.Audio287267_track_descriptions,
						R.array.Audio287267_track_types
					);

				// Shuffle and repeat come from getShuffleMode and getRepeatMode, so the saved
				// preferences apply to the new list.
				resourceBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
				resourceBuilder.shuffleMode = getShuffleMode();
				resourceBuilder.repeatMode = getRepeatMode();
				// The list's id, not ownerClassName, is the PLAYLIST_ID extra of the download-and-play
				// intent.
				resourceBuilder.ownerClassName = this.getClass().getName();
				playlist = resourceBuilder.build();

				// refreshTrackList creates the adapter for the new list and restores the saved
				// scroll position.
				refreshTrackList();
			}
		}
		else
		{
			// While the manager is busy, playlist stays null until one of its broadcasts delivers
			// a list. Only a fresh start recomputes expandability; a restore keeps the bundle
			// values.
			if (b == null)
			{
				// Figure out if this is an expandable playlist.
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio287267_track_types, R.array.Audio287267_track_files);
				needRefreshAction = playlistExpandable;
			}

			// An expansion already running shows the refresh animation, deferred until the menu
			// exists if needed.
			if (Audio287267_PlaylistManager.isExpanding(this))
			{
				startRefreshAnimation();
			}
		}
		// ================================================================

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Load the banner ad.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);

		// The current rotation is stored in displayRotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null)
			displayRotation = display.getRotation();

		// -1 applies the theme colors until onToolbarSwatchReady supplies a swatch.
		applyToolbarColors(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
			// The progress dialog covers the metadata fetch. Its cancel handler cancels the task
			// with interruption, forgets the item and removes the dialog, so the next request
			// creates a new one.
			case TRACK_INFO_PROGRESS_DIALOG:
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;

				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);

				pd.setOnCancelListener
				(
					new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							// Cancel the track info task and forget about the pending item.
							if (trackInfoTask != null)
							{
								trackInfoTask.cancel(true);
								trackInfoTask = null;
								pendingTrackInfoItem = null;

								removeDialog(TRACK_INFO_PROGRESS_DIALOG);
							}
						}
					}
				);
				break;


			// The info view is inflated anew for each dialog created and kept in trackInfoView for
			// onPrepareDialog to fill.
			case TRACK_INFO_DIALOG:

				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				dialog = new android.support.v7.app.AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton
					(
						android.R.string.ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// Both OK and cancel clear showingTrackInfo, so
								// onSaveInstanceState records the dialog as closed.
								showingTrackInfo = false;
							}
						}
					)
					.setOnCancelListener
					(
						new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								showingTrackInfo = false;
							}
						}
					)
					.create();
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean baseResult;
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// When shareMenuVisible, share stays as an always-shown action with the share icon;
		// otherwise it is removed from the menu.
		if (shareMenuVisible)
		{
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// Refresh stays only when needRefreshAction is true; a refresh animation requested before
		// the menu existed is started here.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (startProgressWhenReady)
				startRefreshAnimation();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		baseResult = super.onCreateOptionsMenu(inflater, menu, true);

		return baseResult;
	}

	@Override
	public void onDelayedAdLoad()
	{
		// The superclass runs first, then the content banner load is tried again.
		super.onDelayedAdLoad();

		// Try again to load the banner ad.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy()
	{
		// The fetch is cancelled and the item and service reference dropped before the superclass
		// runs.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackInfoItem = null;
		audioService = null;

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id;
		boolean handled = false;

		id = item.getItemId();
		switch (id)
		{
			// This entry always answers with the no_current_track toast.
			case R.id.goto_current_track:
				Toast.makeText(
					this,
					R.string.no_current_track,
					Toast.LENGTH_LONG
					).show();
				handled = true;
				break;

			// Stop goes to the service as its stop action; with no service nothing is sent, but
			// the item is still handled.
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;

			// The list position is saved before expanding, so refreshTrackList can scroll back
			// once the expanded list arrives; expandPlaylist starts the refresh animation.
			case R.id.refresh:
				// Save the list position and expand the playlist again.
				saveListState();
				expandPlaylist();
				getAnalyticsEvent();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Refresh", "Audio287267");
				handled = true;
				break;

			// The shuffle entries leave handled false, so the superclass also receives them after
			// the mode is set.
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;

			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;

			// Repeat entries are handled only when a playlist exists; without one nothing changes
			// and the superclass receives the item.
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			// Share text is chosen in order: the service's now-playing text unless it is no_track,
			// plus the uri for a remote item; else the label of this list's current item; else the
			// theme name.
			case R.id.share:
			{
				String musicMessage = "";

				if ( (audioService != null) && audioService.hasTrack() )
				{
					// A service with a track takes priority, even if it is playing a different
					// list from this one.
					String title = audioService.getNowPlayingText();

					if ( (title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track)) )
						musicMessage = getString(R.string.listening_to, title);

					AudioItem currentItem = audioService.getCurrentItem();

					if ( (currentItem != null) && currentItem.isRemote() )
					{
						if (musicMessage.length() > 0) musicMessage += " ";
						musicMessage += currentItem.uri;
					}
				}
				else
				{
					// A current index of -1 means no current item, so the fallback below applies.
					if ( (playlist != null) && (playlist.getCurrentIndex() != -1) )
					{
						musicMessage = buildTrackLabel(playlist.getCurrentItem());
					}
				}

				if (musicMessage.length() == 0)
					musicMessage = getString(R.string.listening_to, ThemeResolver.getName(this, fallbackTitleId));

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, musicMessage);
				startActivity(shareIntent);

				handled = true;
			}
			break;
		}

		return handled ? handled : super.onOptionsItemSelected(item);
	}

	/**
	 * Brings the cache states of the playlist's items in line with the
	 * cache and audio services in the background.
	 */
	final class PlaylistCacheTask extends AsyncTask
	{
		/**
		 * All state is read through this activity reference, including the two service references
		 * and the playlist.
		 */
		Audio287267 activity;

		@Override
		protected void onCancelled()
		{
		}

		@Override
		protected Object doInBackground(Object[] p)
		{
			boolean updated = false;

			if ( (activity.playlist != null) && (activity.audioCacheService != null) )
			{
				// cellularAllowed gates whether an entry may stay pinned, and downloadAllowed
				// whether queued entries are re-submitted.
				boolean cellularAllowed = NetworkState.isAvailable();
				boolean downloadAllowed = NetworkState.isDownloadAllowed();

				if (activity.audioService != null)
				{
					boolean onCurrentPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
					// When the service plays another list, currentItem is AudioItem.empty(), and
					// items are compared to that value instead of to the service's item.
					AudioItem currentItem = onCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int size = activity.playlist.size();

					for (int i = 0; (i < size) && !isCancelled(); ++i)
					{
						AudioItem item = activity.playlist.getItem(i);

						if (item != null)
						{
							String key = item.uri;
							boolean currentItemMatches = item.isSameTrack(currentItem);
							boolean pinned;

							if (activity.audioCacheService.hasEntry(key))
							{
								CacheItem cacheItem = activity.audioCacheService.getItem(key);

								// A pinned entry keeps its pin only when cellularAllowed and its
								// cached file name is non-empty and exists on disk; otherwise it
								// is unpinned.
								if (cacheItem.pinned)
								{
									pinned = false;

									if (cellularAllowed)
									{
										if ((activity.audioCacheService != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0))
										{
											File f = new File(activity.audioCacheService.getFilePath(cacheItem.fileName));

											if (f.exists())
											{
												pinned = true;
											}
										}
									}

									if (!pinned)
									{
										activity.audioCacheService.setPinned(key, false);
										updated = true;
									}
								}
								else
								{
									// An unpinned downloaded entry becomes pinned when the same
									// file test passes; otherwise its status goes back to NONE.
									if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
									{
										pinned = false;

										if (cellularAllowed)
										{
											if ((activity.audioCacheService != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0))
											{
												File f = new File(activity.audioCacheService.getFilePath(cacheItem.fileName));

												if (f.exists())
												{
													pinned = true;
												}
											}
										}

										if (pinned)
										{
											activity.audioCacheService.setPinned(key, true);
										}
										else
										{
											activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
										}

										updated = true;
									}
								}

								// cacheState comes from the CacheItem fetched before the changes
								// above, so it is the state before this pass.
								CacheItem.CacheState cacheState = cacheItem.state;

								// Queued entries are enqueued again only when downloads are
								// allowed and the item is downloadable and not a live stream; this
								// does not set updated.
								if (downloadAllowed && (cacheState == CacheItem.CacheState.QUEUED))
								{
									if (item.isDownloadable() && !item.type.isLiveStream())
									{
										activity.audioCacheService.enqueueDownload(item.uri);
									}
								}
								else if (((cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING)) &&
									(!onCurrentPlaylist || !currentItemMatches))
								{
									activity.audioCacheService.setStatus(key, CacheItem.CacheState.STOPPED);
									updated = true;
								}
							}


							// The service's current item mirrors the service: STREAMING or PLAYING
							// while playing, PAUSED while paused. A stopped service leaves the
							// entry as it is.
							if (onCurrentPlaylist && currentItemMatches)
							{
								// Make sure the current item's state matches the service's.
								if (activity.audioService.isPlaying())
								{
									if (activity.audioService.isStreaming() )
										activity.audioCacheService.setStatus(key, CacheItem.CacheState.STREAMING);
									else
										activity.audioCacheService.setStatus(key, CacheItem.CacheState.PLAYING);

									updated = true;
								}
								else if (activity.audioService.isPaused())
								{
									activity.audioCacheService.setStatus(key, CacheItem.CacheState.PAUSED);
									updated = true;
								}
							}
						}
					}
				}
				else
				{
					// Without an audio service only the pin and download states are reconciled;
					// nothing is queued and no playing state is changed.
					int size = activity.playlist.size();

					for (int i = 0; (i < size) && !isCancelled(); ++i)
					{
						AudioItem item = activity.playlist.getItem(i);

						if (item != null)
						{
							String key = item.uri;
							boolean pinned;

							if (activity.audioCacheService.hasEntry(key))
							{
								CacheItem cacheItem = activity.audioCacheService.getItem(key);

								if (cacheItem.pinned)
								{
									pinned = false;

									if (cellularAllowed)
									{
										if ((activity.audioCacheService != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0))
										{
											File f = new File(activity.audioCacheService.getFilePath(cacheItem.fileName));

											if (f.exists())
											{
												pinned = true;
											}
										}
									}

									if (!pinned)
									{
										activity.audioCacheService.setPinned(key, false);
										updated = true;
									}
								}
								else
								{
									if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
									{
										pinned = false;

										if (cellularAllowed)
										{
											if ((activity.audioCacheService != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0))
											{
												File f = new File(activity.audioCacheService.getFilePath(cacheItem.fileName));

												if (f.exists())
												{
													pinned = true;
												}
											}
										}

										if (pinned)
										{
											activity.audioCacheService.setPinned(key, true);
										}
										else
										{
											activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
										}

										updated = true;
									}
								}
							}
						}
					}
				}
			}
			else if (activity.playlist != null)
			{
				AudioCacheService service = activity.audioCacheService;
			}

			return updated;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// A cancelled task leaves the list alone; otherwise the adapter is refreshed once if
			// any entry changed.
			if (!isCancelled() )
			{
				boolean updated = (Boolean) result;

				if (updated && (activity.trackList != null))
				{
					RecyclerView.Adapter adapter = activity.trackList.getAdapter();

					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onTrackClick(int position)
    {
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (position < 0) return;

		playTrack(position);

		getAnalyticsEvent();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Audio", "Play", "Audio287267");
	}

    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position)
    {
    	// Populate the context menu; the header text is the title of the
    	// track we'll be acting on.

    	if ((playlist != null) && (playlist.isValidIndex(position)))
    	{
    		// Each entry's item id is the row position and its group id is the action;
    		// onContextItemSelected reads both back.
    		AudioItem item = playlist.getItem(position);

    		if (item != null)
    		{
    			menu.setHeaderTitle(item.title);
    			menu.add(TRACK_INFO_GROUP_ID, position, 0, R.string.audio_context_menu_track_info);
    		}
    		else
    		{
    			// With no item the generic header is used and no info entry is added, yet the
    			// sound and share entries still follow.
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}

			// Setting a ringtone needs telephony.
			if ((ringtoneAllowed) && isTelephonyActive())
				menu.add(RINGTONE_GROUP_ID, position, 0, R.string.audio_context_menu_ringtone);

			if (notificationAllowed)
				menu.add(NOTIFICATION_SOUND_GROUP_ID, position, 0, R.string.audio_context_menu_notification_sound);

			if (alarmAllowed)
				menu.add(ALARM_SOUND_GROUP_ID, position, 0, R.string.audio_context_menu_alarm_sound);

			if (shareAllowed)
				menu.add(SHARE_MEDIA_GROUP_ID, position, 0, R.string.audio_context_menu_share);
    	}
    }

    @Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int index;

		// The item id holds the row position; -1 means no position, and the superclass gets the
		// item.
		index = item.getItemId();
		if (index != -1)
		{
			int id;

			id = item.getGroupId();
			switch (id)
			{
				// Only the item is stored and the progress dialog shown; onPrepareDialog for that
				// dialog starts the actual fetch.
				case TRACK_INFO_GROUP_ID:
					// Fetch and show the selected track's info.
					if (playlist != null)
					{
						AudioItem audioItem;

						audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							pendingTrackInfoItem = audioItem;
							showDialog(TRACK_INFO_PROGRESS_DIALOG);
						}
					}
					break;

				// toastResId stays 0 when there is no error; otherwise the toast explains why no
				// share intent was started.
				case SHARE_MEDIA_GROUP_ID:
				if (shareAllowed)
				{
					Intent intent;
					String musicMessage;
					int toastResId = 0;

					intent = null;
					musicMessage = "";
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);

						if (audioItem != null)
						{
							musicMessage = buildTrackLabel(audioItem);

							if (musicMessage.length() == 0)
								musicMessage = getString(R.string.listening_to, ThemeResolver.getName(this, fallbackTitleId));

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, musicMessage);
						}
						else
						{
							toastResId = R.string.error_could_not_get_selected_item;
						}
					}
					else
					{
						toastResId = R.string.error_no_playlist;
					}

					if (toastResId != 0)
					{
						Toast.makeText(
							this,
							toastResId,
							Toast.LENGTH_LONG
							).show();
					}

					if (intent != null)
						startActivity(intent);
				}
				break;

				// Writing settings is checked first and storage permission second; 1, 2 and 3 name
				// the ringtone, notification and alarm types through both permission paths.
				case RINGTONE_GROUP_ID:
					if (ringtoneAllowed)
					{
						if (canWriteSettings())
							saveWithStoragePermission(1, index);
						else
							requestWriteSettingsPermission(1, index);
					}
					break;

				case NOTIFICATION_SOUND_GROUP_ID:
					if (notificationAllowed)
					{
						if (canWriteSettings())
							saveWithStoragePermission(2, index);
						else
							requestWriteSettingsPermission(2, index);
					}
					break;

				case ALARM_SOUND_GROUP_ID:
					if (alarmAllowed)
					{
						if (canWriteSettings())
							saveWithStoragePermission(3, index);
						else
							requestWriteSettingsPermission(3, index);
					}
					break;


				// A bound cache service takes the uri directly; without it a DOWNLOAD intent with
				// AUTOPLAY false starts the cache service instead.
				case DOWNLOAD_GROUP_ID:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);

						if ( (audioItem != null) && audioItem.isDownloadable() && !audioItem.type.isLiveStream() )
						{
							if (audioCacheService == null)
							{
								// No service reference, fire the download as a startService call.
								Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

								intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY", false);
								startService(intent);
							}
							else
							{
								// Have a service reference, so submit it directly.
								audioCacheService.enqueueDownload(audioItem.uri);
							}
						}
					}
				}
				break;

				case DOWNLOAD_PLAY_GROUP_ID:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);

						if ( (audioItem != null) && audioItem.isDownloadable() && !audioItem.type.isLiveStream() )
						{
							Intent downloadIntent;
							Intent playIntent;
							Intent loadIntent;
							PendingIntent playPendingIntent;
							// Each PendingIntent gets its own request code from
							// RequestCodes.next(), so the play and load intents do not replace
							// each other.
							int requestCode = RequestCodes.next();
							Playlist currentPlaylist = playlist;
							String title = audioItem.title;

							// The PLAY intent carries the track index, the list id, the manager's
							// action prefix, the title when non-empty, and a PendingIntent that
							// loads the saved playlist file.
							playIntent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.audio.action.PLAY", null, this, AudioService.class);
							playIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TRACK_INDEX", index);
							playIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYER_TYPE", 0);

							if (currentPlaylist != null)
								playIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYLIST_ID", currentPlaylist.id);

							playIntent.putExtra(
								"com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYLIST_MANAGER_PREFIX",
								Audio287267_PlaylistManager.getActionPrefix()
								);

							if ((title != null) && !title.isEmpty())
								playIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TITLE", title);

							loadIntent = Audio287267_PlaylistManager.createLoadIntent(this, "Audio287267_playlist.json");
							playIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

							playPendingIntent =
								PendingIntent.getService(
									this,
									requestCode,
									playIntent,
									0
								);

							if (playPendingIntent != null)
							{
								// The play PendingIntent goes with the download, directly or as
								// the AUTOPLAY_INTENT extra, and the analytics event is logged
								// either way.
								if (audioCacheService != null)
								{
									// Have a service reference, so submit it directly.
									audioCacheService.download(audioItem.uri, false, true, playPendingIntent);
								}
								else
								{
									// No service reference, fire the download as a startService call.
									downloadIntent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", audioItem.uri);
									downloadIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY", true);
									downloadIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY_INTENT", playPendingIntent);
									startService(downloadIntent);
								}

								getAnalyticsEvent();
								getActivityTitleForAnalytics();
								Analytics.logEvent("Audio", "Play", "Audio287267");
							}
							else
							{
								Toast.makeText(
									this,
									R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG
									).show();
							}
						}
					}
				}
				break;

				// Cancelling needs a bound cache service; without one this does nothing.
				case CANCEL_DOWNLOAD_GROUP_ID:
					if ( (playlist != null) && (audioCacheService != null) )
					{
						AudioItem audioItem = playlist.getItem(index);

						if (audioItem != null)
							audioCacheService.cancelDownload(audioItem.uri);
					}
					break;

				// Play and stream entries take the same path as a row tap.
				case GROUP_ID_PLAY:
				case GROUP_ID_STREAM:
					playTrack(index);

					getAnalyticsEvent();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Audio", "Play", "Audio287267");
					break;

				// Pause is sent only when this list is the service's and the row is its current
				// index; otherwise nothing happens.
				case PAUSE_GROUP_ID:
					if ( (audioService != null) && (playlist != null) )
					{
						// If the item is the current item of the current
						// playlist, then send a PAUSE action to the audio service.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							audioService.startIndex = 0;
							audioService.setAutoPlay(false);

							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;

				// Stop is sent only under the same condition as pause.
				case STOP_GROUP_ID:
					if ( (audioService != null) && (playlist != null))
					{
						// If the item is the current item of the current
						// playlist, then send a STOP action to the audio service.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							audioService.startIndex = 0;
							audioService.setAutoPlay(false);

							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;

				case RESET_GROUP_ID:
					if ( (audioService != null) && (playlist != null) )
					{
						// Reset the item's cached progress, and the playback
						// position if it's the current item.

						boolean onCurrentPlaylist = playlist.matches( audioService.getPlaylist() );
						// The current row of the service's list also seeks playback to 0; any
						// other row only has its cached progress zeroed, and that needs the cache
						// service. old records whether anything changed, so the list is redrawn
						// only then.
						boolean currentItem = onCurrentPlaylist && playlist.isCurrentIndex(index);
						boolean old;
						old = false;

						if (currentItem)
						{
							audioService.startIndex = 0;
							audioService.setAutoPlay(false);
							audioService.seekTo(0);

							if (audioCacheService != null)
								audioCacheService.setProgress2(playlist.getUrl(index), 0);

							old = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setProgress2(playlist.getUrl(index), 0);
							old = true;
						}

						if (old)
						{
							RecyclerView.Adapter adapter = trackList.getAdapter();

							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;

				// A bound cache service deletes the file directly; without it a DELETE intent with
				// the uri starts the cache service.
				case DELETE_FILE_GROUP_ID:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);

						if (audioItem != null)
						{
							if (audioCacheService == null)
							{
								Intent intent = new Intent(
									"com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class
									);

								intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", audioItem.uri);
								startService(intent);
							}
							else
							{
								audioCacheService.deleteCachedFile(audioItem.uri);
							}
						}
					}
					break;

				// Unknown groups go to the superclass, and every handled group returns true below.
				default:
					return super.onContextItemSelected(item);
			}
		}
		else
		{
			return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// List position, playback state and current track are saved on each pause; retainingConfig
		// is cleared, and onRetainCustomNonConfigurationInstance sets it again when a
		// configuration change follows.
		saveListState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id)
		{
			case TRACK_INFO_DIALOG:
			{
				// The view is filled only while the dialog should show and its view exists. Each
				// section, with its heading and divider, is visible only when its text is
				// non-empty.
				if (showingTrackInfo && (trackInfoView != null) )
				{
					TextView titleView;
					View shoutcastHeading;
					View shoutcastBar;
					TextView shoutcastView;
					View artistHeading;
					View artistBar;
					TextView artistView;
					View albumHeading;
					View albumBar;
					TextView albumView;
					View yearHeading;
					View yearBar;
					TextView yearView;
					View descriptionHeading;
					View descriptionBar;
					TextView descriptionView;

					titleView = (TextView) trackInfoView.findViewById(R.id.title_text);

					if (titleView != null)
					{
						// An empty or null title shows the track_has_no_title string instead.
						String title = (trackInfoTitle != null) && (trackInfoTitle.length() > 0) ?
							trackInfoTitle :
							getString(R.string.track_has_no_title);
						titleView.setText(title);
					}


					// Shoutcast tags.
					shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					shoutcastBar = trackInfoView.findViewById(R.id.shoutcast_line);
					shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

					if ( (trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0) )
					{
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.VISIBLE);

						if (shoutcastBar != null)
							shoutcastBar.setVisibility(View.VISIBLE);

						if (shoutcastView != null)
						{
							shoutcastView.setText(trackInfoShoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.GONE);

						if (shoutcastBar != null)
							shoutcastBar.setVisibility(View.GONE);

						if (shoutcastView != null)
							shoutcastView.setVisibility(View.GONE);
					}


					// Artist tag.
					artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					artistBar = trackInfoView.findViewById(R.id.artist_line);
					artistView = ((TextView) trackInfoView.findViewById(R.id.artist_text));

					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
					{
						if (artistHeading != null)
							artistHeading.setVisibility(View.VISIBLE);

						if (artistBar != null)
							artistBar.setVisibility(View.VISIBLE);

						if (artistView != null)
						{
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeading != null)
							artistHeading.setVisibility(View.GONE);

						if (artistBar != null)
							artistBar.setVisibility(View.GONE);

						if (artistView != null)
							artistView.setVisibility(View.GONE);
					}


					// Album tag.
					albumHeading = trackInfoView.findViewById(R.id.album_heading);
					albumBar = trackInfoView.findViewById(R.id.album_line);
					albumView = ((TextView) trackInfoView.findViewById(R.id.album_text));

					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
					{
						if (albumHeading != null)
							albumHeading.setVisibility(View.VISIBLE);

						if (albumBar != null)
							albumBar.setVisibility(View.VISIBLE);

						if (albumView != null)
						{
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeading != null)
							albumHeading.setVisibility(View.GONE);

						if (albumBar != null)
							albumBar.setVisibility(View.GONE);

						if (albumView != null)
							albumView.setVisibility(View.GONE);
					}


					// Year.
					yearHeading = trackInfoView.findViewById(R.id.year_heading);
					yearBar = trackInfoView.findViewById(R.id.year_line);
					yearView = ((TextView) trackInfoView.findViewById(R.id.year_text));

					if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
					{
						if (yearHeading != null)
							yearHeading.setVisibility(View.VISIBLE);

						if (yearBar != null)
							yearBar.setVisibility(View.VISIBLE);

						if (yearView != null)
						{
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeading != null)
							yearHeading.setVisibility(View.GONE);

						if (yearBar != null)
							yearBar.setVisibility(View.GONE);

						if (yearView != null)
							yearView.setVisibility(View.GONE);
					}


					// Description.
					descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					descriptionBar = trackInfoView.findViewById(R.id.description_line);
					descriptionView = ((TextView) trackInfoView.findViewById(R.id.description_text));

					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
					{
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.VISIBLE);

						if (descriptionBar != null)
							descriptionBar.setVisibility(View.VISIBLE);

						if (descriptionView != null)
						{
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);

							// The scroll is restored in a posted runnable because the view has not
							// been laid out yet when the dialog is prepared.
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

							if (scrollView != null)
							{
								// Restore the scroll position once the view is laid out.
								scrollView.post(
									new Runnable()
									{
										@Override
										public void run()
										{
											scrollView.scrollTo(0, trackInfoScrollY);
										}
									}
								);
							}
						}
					}
					else
					{
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.GONE);

						if (descriptionBar != null)
							descriptionBar.setVisibility(View.GONE);

						if (descriptionView != null)
							descriptionView.setVisibility(View.GONE);
					}
				}
				break;
			}

			case TRACK_INFO_PROGRESS_DIALOG:
			{
				// Preparing the progress dialog starts the fetch each time it is shown. Live
				// streams use StreamMetadataTask, assets AssetMetadataTask, and anything else
				// NetworkMetadataTask, each reporting through a listener built with this activity
				// and the item.
				AudioItem item = pendingTrackInfoItem;

				if (item != null)
				{
					if (item.type.isLiveStream())
					{
						// Live stream: fetch the stream's metadata unless the
						// URI is the one that last gave an error page.
						if (isNewErrorHtml(item.uri))
						{
							pendingTrackInfoItem = item;

							AudioTrackListener listener = new AudioTrackListener(this, item);
							StreamMetadataTask streamTask = new StreamMetadataTask(listener);
							trackInfoTask = streamTask;
							streamTask.execute(new String[] { item.uri });
						}
						else
						{
							// Empty metadata for "no info available".
							showTrackInfoDialog(item, TrackMetadata.empty());
						}
					}
					else
					{
						pendingTrackInfoItem = item;

						AudioInfoListener listener = new AudioInfoListener(this, item);

						if (item.isAsset())
						{
							AssetMetadataTask assetTask = new AssetMetadataTask(listener);
							trackInfoTask = assetTask;

							try
							{
								// Asset paths are prefixed with the playlist folder when one is
								// set. Example: folder "audio" and uri "a.mp3" open "audio/a.mp3".
								String url = item.uri;
								String folder = (playlist != null) ? playlist.folder : null;

								if ((folder != null) && !"".equals(folder))
									url = folder + "/" + url;

								assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(url) });
							}
							catch (IOException e)
							{
								// If the asset cannot be opened, the task and item are cleared and
								// an AudioItemSetupRunnable is posted with the item.
								e.printStackTrace();
								trackInfoTask = null;
								pendingTrackInfoItem = null;

								if (handler != null)
									handler.post(new AudioItemSetupRunnable(this, item));
							}
						}
						else
						{
							NetworkMetadataTask networkTask = new NetworkMetadataTask(listener);
							trackInfoTask = networkTask;

							networkTask.execute(new String[] { item.uri });
						}
					}
				}
				else
				{
					// No pending item, for example after a restore with none saved, posts
					// TrackInfoErrorRunnable instead of fetching.
					if (handler != null)
						handler.post(new TrackInfoErrorRunnable(this));
				}
				break;
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem moreItem;
		SubMenu subMenu;

		// Each time the menu opens, the submenu entry that matches the current shuffle mode is
		// checked.
		moreItem = menu.findItem(R.id.shuffle_mode);
		if (moreItem != null)
		{
			subMenu = moreItem.getSubMenu();
			if (subMenu != null)
			{
				moreItem = subMenu.findItem((getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (moreItem != null)
					moreItem.setChecked(true);
			}
		}

		moreItem = menu.findItem(R.id.repeat_mode);
		if (moreItem != null)
		{
			subMenu = moreItem.getSubMenu();
			if (subMenu != null)
			{
				int idToCheck;

				// OFF is checked unless the mode is ALL_TRACKS or ONE_TRACK.
				idToCheck = R.id.repeat_mode_off;
				switch (getRepeatMode())
				{
					case ALL_TRACKS:
						idToCheck = R.id.repeat_mode_all;
						break;
					case ONE_TRACK:
						idToCheck = R.id.repeat_mode_single;
						break;
					default:
						break;
				}

				moreItem = subMenu.findItem(idToCheck);
				if (moreItem != null)
					moreItem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only expandable lists are refreshed on restart: an EXPANDED status expands again, SAVED
		// reloads with a one-day max age, and any other status does nothing.
		if (playlistExpandable)
		{
			// Expand the playlist again if it was expanded, or reload the
			// saved one if it was saved.
			AdLoader.reset();
			PlaylistStatus status = Audio287267_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylistService(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle b)
	{
		super.onRestoreInstanceState(b);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Set when the framework retains state for a configuration change; onPause clears it.
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle b)
	{
		super.onSaveInstanceState(b);

		// The keys written here mirror those read in onCreate.
		if (pendingTrackInfoItem != null)
			b.putParcelable("GettingTrackInfo", pendingTrackInfoItem);

		b.putString("LastBad7Html", lastBadHtml);

		b.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				View scroll = trackInfoView.findViewById(R.id.scrollview);

				if (scroll != null)
				{
					// The scroll offset is captured only while the dialog shows; otherwise no
					// value is written and onCreate reads 0.
					trackInfoScrollY = scroll.getScrollY();
					b.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}

		b.putString("TrackInfoTitle", trackInfoTitle);
		b.putString("TrackInfoAlbum", trackInfoAlbum);
		b.putString("TrackInfoArtist", trackInfoArtist);
		b.putString("TrackInfoYear", trackInfoYear);
		b.putString("TrackInfoShoutcast", trackInfoShoutcast);
		b.putString("TrackInfoDescription", trackInfoDescription);

		b.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		b.putBoolean("NeedRefreshAction", needRefreshAction);
		b.putBoolean("PlaylistIsExpandable", playlistExpandable);
		b.putString("StatusText", statusText);
	}


	private boolean canWriteSettings()
	{
		// Below API 23 there is no runtime write-settings permission, so it counts as granted.
		boolean canWrite = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			canWrite = Settings.System.canWrite(this);
		}

		return canWrite;
	}


	/**
	 * Returns true if telephony is enabled for this device.
	 *
	 * @return True if telephony is enabled for this device, false otherwise.
	 */
	private boolean isTelephonyActive()
	{
		TelephonyManager tm = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		// Without a telephony manager the device counts as having telephony; only PHONE_TYPE_NONE
		// makes it false.
		boolean active = true;

		if (tm != null)
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
				active = false;

		return active;
	}

	private static boolean isExternalStorageMounted()
	{
		boolean mounted = false;

		// Only MEDIA_MOUNTED counts; a read-only mounted state gives false.
		String state = Environment.getExternalStorageState();

		mounted = Environment.MEDIA_MOUNTED.equals(state);
		return mounted;
	}

	/**
	 * Shows the indeterminate progress animation in the options menu to let
	 * the user know that something's happening.
	 */
	private void startRefreshAnimation()
	{
		// Expanding the refresh item's action view shows the progress; without the item the
		// request waits in startProgressWhenReady.
		if (refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		}
		else
		{
			// Start it once the menu is ready.
			startProgressWhenReady = true;
		}
	}

	/**
	 * Hides the indeterminate progress animation in the options menu.
	 */
	void stopRefreshAnimation()
	{
		// The deferred request is cleared even when no menu item exists, so a menu created later
		// does not start the animation.
		if (refreshMenuItem != null)
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);

		startProgressWhenReady = false;
	}

	/**
	 * Puts the track info fields into the labels of the track info view, when it has been built.
	 * onPrepareDialog then shows or hides each section by its text.
	 */
	void updateTrackLabels()
	{
		if (trackInfoView == null)
			return;

		// The two arrays are parallel: label i gets text i. Visibility is left as it is.
		int[] labelIds = { R.id.title_text, R.id.shoutcast_text, R.id.artist_text, R.id.album_text, R.id.year_text, R.id.description_text };
		String[] texts = { trackInfoTitle, trackInfoShoutcast, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoDescription };

		for (int i = 0; i < labelIds.length; i++)
		{
			TextView label = (TextView) trackInfoView.findViewById(labelIds[i]);

			if (label != null)
				label.setText(texts[i]);
		}
	}

	/**
	 * Initializes or updates the seek bar, play and pause buttons,
	 * current, and total times as necessary.
	 */
	private void updateSeekBar()
	{
		// The seek bar is looked up on each call, since onStop nulls the field.
		seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			// With no service, or a service playing another list, the controls reset: seek bar
			// disabled at 0, play shown, both times 0:00, title no_track, blink stopped, list
			// redrawn.
			if ( (audioService == null) || !isCurrentPlaylistPlaying() )
			{
				// No audio service or currently-playing playlist, disable the seek bar.
				seekBar.setEnabled(false);
				seekBar.setProgress(0);

				// Toggle on the play button.
				updatePlayPauseButtons(false);

				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");

				setTrackTitle(this.getString(R.string.no_track));
				resetTimeBlink();

				RecyclerView.Adapter adapter = trackList.getAdapter();

				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
			{
				// Determine whether a track is currently loaded in the audio service.

				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					// The seek bar range is the service duration, in the same unit getCurrentPosition
					// uses, so positions can be set directly as progress.
					seekBar.setMax(audioService.getDuration() );

					// The service's now-playing text replaces the title only when no title view is
					// cached, no status exists, or the status is no_track, so an error message or
					// other shown text is kept.
					if ( (trackTitleView == null) || (statusText == null) || statusText.equals(getString(R.string.no_track)) )
					{
						setTrackTitle(audioService.getNowPlayingText());
					}


					// A position of -1 means none is known, and both the bar and the text fall
					// back to zero.
					int position = audioService.getCurrentPosition();
					String positionString;
					if (position != -1)
					{
						seekBar.setProgress(position);
						positionString = TimeFormatter.format(position);
					}
					else
					{
						seekBar.setProgress(0);
						positionString = "0:00";
					}

					setCurrentTimeText(positionString);

					// Update the total time.
					position = audioService.getDuration();
					if (position != -1)
						positionString = TimeFormatter.format(position);
					else
						positionString = "0:00";

					setTotalTimeText(positionString);

					// If we're currently playing, update the seek bar every second.
					if ( audioService.isPlaying() )
					{
						// While playing, progressUpdater is scheduled one second later and keeps
						// rescheduling itself.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				// The listener is installed on each update. Only user drags act: the service seeks
				// only when it plays this list, but the time text follows the drag in any case.
				seekBar.setOnSeekBarChangeListener
				(
					new SeekBar.OnSeekBarChangeListener()
					{
						@Override
						public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser)
						{
							if (fromUser)
							{
								// Respond to user changes only.

								if (audioService != null)
								{
									if (isCurrentPlaylistPlaying())
									{
										audioService.seekTo(progress);
									}

									setCurrentTimeText(TimeFormatter.format(progress) );
								}
							}
						}

						@Override
						public void onStartTrackingTouch(android.widget.SeekBar seekBar) {}
						@Override
						public void onStopTrackingTouch(android.widget.SeekBar seekBar) {}
					}
				);

				// Toggle on the pause button if we're currently playing.
				updatePlayPauseButtons(audioService.isPlaying() );
			}
		}
	}

	/**
	 * Resets the blink timer and makes the current time text visible.
	 */
	private void resetTimeBlink()
	{
		// Stops the blink and leaves the current time visible, which matters if the blink last hid
		// it.
		if (blinkTimer != null && (currentTimeView != null) )
		{
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void setTrackTitle(String title)
	{
		// The status is kept even when the view is missing, so it can be saved and compared later.
		statusText = title;

		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);

		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			// Controls dispatch on the view id; null views are ignored.
			int buttonId = view.getId();

			if (buttonId == R.id.play)
			{
				// Play the current track.
				if (audioService != null)
				{
					Intent intent;

					// Make the service's current playlist the same as the app's.
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;

					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass() );
					intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYER_TYPE", 0);
					startService(intent);

					getAnalyticsEvent();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Audio", "Play", "Audio287267");
				}
			}
			else if (buttonId == R.id.pause)
			{
				// Pause the current track.
				if (audioService != null)
				{
					Intent intent;

					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (buttonId == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent;

					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (buttonId == R.id.prev)
			{
				// Play the previous track.
				if (isCurrentPlaylistPlaying())
				{
					Intent intent;

					intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					RecyclerView.Adapter adapter = trackList.getAdapter();

					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(
						this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG
						).show();
				}
			}
			else if (buttonId == R.id.next)
			{
				// Play the next track.
				if (isCurrentPlaylistPlaying())
				{
					Intent intent;

					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass() );
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = trackList.getAdapter();

					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(
						this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG
						).show();
				}
			}
			else if (buttonId == R.id.indicator_shuffle)
			{
				// Toggle the shuffle mode.
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
				{
					setShuffleMode(
						Playlist.ShuffleMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on)
						);
				}
				else
				{
					setShuffleMode(
						Playlist.ShuffleMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off)
						);
				}
			}
			else if (buttonId == R.id.indicator_repeat)
			{
				// Cycle between repeat modes.
				switch (getRepeatMode() )
				{
					case OFF:
						setRepeatMode(
							Playlist.RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song)
							);
						break;
					case ONE_TRACK:
						setRepeatMode(
							Playlist.RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs)
							);
						break;
					case ALL_TRACKS:
						setRepeatMode(
							Playlist.RepeatMode.OFF,
							getString(R.string.repeat_is_off)
							);
						break;
					default:
						break;
				}
			}
		}
	}



	@Override
	public void onStart()
	{
		super.onStart();

		// The player type is read from the podcast preferences each time the activity starts.
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the playback service.
		if (!serviceBound && !serviceBindRequested)
		{
			// The request is flagged before binding so playTrack does not bind again while the
			// connection is pending.
			serviceBindRequested = true;

			final String action = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.audio.action.START";
			Intent intent = new Intent(action, null, this, AudioService.class);

			intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}

		// Register a local intent receiver for messages from the audio service.
		final String SERVICE_FILTER = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast";
		BroadcastReceiver broadcastReceiver;
		IntentFilter intentFilter;

		// Each receiver is created and registered only when its field is null; onStop nulls them
		// after unregistering.
		broadcastReceiver = audioServiceReceiver;
		if (broadcastReceiver == null)
		{
			intentFilter = new IntentFilter(SERVICE_FILTER + ".STATE_CHANGED");
			intentFilter.addAction(SERVICE_FILTER + ".NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction(SERVICE_FILTER + ".POSITION_CHANGED");
			intentFilter.addAction(SERVICE_FILTER + ".TRACK_CHANGED");
			intentFilter.addAction(SERVICE_FILTER + ".ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastReceiver = new AudioServiceReceiver();
			audioServiceReceiver = (AudioServiceReceiver) broadcastReceiver;
			if (broadcastReceiver != null)
				localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
		}

		// Register a local intent receiver for messages from the ringtone setter service.
		final String SET_RINGTONE_FILTER = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService";
		broadcastReceiver = ringtoneReceiver;
		if (broadcastReceiver == null)
		{
			intentFilter = new IntentFilter(SET_RINGTONE_FILTER + ".RINGTONE_SET");
			intentFilter.addAction(SET_RINGTONE_FILTER + ".ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastReceiver = new SetRingtoneReceiver();
			ringtoneReceiver = (SetRingtoneReceiver) broadcastReceiver;
			if (broadcastReceiver != null)
				localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
		}

		// Register a local broadcast receiver for messages from this
		// activity's playlist manager.
		final String PLAYLIST_MANAGER_FILTER = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287267.PlaylistManager";
		broadcastReceiver = playlistManagerReceiver;
		if (broadcastReceiver == null)
		{
			intentFilter = new IntentFilter(PLAYLIST_MANAGER_FILTER + ".broadcast.PLAYLIST_LOADED");
			intentFilter.addAction(PLAYLIST_MANAGER_FILTER + ".broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction(PLAYLIST_MANAGER_FILTER + ".broadcast.PLAYLIST_SAVED");
			intentFilter.addAction(PLAYLIST_MANAGER_FILTER + ".broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction(PLAYLIST_MANAGER_FILTER + ".broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastReceiver = new PlaylistManagerReceiver();
			playlistManagerReceiver = (PlaylistManagerReceiver) broadcastReceiver;
			if (broadcastReceiver != null)
				localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
		}

		// Controls are refreshed at once; with no service yet they show the reset state until
		// onServiceConnected.
		updateSeekBar();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Save the expanded playlist if it hasn't been saved yet.
		if (playlistExpandable && (!Audio287267_PlaylistManager.isBusy(this)) )
		{
			savePlaylistService();
		}

		if (playlistCacheTask != null)
		{
			playlistCacheTask.cancel(true);
			playlistCacheTask = null;
		}

		// Unbinding also covers a request still pending, and both flags reset so onStart binds
		// again.
		if (serviceBound || serviceBindRequested)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}


		if (audioServiceReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The blink is stopped and cached views cleared, so the next start looks them up again.
		blinkTimer.stop();

		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	/**
	 * True from a bind request until onStop unbinds.
	 */
	private boolean serviceBindRequested = false;

	/**
	 * Runs once a second while the service plays, moving the bar and the time text; it stops
	 * rescheduling when playback stops or when onStop has nulled the seek bar.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService == null) return;

			if (seekBar != null)
			{
				int position = audioService.getCurrentPosition();

				if (position != -1)
				{
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				}
				else
				{
					seekBar.setProgress(position);
					setCurrentTimeText("0:00");
				}

				if (audioService.isPlaying() )
					seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};

	private static String getAnalyticsEvent()
	{
		// Gives "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Returns a human-readable string for a supported ringtone type.
	 * @param type RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, or RingtoneManager.TYPE_ALARM.
	 * @return A human-readable string for the specified type.
	 */
	private String getRingtoneTypeLabel(int type)
	{
		int resId;

		// Only the three RingtoneManager types are accepted; any other value throws
		// IllegalArgumentException.
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE: resId = R.string.ringtone; break;
			case RingtoneManager.TYPE_NOTIFICATION: resId = R.string.notification_sound; break;
			case RingtoneManager.TYPE_ALARM: resId = R.string.alarm_sound; break;
			default: throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
		}

		return getString(resId);
	}

	/**
	 * Dialog ids for showDialog, removeDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

	/**
	 * Context menu group ids; each must be distinct because onContextItemSelected dispatches on
	 * the group.
	 */
	private static final int RINGTONE_GROUP_ID = 1;
	private static final int NOTIFICATION_SOUND_GROUP_ID = 2;
	private static final int ALARM_SOUND_GROUP_ID = 3;
	private static final int SHARE_MEDIA_GROUP_ID = 4;
	private static final int TRACK_INFO_GROUP_ID = 6;

	private static final int DOWNLOAD_PLAY_GROUP_ID = 11;
	private static final int DOWNLOAD_GROUP_ID = 12;
	private static final int CANCEL_DOWNLOAD_GROUP_ID = 13;
	private static final int GROUP_ID_PLAY = 14;
	private static final int GROUP_ID_STREAM = 15;
	private static final int PAUSE_GROUP_ID = 16;
	private static final int STOP_GROUP_ID = 17;
	private static final int RESET_GROUP_ID = 18;
	private static final int DELETE_FILE_GROUP_ID = 19;

	/**
	 * Request code matched in onActivityResult when returning from the write-settings screen.
	 */
	private static final int MANAGE_WRITE_SETTINGS_PERMISSION_REQUEST_CODE = 50;

	/**
	 * Starting rotation values so we can detect when the screen is rotated.
	 */
	private int displayRotation = -1;

	private void expandPlaylist()
	{
		// Hands the manager an empty list named like the fixed one, with the current modes and
		// owner, then asks it to expand from the four resource arrays and save afterwards.
		final String action = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287267.PlaylistManager.action.EXPAND";
		Intent intent = new Intent(
			action,
			null,
			getApplicationContext(),
			Audio287267_PlaylistManager.class
			);

		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);

		builder.name = "Audio287267/playlist_3";
		builder.loadMode = Playlist.LoadMode.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.ownerClassName = getClass().getName();

		Audio287267_PlaylistManager.setCurrentPlaylist(builder.build() );

		intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILES_RES_ID", R.array.Audio287267_track_files);
		intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio287267_track_titles);
		intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio287267_track_descriptions);
		intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio287267_track_types);
		intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME", "Audio287267_playlist.json");
		intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		// The refresh animation runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops
		// it.
		startRefreshAnimation();
	}

	/**
	 * Refreshes the track list by either creating a new adapter with the
	 * updated playlist or by updating the one that currently exists.
	 */
	void refreshTrackList()
	{
		// With no RecyclerView yet nothing happens. The first call creates the adapter with this
		// activity in its three listener roles; later calls swap in the list.
		if (trackList == null) return;

		if (trackList.getAdapter() == null)
		{
			trackList.setAdapter(
				new AudioListAdapter(
					this,
					this,
					this,
					playlist,
					R.layout.audio_list_row_audio287267
					)
			);
		}
		else
		{
			AudioListAdapter adapter = (AudioListAdapter) trackList.getAdapter();

			if (adapter != null)
			{
				adapter.setPlaylist(playlist);
			}
		}

		restoreListScroll();

		if ( (playlist != null) && (audioService != null) )
		{
			// A requested track starts only when the service is stopped or paused on other items,
			// and the request is consumed either way.
			if (autoPlayTrack >= 0)
			{
				boolean sameItems = playlist.matches(audioService.getPlaylist());

				// Start the selected track unless the service is paused on
				// the same playlist.
				if (audioService.isStopped() || (audioService.isPaused() && !sameItems))
					playTrack(autoPlayTrack);

				autoPlayTrack = -1;
			}
			else
			{
				// Without a pending load there is nothing to start, and the flag stays false.
				if (!pendingPlaylistLoad) return;

				boolean sameItems = playlist.matches(audioService.getPlaylist());

				// Start the first track unless the service is paused on
				// the same playlist.
				if (audioService.isStopped() || (audioService.isPaused() && !sameItems))
					playTrack(0);
			}

			pendingPlaylistLoad = false;
		}
	}

	/**
	 * Returns the activity preferences for the current activity.
	 * @return This activity's preferences.
	 */
	private SharedPreferences getPrefs()
	{
		// Modes go in a preferences file with this fixed name, while list position uses
		// getPreferences, which is specific to this activity class.
		String prefsName = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioActivity";

		SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		return prefs;
	}

	private BlinkTimer blinkTimer = new BlinkTimer
	(
		new Runnable()
		{
			@Override
			public void run()
			{
				// Each tick flips the current time between VISIBLE and INVISIBLE; INVISIBLE keeps
				// its place in the layout.
				if (currentTimeView != null)
				{
					currentTimeView.setVisibility(titleBlinkState ? View.VISIBLE : View.INVISIBLE);
					titleBlinkState = !titleBlinkState;
				}
			}
		}
	);


	/**
	 * Gets the current repeat mode for this activity: the saved one, else
	 * the playlist's, else the service's default.
	 * @return The repeat mode for this activity's current playlist.
	 */
	private Playlist.RepeatMode getRepeatMode()
	{
		// getSavedRepeatMode gives OFF when nothing is saved, so the playlist and service
		// fallbacks apply only when no preferences object is returned.
		Playlist.RepeatMode mode = getSavedRepeatMode();

		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.repeatMode;
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = Playlist.RepeatMode.OFF;
		}

		return mode;
	}

	/**
	 * Gets the current shuffle mode for this activity: the saved one, else
	 * the playlist's, else the service's default.
	 */
	private Playlist.ShuffleMode getShuffleMode()
	{
		// As with repeat, the saved value, SEQUENTIAL by default, wins whenever preferences are
		// available.
		Playlist.ShuffleMode mode = getSavedShuffleMode();

		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.shuffleMode;
			else if (audioService != null)
				mode = audioService.getShuffleMode();
			else
				mode = Playlist.ShuffleMode.SEQUENTIAL;
		}

		return mode;
	}

	/**
	 * Gets the repeat mode last saved for this activity from preferences.
	 * @return The last-saved repeat mode (OFF if none has been saved), or
	 *         null if the preferences are not available.
	 */
	private Playlist.RepeatMode getSavedRepeatMode()
	{
		Playlist.RepeatMode mode = null;

		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			// valueOf throws IllegalArgumentException for a stored name that matches no RepeatMode
			// constant.
			String modeString = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name() );

			mode = Playlist.RepeatMode.valueOf(modeString);
		}

		return mode;
	}

	/**
	 * Gets the shuffle mode last saved for this activity from preferences.
	 * @return The last-saved shuffle mode (SEQUENTIAL if none has been
	 *         saved), or null if the preferences are not available.
	 */
	private Playlist.ShuffleMode getSavedShuffleMode()
	{
		Playlist.ShuffleMode mode = null;

		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			// valueOf throws IllegalArgumentException for a stored name that matches no
			// ShuffleMode constant.
			String modeString = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name() );

			mode = Playlist.ShuffleMode.valueOf(modeString);
		}

		return mode;
	}

	private void saveListState()
	{
		if (listLayoutManager != null)
		{
			// NO_POSITION, when no row is fully visible, is stored as 0.
			int position = listLayoutManager.findFirstCompletelyVisibleItemPosition();
			if (position == RecyclerView.NO_POSITION) position = 0;

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();

				if (editor != null)
				{
					editor.putInt("listIndex", position);

					if (playlist != null)
					{
						// The playback state name and current index are saved only when a playlist
						// exists.
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private void restoreListScroll()
	{
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null)
		{
			// Scrolls to the saved row, or row 0 if none was saved.
			int position = prefs.getInt("listIndex", 0);

			if (listLayoutManager != null)
				listLayoutManager.scrollToPosition(position);
		}
	}


	/**
	 * Returns true if there is an audio service playing the current
	 * playlist.
	 */
	private boolean isCurrentPlaylistPlaying()
	{
		// Only the lists are compared, so this is also true while the service is paused or stopped
		// on this list.
		return (audioService != null) &&
			(playlist != null) &&
			playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Hands the specified playlist to the audio service. If the service's
	 * playlist has the same items, the new playlist takes over the
	 * service's current track and playback state.
	 */
	private void updateServicePlaylist(Playlist newPlaylist)
	{
		// Example: the service plays item X with current index 2. If its own item 2 is X, the new
		// list is set to index 2; otherwise X is looked up in the new list by item, then by uri,
		// giving for instance 5.
		if ( (audioService != null) && (newPlaylist != null) )
		{
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null)
			{
				Playlist.checkState();

				if (!servicePlaylist.equals(playlist))
				{
					// A service list that is neither this activity's list nor matches the new one
					// makes this return without handing the list over.
					if (!servicePlaylist.matches(newPlaylist))
						return;

					int index = servicePlaylist.getCurrentIndex();

					if ( (index == -1) || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()) )
					{
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);

							if (index == -1)
								index = newPlaylist.indexOfUri(currentItem.uri);
						}
						else
						{
							index = -1;
						}
					}

					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}

				// The playback state comes from the service, so the adapter can show the right
				// state for the current row.
				newPlaylist.playbackState = audioService.getState();
			}

			// A service with no list receives the new one without any index or state transfer.
			audioService.setPlaylist(newPlaylist);
			audioService.startIndex = 0;
		}
	}

	/**
	 * Receiver for local intents broadcast from AudioService instances.
	 */
	public class AudioServiceReceiver
		extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Broadcasts are ignored unless the service plays this activity's list.
			if (!isCurrentPlaylistPlaying())
			{
				return;
			}

			if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra( "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.STATE" );
				intent.getIntExtra( "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYER_TYPE", 0 );

				// valueOf throws if the state extra is null or names no PlaybackState constant.
				switch (AudioService.PlaybackState.valueOf(state))
				{
					// Preparing shows the title and the pause button and resets the position to 0.
					case Preparing:
						if (audioService != null)
							setTrackTitle(audioService.getNowPlayingText());

						updatePlayPauseButtons(true);
						resetTimeBlink();

						if (seekBar != null)
							seekBar.setProgress(0);

						setCurrentTimeText("0:00");
						break;

					case Playing:
						// updateSeekBar sets the range and starts the once-a-second updater.
						updateSeekBar();

						updatePlayPauseButtons(true);
						resetTimeBlink();
						break;

					case Stopped:
						if (seekBar == null)
							seekBar = (SeekBar) findViewById(R.id.seekbar);

						if (seekBar != null)
							seekBar.setProgress(0);

						setCurrentTimeText("0:00");
						updatePlayPauseButtons(false);
						resetTimeBlink();

						// On stop the title is cleared unless it already shows no_track.
						if ( (statusText != null) && !statusText.equals(getString(R.string.no_track)) )
							setTrackTitle("");
						break;

					case Paused:
						updatePlayPauseButtons(false);
						// Paused shows the play button and blinks the current time.
						if (blinkTimer != null) blinkTimer.start();
						break;

					default:
						break;
				}

				// The list is redrawn after each state change so rows show the new state.
				RecyclerView.Adapter adapter = trackList.getAdapter();

				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					// SEEK_POSITION defaults to 0 if missing.
					int position = intent.getIntExtra( "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.SEEK_POSITION", 0 );

					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position) );
				}
			}
			else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.NOW_PLAYING_TEXT");

				// Empty text becomes no_track. A non-empty text is cleared when the service is
				// stopped and the title is not already no_track.
				if ( (text == null) || (text.length() == 0) )
				{
					text = getString(R.string.no_track);
				}
				else
				{
					// Clear the text once playback has stopped.
					if (audioService != null)
					{
						if (audioService.getState() == AudioService.PlaybackState.Stopped)
						{
							if ( (statusText != null) && !statusText.equals(getString(R.string.no_track)) )
								text = "";
						}
					}
				}

				setTrackTitle(text);
			}
			else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.ERROR".equals(action))
			{
				String errorMessage;

				errorMessage = intent.getStringExtra( "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.ERROR_MESSAGE" );
				if (errorMessage != null)
				{
					// Error messages replace the title; a broadcast without one changes nothing.
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.ERROR".equals(action))
			{

			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287267.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Whether the service was on this list is worked out before the list is replaced;
				// a service with no list counts as being on it.
				boolean onCurrentPlaylist = true;

				if ( (audioService == null) || ((audioService.getPlaylist() != null) && !audioService.getPlaylist().matches(playlist)) )
					onCurrentPlaylist = false;

				// Load the updated playlist.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist temp = Audio287267_PlaylistManager.getCurrentPlaylist();

				if (temp != null)
				{
					playlist = temp;

					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					updateServicePlaylist(playlist);
					refreshTrackList();

					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					// The loaded list is saved again through the manager.
					savePlaylistService();

					if (onCurrentPlaylist)
					{
						// Make sure we stay on this track if it matches the
						// ones in the updated playlist.
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}

					updateSeekBar();

					// Blink the current time if playback is paused.
					if (isCurrentPlaylistPlaying() )
					{
						if (audioService != null)
						{
							if (audioService.getState() == AudioService.PlaybackState.Paused)
							{
								if (blinkTimer != null) blinkTimer.start();
							}
						}
					}
				}
			}
			else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287267.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// Tell the service to expand the playlist.
				expandPlaylist();
			}
			else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287267.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean onCurrentPlaylist = true;

				if ( (audioService == null) || ((audioService.getPlaylist() != null) && !audioService.getPlaylist().matches(playlist)) )
					onCurrentPlaylist = false;

				// Load the updated playlist.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist temp = Audio287267_PlaylistManager.getCurrentPlaylist();

				if (temp != null)
				{
					playlist = temp;

					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					updateServicePlaylist(playlist);

					refreshTrackList();


					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					// Unlike the loaded case, no save is requested here, since expandPlaylist
					// asked the manager to save after expanding; the animation stops even when no
					// list arrived.
					if (onCurrentPlaylist)
					{
						// Make sure we stay on this track if it matches the
						// ones in the updated playlist.
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}

				stopRefreshAnimation();
			}
			else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287267.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287267.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String temp = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.STATUS");

				if (temp != null)
				{
					PlaylistStatus status;
					// valueOf throws for a status name that matches no PlaylistStatus constant;
					// only ERROR_EXPANDING acts, stopping the animation.
					status = PlaylistStatus.valueOf(temp);

					switch (status)
					{
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							break;

						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Receiver for local intents broadcast from AudioCacheService instances.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected void onToolbarSwatchReady(int primaryColor, int toolbarBackColor)
	{
		// -1 means no swatch color, so the controls' background is left alone.
		if (primaryColor != -1)
		{
			toolbarColor = primaryColor;


			LinearLayout mcLayout = (LinearLayout) findViewById(R.id.music_controls);

			if (mcLayout != null)
				mcLayout.setBackgroundColor(toolbarColor);
		}

		// The toolbar back color is passed on as the controls' tint color; -1 there falls back to
		// the theme.
		applyToolbarColors(toolbarBackColor);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Audio";
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Audio287267_activity_title);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentReachabilityChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		// After the settings screen, the write permission is checked again; the saved request goes
		// on only when both pending values are set, and a refusal clears them.
		if (requestCode == MANAGE_WRITE_SETTINGS_PERMISSION_REQUEST_CODE)
		{
			if (canWriteSettings())
			{
				if ((pendingPermissionRequest != -1) && (pendingPermissionTrack != -1))
				{
					saveWithStoragePermission(pendingPermissionRequest, pendingPermissionTrack);
				}
			}
			else
			{
				pendingPermissionRequest = -1;
				pendingPermissionTrack = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void savePlaylistService()
	{
		// Request that the playlist manager save the playlist.
		final String action = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287267.PlaylistManager.action.SAVE";
		Intent intent = new Intent(
			action,
			null,
			this,
			Audio287267_PlaylistManager.class
			);

		intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME", "Audio287267_playlist.json");


		// Make the current playlist available to the playlist manager.
		Audio287267_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
}

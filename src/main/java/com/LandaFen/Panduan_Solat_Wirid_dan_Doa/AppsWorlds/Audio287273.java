/*
 * Drives an audio track-list screen. It builds a playlist from resource arrays or, for an
 * expandable playlist, asks a playlist-manager service to load or expand one, and the manager
 * answers through local broadcasts that swap in the new Playlist and sync it to the audio service.
 * The audio service is bound from onStart (and from playTrackAt) and unbound in onStop. Its
 * broadcasts keep the seek bar, time labels, play/pause buttons and title in step, but only while
 * the service's playlist matches this one. Repeat and shuffle modes live in shared preferences and
 * are pushed to both the local playlist and the service's copy. Setting a track as ringtone,
 * notification or alarm sound goes through a write-settings check and a storage-permission
 * request, with the pending choice held in two fields until the result arrives.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.Manifest;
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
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
import android.widget.AdapterView;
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
 * Serves as the click listener for every playback control and as the list adapter's track-click
 * and context-menu callback, so every user action on the list and controls is routed back into
 * this one activity.
 */
public class Audio287273 extends AndromoActivity implements View.OnClickListener,
                                AudioListAdapter.OnTrackClickListener, AudioListAdapter.ContextMenuListener {

	// Activity interface

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio287273_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() { return "Audio"; }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * A darkVibrantColor of -1 means no swatch color was found, so the controls keep their current
     * background. The body text color is passed on in either case, and applyToolbarColors treats
     * -1 there as "resolve from the toolbar theme".
     */
    @Override
    protected void onToolbarSwatchReady(int darkVibrantColor, int bodyTextColor) {
        if(darkVibrantColor != -1) {
            toolbarColor = darkVibrantColor;

            // Looked up by id each time because the controls come from a ViewStub inflated in
            // onCreate and may be absent; a null result just skips the background tint.
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }

        applyToolbarColors(bodyTextColor);
    }

    /**
     * Delegates to the static helper shared by every instance, passing the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return themeChecker.isReachable(this, "material");
    }

	/**
	 * Static, so every instance of this activity uses the same helper object.
	 */
	private static AndromoActivity.ActivityHelper themeChecker = new AndromoActivity.ActivityHelper();

    /**
     * Set in onServiceConnected and cleared in onDestroy. Most methods check it for null, because
     * the bind completes asynchronously after onStart.
     */
    private AudioService           audioService;
    /**
     * Set and cleared only by cacheServiceConnection's callbacks.
     */
    private boolean                cacheServiceBound;
    /**
     * Null until cacheServiceConnection connects. Several context-menu actions fall back to
     * sending start commands to AudioCacheService when this is null, and cancelling a download
     * needs it to be set.
     */
    private AudioCacheService      audioCacheService;
    private AudioCacheServiceReceiver cacheServiceReceiver;
    /**
     * Cancelled and dropped in onStop, so a sync pass never outlives the visible screen.
     */
    private CacheSyncTask          cacheSyncTask;

    /**
     * The playlist this screen shows. It is replaced by the manager's loaded or expanded playlist,
     * or by the service's copy when that matches on connect, and stays null until one is built or
     * loaded, which most callers check for.
     */
    private Playlist playlist;

	// UI

	// Group: displaying the current track and playback buttons
	private SeekBar       seekBar;
	private TextView      currentTimeView;
	private TextView      totalTimeView;
	private TextView      trackTitleView;
    private ImageButton   playButton;
    private ImageButton   pauseButton;
    /**
     * Written only when the toolbar swatch delivers a color other than -1; it paints the music
     * controls background.
     */
    private int           toolbarColor;

    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Stays -1 until onCreate resolves the theme index; the share paths use it to name the station
	 * when no track text is available.
	 */
	int stationId = -1;

	/**
	 * Together with pendingTrackIndex, -1 means no system-sound request is waiting. The values 1,
	 * 2 and 3 select ringtone, notification and alarm, the same numbers used as context-menu group
	 * ids and as permission request codes.
	 */
	private int pendingPermissionRequest = -1;
	private int pendingTrackIndex = -1;

	/**
	 * Registered in onStart for the ringtone service's success and error broadcasts, and
	 * unregistered in onStop together with the other receivers.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if(!"com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.ERROR".equals(action);
			}

		}

	}

    /**
     * Handles the playlist manager's broadcasts. A loaded or expanded playlist replaces the
     * current one and is synced to the service, a missing saved playlist triggers an expansion,
     * and an expansion error stops the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287273.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // True when the service exists and either has no playlist or one that matches the
                // old playlist. It is worked out before playlist is replaced below, because
                // afterwards the comparison would be made against the new list.
                boolean fCurrentlyLoaded = true;

                if(audioService == null) {
                    fCurrentlyLoaded = false;
                }
                else {
                    Playlist playing = audioService.getPlaylist();
                    if (playing != null && !playing.matches(playlist)) {
                        fCurrentlyLoaded = false;
                    }
                }

                // Remember the current repeat and shuffle modes
                Playlist.RepeatMode  repeatMode  = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                // The manager hands the result over through a static slot rather than the intent.
                // A null means nothing usable was loaded, and the current playlist and list stay
                // as they were.
                Playlist loadedPlaylist = Audio287273_PlaylistManager.getCurrentPlaylist();
                if(loadedPlaylist != null) {

                    playlist = loadedPlaylist;
                    // The modes read before the swap are copied onto the loaded playlist, so the
                    // values stored in the file do not replace the user's current choice.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Called after playlist is reassigned, so inside syncServicePlaylist the field
                    // and the argument are the same new list.
                    syncServicePlaylist(playlist);

                    refreshTrackList();
                    updateShuffleIcon(currentShuffleMode());
                    updateRepeatIcon(currentRepeatMode());

                    // Writes the loaded playlist back through the manager; savePlaylist also puts
                    // it in the manager's static slot first.
                    savePlaylist();

                    if(fCurrentlyLoaded) {
                        // hand the current playlist to the service
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

					// Refreshes seek bar, times and buttons for the new list, since
					// isPlayingThisPlaylist may now give a different answer.
					updatePlaybackControls();

					// Blink the time display while paused
					if (audioService != null && isPlayingThisPlaylist() &&
						(audioService.getState() == AudioService.PlaybackState.Paused)) {

						if (blinker != null) {
							blinker.start();
						}

					}

				}

			}
            else if("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287273.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be used, so the list is rebuilt from the resource arrays
                // through an expansion, which also starts the refresh spinner.
                expandPlaylist();
            }
            else if("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287273.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same swap as PLAYLIST_LOADED, without the savePlaylist call, because
                // expandPlaylist asks the manager to save after expanding.
                boolean fCurrentlyLoaded = true;

                if(audioService == null) {
                    fCurrentlyLoaded = false;
                }
                else {
                    Playlist playing = audioService.getPlaylist();
                    if (playing != null && !playing.matches(playlist)) {
                        fCurrentlyLoaded = false;
                    }
                }

                // Remember the current repeat and shuffle modes
                Playlist.RepeatMode  repeatMode  = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                Playlist expandedPlaylist = Audio287273_PlaylistManager.getCurrentPlaylist();
                if(expandedPlaylist != null) {

                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshTrackList();
                    updateShuffleIcon(currentShuffleMode());
                    updateRepeatIcon(currentRepeatMode());

                    if(fCurrentlyLoaded) {
                        // hand the current playlist to the service
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                }

                // Runs even when the expanded playlist is null, so the spinner cannot stay on
                // after a finished expansion.
                hideRefreshProgress();
            }
            else if("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287273.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            }
            else if("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287273.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status arrives as an enum constant name. PlaylistStatus.valueOf throws
                // IllegalArgumentException for a name that is not one of its constants, and only
                // ERROR_EXPANDING changes anything here.
                String statusString = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.STATUS");
                if(statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch(status) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }

        }

    }

    /**
     * Hands a newly loaded playlist to the service, keeping the currently playing track selected
     * when the new playlist is a compatible version of the playing one.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Without a bound service or without a new playlist nothing is handed over.
        if(audioService != null && newPlaylist != null) {
            // The playlist the service currently holds; when it is null the new playlist is simply
            // handed over below.
            Playlist psp = audioService.getPlaylist();
            if(psp != null) {

                Playlist.checkState();

                // When the service already holds a playlist equal to the field, the track-keeping
                // steps are skipped and only the playback state is carried over.
                if(!psp.equals(playlist)) {
                    // it's a new playlist, make sure the currently playing track isn't changed

                    if(!psp.matches(newPlaylist)) {
                        // An unrelated playlist returns early, so the service keeps its own list
                        // and is not given the new one at all.
                        return;
                    }

                    // it's a new, compatible version of the same playlist
                    int trackIndex = psp.getCurrentIndex();
                    // The service's own index is trusted only while it still points at the item
                    // the service is actually playing. Otherwise the playing item is searched in
                    // the new playlist, first with indexOf and then by URI. Example: if indexOf
                    // returns 5, track 5 becomes the new playlist's current index.
                    if(trackIndex == -1 ||
                            !AudioItem.areSame(psp.getItem(trackIndex), audioService.getCurrentItem())) {

                        AudioItem track = audioService.getCurrentItem();
                        if(track != null) {
                            trackIndex = newPlaylist.indexOf(track);
                            if(trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(track.uri);
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }

                    // An index of -1, or one the new playlist rejects as invalid, leaves the new
                    // playlist's current index as it was.
                    if(newPlaylist.isValidIndex(trackIndex))
                    {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }

                }

                // The new playlist takes over the service's playback state, whether or not a track
                // index was carried over.
                newPlaylist.playbackState = audioService.getState();
            }

            // Reached when the service had no playlist, an equal one, or a matching one.
            // startIndex is reset to 0 each time a playlist is handed over, as elsewhere in this
            // class.
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

	/**
	 * Both start as a mostly opaque white (alpha 0xDF) until applyToolbarColors resolves theme
	 * colors. The primary color tints the transport buttons and time labels, and the secondary
	 * color tints the shuffle and repeat indicators when they are off.
	 */
	private int primaryColor   = 0xDFFFFFFF;
	private int secondaryColor = 0xDFFFFFFF;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set true only for
     * expandable playlists and saved across restarts.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a spinner request made before the menu existed, so onCreateOptionsMenu can start
     * the spinner once the refresh item is available.
     */
    private boolean refreshProgressActive;
    /**
     * Set only when the refresh item is kept; showRefreshProgress and hideRefreshProgress both
     * test it before touching the action view.
     */
    private MenuItem refreshMenuItem;              // may be null
    /**
     * Worked out from the track type and file arrays; expandable playlists are loaded and saved
     * through the manager service instead of being built in place.
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 is played once both the service and the playlist are ready. onCreate
     * clears it, and refreshTrackList and onServiceConnected clear it after acting on it.
     */
    private boolean pendingPlaylistRefresh;

    protected RecyclerView      recyclerView;
    protected LinearLayoutManager layoutManager;

	/**
	 * True between onServiceConnected and unbind or disconnect; together with bindRequested it
	 * keeps onStart and playTrackAt from binding twice.
	 */
	private boolean serviceBound = false;

	// Whether or not binding to the service has been requested, but not yet completed.
	// Prevents duplicate bind requests.
	private boolean bindRequested = false;

	/**
	 * All four start true and are never changed here; they gate the ringtone, notification, alarm
	 * and share entries of the track context menu and the handling of those entries.
	 */
	private boolean ringtoneAllowed      = true;
	private boolean notificationAllowed  = true;
	private boolean alarmAllowed         = true;
	private boolean shareAllowed         = true;
	private boolean showShareAction      = true;

	/**
	 * Reread from preferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One toast is reused, so a quick series of mode changes replaces the text on screen instead
	 * of queueing several toasts.
	 */
	private Toast toast = null;

	// state kept across activity restarts
    private String statusText;
    /**
     * True while the track info dialog (id 2) is meant to be shown; both of its buttons clear it,
     * and a true value also forces a fresh playlist load after a restart.
     */
    boolean    showingTrackInfo;
    /**
     * The item whose metadata is being fetched for the progress dialog (id 3). A non-null value is
     * saved as a parcelable, so the fetch can resume after a restart.
     */
    AudioItem  pendingTrackInfoItem;
    String     trackInfoTitle;
    String     trackInfoAlbum;
    String     trackInfoArtist;
    String     trackInfoYear;
    /**
     * Vertical scroll offset of the info dialog's scroll view; showTrackInfo resets it to 0, and
     * onSaveInstanceState stores it only while the dialog is shown.
     */
    int        trackInfoScrollY;
    String     trackInfoShoutcast;
    String     trackInfoDescription;
    /**
     * Written by the stream metadata error callback and saved across restarts. isNewTrackUrl
     * compares against it, so a stream URL whose metadata already failed is not fetched again.
     */
    volatile String lastBadHtml;
    /**
     * At most one fetch is tracked; cancelling the progress dialog and onDestroy both cancel it
     * with interruption.
     */
    MetadataTask    metadataTask;
    /**
     * Created in onCreateDialog(2) and filled by onPrepareDialog; onSaveInstanceState reads its
     * scroll offset.
     */
    private View trackInfoView;

	/**
	 * Created while the activity is constructed, so it posts to that thread's looper; metadata
	 * callbacks use it to remove and show dialogs.
	 */
	private final Handler handler = new Handler();

	// Whether the activity is just being restarted or is being fully closed
	private boolean retainingConfig;
    /**
     * Starts at -1 and holds the display rotation read at the end of onCreate.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none. Whichever of
     * refreshTrackList or onServiceConnected first sees the service and playlist ready consumes it
     * and resets it to -1.
     */
    private int autoPlayTrack = -1;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Obtained first because every receiver is registered and unregistered through this
        // manager in onStart and onStop.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audio287273_activity_title);

        // When the stub is present it is replaced by the controls layout; each button lookup below
        // checks for null, so a missing controls view only disables those buttons.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(AdapterView.INVALID_POSITION);
            View audioControls = stub.inflate();
            if (audioControls == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Play and pause are cached in fields so updatePlayPauseButtons can toggle them later,
        // while the other buttons only need their click listener set.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // The list uses a vertical LinearLayoutManager; saveListState and restoreListPosition read
        // and scroll it.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // After this stationId holds the theme index used in share text fallbacks.
        if(stationId == -1) {
            stationId = ThemeResolver.getThemeIndex(this);
        }

        // Set when a restart interrupted a metadata fetch; it makes the playlist load below demand
        // a fresh copy.
        boolean fResumingMetadata = false;

        // Restores the dialog, status and refresh state that onSaveInstanceState wrote under the
        // same keys.
        if(savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            lastBadHtml     = savedInstanceState.getString("LastBad7Html");

            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if(pendingTrackInfoItem != null) {
                fResumingMetadata = true;
            }

            trackInfoTitle   = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum   = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist  = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear         = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast    = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription  = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY      = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText            = savedInstanceState.getString("StatusText");
            // Only a saved text is written back, so a fresh start keeps whatever title the layout
            // shows.
            if(statusText != null) {
                setTrackTitleText(statusText);
            }

            refreshProgressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction     = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable    = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // An absent extra gives -1, which means nothing is started automatically.
        if(intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

		pendingPlaylistRefresh = false;

        // When the manager is already loading, this instance waits for its broadcast instead of
        // starting a second load.
        boolean fOnlyLoading = Audio287273_PlaylistManager.isLoading(this);

        if(fOnlyLoading) {
            // Expandability is only recomputed on a fresh start; after a restart the saved flags
            // are kept as they were.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio287273_track_types, R.array.Audio287273_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expansion already in progress shows the spinner now, or flags it for
            // onCreateOptionsMenu if the menu does not exist yet.
            if(Audio287273_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio287273_track_types, R.array.Audio287273_track_files);
            if(playlistExpandable) {
                needRefreshAction = true;

                long maxPlaylistAge = 86400000; // 24 hours
                // Metadata shown or being fetched across a restart passes a maximum age of 0
                // instead of 86400000 ms.
                if(showingTrackInfo || fResumingMetadata) {
                    maxPlaylistAge = 0;
                }

                // The outcome is handled by PlaylistManagerReceiver when the manager broadcasts
                // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
                loadPlaylist(maxPlaylistAge);
            }
            else {
                // A non-expandable playlist is built synchronously from the four resource arrays,
                // so the list can be shown without waiting for any service.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // expandPlaylist builds its playlist under the same name; keep the two in step.
                builder.name = "Audio287273/playlist_4";
                Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this,
                        R.array.Audio287273_track_files, R.array.Audio287273_track_titles,
                        R.array.Audio287273_track_descriptions, R.array.Audio287273_track_types);
                resourceBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
                resourceBuilder.shuffleMode = currentShuffleMode();
                resourceBuilder.repeatMode = currentRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();

                refreshTrackList();
            }
        }

		// Makes the hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // onDelayedAdLoad repeats this same call into the content ad container.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // Passing -1 makes applyToolbarColors take the body text color from the toolbar theme.
        applyToolbarColors(-1);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);


        // When showShareAction is set, share is forced into the toolbar with its own icon;
        // otherwise the item is removed from the menu.
        if(showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only when needRefreshAction is set. Its reference is stored so
        // the spinner can be attached to it, and a spinner requested before the menu existed is
        // started now.
        if(needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if(refreshProgressActive) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

		// Uses the base class's three-argument overload, passing the inflater and true.
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Expands the refresh item's action view as a busy indicator. Before the menu exists the
     * request is only remembered in refreshProgressActive, and onCreateOptionsMenu calls this
     * again once it has the item.
     */
    private void showRefreshProgress() {
        if(refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            refreshProgressActive = false;
        }
        else {
            refreshProgressActive = true;
        }
    }

    /**
     * The flag is cleared in every case, so a later menu build cannot start a stale spinner.
     */
    private void hideRefreshProgress() {
        if(refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshProgressActive = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.share:
			{
                // The share text is chosen in order: the service's now-playing text plus a remote
                // item's URI, then the local playlist's current item, then a line naming the
                // station. The no_track placeholder never counts as a title.
                String trackInfo = "";

				if(this.audioService != null && audioService.hasTrack()) {
					String trackTitle = audioService.getNowPlayingText();
					if(trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
						trackInfo = getString(R.string.listening_to, trackTitle);
					}

                    AudioItem audioItem = audioService.getCurrentItem();
					// A remote item's URI is appended after a space, or used alone when there was
					// no usable title.
					if(audioItem != null && audioItem.isRemote()) {
						if(trackInfo.length() > 0) {
							trackInfo += " ";
						}
						trackInfo += audioItem.uri;
					}

				}
				else if(playlist != null && playlist.getCurrentIndex() != -1) {
					// Reached when the service is unbound or has no track; the local selection is
					// formatted through getNowPlayingText instead.
					trackInfo = getNowPlayingText(playlist.getCurrentItem());
				}

				// Empty text at this point falls back to listening_to with the station name
				// resolved from stationId.
				if(trackInfo.length() == 0) {
					trackInfo = getString(R.string.listening_to, ThemeResolver.getName(this, stationId));
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, trackInfo);

				startActivity(intent);
			}
			break;

		// Each repeat choice applies only when a playlist exists; without one the item is passed
		// to the base class.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				break;
			}
			return super.onOptionsItemSelected(item);

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				break;
			}
			return super.onOptionsItemSelected(item);

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				break;
			}
			return super.onOptionsItemSelected(item);

		// The mode is set and then the base class's result is returned as well.
		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			return super.onOptionsItemSelected(item);

		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			return super.onOptionsItemSelected(item);

		// Stopping goes through a start command carrying the service's own stop action, not
		// through the binder.
		case R.id.stop:
            if(audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
            break;

        case R.id.refresh:
            {
                // The scroll position is saved before the expansion, because refreshTrackList
                // scrolls back to the saved position once the expanded playlist arrives.
                saveListState();
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();

                Analytics.logEvent("Audio",
                                    "Refresh",
                                    "Audio287273");
            }
            break;

		// This entry only shows a toast.
		case R.id.goto_current_track:
            {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu opens, the submenu entry matching the current mode is checked. Any
        // mode other than SEQUENTIAL checks the shuffle-on entry, and any repeat mode other than
        // ONE_TRACK or ALL_TRACKS checks repeat off.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if(shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if(subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if(checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if(repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if(subMenu != null) {
                int checkedId = R.id.repeat_mode_off;
                switch(currentRepeatMode()) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if(checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {
        // Each entry's group id names the action and its item id carries the track index, which
        // onContextItemSelected reads back. Example: long-pressing track 4 with all options
        // allowed adds info (group 6), ringtone (1, only with telephony), notification (2), alarm
        // (3) and share (4), each with item id 4.
        if(playlist != null) {
            if (playlist.isValidIndex(trackIndex)) {
                AudioItem track = playlist.getItem(trackIndex);

                if(track != null) {
                    menu.setHeaderTitle(track.title);
                    menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneAllowed && hasTelephony()) {
                    menu.add(1, trackIndex, 0,
                            R.string.audio_context_menu_ringtone);
                }
                if (notificationAllowed) {
                    menu.add(2, trackIndex, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    menu.add(3, trackIndex, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(4, trackIndex, 0,
                            R.string.audio_context_menu_share);
                }

            }
        }
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group ids select the action below; they must match the ids given when the menu was
		// built.
		int groupId = item.getGroupId();
		int trackIndex = item.getItemId();

        // The item id is the track index stored when the menu was built; INVALID_POSITION (-1)
        // goes straight to the base class.
        if(trackIndex != AdapterView.INVALID_POSITION) {
            switch (groupId) {

                // Track info
                case 6:
                    // Stores the item and opens the progress dialog (id 3), whose preparation in
                    // onPrepareDialog starts the metadata fetch.
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                // Set ringtone
                case 1:
                    if (ringtoneAllowed) {

						// When write-settings access is already granted the flow goes straight to
						// the storage permission; otherwise the system settings screen is offered
						// first and onActivityResult continues from there.
						if(canWriteSystemSettings()) {
							requestStoragePermissionFor(1, trackIndex);
						}
						else {
							requestWriteSettingsFor(1, trackIndex);
						}
					}
                    break;

                // Set notification sound
                case 2:
                    if (notificationAllowed) {

						// Same two-step flow as the ringtone case, carrying setting 2.
						if(canWriteSystemSettings()) {
							requestStoragePermissionFor(2, trackIndex);
						}
						else {
							requestWriteSettingsFor(2, trackIndex);
						}
					}
                    break;

                // Set alarm sound
                case 3:
                    if (alarmAllowed) {

						// Same two-step flow as the ringtone case, carrying setting 3.
						if(canWriteSystemSettings()) {
							requestStoragePermissionFor(3, trackIndex);
						}
						else {
							requestWriteSettingsFor(3, trackIndex);
						}
					}
                    break;

                // Share
                case 4:
                    if (shareAllowed) {

						// Stays null unless a track text could be built, so a failed lookup shows
						// a toast and starts nothing.
						Intent intent = null;

						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(trackIndex);

							if (audioItem != null) {
								String shareText = getNowPlayingText(audioItem);

								// getNowPlayingText gives an empty string for an item with neither
								// title nor URI; the station name is used instead.
								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to, ThemeResolver.getName(this, stationId));
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}

						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (intent != null) {
							startActivity(intent);
						}

					}
                    break;

                // Play track
                case 14:
                case 15:
                    {

                        // Both group ids start playback of the chosen track and then log a play
                        // event.
                        playTrackAt(trackIndex);

                        getEventName();
                        getActivityTitleForAnalytics();

                        Analytics.logEvent("Audio",
                                            "Play",
                                            "Audio287273");

                    }
                    break;

                // Pause
                case 16:
                    {
                        // Pause is sent only when the service is on this playlist and the chosen
                        // track is its current one; any other track is ignored.
                        boolean fPause = audioService != null && playlist != null;
                        if(fPause) {
                            fPause = playlist.matches(audioService.getPlaylist());
                            if(fPause) {
                                fPause = playlist.isCurrentIndex(trackIndex);
                            }
                        }

                        if(fPause) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                // Stop
                case 17:
                    {
                        // Same check as pause, so only the track currently selected in the
                        // service's matching playlist can be stopped from here.
                        boolean fStop = audioService != null && playlist != null;
                        if(fStop) {
                            fStop = playlist.matches(audioService.getPlaylist());
                            if(fStop) {
                                fStop = playlist.isCurrentIndex(trackIndex);
                            }
                        }

                        if(fStop) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                // Seek to start
                case 18:
                    // When the track is the one the service is on, the player seeks to 0 and the
                    // cache's saved progress for its URL is reset. For any other track only the
                    // saved progress is reset. The adapter is refreshed in both cases so the row
                    // redraws.
                    if(audioService != null && playlist != null) {
                        boolean fSeek = playlist.matches(audioService.getPlaylist());
                        if(fSeek) {
                            fSeek = playlist.isCurrentIndex(trackIndex);
                        }

                        if(fSeek) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);

                            audioService.seekTo(0);
                            if(audioCacheService != null) {
                                audioCacheService.setProgress2(playlist.getUrl(trackIndex), 0);
                            }

                            RecyclerView.Adapter adpt = recyclerView.getAdapter();
                            if(adpt != null) {
                                adpt.notifyDataSetChanged();
                            }
                        }
                        else if(audioCacheService != null) {
                            audioCacheService.setProgress2(playlist.getUrl(trackIndex), 0);

                            RecyclerView.Adapter adpt = recyclerView.getAdapter();
                            if(adpt != null) {
                                adpt.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Download
                case 12:
                    {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            // Only downloadable, non-live items are fetched. Without a connected
                            // cache service the request goes out as a DOWNLOAD start command with
                            // autoplay off.
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                if (audioCacheService == null) {
                                    Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);

                                    intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI",  audioItem.uri);
                                    intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY",  false);
                                    startService(intent);
                                }
                                else {
                                    // A connected cache service takes the URI directly into its
                                    // download queue.
                                    audioCacheService.enqueueDownload(audioItem.uri);
                                }
                            }
                        }
                    }
                    break;

                // Download and play
                case 11:
                    {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            // Builds a play intent for this track and wraps it in a PendingIntent
                            // that is given to the cache service for after the download. The play
                            // intent also carries the playlist id, the manager prefix and a
                            // PendingIntent that starts a playlist load.
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {

                                // Each PendingIntent gets its own request code from RequestCodes;
                                // PendingIntents with an equal request code and equal intent match
                                // each other regardless of extras, and with flags 0 an existing
                                // one keeps its old extras, so a shared code would replay an older
                                // track index.
                                int playIntentId  = RequestCodes.next();
                                PendingIntent cacheOperation = null;

                                // Same reference as the playlist field, which was already checked
                                // for null above.
                                Playlist   layoutPlaylist = playlist;
                                String     trackTitle     = audioItem.title;

                                Intent playIntent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.audio.action.PLAY", null,
                                        this, AudioService.class);

                                playIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TRACK_INDEX", trackIndex);
                                // Player type 0 is the value every play and start intent in this
                                // class sends.
                                playIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYER_TYPE", 0);

                                if(layoutPlaylist != null) {
                                    playIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYLIST_ID",
                                                        layoutPlaylist.id);
                                }

                                playIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audio287273_PlaylistManager.getPrefix());

                                // A null or empty title is left out of the intent.
                                if(trackTitle != null && !trackTitle.isEmpty()) {
                                    playIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TITLE",
                                            trackTitle);
                                }

                                Intent playlistManagerIntent =
                                        Audio287273_PlaylistManager.createLoadIntent(this, "Audio287273_playlist.json");

                                playIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(),
                                                playlistManagerIntent, 0));

                                // Uses the request code reserved at the top of this case.
                                cacheOperation = PendingIntent.getService(this,
                                        playIntentId, playIntent, 0);

                                // A null PendingIntent shows the service error toast instead of
                                // downloading.
                                if (cacheOperation != null) {

                                    // A connected cache service downloads directly with the
                                    // autoplay intent. Otherwise the same request goes out as a
                                    // DOWNLOAD start command with AUTOPLAY true and the intent
                                    // attached.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.uri, false, true, cacheOperation);
                                    } else {
                                        Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);

                                        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", audioItem.uri);
                                        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY", true);
                                        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY_INTENT", cacheOperation);

                                        startService(intent);
                                    }

                                    getEventName();
                                    getActivityTitleForAnalytics();

                                    Analytics.logEvent("Audio",
                                                        "Play",
                                                        "Audio287273");

                                }
                                else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }

                            }
                        }
                    }
                    break;

                // Delete downloaded track
                case 19:
                    {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                // Without a connected cache service the deletion goes out as a
                                // DELETE start command; otherwise the service deletes the cached
                                // file directly.
                                if (audioCacheService == null) {
                                    Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.DELETE", null,
                                            getApplicationContext(), AudioCacheService.class);

                                    intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI",  audioItem.uri);
                                    startService(intent);
                                }
                                else {
                                    audioCacheService.deleteCachedFile(audioItem.uri);
                                }
                            }
                        }
                    }

                    break;

                // Cancel download
                case 13:
                    {
                        // Cancelling needs a connected cache service; without one this entry does
                        // nothing.
                        if (playlist != null && audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.uri);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
        }
		else {
			return super.onContextItemSelected(item);
		}

		return true;
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 3 is an indeterminate progress shown while metadata loads, and dialog 2 is the
        // track info view; other ids go to the base class.
        Dialog dialog = null;

        switch(id) {
            // getting track info
            case 3:
                {
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    dialog = progressDialog;
                    progressDialog.setMessage(getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
                    // Cancelling the progress dialog cancels the running task and removes the
                    // dialog, so it is built afresh next time. When no task is running, cancelling
                    // only dismisses it.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            if(metadataTask != null) {
                                metadataTask.cancel(true);
                                metadataTask = null;

                                pendingTrackInfoItem = null;
                                removeDialog(3);
                            }

                        }
                    });

                }
                break;

            // track info
            case 2:
                {
                    // Inflated each time the dialog is created and kept in a field for
                    // onPrepareDialog and onSaveInstanceState.
                    trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.track_info_dialog_title)
                                    .setView(trackInfoView)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // OK and cancel both clear the flag, so
                                            // onSaveInstanceState stops recording the dialog as
                                            // shown.
                                            showingTrackInfo = false;
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            showingTrackInfo = false;
                                        }
                                    });

                    dialog = builder.create();

                }
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Prepare runs every time a managed dialog is shown; for id 3 this is where the fetch
        // starts, and for id 2 the fields are copied into the view.
        switch(id) {
            case 2:
                // Each section (artist, album, year, stream statistics, description) shows its
                // heading, divider and text only when its string is non-empty; otherwise all three
                // views are GONE.
                if(showingTrackInfo && trackInfoView != null) {

                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if(titleText != null) {
                        // A null or empty title shows the track_has_no_title string instead.
                        if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        }
                        else  {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine    = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText    = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if(artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if(artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if(artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if(artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if(artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine    = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText    = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if(albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if(albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if(albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if(albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if(albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine    = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText    = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if(trackInfoYear != null && trackInfoYear.length() > 0) {
                        if(yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if(yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if(yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if(yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if(yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine    = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText    = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if(shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if(shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if(shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if(shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if(shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descLine    = trackInfoView.findViewById(R.id.description_line);
                    TextView descText    = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if(descHeading != null) {
                            descHeading.setVisibility(View.VISIBLE);
                        }
                        if(descLine != null) {
                            descLine.setVisibility(View.VISIBLE);
                        }
                        if(descText != null) {
                            descText.setText(trackInfoDescription);
                            descText.setVisibility(View.VISIBLE);

                            // restore the scroll position after the view has been laid out
                            final ScrollView scrollView1 = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            // The restored offset is 0 after showTrackInfo, or the value saved
                            // before a restart.
                            if(scrollView1 != null) {
                                scrollView1.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView1.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        if(descHeading != null) {
                            descHeading.setVisibility(View.GONE);
                        }
                        if(descLine != null) {
                            descLine.setVisibility(View.GONE);
                        }
                        if(descText != null) {
                            descText.setVisibility(View.GONE);
                        }
                    }

                }
                break;

            case 3:
                {
                    // A null item means nothing is pending, and the dialog is removed below.
                    AudioItem audioItem = pendingTrackInfoItem;
                    if(audioItem != null) {

                        // Live streams use StreamMetadataTask, asset items AssetMetadataTask, and
                        // every other item NetworkMetadataTask.
                        if(audioItem.type.isLiveStream()) {

                            // A stream whose URL equals lastBadHtml skips the fetch and shows the
                            // info with empty metadata.
                            if(isNewTrackUrl(audioItem.uri)) {
                                pendingTrackInfoItem = audioItem;

                                StreamMetadataTask streamTask =
                                        new StreamMetadataTask(new MetadataTask.Listener() {

                                            @Override
                                            public void onMetadataLoaded(TrackMetadata metadata) {
                                                showTrackInfo(audioItem, metadata);
                                            }

                                            @Override
                                            public void onError(String url, int code) {
                                                // On error the pending state is cleared and the URL
                                                // is recorded, so asking again for this stream shows
                                                // empty metadata without another fetch.
                                                metadataTask         = null;
                                                pendingTrackInfoItem = null;
                                                lastBadHtml          = audioItem.uri;

                                                // Dialog removal is posted to the handler, so it
                                                // runs on the thread that created the activity.
                                                if(handler != null) {
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            removeDialog(3);
                                                        }
                                                    });
                                                }

                                            }

                                        });

                                // Stored before execute so cancelling the progress dialog can
                                // reach the task.
                                metadataTask = streamTask;

                                streamTask.execute(audioItem.uri);

                            }
                            else {
                                showTrackInfo(audioItem, TrackMetadata.empty());
                            }

                        }
                        else {
                            // The non-stream listener below clears the same state as the stream
                            // one but does not record a bad URL.
                            pendingTrackInfoItem = audioItem;

                            MetadataTask.Listener listener = new MetadataTask.Listener() {

                                @Override
                                public void onError(String url, int code) {
                                    metadataTask         = null;
                                    pendingTrackInfoItem = null;

                                    if(handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                removeDialog(3);
                                            }
                                        });
                                    }

                                }

                                @Override
                                public void onMetadataLoaded(TrackMetadata metadata) {
                                    showTrackInfo(audioItem, metadata);
                                }

                            };

                            // Asset URIs are relative. A non-empty playlist folder is prefixed:
                            // folder "audio" and uri "a.mp3" open "audio/a.mp3".
                            if(audioItem.isAsset()) {

                                AssetMetadataTask assetTask = new AssetMetadataTask(listener);
                                metadataTask = assetTask;

                                try {
                                    String assetPath = audioItem.uri;
                                    String folder    = (playlist != null) ? playlist.folder : null;
                                    if(folder != null && !"".equals(folder)) {
                                        assetPath = folder + "/" + assetPath;
                                    }

                                    AssetFileDescriptor afd = getAssets().openFd(assetPath);
                                    assetTask.execute(afd);
                                } catch (IOException e) {
                                    e.printStackTrace();

                                    // A failed open is handled like a metadata error: the pending
                                    // state is cleared and the progress dialog is removed.
                                    metadataTask         = null;
                                    pendingTrackInfoItem = null;

                                    if(handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                removeDialog(3);
                                            }
                                        });
                                    }

                                }

                            }
                            else {

                                // Any item that is neither a live stream nor an asset is fetched
                                // over the network by its URI.
                                NetworkMetadataTask networkTask = new NetworkMetadataTask(listener);
                                metadataTask = networkTask;

                                networkTask.execute(audioItem.uri);
                            }

                        }

                    }
                    else {
                        // With no pending item there is nothing to fetch, so the progress dialog
                        // is just removed.
                        if(handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                }
                            });
                        }
                    }
                }
                break;
        }

    }

	/**
	 * A null URL counts as not new, so no fetch is started for it.
	 */
	private boolean isNewTrackUrl(String url) {
		// true if the url differs from the last one that could not be read
		return (url != null && !url.equals(lastBadHtml));
	}

    /**
     * Clears the pending fetch state at once, then on the handler swaps the progress dialog for
     * the info dialog with the scroll position reset to the top.
     */
    private void showTrackInfo(final AudioItem audioItem, final TrackMetadata metadata) {

        metadataTask         = null;
        pendingTrackInfoItem = null;

        if(handler != null) {
            // The dialog swap is posted, since metadata callbacks may arrive while the UI is not
            // ready to change dialogs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    setTrackInfo(audioItem, metadata);
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    isNewTrackUrl(audioItem.uri);
                }
            });
        }

    }

    /**
     * Copies item and metadata into the trackInfo fields that onPrepareDialog and
     * onSaveInstanceState read.
     */
    private void setTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
        String shoutcastInfo;
        // The shared empty metadata instance is treated like no metadata. With a song title, the
        // item title and the song title are joined by two line separators: "Station" and "Song"
        // become Station, a blank line, then Song.
        if(metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = metadata.getSongTitle().length() > 0
                    ? audioItem.title + lineSeparator + lineSeparator + metadata.getSongTitle()
                    : audioItem.title;
            // For a live stream, five lines: online or offline (streamStatus nonzero means
            // online), current and unique listeners, peak, maximum, bitrate.
            shoutcastInfo = !audioItem.type.isLiveStream() ? "" : new StringBuilder()
                    .append(getString(metadata.streamStatus != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate)))
                    .toString();
        }
        else {
            trackInfoTitle = audioItem.title;
            shoutcastInfo = "";
        }

        trackInfoShoutcast    = shoutcastInfo;
        // A file's tags fill the artist, album and year sections; a stream has none, so they
        // stay hidden.
        trackInfoArtist       = metadata.artist;
        trackInfoAlbum        = metadata.album;
        trackInfoYear         = metadata.year;
        trackInfoDescription  = audioItem.description;
    }

	/**
	 * Lower-cases the category and appends "_event": "Audio" becomes "audio_event".
	 */
	private static String getEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Builds the title with details in parentheses: artist first, then album, then year,
	 * comma-separated. Example: title T, artist A, no album, year Y gives "T (A, Y)". A remote
	 * item also gets its URI after a space; without a title the URI alone is used.
	 */
	private String getNowPlayingText(AudioItem audioItem) {
		String npText = "";
		if(audioItem != null) {
            String audioTitle = audioItem.title;
			if (audioTitle != null && audioTitle.length() > 0) {
				String album  = audioItem.album;
				String artist = audioItem.artist;
				String year   = audioItem.year;

				boolean fHasAlbum  = album != null && album.length() > 0;
				boolean fHasArtist = artist != null && artist.length() > 0;
				boolean fHasYear   = year != null && year.length() > 0;

				// Only the details that are present are listed, so a title with none keeps no
				// parentheses at all.
				if (fHasAlbum || fHasArtist || fHasYear) {
					audioTitle += " (";
					if (fHasArtist) {
						audioTitle += artist;
						if (fHasAlbum) {
							audioTitle += ", " + album;
						}
						if (fHasYear) {
							audioTitle += ", " + year;
						}
					} else if (fHasAlbum) {
						audioTitle += album;
						if (fHasYear) {
							audioTitle += ", " + year;
						}
					} else if (fHasYear) {
						audioTitle += year;
					}
					audioTitle += ")";
				}

                if(audioItem.isRemote()) {
                    if(audioTitle.length() > 0) {
                        audioTitle += " ";
                    }
                    audioTitle += audioItem.uri;
                }

				npText = audioTitle;
			}
            else if(audioItem.uri != null && audioItem.uri.length() > 0) {
                // No title but a URI: the URI alone becomes the text.
                npText = audioItem.uri;
            }

		}
		// The result is passed through the listening_to format; an empty npText gives an empty
		// result.
		return npText.length() > 0 ? getString(R.string.listening_to, npText) : "";
	}

	/**
	 * Remembers the pending choice, then asks for WRITE_EXTERNAL_STORAGE, showing a rationale
	 * dialog first when the platform says one should be shown. When the permission is already
	 * granted, the sound is set straight away and the pending state is cleared.
	 */
	private void requestStoragePermissionFor(int ringtoneSetting, int trackIndex) {
		pendingPermissionRequest = ringtoneSetting;
		pendingTrackIndex        = trackIndex;

		int hasAudioSettingPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasAudioSettingPermission != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				showPermissionDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE: {
										// The request code is the pending setting (1 to 3), which
										// onRequestPermissionsResult maps back to a sound type.
										ActivityCompat.requestPermissions(Audio287273.this,
									      new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
										break;
									}
									case DialogInterface.BUTTON_NEGATIVE: {
										pendingPermissionRequest = -1;
										pendingTrackIndex        = -1;
										break;
									}
									default: {
										pendingPermissionRequest = -1;
										pendingTrackIndex        = -1;
										break;
									}
								}

							}

						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingPermissionRequest = -1;
								pendingTrackIndex        = -1;
							}
						}
				);
				return;
			}

			// Returns without clearing the pending fields; onRequestPermissionsResult uses them
			// and then clears them.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneSetting);
			return;
		}

        // Settings 1, 2 and 3 map to ringtone, notification and alarm types; any other value sets
        // nothing.
        switch(ringtoneSetting) {

            case 1: // ringtone
                setAsSystemSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2: // notification sound
                setAsSystemSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3: // alarm sound
                setAsSystemSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;

        }

		// Reached only when the permission was already granted, so the pending choice is used up
		// here.
		pendingPermissionRequest = -1;
		pendingTrackIndex        = -1;
    }

    /**
     * Explains the need in a dialog, then opens the system write-settings screen with request code
     * 50; onActivityResult picks up the flow from there.
     */
    private void requestWriteSettingsFor(int ringtoneSetting, int trackIndex) {
        pendingPermissionRequest = ringtoneSetting;
        pendingTrackIndex        = trackIndex;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                {
                                    // The package URI limits the settings screen to this package;
                                    // a non-OK button or a cancel drops the pending choice.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    intent.setData(Uri.parse("package:com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds"));
                                    startActivityForResult(intent, 50);
                                }
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionRequest = -1;
                                pendingTrackIndex        = -1;
                                break;
                            default:
                                pendingPermissionRequest = -1;
                                pendingTrackIndex        = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingTrackIndex        = -1;
                    }
                }
        );
    }

    /**
     * The same click listener serves OK and Cancel and tells them apart by its which argument;
     * back or an outside tap goes to the cancel listener.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener clickListener,
                                      DialogInterface.OnCancelListener cancelListener) {
        Dialog dlg = new AlertDialog.Builder(Audio287273.this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create();

        dlg.show();

    }

    /**
     * Codes 1, 2 and 3 are the sound requests, and a granted first result sets that sound for
     * pendingTrackIndex. An empty result array counts as denied.
     */
    @Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSystemSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSystemSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSystemSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}

		// The pending state is cleared for every code, including codes passed to the base class.
		pendingPermissionRequest = -1;
		pendingTrackIndex        = -1;

	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 50 is handled here. If write access is now granted and a choice is pending,
		// the flow continues to the storage step; otherwise the pending choice is dropped. Every
		// result still reaches the base class.
		if(requestCode == 50) {

			if(canWriteSystemSettings()) {

				if(pendingPermissionRequest != -1 && pendingTrackIndex != -1) {
					requestStoragePermissionFor(pendingPermissionRequest, pendingTrackIndex);
				}

			}
			else {
				pendingPermissionRequest = -1;
				pendingTrackIndex        = -1;
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Settings.System.canWrite exists from API 23 (M); below that level the check is skipped and
	 * access is taken as granted.
	 */
	private boolean canWriteSystemSettings() {

		boolean fResult = true;

		int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= Build.VERSION_CODES.M) {
			fResult = Settings.System.canWrite(this);
		}

		return fResult;
	}

	/**
	 * Only a TelephonyManager reporting PHONE_TYPE_NONE counts as no telephony; a null manager is
	 * treated as having telephony.
	 */
	private boolean hasTelephony() {

		boolean hasTelephony = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if(tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			hasTelephony = false;
		}

		return hasTelephony;
	}

    /**
     * Only MEDIA_MOUNTED counts; any other storage state, such as read-only, is treated as
     * unmounted.
     */
    private static boolean isExternalStorageMounted() {
        boolean fMounted = false;

        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)) {
            fMounted = true;
        }

        return fMounted;
    }

    /**
     * Checks in order: storage mounted, playlist present, a valid index with an item, not a live
     * stream, and telephony for ringtones. Each failure shows its own toast. The work itself goes
     * to SetRingtoneService with the item, the playlist folder and the RingtoneManager type.
     */
    private void setAsSystemSound(int trackIndex, int ringtoneSetting) {

        if(isExternalStorageMounted()) {
            AudioItem selectedItem = null;

            if(playlist != null) {
                if (playlist.isValidIndex(trackIndex)) {
                    selectedItem = playlist.getItem(trackIndex);
                }

                if(selectedItem != null) {

                    // A live stream is refused; the toast names the sound type through
                    // getSoundTypeName.
                    if(selectedItem.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneSetting)),
                                Toast.LENGTH_LONG).show();

                        return;
                    }

                    // Notification and alarm sounds are allowed without telephony; only a ringtone
                    // is refused.
                    if (!hasTelephony() && RingtoneManager.TYPE_RINGTONE == ringtoneSetting) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();

                        return;
                    }

                    // The folder travels with the item, since asset URIs are relative to it.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.AUDIO_ITEM", selectedItem);
                    intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.RINGTONE_TYPE", ringtoneSetting);
                    startService(intent);

                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }

            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        }
        else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneSetting)),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Maps a RingtoneManager type to its display string; callers must pass one of the three types
     * handled here.
     */
    private String getSoundTypeName(int ringtoneSetting) {
		int idxText = 0;
		switch(ringtoneSetting) {
			case RingtoneManager.TYPE_ALARM:
				idxText = R.string.alarm_sound;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				idxText = R.string.notification_sound;
				break;
            case RingtoneManager.TYPE_RINGTONE:
                idxText = R.string.ringtone;
                break;

            // Any other value throws IllegalArgumentException, naming the value in its message.
            default:
				throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneSetting)));
		}
		return getString(idxText);
	}

	// Service connections and broadcast receivers

	private ServiceConnection serviceConnection = new ServiceConnection() {

		// Adopts the freshly bound service, refreshes the controls, and then reconciles playlists
		// and any pending auto-play or refresh.
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The service instance is taken from the binder's serviceRef and cast to AudioService.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceBound = true;

			// Runs before the playlist reconciliation below, so it compares against the playlist
			// the activity held before connecting.
			updatePlaybackControls();

			// Blink the time display while paused
			if (audioService != null && isPlayingThisPlaylist() &&
				(audioService.getState() == AudioService.PlaybackState.Paused)) {

				if (blinker != null) {
					blinker.start();
				}

			}

            // If the service already has a non-empty playlist that matches, the activity adopts
            // the service's copy so the list follows the service. An empty or missing service
            // playlist is replaced with this one, and a different, non-empty one is left alone.
            if(playlist != null && audioService != null) {

                Playlist loadedPlaylist = audioService.getPlaylist();
                if(loadedPlaylist != null && loadedPlaylist.size() != 0) {

                    // The adapter is pointed at the service's copy too, otherwise the list would
                    // keep showing the old object.
                    if (playlist.matches(loadedPlaylist)) {
                        // it's a compatible version of the same playlist

                        playlist = loadedPlaylist;

                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);

                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(loadedPlaylist);
                        }

                    }
                }
                else {
                    // The service had nothing to play, so it is given this screen's playlist
                    // without starting playback.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                }

                // A pending auto-play track starts only if the service is stopped, or paused on
                // another playlist; either way the request is consumed here.
                if(autoPlayTrack >= 0) {
                    if(audioService.isStopped() || (audioService.isPaused() && !playlist.matches(loadedPlaylist))) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;

                    pendingPlaylistRefresh = false;
                }
                else if(pendingPlaylistRefresh) {
                    // Without an auto-play track, a pending refresh plays from the first track.
                    playTrackAt(0);
                    pendingPlaylistRefresh = false;
                }
            }

            updateShuffleIcon(currentShuffleMode());
            updateRepeatIcon(currentRepeatMode());
        }

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the flag is cleared; the service reference stays until onDestroy.
			serviceBound = false;
		}

	};

	/**
	 * Connection for the cache service. On connect it switches the cache to "audio_cache.dat" and
	 * calls mergeAndDelete with this screen's own cache file name.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheServiceBound = true;

			// switchTo runs before mergeAndDelete, so the merge works on the switched cache.
			audioCacheService.switchTo("audio_cache.dat");
			audioCacheService.mergeAndDelete("Audio287273_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// The receiver reference is dropped along with the bound flag.
			cacheServiceBound = false;
			cacheServiceReceiver = null;
		}

	};

	/**
	 * Receiver that is waiting to receive broadcasts from AudioService,
	 * then updates the UI in response.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

            // Every broadcast is ignored unless the service's playlist matches this one, so
            // another screen's playback does not move these controls.
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.STATE_CHANGED".equals(action)) {

                String stateString = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.STATE");
                intent.getIntExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYER_TYPE", 0);

                // PlaybackState.valueOf throws for a null or unknown state name in the extra.
                switch (AudioService.PlaybackState.valueOf(stateString)) {
                    case Preparing:
                        // Preparing: the title is taken from the service, pause is shown, and the
                        // time display restarts at 0:00.
                        if (audioService != null) {
                            setTrackTitleText(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        resetTimeDisplay();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");

                        break;
                    case Stopped:
                        // onStop drops the cached seek bar, so it is looked up again before being
                        // reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        resetTimeDisplay();

                        // A title other than no_track is blanked; no_track itself is kept.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitleText("");
                        }
                        break;

                    // Playing: a full refresh also restarts the one-second progress updater.
                    case Playing:
                        updatePlaybackControls();

                        updatePlayPauseButtons(true);
                        resetTimeDisplay();
                        break;

                    // Paused: the play button comes back and the current time starts blinking
                    // until resetTimeDisplay stops it.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;

                    default:
                        break;

                }

                // The adapter is redrawn after every state change so each row's play state follows
                // the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                return;
            }

            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.POSITION_CHANGED".equals(action)) {

                // The position extra defaults to 0; nothing changes while the seek bar is not
                // cached.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }

                return;
            }

            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                String trackTitle = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.NOW_PLAYING_TEXT");
                if (trackTitle != null && trackTitle.length() != 0) {
                    // a stopped service keeps an already cleared title empty
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        trackTitle = "";
                    }
                } else {
                    // A null or empty text falls back to the no_track string.
                    trackTitle = getString(R.string.no_track);
                }

                setTrackTitleText(trackTitle);
                return;
            }

            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            }

            // A non-null error message replaces the track title.
            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.ERROR_MESSAGE");
                if(errorMessage != null) {
                    setTrackTitleText(errorMessage);
                }
            }
		}

	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}

    /**
     * Walks the playlist on a background thread and reconciles each cached entry with the files on
     * disk and with what the service is playing. It returns true if any entry changed, so
     * onPostExecute redraws the list. owner must be set before execute, as it is read without a
     * null check.
     */
    final class CacheSyncTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * The activity whose playlist, services and list this task reads and updates.
         */
        Audio287273 owner;

        @Override
        protected final Boolean doInBackground(Void... params) {

            // Becomes true on the first cache update and is never reset during the pass.
            boolean fAnyChanged = false;

            if(owner.playlist != null && owner.audioCacheService != null) {
                // Read once per pass, so a change in network state during the loop is not seen
                // until the next pass.
                boolean hasNetworkPermission         = NetworkState.isAvailable();
                boolean hasBackgroundDataPermission  = NetworkState.isDownloadAllowed();

	            AudioItem playerItem = null;
	            boolean   fItemPlaying = false;

                // With a service, playback states are reconciled too. playerItem is the service's
                // current item when it is on this playlist, otherwise an empty item that matches
                // no row.
                if(owner.audioService != null) {

                    fItemPlaying = owner.playlist.matches(owner.audioService.getPlaylist());
                    if(fItemPlaying) {
                        playerItem = owner.audioService.getCurrentItem();
                    }
                    else {
                        playerItem = AudioItem.empty();
                    }

                    // The loop checks isCancelled before each item, so onStop's cancel ends the
                    // pass between items.
                    int audioItemCount = owner.playlist.size();
                    for(int i = 0; i < audioItemCount; i++) {
                        if(isCancelled()) {
                            break;
                        }

                        AudioItem audioItem = owner.playlist.getItem(i);

                        if(audioItem != null) {

                            String  url           = audioItem.uri;
                            boolean fMediaPlaying = audioItem.isSameTrack(playerItem);

                            // Only URLs with a cache entry are checked; other rows are left alone.
                            if(owner.audioCacheService.hasEntry(url)) {

                                CacheItem cacheItem = owner.audioCacheService.getItem(url);
                                // A pinned entry stays pinned only if the network is available and
                                // its file name is non-empty and exists on disk; otherwise it is
                                // unpinned.
                                if (cacheItem.pinned) {
                                    // pinned

                                    boolean fOfflinePlaybackSupported = false;

                                    if (hasNetworkPermission) {
                                        fOfflinePlaybackSupported = owner.audioCacheService != null &&
                                                (cacheItem.fileName != null &&
                                                        cacheItem.fileName.length() > 0 &&
                                                        (new File(owner.audioCacheService.getFilePath(cacheItem.fileName))).exists());
                                    }

                                    if (!fOfflinePlaybackSupported) {
                                        owner.audioCacheService.setPinned(url, false);

                                        fAnyChanged = true;
                                    }
                                } else {

	                                // An unpinned DOWNLOADED entry is pinned when the same file
	                                // check passes, or reset to NONE when it fails; both count as
	                                // a change.
	                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {

                                        boolean fOfflinePlaybackSupported = false;

                                        if (hasNetworkPermission) {
                                            fOfflinePlaybackSupported = owner.audioCacheService != null &&
                                                    (cacheItem.fileName != null &&
                                                            cacheItem.fileName.length() > 0 &&
                                                            (new File(owner.audioCacheService.getFilePath(cacheItem.fileName))).exists());
                                        }

                                        if (fOfflinePlaybackSupported) {
                                            owner.audioCacheService.setPinned(url, true);
                                        } else {
                                            owner.audioCacheService.setStatus(url,
                                                    CacheItem.CacheState.NONE);
                                        }

                                        fAnyChanged = true;

                                    }

                                }

                                CacheItem.CacheState cacheState = cacheItem.state;

                                // A QUEUED entry is queued for download again when background data
                                // is allowed and the item is downloadable and not live.
                                if(hasBackgroundDataPermission && cacheState == CacheItem.CacheState.QUEUED) {

                                    if(audioItem.isDownloadable() &&
                                            !audioItem.type.isLiveStream()) {

                                        owner.audioCacheService.enqueueDownload(audioItem.uri);
                                    }

                                }
                                else if(cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                    // A row marked PLAYING or STREAMING that is not the service's
                                    // current track is set to STOPPED.
                                    if(!fItemPlaying || !fMediaPlaying) {
                                        owner.audioCacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                        fAnyChanged = true;
                                    }
                                }

                            }

                            // The service's current track is marked STREAMING or PLAYING while it
                            // plays, or PAUSED while it is paused.
                            if(fItemPlaying && fMediaPlaying) {
	                            if (owner.audioService.isPlaying()) {

		                            if(owner.audioService.isStreaming()) {
			                            owner.audioCacheService.setStatus(url, CacheItem.CacheState.STREAMING);
		                            }
		                            else {
										owner.audioCacheService.setStatus(url, CacheItem.CacheState.PLAYING);
		                            }

		                            fAnyChanged = true;
                                }
                                else if (owner.audioService.isPaused()) {
                                    owner.audioCacheService.setStatus(url, CacheItem.CacheState.PAUSED);
                                    fAnyChanged = true;
                                }
                            }

                        }

                    }

                }
                else {

                    // Without a service only the pin and file checks run; playback states are left
                    // as they are.
                    int audioItemCount = owner.playlist.size();
                    for(int i = 0; i < audioItemCount; i++) {
                        if(isCancelled()) {
                            break;
                        }

                        AudioItem audioItem = owner.playlist.getItem(i);

                        if(audioItem != null) {

                            String url = audioItem.uri;

                            if(owner.audioCacheService.hasEntry(url)) {

                                CacheItem cacheItem = owner.audioCacheService.getItem(url);
                                if (cacheItem.pinned) {
                                    // pinned

                                    boolean fPlaylistPlaybackSupported = false;
                                    if (hasNetworkPermission) {
                                        fPlaylistPlaybackSupported =
                                                owner.audioCacheService != null && (cacheItem.fileName != null &&
                                                        cacheItem.fileName.length() > 0 &&
                                                        (new File(owner.audioCacheService.getFilePath(cacheItem.fileName))).exists());
                                    }

                                    if (!fPlaylistPlaybackSupported) {
                                        owner.audioCacheService.setPinned(url, false);

                                        fAnyChanged = true;
                                    }

                                } else {

                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {

                                        boolean fPlaylistPlaybackSupported = false;
                                        if (hasNetworkPermission) {
                                            fPlaylistPlaybackSupported =
                                                    owner.audioCacheService != null && (cacheItem.fileName != null &&
                                                            cacheItem.fileName.length() > 0 &&
                                                            (new File(owner.audioCacheService.getFilePath(cacheItem.fileName))).exists());
                                        }

                                        if (fPlaylistPlaybackSupported) {
                                            owner.audioCacheService.setPinned(url, true);
                                        } else {
                                            owner.audioCacheService.setStatus(url,
                                                    CacheItem.CacheState.NONE);
                                        }

                                        fAnyChanged = true;
                                    }

                                }

                            }

                        }

                    }

                }
            }
            else if(owner.playlist != null) {
                // There is a playlist, but no audioCacheService yet.

                AudioCacheService acs = owner.audioCacheService;
            }

            return fAnyChanged;
        }

        @Override
        protected final void onPostExecute(Boolean fAnyChanged) {

            // Runs on the main thread; the list is redrawn only if the pass changed something and
            // was not cancelled.
            if(!isCancelled()) {

                if (fAnyChanged && owner.recyclerView != null) {
                    RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

            }

        }

        @Override
        protected final void onCancelled() {}

    }

    /**
     * Exactly one of play and pause is visible: pause only when fPlaying is true and the service
     * is on this playlist.
     */
    private void updatePlayPauseButtons(boolean fPlaying) {
        // Even a playing service shows the play button when it is on another playlist.
        boolean fPlayingThisPlaylist = (fPlaying && isPlayingThisPlaylist());

        if(playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (fPlayingThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }

        }

	    if(pauseButton == null) {
		    pauseButton = (ImageButton) findViewById(R.id.pause);
	    }
	    if (pauseButton != null) {

            if (fPlayingThisPlaylist) {
	            pauseButton.setVisibility(View.VISIBLE);

            } else {
	            pauseButton.setVisibility(View.GONE);
	        }

        }

    }

    /**
     * Compares playlists only, so a paused or stopped service on this playlist also returns true.
     */
    private boolean isPlayingThisPlaylist() {
		boolean fIsPlaying = false;
        if(audioService != null && playlist != null) {
            fIsPlaying = playlist.matches(audioService.getPlaylist());
        }
		return fIsPlaying;
	}

	@Override
    protected void onRestart() {
		super.onRestart();

        // For expandable playlists, the manager's saved status decides: EXPANDED starts a new
        // expansion, SAVED starts a load with the usual age limit, and any other status does
        // nothing.
        if(playlistExpandable) {

            AdLoader.reset();
            PlaylistStatus status = Audio287273_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else {
                if(status == PlaylistStatus.SAVED) {
                    // reload the playlist if the saved copy is older than a day
                    long maxPlaylistAge = 86400000;
                    loadPlaylist(maxPlaylistAge);
                }
            }

        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Read on every start, so a change in preferences applies when the screen returns.
        playerType = PodcastPreferences.getPlayerType(this);

        // bindRequested guards against a second bind while the first is still pending; onStop
        // clears both flags together.
        if(!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service if it is not running; the connection callback
            // does the rest.
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null; onStop unregisters it and nulls
        // the field so the next start registers it again.
        if(audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.STATE_CHANGED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.POSITION_CHANGED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.TRACK_CHANGED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.ERROR");
            // The default category is added to each filter along with its actions.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if(audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Listens for the ringtone service's success and error broadcasts.
        if(setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if(setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Listens for every manager outcome handled by PlaylistManagerReceiver, including
        // PLAYLIST_SAVED and ERROR.
        if(playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287273.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287273.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287273.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287273.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287273.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if(playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Draws the controls from whatever state exists now, before the service connects.
        updatePlaybackControls();
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is written out on stop unless the manager is already saving.
        if(playlistExpandable && !Audio287273_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        // Stops any cache sync so it does not run against a screen in the background.
        if(cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds when a bind is either finished or still pending, then clears both flags.
        if(serviceBound || bindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // Receivers are removed so no broadcast updates views while the screen is stopped.
        if(audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if(playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Stops the blinking so no further ticks toggle the hidden view.
        blinker.stop();

        // Cached views are dropped; the next update looks them up again.
        trackTitleView = null;
        seekBar = null;

        // The spinner is stopped and its pending flag cleared.
        hideRefreshProgress();
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys match those read in onCreate.
		super.onSaveInstanceState(outState);

        // A pending item is saved so onCreate can resume the metadata fetch after a restart.
        if(pendingTrackInfoItem != null) {
            AudioItem audioItem = pendingTrackInfoItem;
            outState.putParcelable("GettingTrackInfo", audioItem);
        }

        // The failed stream URL survives restarts, so it is not fetched again.
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog is shown; otherwise
        // no offset is written and onCreate reads 0.
        if(showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle",       trackInfoTitle);
        outState.putString("TrackInfoAlbum",       trackInfoAlbum);
        outState.putString("TrackInfoArtist",      trackInfoArtist);
        outState.putString("TrackInfoYear",        trackInfoYear);

        outState.putString("TrackInfoShoutcast",   trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Saved so a spinner requested before the menu existed is still shown after a restart.
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
	}

    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
    public void onPause() {
		super.onPause();

		// The list position is saved on every pause, which restoreListPosition reads on the next
		// refresh.
		saveListState();

		// Reset on every pause; only onRetainCustomNonConfigurationInstance sets it true again.
		retainingConfig = false;
    }

    @Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the activity is being restarted for a configuration change rather than
		// closed.
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onDestroy() {

        // Any running fetch is cancelled and the pending item dropped, so no callback shows a
        // dialog after destruction.
        if(metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrackInfoItem = null;

		// The service reference is dropped before the base class finishes the teardown.
		audioService = null;

		super.onDestroy();
	}

	// Updating the UI

    private void resetTimeDisplay() {
        // Stops the blinker and leaves the time visible. It needs both the blinker and the time
        // view, which only setCurrentTimeText looks up.
        if(blinker != null && currentTimeView != null) {
            blinker.stop();

            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Boolean that indicates whether or not the seekbar time blinker's next state
	 * is the visible state (if true) or the invisible state (if false).
	 */
	private boolean timeBlinkVisible = false;

	/**
	 * Seek bar time blinker: toggles the visibility of the current time display
	 * while it runs ({@link BlinkTimer#start()} / {@link BlinkTimer#stop()}).
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			// Each tick applies the stored state and then flips it, so successive ticks alternate
			// visible and invisible.
			if (currentTimeView != null) {
				currentTimeView.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
				timeBlinkVisible = !timeBlinkVisible;
			}
		}
	});

	/**
	 * Runnable that periodically updates the seek bar progress.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// Runs only with a service and a seek bar; onStop drops the seek bar, which ends the
			// loop.
			if(audioService != null && seekBar != null) {
				int position = audioService.getCurrentPosition();
                // A position of -1 shows 0:00 as the time.
                if (position != -1) {
					seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
				} else {
					seekBar.setProgress(position);
					setCurrentTimeText("0:00");
				}
				// Reschedules itself after 1000 ms on the seek bar only while the service plays,
				// so a pause or stop ends the loop.
				if(audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	private void applyToolbarColors(int bodyTextColor) {
        // -1 means take the primary color from the toolbar theme; if the theme has none,
        // primaryColor keeps its previous value.
        if(bodyTextColor == -1) {
			int toolbarTheme = ThemeAttrs.getResourceId(this, R.attr.toolbar_theme);
	        if(toolbarTheme != 0) {
		        Context toolbarStyleId = ThemeAttrs.getStyle(this, toolbarTheme);
		        bodyTextColor = ThemeAttrs.getPrimaryColor(toolbarStyleId);

		        primaryColor = bodyTextColor;
	        }
        }
        else {
            primaryColor = bodyTextColor;
        }

        // Secondary equals primary unless the toolbar theme provides one, which is derived from
        // the primary.
        secondaryColor = primaryColor;
		int toolbarTheme = ThemeAttrs.getResourceId(this, R.attr.toolbar_theme);
        if(toolbarTheme != 0) {
	        Context toolbarStyleId = ThemeAttrs.getStyle(this, toolbarTheme);
            secondaryColor = ThemeAttrs.getSecondaryColor(toolbarStyleId, primaryColor);
        }

        // The transport buttons, track title and time labels all take the primary color.
        ImageView ivPlay = (ImageView) findViewById(R.id.play);
        if(ivPlay != null) {
            ivPlay.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView ivPause = (ImageView) findViewById(R.id.pause);
        if(ivPause != null) {
            ivPause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitleTextView = (TextView) findViewById(R.id.track_title);
        if(trackTitleTextView != null) {
            trackTitleTextView.setTextColor(primaryColor);
        }

        TextView currTimeTextView = (TextView) findViewById(R.id.time_current);
        if(currTimeTextView != null) {
            currTimeTextView.setTextColor(primaryColor);
        }

        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if(prevButton != null) {
            prevButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if(nextButton != null) {
            nextButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

		// The shuffle and repeat indicators start with the secondary color; updateShuffleIcon and
		// updateRepeatIcon switch them to primary when their mode is on.
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if(shuffleIcon != null) {
			shuffleIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}

        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if(repeatIcon != null) {
            repeatIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTimeTextView = (TextView) findViewById(R.id.time_total);
        if(totalTimeTextView != null) {
            totalTimeTextView.setTextColor(primaryColor);
        }

    }

	private void setTrackTitleText(String text) {
        // statusText is updated even when no view is found, so the value is still saved and
        // compared later.
        statusText = text;

        // Looked up lazily because onStop and playTrackAt clear the cached view.
        if(trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if(trackTitleView != null) {
	        trackTitleView.setText(text);
        }
	}

    private void setCurrentTimeText(String text) {
        // Lazily looked up and cached, as for the other labels.
        if(currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if(currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if(totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if(totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private void loadPlaylist(long maxAge) {
        // Asks the manager service to load "Audio287273_playlist.json", passing maxAge as the
        // maximum-age extra; the result arrives as a broadcast.
        Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287273.PlaylistManager.action.LOAD", null,
                this, Audio287273_PlaylistManager.class);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME",  "Audio287273_playlist.json");
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    private void expandPlaylist() {

        // Built with the application context, while the service is started from this activity.
        Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287273.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio287273_PlaylistManager.class);

        // Seeds the manager's static slot with a playlist carrying only name, load mode, modes and
        // owner; the resource array ids travel in the intent.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Audio287273/playlist_4";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = currentRepeatMode();
        builder.ownerClassName = getClass().getName();

        Audio287273_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio287273_track_files);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio287273_track_titles);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio287273_track_descriptions);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio287273_track_types);

        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME",
                "Audio287273_playlist.json");

        // The manager is asked to save after expanding, which is why the PLAYLIST_EXPANDED handler
        // does not call savePlaylist.
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
        showRefreshProgress();
    }

    private void savePlaylist() {
        // The intent carries only the file name; the playlist itself goes through the manager's
        // static slot.
        Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287273.PlaylistManager.action.SAVE", null,
                this, Audio287273_PlaylistManager.class);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME",  "Audio287273_playlist.json");

        // Must be set before startService, since the manager reads the playlist from this slot.
        Audio287273_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    // Playlist UI code

    private void refreshTrackList() {
        // Without the list view there is nothing to refresh or play.
        if(recyclerView == null) {
            return;
        }


        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The adapter is created on first use; later calls hand the existing adapter the new
        // playlist.
        if(adapter == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audio287273));
        }
        else {
            adapter = recyclerView.getAdapter();
            if(adapter != null) {
                ((AudioListAdapter) adapter).setPlaylist(playlist);
            }
        }

        // Scrolls back to the position saved by saveListState.
        restoreListPosition();

        // With a service and a playlist, a pending auto-play track or pending refresh is acted on
        // the same way as in onServiceConnected.
        if(playlist != null && audioService != null) {

            if(autoPlayTrack >= 0) {
                boolean fCurrentlyLoaded = playlist.matches(audioService.getPlaylist());

                if(audioService.isStopped() || (audioService.isPaused() && !fCurrentlyLoaded)) {
                    playTrackAt(autoPlayTrack);
                }

                autoPlayTrack = -1;

            }
            else {
                // Without a pending refresh it returns early, leaving the flag untouched.
                if(!pendingPlaylistRefresh) {
                    return;
                }

                boolean fCurrentlyLoaded = playlist.matches(audioService.getPlaylist());

                if(audioService.isStopped() || (audioService.isPaused() && !fCurrentlyLoaded)) {
                    playTrackAt(0);
                }
            }

            pendingPlaylistRefresh = false;
        }
    }

    private void playTrackAt(int trackIndex) {
        // The index is selected locally first, so even without a service the list shows the
        // choice.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

	    // The item is read through the adapter; a null adapter or item starts nothing.
	    AudioListAdapter adpt = ((AudioListAdapter) recyclerView.getAdapter());
	    AudioItem selectedItem = null;
	    if(adpt != null) {
		    selectedItem = (AudioItem) adpt.getItem(trackIndex);
	    }

        // The service gets this playlist and a play command with the index; without a bound
        // service only the local selection changes.
        if(selectedItem != null && audioService != null) {

            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            // The service plays the track at this index in the playlist it was just given.
            intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Cleared so the next title update looks the view up again.
            trackTitleView = null;

            // the requested service has started, bind to that instance
            if (!serviceBound) {
                bindRequested = true;

                // Bind to the service. Functionality implemented in the onServiceConnected callback.
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackControls();
            }

        }
    }

    private void updatePlaybackControls() {
        // Looked up each time because onStop drops the cached seek bar.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The controls are enabled only when the service is on this playlist; otherwise they
            // are disabled and reset below.
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // Initialize the track title with the currently playing track
                    // if the track title is currently empty or "no track"
                    if(trackTitleView == null ||
                            statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {

                        setTrackTitleText(audioService.getNowPlayingText());
                    }

                    // A position of -1 shows 0:00 with the bar at 0.
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {

                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    // A duration of -1 shows 0:00 as the total.
                    int trackLength = audioService.getDuration();
                    setTotalTimeText(trackLength != -1 ? TimeFormatter.format(trackLength) : "0:00");

                    // Starts the one-second progress loop only while the service plays.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // No track loaded, so make sure the seek bar reflects that.
                    seekBar.setProgress(0);
                }

                // A new listener is set on each call. A drag seeks the player only while the
                // service is on this playlist, but the time label follows the thumb in any case.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if(audioService != null) {

                                if (isPlayingThisPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTimeText(TimeFormatter.format(progress));
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // Shows pause while the service plays and play otherwise.
                updatePlayPauseButtons(audioService.isPlaying());

            }
            else {
                // No service or another playlist: disabled bar, zero times, no_track title and a
                // redrawn list.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");

                setTotalTimeText("0:00");
                setTrackTitleText(getString(R.string.no_track));

                resetTimeDisplay();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }

    }

    /**
     * The saved preference wins. savedRepeatMode returns null only when no preferences object is
     * available, and then the playlist, the service and finally OFF are used.
     */
    private Playlist.RepeatMode currentRepeatMode() {
        Playlist.RepeatMode mode = savedRepeatMode();
        if(mode == null) {
            if(playlist != null) {
                mode = playlist.repeatMode;
            }
            else if(audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same order as currentRepeatMode, ending with SEQUENTIAL.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode mode = savedShuffleMode();
        if(mode == null) {
            if(playlist != null) {
                mode = playlist.shuffleMode;
            }
            else if(audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Reads REPEAT_MODE, defaulting to OFF; a stored name that is not a RepeatMode constant makes
     * valueOf throw.
     */
    private Playlist.RepeatMode savedRepeatMode() {
        Playlist.RepeatMode mode = null;

        SharedPreferences settings = getPrefs();
        if(settings!=null)
        {
            String modeStr = settings.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(modeStr);
        }

        return mode;
    }

    /**
     * Reads PLAYLIST_MODE, defaulting to SEQUENTIAL; an unknown stored name makes valueOf throw.
     */
    private Playlist.ShuffleMode savedShuffleMode() {
        Playlist.ShuffleMode mode = null;

        SharedPreferences settings = getPrefs();
        if(settings!=null)
        {
            String modeStr = settings.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(modeStr);
        }

        return mode;
    }

    /**
     * Scrolls to the first fully visible row that saveListState stored under listIndex, or to row
     * 0.
     */
    private void restoreListPosition() {

        int listIndex = 0;

        // These are the activity's own preferences, separate from the file getPrefs opens for the
        // modes.
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if(settings!=null)
        {
            listIndex = settings.getInt("listIndex", 0);

            if(layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }

        }

    }

    /**
     * Stores the first fully visible row plus, with a playlist, its playback state and current
     * index.
     */
    private void saveListState() {
        if(layoutManager != null) {
            int firstIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION, for example with an empty list, is stored as row 0.
            if(firstIndex == RecyclerView.NO_POSITION) {
                firstIndex = 0;
            }

            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstIndex);
                    if (playlist != null) {
                        // The state is stored by enum name.
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the values are stored before the call
                    // returns.
                    editor.commit();
                }
            }

        }
    }
    /**
     * A named preferences file shared by every activity that opens it by this name; it holds the
     * repeat and shuffle modes.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioActivity",
                Context.MODE_PRIVATE);
    }

	/**
	 * Updates the icon used for the shuffle button.
	 *
	 * @param shuffleMode Determines which icon to show.
	 */
	private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {

        // SEQUENTIAL shows the shuffle icon in the secondary color; SHUFFLE keeps the current
        // drawable tinted in the primary color.
        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if(imageButton != null) {
			int color;
			switch (shuffleMode) {
				case SEQUENTIAL:
					imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = secondaryColor;
					break;

				case SHUFFLE:
					color = primaryColor;
					break;

				default:
					imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					imageButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
    }

    /**
     * Updates the icon used for the repeat button.
     *
     * @param repeatMode Determines which icon to show: all songs, one song, or no songs.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {

        // OFF shows the repeat icon in the secondary color, ONE_TRACK the repeat-one icon in the
        // primary color, and ALL_TRACKS the repeat icon in the primary color.
        final ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if(imageView != null) {

			int color;

			switch (repeatMode) {
				case OFF:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = secondaryColor;
					break;

				case ONE_TRACK:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = primaryColor;
					break;

				case ALL_TRACKS:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					imageView.setColorFilter(ThemeAttrs.resolveColor(this, R.attr.colorPrimary));
					color = primaryColor;
					break;

				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					return;
			}

			// This call sets the final tint for all three modes, replacing any filter set above.
			imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
    }

    /**
     * Sets the repeat mode and saves it in the preferences.
     * @param repeatMode The new repeat mode, as determined by the static Playlist.RepeatMode fields
     *                   (e.g. {@link Playlist.RepeatMode#ALL_TRACKS}).
     * @param notificationMessage An optional message explaining what the new mode is, which will
     *                            be displayed in a toast notification.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String notificationMessage) {
        // The service, the local playlist, the icon and the preference are all updated, so the
        // next read of currentRepeatMode returns the new mode.
        if(audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

        // The icon is updated from the argument, not reread from preferences.
        updateRepeatIcon(repeatMode);

        // Stored by enum name and committed synchronously.
        SharedPreferences settings = getPrefs();
        if(settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if(notificationMessage != null && notificationMessage.length() > 0) {
            showToast(notificationMessage);
        }

    }

    /**
     * Sets the shuffle mode and saves it in the preferences.
     * @param shuffleMode The new shuffle mode, as determined by the static Playlist.ShuffleMode fields
     *                    (e.g. {@link Playlist.ShuffleMode#SHUFFLE}).
     * @param notificationMessage An optional message explaining what the new mode is, which will
     *                            be displayed in a toast notification.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String notificationMessage) {
		// Turning shuffle on reshuffles the local playlist each time; turning it off only changes
		// the mode field.
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			// Each switch to SHUFFLE produces a new order, including when shuffle was already on.
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

        Playlist servicePlaylist;
        if(audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }

        // The service's copy gets the same mode even when it is not this screen's playlist.
        if(servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            // the service's copy needs its own shuffle unless it has the same order as ours
            if(shuffleMode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIcon(shuffleMode);

        SharedPreferences settings = getPrefs();
        if(settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if(notificationMessage != null && notificationMessage.length() > 0) {
            showToast(notificationMessage);
        }

    }

    /**
     * Shows a toast.
     * @param message The message to be shown in the toast.
     */
    private void showToast(String message) {
        // Null or empty messages show nothing, which lets callers pass null for silent changes.
        if (message != null && message.length() > 0) {
            // The toast is created once with empty text; later calls only replace its text.
            if (toast == null) {
                toast = Toast.makeText(Audio287273.this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }

        }

    }

    @Override
    public void onClick(View v) {

        if (v != null) {
            // Each control is identified by its view id.
            int viewId = v.getId();

            if (viewId == R.id.play) {

                // Play hands the service this playlist and asks for its current index, or 0
                // without a playlist; before the service is bound nothing happens.
                if(audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;

                    Intent startIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    startIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYER_TYPE",
                            0);

                    startService(startIntent);

                    getEventName();
                    getActivityTitleForAnalytics();

                    Analytics.logEvent("Audio",
                            "Play",
                            "Audio287273");

                }

            } else if (viewId == R.id.pause) {

                // Pause and stop both go through start commands carrying the service's own
                // actions.
                if(audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }

            } else if (viewId == R.id.stop) {

                if(audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }

            } else if (viewId == R.id.prev) {

                // While the service is on this playlist, previous and next go to the service;
                // otherwise they only move the local selection and redraw the list.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {

                    // Without a playlist there is nothing to move, and an error toast is shown.
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                }

            } else if (viewId == R.id.next) {

                // Same split as previous: the service when it is on this playlist, otherwise a
                // manual advance of the local selection.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {

                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                }

            } else if (viewId == R.id.indicator_shuffle) {
				// Toggles between the two modes; any mode other than SEQUENTIAL switches to
				// SEQUENTIAL.
				Playlist.ShuffleMode mode = currentShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }

            } else if (viewId == R.id.indicator_repeat) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming each
				// new mode.
				Playlist.RepeatMode mode = currentRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public final void onTrackClick(int id) {
        // A negative id, such as an invalid position, is ignored.
        if(id < 0) {
            return;
        }

        playTrackAt(id);

        getEventName();
        getActivityTitleForAnalytics();

        Analytics.logEvent("Audio",
                            "Play",
                            "Audio287273");

    }
}

/*
 * Runs an Android screen that lists audio tracks, plays them through a bound AudioService, and
 * mirrors the service's state in a control bar with a seek bar, play/pause, previous/next, shuffle
 * and repeat buttons. onCreate either builds the playlist straight from resource arrays or asks
 * the playlist manager service to load or expand it; the result comes back as a local broadcast to
 * PlaylistManagerReceiver. onStart binds the audio service and registers three local receivers,
 * and onStop saves, unbinds and unregisters them, so audioService stays null until the connection
 * callback arrives. The playlist, audioService and cacheService fields are shared by the dialogs,
 * menus, receivers and the background CacheSyncTask, and shuffle and repeat modes are kept in
 * shared preferences. Track context menu entries show metadata in a dialog, share a track, set it
 * as a ringtone, notification or alarm sound after permission checks, and drive downloads in the
 * cache service.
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
 * Acts as the click listener for the control bar buttons. It is also the track click and context
 * menu listener that refreshTrackList hands to AudioListAdapter, so row taps and long presses come
 * back to onTrackClick and onCreateTrackContextMenu.
 */
public class Audio287258 extends AndromoActivity implements View.OnClickListener,
        AudioListAdapter.OnTrackClickListener, AudioListAdapter.ContextMenuListener {
    /**
     * Group ids for track context menu items. Each item carries the track index as its item id and
     * one of these values as its group, and onContextItemSelected dispatches on the group. The
     * ringtone, notification and alarm values also serve as runtime permission request codes, so
     * onRequestPermissionsResult can tell which action to finish; they must stay distinct for
     * that.
     */
    private static final int AUDIO_CONTEXT_MENU_GROUP_RINGTONE = 1;
    private static final int AUDIO_CONTEXT_MENU_GROUP_NOTIFICATION = 2;
    private static final int AUDIO_CONTEXT_MENU_GROUP_ALARM = 3;
    private static final int AUDIO_CONTEXT_MENU_GROUP_SHARE = 4;
    private static final int AUDIO_CONTEXT_MENU_GROUP_TRACK_INFO = 6;
    private static final int AUDIO_CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int AUDIO_CONTEXT_MENU_GROUP_DOWNLOAD = 12;
    private static final int AUDIO_CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int AUDIO_CONTEXT_MENU_GROUP_PLAY = 14;
    private static final int AUDIO_CONTEXT_MENU_GROUP_PLAY_FROM_TOOLBAR_BUTTON = 15;
    private static final int AUDIO_CONTEXT_MENU_GROUP_PAUSE = 16;
    private static final int AUDIO_CONTEXT_MENU_GROUP_STOP = 17;
    private static final int AUDIO_CONTEXT_MENU_GROUP_RESET_TO_BEGINNING = 18;
    private static final int AUDIO_CONTEXT_MENU_GROUP_DELETE_FILE = 19;

    /**
     * Request code for the system write-settings screen opened by requestWriteSettingsPermission;
     * onActivityResult acts only on this code and then checks the setting again.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    private static boolean firstRun = true;

    /**
     * One static helper shared by every instance of this screen; isParentReachable asks it whether
     * the parent screen can be reached.
     */
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

    private AudioService audioService;
    /**
     * Theme index for this screen, -1 until onCreate fills it from ThemeResolver. The share
     * actions turn it into a name for the fallback listening_to text.
     */
    int stationId = -1;
    private AudioCacheService cacheService;

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * A context menu group id (ringtone, notification or alarm) waiting for a permission decision,
     * or -1 when nothing is pending. It survives the trip to the system settings screen and the
     * permission dialog, and each path that finishes or cancels that trip resets it together with
     * pendingTrackIndex.
     */
    private int pendingRequestType = -1;
    /**
     * Track index paired with pendingRequestType, -1 when nothing is pending.
     */
    private int pendingTrackIndex = -1;

    /**
     * Local broadcast channel used to register the three receivers in onStart and unregister them
     * in onStop.
     */
    private LocalBroadcastManager localBroadcast;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private Toast toast = null;
    /**
     * mainColor tints the play, pause, previous and next buttons and the time and title text;
     * accentColor tints the inactive shuffle and repeat indicators. Both start as a translucent
     * white and are replaced by applyToolbarColors.
     */
    private int mainColor = 0xDFFFFFFF;
    private int accentColor = 0xDFFFFFFF;

    /**
     * Feature switches for the track context menu; each gates both adding its entry in
     * onCreateTrackContextMenu and acting on it in onContextItemSelected.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * When true, the share item is pinned to the action bar; when false, it is removed from the
     * options menu.
     */
    private boolean shareInActionBar = true;

    /**
     * Display rotation, read once in onCreate.
     */
    private int displayRotation = -1;

    /**
     * serviceBound turns true only when the connection callback arrives, while bindRequested turns
     * true as soon as bindService is called. Checking both keeps onStart from binding a second
     * time while a bind is still pending, and lets onStop unbind in either case.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Receives the audio service once the bind completes, and brings the activity and the service
     * into agreement on the playlist before any autoplay runs.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder holds a reference to the service object. The result can be null, which
            // the checks below allow for.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            // Draws the seek bar, times and title from the service right away, before the playlist
            // handover below.
            updateSeekBar();
            if (audioService != null) {
                // A service paused on this playlist gets the blinking elapsed time again, since a
                // new activity instance starts with the blink stopped.
                if (isCurrentPlaylistPlaying()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            }
            if (playlist != null) {
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // A service with no playlist, or an empty one, takes this activity's playlist.
                    // setAutoPlay(false) keeps binding alone from starting playback.
                    if (servicePlaylist == null || servicePlaylist.size() == 0) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                    } else if (playlist.matches(servicePlaylist)) {
                        // The service already holds a playlist that matches this one, so the
                        // activity adopts the service's instance. From here on both sides share
                        // one object, and the adapter shows the service's current index and state
                        // instead of a separate copy.
                        playlist = servicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        AudioListAdapter listAdapter = (AudioListAdapter)trackList.getAdapter();
                        if (listAdapter != null) {
                            listAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                    // A track index passed in the launch intent is played only when the service is
                    // stopped, or paused on some other playlist. For example, with the service
                    // paused on a different playlist and AutoPlayTrack 3, track 3 starts; with the
                    // service already playing, nothing starts. The markers are cleared either way,
                    // so a later reconnect cannot replay them.
                    if (autoPlayTrack >= 0) {
                        if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(servicePlaylist))) {
                            playTrack(autoPlayTrack);
                        }
                        autoPlayTrack = -1;
                        autoPlayPending = false;
                    } else if (autoPlayPending) {
                        playTrack(0);
                        autoPlayPending = false;
                    }
                }
            }
            // Icons are refreshed after binding because both mode getters can fall back to the
            // playlist or the service when no preference is available.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only serviceBound is cleared. bindRequested stays set, so onStop still calls
            // unbindService, and audioService keeps its last reference.
            serviceBound = false;
        }
    };

    private boolean cacheBound;
    /**
     * Receives the audio cache service. switchTo selects the shared audio_cache.dat store before
     * mergeAndDelete is called with this screen's own cache file name, so the two calls keep this
     * order.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            cacheService.switchTo("audio_cache.dat");
            cacheService.mergeAndDelete("Audio287258_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // Drops the cache operations object along with the binding flag.
            loader = null;
        }
    };
    /**
     * The playlist shown in the list. It is null until built from resources in onCreate or
     * delivered by the playlist manager, and it can be replaced by the service's own instance when
     * the two match.
     */
    private Playlist playlist;

    /**
     * When true, the playlist comes from the playlist manager service (load, expand, save) rather
     * than being built directly from resources. The flag is saved across recreation.
     */
    private boolean playlistExpandable;

    /**
     * Autoplay markers read by the service connection and by refreshTrackList. autoPlayTrack is an
     * index from the launch intent, -1 when absent; autoPlayPending asks for the first track when
     * no index is given.
     */
    private boolean autoPlayPending;
    private int autoPlayTrack = -1;

    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause resets it.
     */
    private boolean configChanging;

    /**
     * True while the track info dialog is showing.
     */
    boolean showingTrackInfo;

    /**
     * Scroll offset of the track info dialog, read from its ScrollView in onSaveInstanceState and
     * reapplied by onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Track whose metadata is being fetched. It is set before showDialog(3) and cleared when the
     * fetch ends, fails or is cancelled. It is saved as a Parcelable, so a recreated screen knows
     * a fetch was under way.
     */
    AudioItem trackInfoItem;

    /**
     * A URI saved and restored under the LastBad7Html key. isDifferentHtml compares against it: a
     * live stream whose URI equals this value skips the stream metadata fetch. Marked volatile, so
     * a write made on one thread is seen on another.
     */
    volatile String lastErrorHtml;
    /**
     * Texts shown in the track info dialog. fillTrackInfo writes them, and they are kept in the
     * saved state so the dialog can be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;
    /**
     * The running metadata task for the progress dialog, or null. It is cancelled when that dialog
     * is cancelled and in onDestroy.
     */
    MetadataTask infoTask;
    /**
     * Content view of the track info dialog, inflated in onCreateDialog. It is null until then,
     * which makes onPrepareDialog and updateTrackLabels return early.
     */
    private View trackInfoView;

    private AudioCacheOperations loader;

    private SeekBar seekBar;
    private TextView elapsedText;
    private TextView totalText;
    private TextView titleText;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Background cache sync task; onStop cancels it and clears the reference.
     */
    private CacheSyncTask cacheTask;

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved as
     * StatusText and compared with the no_track string to tell a real title from the placeholder.
     */
    private String statusText;

    protected RecyclerView trackList;

    /**
     * Holds the swatch value from onToolbarSwatchReady, which is also used as the control bar
     * background.
     */
    private int toolbarColor;

    /**
     * refreshItem is the refresh menu item once the menu exists. refreshSpinning records a request
     * to start the refresh animation made before that item existed, and onCreateOptionsMenu
     * replays it. refreshNeeded decides whether the refresh item stays in the menu at all.
     */
    private MenuItem refreshItem;
    private boolean refreshSpinning;
    private boolean refreshNeeded;

    protected LinearLayoutManager layoutManager;

    private boolean blinkOn = false;
    /**
     * Each tick flips the elapsed-time label between visible and invisible. stopBlink stops the
     * timer and leaves the label visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (elapsedText != null) {
                elapsedText.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Created on the thread that constructs the activity, so runnables posted from metadata
     * callbacks run on the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Polls the service position while a track plays. It re-posts itself through the seek bar
     * every 1000 ms only while isPlaying is true, so the loop ends by itself after pause or stop;
     * updateSeekBar starts it again.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                int position = audioService.getCurrentPosition();
                // A position of -1 is treated as unknown, and the label then shows 0:00.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setElapsedTime(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setElapsedTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            }
        }
    };

    /**
     * Sets up the control bar, wires its buttons, restores the saved state and obtains a playlist,
     * either by building it or by asking the playlist manager. Binding to the audio service
     * happens later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcast = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.Audio287258_activity_title);

        View layoutView;
        // The control bar is inflated from a ViewStub. NO_ID as the inflated id keeps whatever id
        // the layout gives its root instead of overriding it.
        ViewStub layoutStub = (ViewStub)findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.music_controls);
        if (layoutStub != null) {
            layoutStub.setLayoutResource(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.layout.music_controls);
            layoutStub.setInflatedId(View.NO_ID);
            layoutView = layoutStub.inflate();
            if (layoutView == null) {
                layoutStub.setVisibility(View.GONE);
            }
        }

        /* Set click listeners on the play/pause buttons */
        if (playButton == null) {
            // The play and pause buttons are kept in fields because updatePlayPauseButtons swaps
            // their visibility; the other buttons only need the shared click listener.
            playButton = (ImageButton) findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button;
        button = (ImageButton)findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        trackList = (RecyclerView)findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.recycler);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it need not
        // relayout itself for them.
        trackList.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(layoutManager);

        if (stationId == -1) {
            stationId = ThemeResolver.getThemeIndex(this);
        }

        boolean restoredTrackInfo;
        // restoredTrackInfo ends up true when the info dialog was showing or a metadata fetch was
        // in progress. It selects the max age passed to loadPlaylist below.
        if (savedInstanceState != null) {
            restoredTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoredTrackInfo;
            lastErrorHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                restoredTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // The refresh flags are restored, so a spin that was running before recreation starts
            // again once the menu is created.
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoredTrackInfo = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // AutoPlayTrack defaults to -1, meaning no track was requested.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            boolean comingFromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        // When the playlist manager is not already busy, the playlist is either loaded by the
        // manager (expandable case) or built here from the four resource arrays.
        if (!Audio287258_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.array.Audio287258_track_types, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.array.Audio287258_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // Passes 24*60*60*1000 = 86,400,000 ms, one day, as the max age, or 0 when the
                // track info dialog was showing or being fetched.
                loadPlaylist(!showingTrackInfo && !restoredTrackInfo ? 24 * 60 * 60 * 1000 : 0);
            } else {
                // A fixed playlist is built from the parallel resource arrays of files, titles,
                // descriptions and types, with shuffle and repeat taken from the stored
                // preferences. It is attached to the list at once.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = "Audio287258/playlist_1";
                builder = builder.fromResources(this, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.array.Audio287258_track_files, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.array.Audio287258_track_titles,
                        com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.array.Audio287258_track_descriptions, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.array.Audio287258_track_types);
                builder.loadMode = Playlist.LoadMode.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();
                refreshTrackList();
            }
        } else {
            // Currently loading: the loaded or error broadcast is handled later.
            if (savedInstanceState == null) {
                // On a fresh start, expandability is worked out again; after recreation, the
                // restored values are kept.
                playlistExpandable = Playlist.isExpandable(this,
                        com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.array.Audio287258_track_types, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.array.Audio287258_track_files);
                refreshNeeded = playlistExpandable;
            }
            // restart the refresh animation if we're expanding playlist
            if (Audio287258_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // allow volume adjust buttons to control streaming audio volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Loads an ad into the content ad container; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this,
                (LinearLayout)findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);

        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // Passing -1 makes the colors come from the toolbar theme.
        applyToolbarColors(-1);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.Audio287258_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources()
                .getStringArray(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.array.activity_000_classes);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this,
                (LinearLayout) findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * An empty override, so the base class's user-leave handling does not run for this screen.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this,"material");
    }

    @Override
    protected void setContentView() {
        setContentView(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.layout.audio_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Called on return from the write-settings screen. The permission is read again with
     * canWriteSettings rather than taken from resultCode. If it is granted, the pending ringtone,
     * notification or alarm action continues with the storage permission step; otherwise the
     * pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                    setAsWithStoragePermission(pendingRequestType, pendingTrackIndex);
                }
            } else {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the view id of the control bar buttons. Play, pause and stop go to the service
     * as start-service intents. Previous and next go to the service only when it holds this
     * playlist; otherwise they just move the selection in the local playlist.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.play) {
            // Play hands this playlist to the service first, then asks it to play the playlist's
            // current index (0 with no playlist) with player type 0. Nothing happens before the
            // service reference exists.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYER_TYPE", 0);
                startService(intent);
                String eventAction = getEventName();
                String label = getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audio287258");
            }
        } else if (id == com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.prev) {
            // With the service on this playlist, the step is the service's job. Otherwise only the
            // highlighted row moves, with no playback.
            if (isCurrentPlaylistPlaying()) {
                startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter listAdapter = trackList.getAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.next) {
            if (isCurrentPlaylistPlaying()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter listAdapter = trackList.getAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
            // counts as on and turns shuffle off.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE,
                        getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL,
                        getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.audio_shuffle_is_off));
            }
        } else if (id == com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.indicator_repeat) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast at each step.
            switch (getRepeatMode()) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF,
                            getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Inflates the options menu and adjusts it. The share item is pinned or removed according to
     * shareInActionBar, and the refresh item is kept only when refreshNeeded is set. A refresh
     * animation requested before the menu existed is started here, now that refreshItem is known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.menu.audio_list_options_menu, menu);

        if (shareInActionBar) {
            MenuItem item = menu.findItem(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.share);
        }
        if (refreshNeeded) {
            refreshItem = menu.findItem(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.refresh);
            if (refreshSpinning) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.refresh);
        }

        boolean processed = super.onCreateOptionsMenu(inflater, menu, true);
        return processed;
    }

    /**
     * Runs each time the menu is shown, so the checked radio item in the shuffle and repeat
     * submenus follows the current mode even after the control bar buttons changed it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.shuffle_mode_off
                        : com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                // Repeat OFF, and any mode not listed below, checks the off item.
                int checkedId = com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        checkedId = com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the options menu. Items that do not set processed fall through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        switch (item.getItemId()) {
            // This item only shows a toast.
            case com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.goto_current_track:
                Toast.makeText(this, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;
            // Refresh saves the list scroll position and asks the manager to rebuild the playlist
            // from resources. The position is restored when refreshTrackList runs on the result.
            case com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.refresh:
                saveListPosition();
                expandPlaylist();

                String eventAction = getEventName();
                String label = getActivityTitleForAnalytics();
                Analytics.logEvent("Audio","Refresh","Audio287258");
                processed = true;
                break;
            // Share text is chosen in this order: the service's now-playing text plus the URI of a
            // remote current item; otherwise describeTrack of the playlist's current item;
            // otherwise listening_to with the station name. For example, now playing "X" from a
            // remote item with URI "u" gives listening_to of "X", followed by a space and "u".
            case com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.share:
                String text = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    // The no_track placeholder is never shared as a title.
                    if (title != null && title.length() > 0 &&
                            !title.equals(getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.no_track))) {
                        text = getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.listening_to, title);
                    }
                    AudioItem trackItem = audioService.getCurrentItem();
                    if (trackItem != null && trackItem.isRemote()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += trackItem.uri;
                    }
                } else if (playlist != null) {
                    int index = playlist.getCurrentIndex();
                    if (index != -1) {
                        AudioItem trackItem = playlist.getCurrentItem();
                        text = describeTrack(trackItem);
                    }
                }
                if (text.length() == 0) {
                    String stationName = ThemeResolver.getName(this, stationId);
                    text = getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.listening_to,
                            stationName);
                }
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
                processed = true;
                break;
            // The shuffle items leave processed false, so after the mode is set the base class
            // also sees the item.
            case com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            // The repeat items act only once a playlist exists; without one, they also fall
            // through to the base class.
            case com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    processed = true;
                }
                break;
            case com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;
            case com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;
            case com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                processed = true;
                break;
            default:
                break;
        }
        if (!processed) {
            processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    /**
     * Builds dialog 2, the track info view, and dialog 3, an indeterminate progress dialog shown
     * while metadata is fetched. The ids are plain literals shared with the showDialog and
     * removeDialog calls elsewhere in this class.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog = null;
        switch (dialogId) {
            case 2: {
                // track title/album/artist/info
                trackInfoView = LayoutInflater.from(this).inflate(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // OK and cancel both clear showingTrackInfo, so a later
                            // onSaveInstanceState does not bring the dialog back.
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            }
            break;
            case 3: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the progress dialog stops the fetch and removes the dialog,
                        // so the next showDialog(3) builds a fresh one. When no task is running,
                        // the dialog is left as it is.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
            }
            break;
            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }
        return dialog;
    }

    /**
     * Called each time a managed dialog is shown. For dialog 2 it fills the view from the track
     * info fields. For dialog 3 it starts the metadata fetch, so every showDialog(3) launches a
     * new task.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        switch (dialogId) {
            case 2:
                // Returns when the dialog was not opened through onTrackInfoLoaded or its view was
                // never built.
                if (!showingTrackInfo || trackInfoView == null) {
                    return;
                }

                /*
                    In each of these fields, populate with the correct data
                    if the field is to be shown, or hide the field if no
                    data is available for this field.
                    */
                TextView titleHtml = (TextView)trackInfoView.findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.title_text);
                // An empty title falls back to the track_has_no_title string instead of hiding the
                // line.
                if (titleHtml != null) {
                    titleHtml.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle :
                            getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.track_has_no_title));
                }
                View artistHeadingView = trackInfoView.findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.artist_text);
                // Each section below shows its heading, divider and text only when its field is
                // non-empty, and hides all three otherwise. fillTrackInfo sets artist, album and
                // year to empty strings, so after it runs those sections stay hidden.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeadingView = trackInfoView.findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeadingView = trackInfoView.findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeadingView = trackInfoView.findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeadingView = trackInfoView.findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        // The saved scroll offset is applied in a posted runnable, so the scroll
                        // runs after the new description text is laid out.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                // Chooses the metadata source by track kind. Live streams use StreamMetadataTask
                // unless their URI equals lastErrorHtml, in which case empty metadata is reported
                // at once. Assets are opened from the app's assets, and any other track is fetched
                // over the network.
                final AudioItem trackInfo = trackInfoItem;
                if (trackInfo != null) {
                    if (trackInfo.type.isLiveStream()) {
                        if (isDifferentHtml(trackInfo.uri)) {
                            trackInfoItem = trackInfo;
                            StreamInfoListener listener = new StreamInfoListener(this, trackInfo);
                            StreamMetadataTask streamTask = new StreamMetadataTask(listener);
                            infoTask = streamTask;
                            streamTask.execute(new String[]{trackInfo.uri});
                        } else {
                            onTrackInfoLoaded(trackInfo, TrackMetadata.empty());
                        }
                    } else {
                        this.trackInfoItem = trackInfo;
                        MetadataInfoListener listener = new MetadataInfoListener(this, trackInfo);
                        if (trackInfo.isAsset()) {
                            AssetMetadataTask assetTask = new AssetMetadataTask(listener);
                            infoTask = assetTask;
                            try {
                                String fileName = trackInfo.uri;
                                String folder = (playlist != null) ? playlist.folder : null;
                                // Asset names are relative to the playlist folder: folder "audio"
                                // and URI "a.mp3" open "audio/a.mp3". A null or empty folder
                                // leaves the name unchanged.
                                if (folder != null && !"".equals(folder)) {
                                    fileName = folder + "/" + fileName;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(fileName);
                                assetTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                // When the asset cannot be opened, the fetch state is cleared and
                                // the failure is reported through a posted runnable, which runs
                                // after this method returns.
                                e.printStackTrace();
                                infoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new InfoFailureRunnable(this, trackInfo));
                                }
                            }
                        } else {
                            NetworkMetadataTask networkTask = new NetworkMetadataTask(listener);
                            infoTask = networkTask;
                            networkTask.execute(new String[]{trackInfo.uri});
                        }
                    }
                } else {
                    // With no track selected, a posted runnable reports that there is no track.
                    if (handler != null) {
                        handler.post(new NoTrackRunnable(this));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Saves the track info and refresh state. The scroll offset is read from the live view and
     * written only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastErrorHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View sv = trackInfoView.findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.scrollview);
                if (sv != null) {
                    trackInfoScrollY = sv.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // The refresh flags and the expandable flag are saved so onCreate can restore the menu
        // state.
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * A swatch of -1 leaves the background alone; otherwise the value is used as the control bar
     * background color. The color argument then goes to applyToolbarColors, where -1 again means
     * taking it from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchId, int color) {
        if (swatchId != -1) {
            toolbarColor = swatchId;
            LinearLayout linearLayout = (LinearLayout)findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColors(color);
    }

    /**
     * A color of -1 means no color was given, and the main color is then derived as a contrast to
     * the toolbar theme background. -1 is the same int as opaque white 0xFFFFFFFF, so white cannot
     * be passed explicitly. The accent is the toolbar theme's secondary text color, or the main color.
     */
    private void applyToolbarColors(int color) {
        if (color == -1) {
            int toolbarTheme = ThemeAttrs.getResourceId(this, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                Context toolbarStyle = ThemeAttrs.getStyle(this, toolbarTheme);
                mainColor = ThemeAttrs.getPrimaryColor(toolbarStyle);
            }
        } else {
            mainColor = color;
        }
        accentColor = mainColor;

        // The theme is looked up again here because the first lookup runs only when color is -1.
        int toolbarTheme = ThemeAttrs.getResourceId(this, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            Context toolbarStyle = ThemeAttrs.getStyle(this, toolbarTheme);
            accentColor = ThemeAttrs.getSecondaryColor(toolbarStyle, mainColor);
        }
        // The transport buttons and time texts take mainColor; the shuffle and repeat indicators
        // take accentColor.
        ImageView imageView = (ImageView) findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView)findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.track_title);
        if (textView != null) {
            textView.setTextColor(mainColor);
        }
        textView = (TextView)findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.time_current);
        if (textView != null) {
            textView.setTextColor(mainColor);
        }
        imageView = (ImageView)findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView)findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView)findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView)findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.time_total);
        if (textView != null) {
            textView.setTextColor(mainColor);
        }
    }

    /**
     * Sequential shows the plain shuffle icon in the accent color. SHUFFLE keeps the current
     * drawable and switches to mainColor, which marks it as active.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton imageButton = (ImageButton) findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.indicator_shuffle);
        if (imageButton != null) {
            int color = accentColor;
            switch (mode) {
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.drawable.ic_shuffle_black_24dp));
                    break;
                case SHUFFLE:
                    color = mainColor;
                    break;
                default:
                    imageButton.setImageDrawable(getResources().getDrawable(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to both playlists and stores it. The activity playlist is reshuffled
     * first. The service playlist is reshuffled only when its order differs from the activity's,
     * so a single shared instance is not shuffled a second time. The mode is written under
     * PLAYLIST_MODE with commit, which writes before returning.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                boolean different = playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true;
                if (different) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * OFF shows the plain repeat icon in the accent color. ONE_TRACK switches to the repeat-one
     * icon and ALL_TRACKS keeps the plain icon, both in mainColor as the active color.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView imageView = (ImageView) findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.indicator_repeat);
        if (imageView != null) {
            int color = accentColor;
            switch (mode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.drawable.ic_repeat_black_24dp));
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.drawable.ic_repeat_one_black_24dp));
                    color = mainColor;
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeAttrs.resolveColor(this, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.attr.colorPrimary));
                    color = mainColor;
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Pushes the repeat mode to the service and the playlist, updates the icon, and stores the
     * mode under REPEAT_MODE, where getRepeatMode reads it first.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * One Toast instance is created on first use and then reused, so each new message replaces its
     * text instead of creating another toast.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart by the which argument; dismissing
     * the dialog goes to cancelListener.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener actionListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, actionListener)
                .setNegativeButton(android.R.string.cancel, actionListener)
                .setOnCancelListener(cancelListener)
                .create();
        dialog.show();
    }

    /**
     * Asks the playlist manager to load the saved playlist file. The answer arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at PlaylistManagerReceiver, and a not-loaded answer
     * leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287258.PlaylistManager.action.LOAD", null, this, Audio287258_PlaylistManager.class);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME", "Audio287258_playlist.json");
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Called when a metadata fetch finishes. The fetch state is cleared at once, while the dialog
     * work is posted to the main-thread handler. Inside the posted runnable the order matters: the
     * progress dialog is removed, the fields are filled and showingTrackInfo is set before
     * showDialog(2), because onPrepareDialog returns early while that flag is false.
     */
    void onTrackInfoLoaded(final AudioItem trackItem, final TrackMetadata metadata) {
        infoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    fillTrackInfo(trackItem, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isDifferentHtml(trackItem.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields from the track and its metadata. With real metadata, the title
     * becomes the track title, two line separators and the song title, for example "Station", a
     * blank line, then "Song"; a blank song title leaves just the track title. The stream block
     * lists online status (streamStatus 0 reads as offline), current and unique listeners, peak,
     * maximum and bitrate, one per line.
     */
    private void fillTrackInfo(AudioItem trackItem, TrackMetadata metadata) {
        String shoutcastText;
        // Null, or the object returned by TrackMetadata.empty(), counts as no metadata: the title
        // is the track title and the stream block is empty.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = metadata.getSongTitle().length() > 0
                    ? trackItem.title + lineSeparator + lineSeparator + metadata.getSongTitle() : trackItem.title;
            shoutcastText = new StringBuilder()
                    .append(getString(metadata.streamStatus != 0
                            ? com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.metadata_status_online
                            : com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))).append(lineSeparator)
                    .append(getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.peakListeners))).append(lineSeparator)
                    .append(getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.maxListeners))).append(lineSeparator)
                    .append(getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.metadata_bitrate,
                            Integer.valueOf(metadata.bitrate))).toString();
        } else {
            trackInfoTitle = trackItem.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Artist, album and year are cleared on every call, so onPrepareDialog hides those
        // sections; the description comes from the track item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = trackItem.description;
    }

    /**
     * Puts the track info fields into the labels of the track info view, when it has been built.
     * onPrepareDialog then shows or hides each section by its text.
     */
    void updateTrackLabels() {
        if (trackInfoView == null) {
            return;
        }
        // The two arrays are parallel: label i gets text i, so their order must match.
        int[] labelIds = {com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.title_text, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.shoutcast_text,
                com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.artist_text, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.album_text,
                com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.year_text, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.description_text};
        String[] texts = {trackInfoTitle, trackInfoShoutcast, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoDescription};
        for (int i = 0; i < labelIds.length; i++) {
            TextView label = (TextView) trackInfoView.findViewById(labelIds[i]);
            if (label != null) {
                label.setText(texts[i]);
            }
        }
    }

    /**
     * True for a non-null URL that differs from lastErrorHtml. A null URL gives false, which makes
     * a live stream with no URI skip the stream fetch.
     */
    private boolean isDifferentHtml(String url) {
        return url != null && !url.equals(lastErrorHtml);
    }

    /**
     * True only when the cache service is bound, the file name is non-empty, and a file exists at
     * the path the service gives for that name.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    // Hands the activity playlist to the service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist activityPlaylist) {
        // Without a service reference or a playlist, nothing is handed over.
        if (audioService != null && activityPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service playlist equals the playlist field, no index work is needed and
                // only the playback state is copied.
                if (!servicePlaylist.equals(playlist)) {
                    // A service playlist that does not match is left alone, and the activity
                    // playlist is not handed over.
                    if (!servicePlaylist.matches(activityPlaylist)) {
                        return;
                    }
                    // The service's current index is kept when its item is the one the service is
                    // playing. Otherwise the playing item is searched for in the activity
                    // playlist, first as an item and then by URI. For example, if the service
                    // plays an item at index 5 of its list that sits at index 2 of the reloaded
                    // list, index 2 becomes current.
                    int dstIndex = servicePlaylist.getCurrentIndex();
                    if (dstIndex == -1 || !AudioItem.areSame(
                            servicePlaylist.getItem(dstIndex),
                            audioService.getCurrentItem())) {
                        AudioItem trackItem = audioService.getCurrentItem();
                        if (trackItem != null) {
                            dstIndex = activityPlaylist.indexOf(trackItem);
                            if (dstIndex == -1) {
                                dstIndex = activityPlaylist.indexOfUri(trackItem.uri);
                            }
                        } else {
                            dstIndex = -1;
                        }
                    }
                    // Only an index that the activity playlist accepts as valid is applied.
                    if (activityPlaylist.isValidIndex(dstIndex)) {
                        activityPlaylist.setCurrentIndex(dstIndex);
                    }
                }
                // The activity playlist takes over the service's playback state.
                activityPlaylist.playbackState = audioService.getState();
            }
            // The activity playlist then replaces the service's one, with startIndex reset to 0.
            audioService.setPlaylist(activityPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Shows pause and hides play only when isStart is true and the service holds this playlist;
     * every other case shows play. The buttons are looked up when the fields are still null.
     */
    private void updatePlayPauseButtons(boolean isStart) {
        boolean visibleState = isStart && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.play);
        }
        if (playButton != null) {
            if (visibleState) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.pause);
        }
        if (pauseButton != null) {
            if (visibleState) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing before the elapsed-time label has been found, since both the timer and the
     * label must exist.
     */
    private void stopBlink() {
        if (blinkTimer != null && elapsedText != null) {
            blinkTimer.stop();
            elapsedText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The playlist object reaches the manager through its static setLoadedPlaylist, set before the
     * SAVE intent starts, because the intent carries only the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287258.PlaylistManager.action.SAVE", null, this, Audio287258_PlaylistManager.class);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME", "Audio287258_playlist.json");
        Audio287258_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Redraws the seek bar and times from the service. The seek bar is looked up on every call
     * because onStop clears the field. It is enabled only while the service holds this playlist;
     * otherwise everything resets to 0:00 and the no_track title, the blink stops, and the list is
     * redrawn.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar)findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        if (audioService != null && isCurrentPlaylistPlaying()) {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                int duration = audioService.getDuration();
                // The seek bar's maximum is the service's duration and its progress is the service
                // position, so a user drag goes straight to seekTo with the same value.
                seekBar.setMax(duration);
                // The title is replaced only when none is shown yet or the no_track placeholder is
                // shown, so a text from NOW_PLAYING_TEXT_CHANGED is not overwritten.
                if (titleText == null || statusText == null
                        || statusText.equals(getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.no_track))) {
                    String title = audioService.getNowPlayingText();
                    setTrackTitle(title);
                }

                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setElapsedTime(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(0);
                    setElapsedTime("0:00");
                }
                duration = audioService.getDuration();
                if (duration != -1) {
                    setTotalTime(TimeFormatter.format(duration));
                } else {
                    setTotalTime("0:00");
                }

                // Starts the once-a-second polling loop; while paused, the bar stays still.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }

            // Only drags made by the user seek, and only while the service holds this playlist.
            // The elapsed label follows the thumb whenever a service reference exists.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        if (audioService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }
                            setElapsedTime(TimeFormatter.format(progress));
                        }
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            updatePlayPauseButtons(audioService.isPlaying());

        } else {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setElapsedTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.no_track));
            stopBlink();
            RecyclerView.Adapter listAdapter = trackList.getAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * statusText is set even when the title view is missing, so the text is still saved and
     * reapplied in onCreate.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleText == null) {
            titleText = (TextView)findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.track_title);
        }
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    private void setElapsedTime(String text) {
        if (elapsedText == null) {
            elapsedText = (TextView)findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.time_current);
        }
        if (elapsedText != null) {
            elapsedText.setText(text);
        }
    }
    
    /**
     * Despite the name, this is true whenever the service's playlist matches this one, whatever
     * the playback state. It is false while there is no service reference or no playlist.
     */
    private boolean isCurrentPlaylistPlaying() {
        return (audioService != null && playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    private void setTotalTime(String text) {
        if (totalText == null) {
            totalText = (TextView)findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.time_total);
        }
        if (totalText != null) {
            totalText.setText(text);
        }
    }

    /**
     * Binds the audio service and registers the local receivers. The START intent with
     * BIND_AUTO_CREATE creates the service if needed, and the reply arrives in serviceConnection.
     * Each receiver is registered only when its field is null, and onStop unregisters and nulls
     * it, so registration and unregistration stay balanced.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter playerIntentFilter = new IntentFilter("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.STATE_CHANGED");
            playerIntentFilter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playerIntentFilter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.POSITION_CHANGED");
            playerIntentFilter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.TRACK_CHANGED");
            playerIntentFilter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.ERROR");
            playerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcast.registerReceiver(audioServiceReceiver, playerIntentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter f = new IntentFilter("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.RINGTONE_SET");
            f.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcast.registerReceiver(ringtoneReceiver, f);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter f = new IntentFilter("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287258.PlaylistManager.broadcast.PLAYLIST_LOADED");
            f.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287258.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            f.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287258.PlaylistManager.broadcast.PLAYLIST_SAVED");
            f.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287258.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            f.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287258.PlaylistManager.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcast.registerReceiver(playlistReceiver, f);
            }
        }

        // Draws the bar at once from whatever service reference is still held; after binding, the
        // connection callback draws it again.
        updateSeekBar();
    }

    /**
     * Saves the list's first fully visible row and the playlist state each time the screen leaves
     * the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        configChanging = false;
    }

    /**
     * With the menu item present, the animation starts by expanding the item's action view.
     * Without it, the request is remembered in refreshSpinning, and onCreateOptionsMenu starts it
     * later.
     */
    private void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * Collapses the action view when the item exists, and always clears the pending flag, so a
     * stopped refresh is not replayed when the menu is rebuilt.
     */
    void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshSpinning = false;
    }

    /**
     * Tears down what onStart set up. An expandable playlist is saved unless the manager is
     * already saving or expanding. The cache task is cancelled, the service unbound, the three
     * receivers unregistered and the blink stopped. seekBar and titleText are dropped so they are
     * looked up again on the next start.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio287258_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // The service is unbound when bound or when a bind was requested. bindRequested is cleared
        // along with serviceBound so the next onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcast.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcast.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcast.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        blinkTimer.stop();

        titleText = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // Cancels a pending metadata fetch and drops the service reference.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * On return from the stopped state, an expandable playlist is refreshed according to the
     * manager's stored status: EXPANDED asks for a new expansion, and SAVED reloads the file with
     * a one-day max age. Other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audio287258_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    /**
     * Negative indices are ignored.
     */
    @Override
    public final void onTrackClick(int index) {
        if (index < 0) {
            return;
        }
        playTrack(index);
        String eventAction = getEventName();
        String label = getActivityTitleForAnalytics();
        Analytics.logEvent("Audio","Play","Audio287258");
    }

    /**
     * Builds the long-press menu for one row. Every item uses the track index as its item id and
     * the action as its group, which onContextItemSelected relies on. The ringtone entry is
     * offered only on devices with telephony.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu contextMenu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem trackItem = playlist.getItem(index);
            if (trackItem != null) {
                contextMenu.setHeaderTitle(trackItem.title);
                contextMenu.add(AUDIO_CONTEXT_MENU_GROUP_TRACK_INFO, index, Menu.NONE, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.audio_context_menu_track_info);
            } else {
                // A row without an item gets a generic header and no info entry.
                contextMenu.setHeaderTitle(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled) {
                if (hasTelephony()) {
                    contextMenu.add(AUDIO_CONTEXT_MENU_GROUP_RINGTONE, index, Menu.NONE, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                contextMenu.add(AUDIO_CONTEXT_MENU_GROUP_NOTIFICATION, index, Menu.NONE, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                contextMenu.add(AUDIO_CONTEXT_MENU_GROUP_ALARM, index, Menu.NONE, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                contextMenu.add(AUDIO_CONTEXT_MENU_GROUP_SHARE, index, Menu.NONE, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items added by onCreateTrackContextMenu carry the track index as their id. An id of -1 means
        // the item did not come from this list, and it goes to super.
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        switch (groupId) {
            case AUDIO_CONTEXT_MENU_GROUP_TRACK_INFO:
                if (this.playlist != null) {
                    AudioItem trackItem = this.playlist.getItem(index);
                    if (trackItem != null) {
                        trackInfoItem = trackItem;
                        showDialog(3);
                    }
                }
                break;
            case AUDIO_CONTEXT_MENU_GROUP_PLAY:
            case AUDIO_CONTEXT_MENU_GROUP_PLAY_FROM_TOOLBAR_BUTTON:
                playTrack(index);
                String eventAction = getEventName();
                String label = getActivityTitleForAnalytics();
                Analytics.logEvent("Audio","Play","Audio287258");
                break;
            // Setting a sound takes two permission steps: the system write-settings permission
            // first, then the storage permission inside setAsWithStoragePermission. The group and
            // index are stored as pending, so either step can resume the action.
            case AUDIO_CONTEXT_MENU_GROUP_RINGTONE:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setAsWithStoragePermission(AUDIO_CONTEXT_MENU_GROUP_RINGTONE, index);
                    } else {
                        requestWriteSettingsPermission(AUDIO_CONTEXT_MENU_GROUP_RINGTONE, index);
                    }
                }
                break;
            case AUDIO_CONTEXT_MENU_GROUP_NOTIFICATION:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setAsWithStoragePermission(AUDIO_CONTEXT_MENU_GROUP_NOTIFICATION, index);
                    } else {
                        requestWriteSettingsPermission(AUDIO_CONTEXT_MENU_GROUP_NOTIFICATION, index);
                    }
                }
                break;
            case AUDIO_CONTEXT_MENU_GROUP_ALARM:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setAsWithStoragePermission(AUDIO_CONTEXT_MENU_GROUP_ALARM, index);
                    } else {
                        requestWriteSettingsPermission(AUDIO_CONTEXT_MENU_GROUP_ALARM, index);
                    }
                }
                break;
            // Share builds the same describeTrack text as the options menu, with the station name
            // as fallback, and shows an error toast when the row or the playlist is missing.
            case AUDIO_CONTEXT_MENU_GROUP_SHARE:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (this.playlist != null) {
                        AudioItem trackItem = this.playlist.getItem(index);
                        if (trackItem != null) {
                            String text = describeTrack(trackItem);
                            if (text.length() == 0) {
                                String stationName = ThemeResolver.getName(this, this.stationId);
                                text = getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.listening_to,
                                        stationName);
                            }
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Queues a download of a downloadable, non-live track. It goes directly through the
            // bound cache service, or, when that is not bound, through a DOWNLOAD intent that
            // starts the cache service with autoplay off.
            case AUDIO_CONTEXT_MENU_GROUP_DOWNLOAD:
                if (this.playlist != null) {
                    AudioItem trackItem = this.playlist.getItem(index);
                    if (trackItem != null && trackItem.isDownloadable()) {
                        if (!trackItem.type.isLiveStream()) {
                            Intent intent = null;
                            if (cacheService == null) {
                                intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", trackItem.uri);
                                intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY", false);
                            } else {
                                cacheService.enqueueDownload(trackItem.uri);
                            }
                            if (intent != null) {
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            // Wraps a PLAY request for the audio service in a PendingIntent, carrying this track
            // index, the playlist id, the manager's action prefix, the title and a pending
            // playlist LOAD request, and hands it to the cache service together with the download.
            // A fresh request code per PendingIntent keeps one left from an earlier tap, with the
            // same action and target but other extras, from being returned in its place.
            case AUDIO_CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY:
                if (this.playlist != null) {
                    AudioItem trackItem = this.playlist.getItem(index);
                    if (trackItem != null && trackItem.isDownloadable()) {
                        if (!trackItem.type.isLiveStream()) {
                            // Create a callback intent, so we can be notified when the download completes.
                            int requestCode = RequestCodes.next();
                            int flags = 0;
                            Playlist list = this.playlist;
                            String trackTitle = trackItem.title;
                            Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.audio.action.PLAY", null, this, AudioService.class);
                            intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TRACK_INDEX", index);
                            intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYER_TYPE", 0);
                            if (list != null) {
                                intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYLIST_ID", list.id);
                            }
                            intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYLIST_MANAGER_PREFIX", Audio287258_PlaylistManager.getActionPrefix());
                            if (trackTitle != null && !trackTitle.isEmpty()) {
                                intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TITLE", trackTitle);
                            }
                            Intent loadIntent = Audio287258_PlaylistManager.createLoadIntent(this, "Audio287258_playlist.json");
                            PendingIntent loadPendingIntent = PendingIntent.getService(this, RequestCodes.next(), loadIntent, flags);
                            intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

                            PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, flags);
                            if (pendingIntent != null) {
                                // The PendingIntent goes as an intent extra to a cache service
                                // that is not bound, or straight into download on a bound one.
                                if (cacheService == null) {
                                    intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", trackItem.uri);
                                    intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY", true);
                                    intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(intent);
                                } else {
                                    cacheService.download(trackItem.uri, false, true, pendingIntent);
                                }
                                String playEventAction = getEventName();
                                String playLabel = getActivityTitleForAnalytics();
                                Analytics.logEvent("Audio","Play","Audio287258");
                            } else {
                                Toast.makeText(this, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            // Cancelling works only through a bound cache service.
            case AUDIO_CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD:
                if (this.playlist != null && cacheService != null) {
                    AudioItem trackItem = this.playlist.getItem(index);
                    if (trackItem != null) {
                        cacheService.cancelDownload(trackItem.uri);
                    }
                }
                break;
            // Deleting the cached file goes through the bound service when there is one, or
            // through a DELETE intent otherwise.
            case AUDIO_CONTEXT_MENU_GROUP_DELETE_FILE:
                if (this.playlist != null) {
                    AudioItem trackItem = this.playlist.getItem(index);
                    if (trackItem != null) {
                        if (cacheService == null) {
                            Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", trackItem.uri);
                            startService(intent);
                        } else {
                            cacheService.deleteCachedFile(trackItem.uri);
                        }
                    }
                }
                break;
            // Stop and pause act only when the row is the current track of the playlist the
            // service holds; autoplay is switched off first.
            case AUDIO_CONTEXT_MENU_GROUP_STOP:
                if (audioService != null && this.playlist != null) {
                    if (this.playlist.matches(audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case AUDIO_CONTEXT_MENU_GROUP_PAUSE:
                if (audioService != null && this.playlist != null) {
                    if (this.playlist.matches(audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // Resetting rewinds the service when the row is its current track. With a bound cache
            // service, it also stores 0 as the track's progress through setProgress2, whether or
            // not the row is current. The list is redrawn only when something was reset.
            case AUDIO_CONTEXT_MENU_GROUP_RESET_TO_BEGINNING:
                boolean track = false;
                if (audioService != null && this.playlist != null) {
                    if (this.playlist.matches(audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (this.cacheService != null) {
                            cacheService.setProgress2(playlist.getUrl(index), 0);
                        }
                        track = true;
                    } else if (this.cacheService != null) {
                            cacheService.setProgress2(playlist.getUrl(index), 0);
                            track = true;
                    }
                    if (track) {
                        RecyclerView.Adapter listAdapter = trackList.getAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Makes index current in the playlist and asks the service to play it. The item is read
     * through the adapter; without one nothing is sent, although the current index has already
     * moved. When a service reference exists but the bound flag is false, the same PLAY intent is
     * also used to bind.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        AudioListAdapter listAdapter = (AudioListAdapter) this.trackList.getAdapter();
        AudioItem trackItem = listAdapter != null ? (AudioItem) listAdapter.getItem(index) : null;
        if (trackItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(this.playlist);
                audioService.startIndex = 0;
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TRACK_INDEX", index);
                startService(intent);

                // Dropping titleText makes setTrackTitle look the view up again.
                titleText = null;

                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Registered in onStart for the two SetRingtoneService result actions.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // nothing to do
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.ERROR".equals(action)) {
                // nothing to do
            }
        }
    }

    /**
     * Applies results from the playlist manager. A loaded or expanded playlist replaces the
     * current one, a missing file triggers expansion, and an expansion error stops the refresh
     * animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287258.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Whether the service should get the new playlist is decided before playlist is
                // replaced, against the old one: a service with no playlist, or a matching one,
                // gets it.
                boolean matchesService = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    matchesService = (servicePlaylist == null || servicePlaylist.matches(playlist));
                }

                // The stored shuffle and repeat modes override whatever the loaded file carries.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audio287258_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // The loaded playlist is written back to the file right away.
                    savePlaylist();

                    if (matchesService) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    updateSeekBar();

                    // Restarts the blink when the service sits paused on this playlist, as the
                    // service connection does.
                    if (audioService != null && isCurrentPlaylistPlaying()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                        }
                    }
                }
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287258.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no saved file, the playlist is rebuilt from resources.
                expandPlaylist();
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287258.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // The same handover as for a load, but without the save, because expandPlaylist
                // already asked the manager to save after expanding. The refresh animation stops
                // whatever the result.
                boolean matchesService = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    matchesService = (servicePlaylist == null || servicePlaylist.matches(playlist));
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audio287258_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshTrackList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (matchesService) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287258.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to do
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287258.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status name maps to PlaylistStatus through valueOf, which throws
                // IllegalArgumentException for a name outside the enum. Only ERROR_EXPANDING has
                // an effect.
                String statusName = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Updates the control bar from the audio service's broadcasts. Broadcasts are ignored unless
     * the service holds this playlist, so playback of another playlist leaves this bar alone.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.STATE");
                int playerType = intent.getIntExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYER_TYPE", 0);
                // valueOf throws for a null or unknown state name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing shows the now-playing text, the pause button and a zeroed
                    // position.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setElapsedTime("0:00");
                        break;
                    // Playing redraws the bar, which also restarts position polling.
                    case Playing: {
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        stopBlink();
                    }
                    break;
                    // Paused shows play and blinks the elapsed time.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    // Stopped zeroes the bar and clears a real title to an empty string; the
                    // no_track placeholder stays.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setElapsedTime("0:00");
                        updatePlayPauseButtons(false);
                        stopBlink();
                        if (statusText != null && !statusText.equals(getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows so they reflect the new state.
                RecyclerView.Adapter listAdapter = trackList.getAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.POSITION_CHANGED".equals(action)) {
                // A seek reported by the service moves the bar and the label when the bar exists.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setElapsedTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text becomes no_track. A real text arriving while the service is
                // stopped and a real title is shown becomes an empty title.
                String nowPlayingText = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.no_track);
                } else {
                    if (audioService != null) {
                        if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                            if (statusText != null && !statusText.equals(getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                }
                // always update, even if erasing the current text
                setTrackTitle(nowPlayingText);
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.ERROR".equals(action)) {
                // An error replaces the title with its message; a missing message leaves the title
                // as it is.
                String errorText = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    setTrackTitle(errorText);
                }
            }
        }
    }

    /**
     * Scrolls the list to the row saved by saveListPosition, or to row 0 when nothing is saved. It
     * uses the activity's own preferences, separate from getPrefs.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row (NO_POSITION is saved as 0), plus the playlist's playback
     * state name and current index. commit writes before returning.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Preferences come first. loadRepeatPref returns OFF when nothing is stored, so the playlist
     * and service fallbacks apply only when getPrefs gives null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadRepeatPref();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadShufflePref();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored name is not a RepeatMode constant;
     * loadShufflePref behaves the same for ShuffleMode.
     */
    private Playlist.RepeatMode loadRepeatPref() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String mode = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            return Playlist.RepeatMode.valueOf(mode);
        }
        return null;
    }

    private Playlist.ShuffleMode loadShufflePref() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String mode = prefs.getString("PLAYLIST_MODE",
                    Playlist.ShuffleMode.SEQUENTIAL.name());
            return Playlist.ShuffleMode.valueOf(mode);
        }
        return null;
    }

    /**
     * Shuffle and repeat modes live in a preferences file whose name has no part specific to this
     * screen, while the list position uses getPreferences.
     */
    private SharedPreferences getPrefs() {
        SharedPreferences prefs = getSharedPreferences("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioActivity", MODE_PRIVATE);
        return prefs;
    }

    /**
     * Attaches the adapter on first use and swaps its playlist afterwards, restores the scroll
     * position, then runs autoplay if a service reference exists. The autoplay rules match those
     * in the service connection, so whichever of the two runs first with both a playlist and a
     * service handles the request, and clearing the markers stops the other from repeating it.
     */
    void refreshTrackList() {
        if (trackList == null) {
            return;
        }
        RecyclerView.Adapter listAdapter = trackList.getAdapter();
        if (listAdapter == null) {
            // The activity is passed for three arguments: it is the context and implements both
            // adapter listener interfaces.
            trackList.setAdapter(new AudioListAdapter(this, this, this, playlist,
                    com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.layout.audio_list_row_audio287258));
        } else {
            AudioListAdapter audioListAdapter = (AudioListAdapter)trackList.getAdapter();
            if (audioListAdapter != null) {
                audioListAdapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            boolean matches = false;
            if (autoPlayTrack >= 0) {
                Playlist servicePlaylist = audioService.getPlaylist();
                matches = playlist.matches(servicePlaylist);
                // Autoplay happens only while the service is stopped, or while it is paused on some
                // other playlist. A service paused on this same playlist is left paused. Both
                // autoplay markers are cleared whether or not a track was started.
                if (audioService.isStopped() || (audioService.isPaused() && !matches)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                Playlist servicePlaylist = audioService.getPlaylist();
                matches = playlist.matches(servicePlaylist);
                if (audioService.isStopped() || (audioService.isPaused() && !matches)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Builds "title (artist, album, year) url" and leaves out any empty part. For example, title
     * "T", artist "A", year "Y" and URL "u" give "T (A, Y) u". With no title, the URL alone is
     * used. A non-empty result is wrapped in listening_to.
     */
    private String describeTrack(AudioItem trackItem) {
        String trackText = "";
        String title = trackItem != null ? trackItem.title : null;
        if (title != null && title.length() > 0) {
            boolean hasArtist = false;
            boolean hasAlbum = false;
            boolean hasYear = false;
            String artist = trackItem.artist;
            String album = trackItem.album;
            String year = trackItem.year;

            if (artist != null && artist.length() > 0) {
                hasArtist = true;
            }
            if (album != null && album.length() > 0) {
                hasAlbum = true;
            }
            if (year != null && year.length() > 0) {
                hasYear = true;
            }
            // With a title, the parts in brackets are joined by ", " in the order artist, album,
            // year. For example, album "B" and year "Y" without an artist give "T (B, Y)".
            if (hasArtist || hasAlbum || hasYear) {
                trackText = title + " (";
                if (hasArtist) {
                    trackText += artist;
                    if (hasAlbum) {
                        trackText += ", " + album;
                    }
                    if (hasYear) {
                        trackText += ", " + year;
                    }
                } else if (hasAlbum) {
                    trackText += album;
                    if (hasYear) {
                        trackText += ", " + year;
                    }
                } else if (hasYear) {
                    trackText += year;
                }
                trackText += ")";
            } else {
                trackText = title;
            }
            if (trackItem.isRemote()) {
                if (trackText.length() > 0) {
                    trackText += " ";
                }
                trackText += trackItem.uri;
            }
        } else {
            // Without a title, the URI alone is used. A null item gives an empty result, which the
            // callers replace with the station text.
            if (trackItem != null) {
                if (trackItem.uri != null && trackItem.uri.length() > 0) {
                    trackText = trackItem.uri;
                }
            }
        }
        if (trackText.length() > 0) {
            trackText = getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.listening_to, trackText);
        }
        return trackText;
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the four resource arrays. An empty
     * playlist built here with this screen's name, modes and owner is placed in the manager's
     * static slot first. The intent also asks the manager to save to the playlist file after
     * expanding; the answer is PLAYLIST_EXPANDED or an error broadcast.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287258.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio287258_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Audio287258/playlist_1";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audio287258_PlaylistManager.setLoadedPlaylist(builder.build());
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILES_RES_ID", com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.array.Audio287258_track_files);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.TITLES_RES_ID", com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.array.Audio287258_track_titles);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.array.Audio287258_track_descriptions);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.array.Audio287258_track_types);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME", "Audio287258_playlist.json");
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The spinner starts now and stops when PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
        startRefreshAnimation();
    }

    /**
     * The second permission step for ringtone, notification and alarm sounds; the pending group
     * doubles as the permission request code. Without storage permission, a rationale dialog or
     * the system prompt follows, and onRequestPermissionsResult finishes the job. With the
     * permission, the sound is set at once and the pending pair is cleared.
     */
    private void setAsWithStoragePermission(int contextGroupId, int index) {
        pendingRequestType = contextGroupId;
        pendingTrackIndex = index;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // OK asks the system for the permission. Cancel, any other
                                    // button and dismissal drop the pending request.
                                    case Dialog.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audio287258.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestType);
                                        break;
                                    case Dialog.BUTTON_NEGATIVE:
                                        pendingRequestType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    default:
                                        pendingRequestType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingRequestType);
            }
        } else {
            switch (pendingRequestType) {
                case AUDIO_CONTEXT_MENU_GROUP_RINGTONE:
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE); break;
                case AUDIO_CONTEXT_MENU_GROUP_NOTIFICATION:
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION); break;
                case AUDIO_CONTEXT_MENU_GROUP_ALARM:
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM); break;
                default:
                    break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * The request code is the context menu group passed by setAsWithStoragePermission.
     * grantResults is empty when the request was interrupted, which counts as denied. The pending
     * pair is cleared in every case, including codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case AUDIO_CONTEXT_MENU_GROUP_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case AUDIO_CONTEXT_MENU_GROUP_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case AUDIO_CONTEXT_MENU_GROUP_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * The first permission step: explains the need and, on OK, opens the system screen that
     * manages write settings for this package, which returns to onActivityResult with
     * REQUEST_WRITE_SETTINGS.
     */
    private void requestWriteSettingsPermission(int contextGroupId, int index) {
        pendingRequestType = contextGroupId;
        pendingTrackIndex = index;

        String message = getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.write_settings_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;
                    default:
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        };
        showConfirmDialog(message, listener, cancel);
    }

    /**
     * Counts the device as having telephony unless the TelephonyManager reports PHONE_TYPE_NONE; a
     * missing manager also counts as telephony.
     */
    private boolean hasTelephony() {
        boolean rc = true;
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                rc = false;
            }
        }
        return rc;
    }

    /**
     * Before API level 23 (VERSION_CODES.M) write settings need no runtime grant, so true is
     * returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * The checks run in order: external storage mounted, playlist present, valid index, not a live
     * stream, and telephony when the type is the ringtone. Each failure shows its own toast. When
     * all pass, SetRingtoneService starts with the item, the playlist folder and the
     * RingtoneManager type.
     */
    private void setAsRingtone(int index, int type) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem trackItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (trackItem != null) {
                    if (trackItem.type.isLiveStream()) {
                        String typeName = getSetTypeName(type);
                        Toast.makeText(this, getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.AUDIO_ITEM", trackItem);
                            intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = getSetTypeName(type);
            Toast.makeText(this, getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.unable_to_set_no_external_storage,
                    typeName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getSetTypeName(int type) {
        int resId = 0;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: resId = com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.ringtone; break;
            case RingtoneManager.TYPE_NOTIFICATION: resId = com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.notification_sound; break;
            case RingtoneManager.TYPE_ALARM: resId = com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.alarm_sound; break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * True only in the MEDIA_MOUNTED state, so a read-only mount counts as not mounted.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }
    
    /**
     * Brings the cache entries for the playlist in line with the disk and the player, off the main
     * thread. The activity field must be set before execute, since every step reads the activity's
     * playlist and services through it.
     */
    final class CacheSyncTask extends AsyncTask<Object, Integer, Boolean> {
        Audio287258 activity;

        @Override
        protected final void onCancelled() {
        }

        /**
         * Redraws the list only when the task was not cancelled and reported a change.
         */
        @Override
        protected final void onPostExecute(Boolean result) {
            if (!isCancelled() && result && activity.trackList != null) {
                RecyclerView.Adapter listAdapter = activity.trackList.getAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }

        // Brings the cache entries of the playlist in line with the files on disk and the player state.
        @Override
        protected final Boolean doInBackground(Object... params) {
            Playlist playlist = activity.playlist;
            boolean modifiedCache = false;
            if (playlist != null && activity.cacheService != null) {
                // Network availability and download permission are read once for the whole pass.
                boolean canStream = NetworkState.isAvailable();
                boolean okDownload = NetworkState.isDownloadAllowed();

                if (activity.audioService != null) {
                    boolean activityMatchesService = activity.playlist.matches(activity.audioService.getPlaylist());

                    // When the service holds another playlist, an empty item is compared instead,
                    // so no row counts as current.
                    AudioItem currentItem = activityMatchesService ? activity.audioService.getCurrentItem() :
                            AudioItem.empty();
                    int size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); ++i) {
                        AudioItem trackItem = activity.playlist.getItem(i);
                        if (trackItem != null) {
                            String uri = trackItem.uri;
                            boolean sameAsCurrent = trackItem.isSameTrack(currentItem);
                            if (activity.cacheService.hasEntry(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                // A pinned entry stays pinned only while the network is available
                                // and its file exists; otherwise it is unpinned.
                                if (cacheItem.pinned) {
                                    if (!(canStream && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.cacheService.setPinned(uri, false);
                                        modifiedCache = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // An unpinned DOWNLOADED entry is pinned under the same test,
                                    // or reset to NONE when the test fails.
                                    if (canStream && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.cacheService.setPinned(uri, true);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    modifiedCache = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued downloads are enqueued again when downloading is allowed.
                                // An entry left PLAYING or STREAMING for a track that is not the
                                // current one becomes STOPPED.
                                if (okDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                                        activity.cacheService.enqueueDownload(trackItem.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!activityMatchesService || !sameAsCurrent)) {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    modifiedCache = true;
                                }
                            }
                            // The current track's entry is set from the player: STREAMING or
                            // PLAYING while playing, PAUSED while paused, and untouched otherwise.
                            if (activityMatchesService && sameAsCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    modifiedCache = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    modifiedCache = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the service, only the pinning rules run; entries that already pass
                    // are skipped with continue.
                    int size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); ++i) {
                        AudioItem trackItem = activity.playlist.getItem(i);
                        if (trackItem != null) {
                            String uri = trackItem.uri;
                            if (activity.cacheService.hasEntry(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    if (canStream && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setPinned(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (canStream && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.cacheService.setPinned(uri, true);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                modifiedCache = true;
                            }
                        }
                    }
                }
            }
            // The flag says whether any entry changed, and onPostExecute redraws only in that
            // case.
            return Boolean.valueOf(modifiedCache);
        }
    }
    
}

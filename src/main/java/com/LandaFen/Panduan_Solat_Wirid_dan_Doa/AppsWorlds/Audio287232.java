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
 * Activity that owns the playlist view, the music control bar and the track-info dialogs; it is
 * its own click listener for the control buttons and its own track click and context menu listener
 * for the list adapter.
 */
public class Audio287232 extends AndromoActivity implements
        View.OnClickListener,
        AudioListAdapter.OnTrackClickListener,
        AudioListAdapter.ContextMenuListener
{
    /**
     * Static, so one reachability checker is shared by every instance; isParentReachable asks it
     * about the "material" parent.
     */
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

    private static boolean firstRun = true;

    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private AudioService audioService;
    private MenuItem refreshItem;
    /**
     * True only while a refresh spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu then calls showRefreshAction again and this flag goes back to false.
     */
    private boolean refreshInProgress;
    /**
     * Whether the refresh action stays in the options menu; it is set only when the playlist is
     * expandable, and onCreateOptionsMenu removes the item otherwise.
     */
    private boolean refreshPending;
    /**
     * Result of Playlist.isExpandable for this activity's resource arrays; it decides whether the
     * playlist goes through the PlaylistManager (load, expand, save) or is built directly in
     * onCreate.
     */
    private boolean playlistExpandable;
    /**
     * True while the track info dialog should be shown; saved in the instance state and cleared by
     * the dialog's OK and cancel handlers.
     */
    boolean showingTrackInfo;
    /**
     * Set when the activity is retained across a configuration change and reset on every onPause.
     */
    private boolean retainedForConfig;
    private Playlist playlist;
    /**
     * Dropped when the cache service disconnects, since it belongs to that binding.
     */
    private AudioCacheOperations pendingLoad;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private CacheSyncTask cacheTask;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private String statusText;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Context menu group id (RINGTONE_ITEM_ID, NOTIFICATION_ITEM_ID or ALARM_ITEM_ID) of a
     * ringtone request waiting for a permission; -1 when nothing is pending. It doubles as the
     * permission request code.
     */
    private int pendingPermissionRequest = -1;
    /**
     * Despite its name this holds the track index of the pending ringtone request, paired with
     * pendingPermissionRequest; -1 when nothing is pending.
     */
    private int pendingRingtoneType = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Resolved once in onCreate from ThemeResolver; used to look up the app name for the share
     * fallback text.
     */
    int themeIndex = -1;
    /**
     * Both colors are replaced by applyThemeColors; primaryColor tints the main controls and
     * secondaryColor the shuffle and repeat indicators in their off state.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    private int toolbarColor;
    /**
     * serviceBound is true only after onServiceConnected, while bindRequested is true as soon as
     * bindService was called; onStop unbinds when either is set, and onStart skips a second bind
     * while a request is outstanding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private boolean ringtoneAllowed = true;           // Allow item to be set as ringtone
    private boolean notificationAllowed = true;       // Allow item to be set as notification tone
    private boolean alarmAllowed = true;              // Allow item to be set as alarm tone
    private boolean shareAllowed = true;              // Allow item to be shared
    private boolean showShareAction = true;           // Show the Share action in the AppBar
    /**
     * Next visibility the blink runnable applies to the elapsed-time view; it flips on every tick.
     */
    private boolean titleVisible = false;
    /**
     * Created on the thread that constructs the activity, so posted runnables run on the UI thread
     * where dialogs and views may be touched.
     */
    private final Handler mainHandler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index asked for by the launching intent's "AutoPlayTrack" extra, -1 for none; consumed
     * once, either in onServiceConnected or in refreshList, whichever first has both a playlist
     * and a service.
     */
    private int autoPlayTrack = -1;
    /**
     * Requests playback of the first track once the service and playlist are both ready; cleared
     * after it is acted on.
     */
    private boolean autoPlayPending;

    /**
     * Connection to AudioService; on connect it reconciles the activity's playlist with the
     * service's, refreshes the control bar and runs any pending auto-play.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder carries a reference to the service; the result can still be null, which
            // is why the code below checks audioService before using it.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;

            // Update the UI if possible
            updateSeekBar();

            // The blink only applies when the service holds this activity's playlist, so another
            // list's paused state does not make this screen blink.
            if (audioService != null && isCurrentPlaylistPlaying()) {
                // If the service is paused, blink the elapsed time
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (titleBlinker != null) {
                        titleBlinker.start();
                    }
                }
            }
            if (playlist != null && audioService != null) {
                // If the service has a loaded list, share it with the activity
                Playlist serviceList = audioService.getPlaylist();
                // An empty service playlist is replaced by ours; the start index is reset and
                // auto-play turned off so the handover itself does not start playback.
                if (serviceList == null || serviceList.size() == 0) {
                    // Playlist isn't in the service yet
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                } else if (playlist.matches(serviceList)) {
                    // Service playlist matches the current one, so use its copy
                    playlist = serviceList;
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }

                // If auto play is requested, start playback on the specified track
                if (autoPlayTrack >= 0) {
                    // Auto-play starts only when the service is stopped, or paused on a different
                    // list; it never interrupts this list. For example, with autoPlayTrack 3 and
                    // the service stopped, track 3 starts.
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(serviceList))) {
                        playTrack(autoPlayTrack);
                    }
                    // Both flags are cleared even when playback was not started, so a later
                    // reconnect does not replay the request.
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    // If auto play is requested, start playback on the first track
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // The indicators are redrawn here because the service is now known; getShuffleMode and
            // getRepeatMode fall back to it only when no saved preference is available.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }
        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService, which keeps a manifest of cached and downloading tracks;
     * cacheService stays null until it connects.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;

            // Get the cache manifest from persisted storage
            cacheService.switchTo("audio_cache.dat");

            // Merge any manifest from previous releases and delete it
            cacheService.mergeAndDelete("Audio287232_cache.dat");
        }
        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            // Pending cache work is abandoned with the binding it depended on.
            pendingLoad = null;
        }
    };

    /**
     * Blinks the elapsed-time view (not the title) while playback is paused by toggling its
     * visibility on each tick; started on pause, stopped by resetTitleBlink and in onStop.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    /**
     * Moves the seek bar and elapsed time once per second; it reposts itself only while the
     * service reports playing, and stops as soon as the service or the seek bar is gone (onStop
     * clears seekBar).
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar == null) {
                return;
            }
            int pos = audioService.getCurrentPosition();
            // A position of -1 means the player has none yet, so the elapsed time shows 0:00.
            if (pos != -1) {
                // The current player has a position
                seekBar.setProgress(pos);
                setCurrentTime(TimeFormatter.format(pos));
            } else {
                seekBar.setProgress(pos);
                setCurrentTime("0:00");
            }
            // Keep advancing once per second while playing
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Handles the control bar buttons by view id; a click on an unknown id does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // Play always sends the activity's own playlist to the service first and asks it
                // to start at the playlist's current index, or 0 when there is no playlist, so
                // pressing Play here switches the service to this list.
                audioService.setPlaylist(playlist);   // Hand the activity's playlist to the service
                audioService.startIndex = 0; // Clear the start index
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYER_TYPE", 0);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audio287232");
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                // Send a Pause command
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                // Send a Stop command
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // When the service holds this list, Previous is a service command; otherwise only the
            // local selection moves and the rows are redrawn so the highlight follows.
            if (isCurrentPlaylistPlaying()) {
                // Send a Skip Previous command
                Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                // When the service isn't playing this list, just change the playlist
                // to the previous audio item
                if (playlist != null) {
                    // No playback starts here; the changed current index is what a later Play
                    // press will use.
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isCurrentPlaylistPlaying()) {
                // Send a Skip Next command
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                // When the service isn't playing this list, just change the playlist
                // to the next audio item
                if (playlist != null) {
                    // MANUAL tells the playlist the step came from the user rather than from a
                    // track ending.
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            // Any mode other than SEQUENTIAL counts as on, so the toggle always turns it off in
            // that case.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = getRepeatMode();
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming the
            // new mode each time.
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The playlist travels to the manager through its static setCurrentPlaylist rather than in the
     * intent, so it must be set before the service is started; the manager writes it to the JSON
     * file named in the extra.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.action.SAVE", null, this, Audio287232_PlaylistManager.class);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME", "Audio287232_playlist.json");
        Audio287232_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks the manager to read the saved JSON playlist if it is no older than maxAgeMillis; the
     * outcome comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter triggers
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.action.LOAD", null, this, Audio287232_PlaylistManager.class);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME", "Audio287232_playlist.json");
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Starts a full rebuild: an empty playlist with this activity's name and current modes is
     * handed over, and the manager fills it from the four resource arrays, saves it, and
     * broadcasts PLAYLIST_EXPANDED; the refresh spinner stays up until that broadcast or an
     * ERROR_EXPANDING status.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio287232_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Audio287232/playlist_0";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audio287232_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILES_RES_ID", R.array.Audio287232_track_files);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio287232_track_titles);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio287232_track_descriptions);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio287232_track_types);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME", "Audio287232_playlist.json");
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    /**
     * True when the URL differs from lastBadHtml, the last stream whose metadata fetch reported an
     * error. Example: after a failure on URL u, isNewHtml(u) is false, so the dialog skips the
     * fetch for u and shows empty metadata.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Fills the track-info fields from a metadata result and opens the info dialog; the task and
     * pending item are cleared first so the fetch counts as finished, and the dialog work is
     * posted to mainHandler so it runs on the UI thread.
     */
    private void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        metadataTask = null;
        pendingItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog is removed rather than dismissed so it is not restored
                    // after a configuration change.
                    removeDialog(Dialogs.DIALOG_METADATA);

                    String trackInfoTitle;
                    String trackInfoShoutcast;
                    // The shared empty() instance is compared by reference and treated the same as
                    // no metadata.
                    if (metadata != null  &&  metadata != TrackMetadata.empty()) {
                        String property = System.getProperty("line.separator");
                        if (metadata.getSongTitle().length() > 0) {
                            // A song title from the metadata goes below the track title after a
                            // blank line; for example "Track" and "Song" give "Track", an empty
                            // line, then "Song".
                            trackInfoTitle = item.title + property + property + metadata.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // For a live stream, a non-zero streamStatus is shown as online. Each
                        // listener and bitrate figure goes on its own line.
                        trackInfoShoutcast = !item.type.isLiveStream() ? "" : getString(metadata.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + property +
                                getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners)) + property +
                                getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners)) + property +
                                getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners)) + property +
                                getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate));
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // The values are kept in fields because onPrepareDialog reads them and
                    // onSaveInstanceState saves them.
                    Audio287232.this.trackInfoTitle = trackInfoTitle;
                    Audio287232.this.trackInfoShoutcast = trackInfoShoutcast;
                    // Artist, album and year come from the file's tags; onPrepareDialog hides the
                    // empty ones (always, for a stream).
                    Audio287232.this.trackInfoArtist = metadata != null ? metadata.artist : "";
                    Audio287232.this.trackInfoAlbum = metadata != null ? metadata.album : "";
                    Audio287232.this.trackInfoYear = metadata != null ? metadata.year : "";
                    Audio287232.this.trackInfoDescription = item.description;
                    Audio287232.this.trackInfoScrollY = 0;

                    // The flag must be true before showDialog, since onPrepareDialog fills the
                    // views only while it is set.
                    showingTrackInfo = true;
                    showDialog(Dialogs.DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Text of the track info dialog, kept so the dialog can be refilled after the activity is
     * recreated; each is saved in onSaveInstanceState and restored in onCreate.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the dialog's description, captured on save and reapplied when the
     * dialog is prepared.
     */
    int trackInfoScrollY;
    /**
     * The metadata fetch in flight, if any; cancelled when the progress dialog is cancelled and in
     * onDestroy.
     */
    MetadataTask metadataTask;
    /**
     * Content view of the track info dialog, inflated in onCreateDialog and filled in
     * onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Track whose metadata is being fetched; it is saved as a parcelable so a recreated activity
     * can restart the fetch.
     */
    AudioItem pendingItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen, restores dialog and refresh state, then either builds the playlist at
        // once or starts a background load, leaving service binding to onStart.
        super.onCreate(savedInstanceState);

        // Obtained first because onStart registers every receiver through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audio287232_activity_title);

        // Inflate the music controls
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated control bar keep the id from its own layout.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                // Couldn't inflate the music controls, so hide the stub
                stub.setVisibility(View.GONE);
            }
        }

        // The buttons are looked up lazily here and in updatePlayButtons, whichever runs first.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // The rest of the activity uses recyclerView without null checks, so the layout must
        // contain R.id.recycler.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeIndex == -1) {
            themeIndex = ThemeResolver.getThemeIndex(this);
        }

        // A local copy that also turns true when a metadata fetch was pending; the field only
        // receives the saved dialog flag.
        boolean showingTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_SHOWING_TRACK_INFO);
            this.showingTrackInfo = showingTrackInfo;
            // lastBadHtml is restored so isNewHtml keeps skipping a stream URL whose metadata could
            // not be read.
            lastBadHtml = savedInstanceState.getString(Audio287232.BUNDLE_LAST_BAD7_HTML);
            // When the framework restores the metadata dialog, onPrepareDialog restarts the fetch
            // for this item.
            pendingItem = (AudioItem)savedInstanceState.getParcelable(BUNDLE_GETTING_TRACK_INFO);
            if (pendingItem != null) {
                showingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(BUNDLE_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT);
            // Restores the control bar title without waiting for the service.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Refresh state is taken from the bundle here, which is why the loading branch below
            // recomputes it only for a fresh start.
            refreshInProgress = savedInstanceState.getBoolean(BUNDLE_START_PROGRESS_WHEN_ACTION_READY);
            refreshPending = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE);
        } else {
            showingTrackInfo = false;
        }

        // Check for an auto-play track being requested
        Intent intent = getIntent();
        if (intent != null) {
            // The "fromNotification" extra is read but not used for any decision.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // If the Playlist Manager isn't busy, load or build the playlist
        if (!Audio287232_PlaylistManager.isLoading(this)) {
            // Check whether the playlist can be expanded
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio287232_track_types, R.array.Audio287232_track_files);
            if (playlistExpandable) {
                refreshPending = true;

                // Start asynchronously loading the playlist
                long maxAge = 86400000; // 24h
                if (this.showingTrackInfo || showingTrackInfo) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                // Create a playlist on the fly
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = "Audio287232/playlist_0";
                builder = builder.fromResources(this,
                                    R.array.Audio287232_track_files,
                                    R.array.Audio287232_track_titles,
                                    R.array.Audio287232_track_descriptions,
                                    R.array.Audio287232_track_types);
                builder.loadMode = Playlist.LoadMode.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();
                refreshList();
            }
        } else{
            // The Playlist Manager is already loading the playlist
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio287232_track_types, R.array.Audio287232_track_files);
                refreshPending = playlistExpandable;
            }
            // If an expansion is running, the spinner is requested now; showRefreshAction defers
            // it until the menu exists.
            if (Audio287232_PlaylistManager.isExpanding(this)) {
                // Show the refresh button while updating
                showRefreshAction();
            }
        }

        // Let the volume keys control music playback
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The content ad slot is filled now and again from onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);

        // Remember the current display rotation
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Display rotation is recorded once at creation.
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 asks applyThemeColors to take the color from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Tints the control bar: a color of -1 means none was supplied, so the primary color is read
     * from the toolbar theme style, and if that attribute is missing primaryColor keeps its
     * earlier value. Play, pause, skip, title and times get the primary color; shuffle and repeat
     * get the secondary one, their off-state color.
     */
    private void applyThemeColors(int herotypeColor) {
        if (herotypeColor == -1) {
            int toolbarAttr = ThemeAttrs.getResourceId(this, R.attr.toolbar_theme);
            if (toolbarAttr != 0) {
                herotypeColor = ThemeAttrs.getPrimaryColor(ThemeAttrs.getStyle(this, toolbarAttr));
                primaryColor = herotypeColor;
            }
        } else {
            primaryColor = herotypeColor;
        }
        secondaryColor = primaryColor;

        int secondaryAttr = ThemeAttrs.getResourceId(this, R.attr.toolbar_theme);
        if (secondaryAttr != 0) {
            // The secondary color comes from the same toolbar style, with the primary color passed
            // as its fallback.
            secondaryColor = ThemeAttrs.getSecondaryColor(ThemeAttrs.getStyle(this, secondaryAttr), primaryColor);
        }

        ImageView play = (ImageView)findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView)findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(primaryColor);
        }
        TextView timeCurrent = (TextView)findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(primaryColor);
        }
        ImageView prev = (ImageView)findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView)findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotal = (TextView)findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(primaryColor);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        streamType = PodcastPreferences.getPlayerType(this);

        // The bind uses BIND_AUTO_CREATE so the service is created if needed; bindRequested blocks
        // a second bind until onStop clears it.
        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                Intent serviceIntent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.audio.action.START", null, this, AudioService.class);
                serviceIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYER_TYPE", 0);
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }

        // Receivers are created only when null, and onStop sets them back to null, so each one is
        // registered at most once per start.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.STATE_CHANGED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.POSITION_CHANGED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.TRACK_CHANGED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Called before the service is connected, so the bar first shows the stopped state and is
        // updated again in onServiceConnected.
        updateSeekBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The first visible row is stored here so refreshList can scroll back to it.
        saveListScroll();
        retainedForConfig = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Remember that the activity is being kept across a configuration change
        retainedForConfig = true;
        // Marks the configuration change; onPause clears the flag again on the next pause.
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The playlist is saved only when it is managed by the PlaylistManager and the manager is
        // not already writing it.
        if (playlistExpandable && !Audio287232_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinding also covers a bind that was requested but has not connected yet.
        if (serviceBound || bindRequested) {
            // Unbind the Audio Service
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        titleBlinker.stop();

        // Dropping these references stops progressUpdater, which returns when seekBar is null, and
        // makes the views be looked up again next time.
        titleView = null;
        seekBar = null;

        hideRefreshAction();
    }

    /**
     * Stores the first fully visible row under "listIndex", plus the playlist's playback state
     * name and current index, in this activity's private preferences.
     */
    private void saveListScroll() {
        if (layoutManager == null) {
            return;
        }
        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        // -1 means no row is fully visible, so the top of the list is stored instead.
        if (index == -1) {
            index = 0;
        }
        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                if (playlist != null) {
                    editor.putString("playerState", playlist.playbackState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are on disk before the activity goes
                // further into the background.
                editor.commit();
            }
        }
    }

    /**
     * Scrolls to the row saved by saveListScroll, or to row 0 when nothing was saved.
     */
    private void restoreListScroll() {
        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            int index = sharedPreferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Only a fully mounted state counts; read-only or removed storage returns false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    @Override
    public final void onTrackClick(int position) {
        // Play the item
        if (position < 0) {
            // Ignore invalid positions
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audio287232");
    }

    // AudioListAdapter.ContextMenuListener interface

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            // The track info entry appears only when the item can be read; the other entries
            // depend only on the allow flags.
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(Menus.META_DATA_ITEM_ID, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs a phone radio as well as permission to offer it.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(Menus.RINGTONE_ITEM_ID, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(Menus.NOTIFICATION_ITEM_ID, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(Menus.ALARM_ITEM_ID, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(Menus.SHARE_ITEM_ID, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio287232_activity_title);
    }

    /**
     * Always returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Modify the Share action and icon
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // A spinner requested before the menu existed is shown now that refreshItem is known.
        if (refreshPending) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Shows the refresh spinner by expanding the refresh item's action view; if the menu is not
     * built yet, it only records the request in refreshInProgress for onCreateOptionsMenu.
     */
    private void showRefreshAction() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Collapses the spinner if present and always clears any deferred request.
     */
    private void hideRefreshAction() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshInProgress = false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Parent activities come from a resource array shared by the app's screens.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean include = false;
        int id = item.getItemId();

        // A manual refresh saves the scroll position first, then rebuilds the playlist from the
        // resource arrays.
        if (id == R.id.refresh) {
            saveListScroll();
            expandPlaylist();
            getEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Audio", "Refresh", "Audio287232");
            include = true;
        } else if (id == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            include = true;
        } else if (id == R.id.shuffle_mode_off) {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            include = false;
        } else if (id == R.id.shuffle_mode_on) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            include = false;
        } else if (id == R.id.repeat_mode_off) {
            // Repeat entries count as handled only when there is a playlist, though setRepeatMode
            // would also work without one.
            include = false;
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                include = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            include = false;
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                include = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            include = false;
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                include = true;
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                // Send a Stop command
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            include = true;
        } else if (id == R.id.share) {
            // The shared text prefers what the service is playing, then the selected row, then the
            // app name.
            String trackDescription = "";
            if (audioService != null && audioService.hasTrack()) {
                // Share the current track
                String trackTitle = audioService.getNowPlayingText();
                if (trackTitle != null && trackTitle.length() > 0) {
                    if (!trackTitle.equals(getString(R.string.no_track))) {
                        // For example, a now-playing text of "Song" becomes the listening_to
                        // string filled with "Song"; the no_track placeholder is not shared.
                        trackDescription = getString(R.string.listening_to, trackTitle);
                    }
                }
                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null && currentItem.isRemote()) {
                    if (trackDescription.length() > 0) {
                        trackDescription += " ";    // Separate from description with space
                    }
                    // A remote track's URL is appended after a space; with no usable title the
                    // text is the bare URL.
                    trackDescription += currentItem.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                // Share the currently selected item
                trackDescription = describeTrack(playlist.getCurrentItem());
            }
            String shareText;
            if (trackDescription.length() == 0) {
                // Fall back to the app name
                String appName = ThemeResolver.getName(this, themeIndex);
                shareText = getString(R.string.listening_to, appName);
            } else {
                shareText = trackDescription;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(intent);
            include = true;
        }
        return include || super.onOptionsItemSelected(item);
    }

    /**
     * Checks the shuffle and repeat radio items that match the current modes before the menu is
     * shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            MenuItem submenuItem;
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int index;
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    index = R.id.shuffle_mode_off;
                } else {
                    index = R.id.shuffle_mode_on;
                }
                submenuItem = subMenu.findItem(index);
                if (submenuItem != null) {
                    submenuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            MenuItem submenuItem;
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // Any repeat mode other than ONE_TRACK or ALL_TRACKS checks the Off item.
                int index = R.id.repeat_mode_off; // Default to "Off" if the value doesn't match
                switch (repeatMode) {
                    case ONE_TRACK:
                        index = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        index = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                submenuItem = subMenu.findItem(index);
                if (submenuItem != null) {
                    submenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Group ids of context menu entries; the ringtone, notification and alarm ids are also used as
     * permission request codes.
     */
    static final class Menus {
        static final int PLAY_ITEM_ID = 14;
        static final int PAUSE_ITEM_ID = 15;
        static final int DOWNLOAD_THEN_PLAY_ITEM_ID = 11;
        static final int DOWNLOAD_ITEM_ID = 12;
        static final int DELETE_FROM_CACHE_ITEM_ID = 13;
        static final int REMOVE_FROM_PLAYER_ITEM_ID = 16;
        static final int PAUSE_FROM_PLAYER_ITEM_ID = 17;
        static final int STOP_FROM_PLAYER_ITEM_ID = 18;
        static final int PURGE_FROM_CACHE_ITEM_ID = 19;
        static final int META_DATA_ITEM_ID = 6;
        static final int RINGTONE_ITEM_ID = 1;
        static final int NOTIFICATION_ITEM_ID = 2;
        static final int ALARM_ITEM_ID = 3;
        static final int SHARE_ITEM_ID = 4;

        private Menus() {
        }
    }


    /**
     * Ids of the managed dialogs created in onCreateDialog and prepared in onPrepareDialog.
     */
    final static class Dialogs {
        final static int DIALOG_TRACK_INFO = 2             ;
        final static int DIALOG_METADATA = 3               ;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == -1) {
            return super.onContextItemSelected(item);
        }

        int index = item.getGroupId();

        switch (index) {
            case Menus.RINGTONE_ITEM_ID:
                // The ringtone, notification and alarm actions first need write-settings access,
                // then storage permission, then call setAsRingtone; each step resumes the next
                // from its result callback.
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(Menus.RINGTONE_ITEM_ID, id);
                    } else {
                        requestWriteSettings(Menus.RINGTONE_ITEM_ID, id);
                    }
                }
                break;

            case Menus.NOTIFICATION_ITEM_ID:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(Menus.NOTIFICATION_ITEM_ID, id);
                    } else {
                        requestWriteSettings(Menus.NOTIFICATION_ITEM_ID, id);
                    }
                }
                break;

            case Menus.ALARM_ITEM_ID:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(Menus.ALARM_ITEM_ID, id);
                    } else {
                        requestWriteSettings(Menus.ALARM_ITEM_ID, id);
                    }
                }
                break;

            case Menus.PLAY_ITEM_ID:
            case Menus.PAUSE_ITEM_ID:
                // Play the item
                playTrack(id);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audio287232");
                break;

            // Download-then-play sends the download to the cache service with a PendingIntent that
            // plays the track once the file is cached.
            case Menus.DOWNLOAD_THEN_PLAY_ITEM_ID:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Two request codes are taken from RequestCodes so the play and reload
                        // PendingIntents stay distinct.
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TRACK_INDEX", id);
                        playIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYLIST_MANAGER_PREFIX",
                                Audio287232_PlaylistManager.getPackagePrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TITLE", title);
                        }
                        // The play intent also carries a PendingIntent that reloads this playlist
                        // from its JSON file, along with the playlist id and manager prefix.
                        Intent loadIntent = Audio287232_PlaylistManager.createLoadIntent(this, "Audio287232_playlist.json");
                        playIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);

                        if (pendingIntent != null) {
                            // With the cache service bound the download is started directly;
                            // otherwise the same request goes out as a DOWNLOAD intent with
                            // auto-play enabled.
                            if (cacheService != null) {
                                // Start the download via the bound service
                                cacheService.download(audioItem.uri, false, true, pendingIntent);
                            } else {
                                // Start the download via the service intent
                                Intent downloadIntent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audio287232");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // A plain download is queued through the bound service, or sent as a DOWNLOAD intent
            // with auto-play disabled when the service is not bound.
            case Menus.DOWNLOAD_ITEM_ID:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    // Items that are not downloadable and live streams are ignored.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        Intent downloadIntent = null;
                        if (cacheService == null) {
                            // Start the download via the service intent
                            downloadIntent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY", false);
                        } else {
                            cacheService.enqueueDownload(audioItem.uri);
                        }
                        if (downloadIntent != null) {
                            startService(downloadIntent);
                        }
                    }
                }
                break;

            case Menus.DELETE_FROM_CACHE_ITEM_ID:
                // This entry only cancels the item's download, and only while the cache service is
                // bound.
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            case Menus.REMOVE_FROM_PLAYER_ITEM_ID:
                // Sends the pause action, and only when this list is the service's and the
                // position is its current track.
                if (audioService != null && playlist != null) {
                    boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                    if (isCurrentPlaylist && playlist.isCurrentIndex(id)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case Menus.PAUSE_FROM_PLAYER_ITEM_ID:
                // Sends the stop action under the same conditions as the entry above.
                if (audioService != null && playlist != null) {
                    boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                    if (isCurrentPlaylist && playlist.isCurrentIndex(id)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case Menus.STOP_FROM_PLAYER_ITEM_ID:
                // Resets the track's saved progress to zero: the current track is also seeked to
                // 0, while another track is reset only in the cache service; the rows are redrawn
                // if anything changed.
                if (audioService != null && playlist != null) {
                    boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                    boolean isCurrentTrack = isCurrentPlaylist && playlist.isCurrentIndex(id);
                    boolean refresh = false;
                    if (isCurrentTrack) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress2(playlist.getUrl(id), 0);
                        }
                        refresh = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress2(playlist.getUrl(id), 0);
                        refresh = true;
                    }
                    if (refresh) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case Menus.PURGE_FROM_CACHE_ITEM_ID:
                // Deletes the cached file through the bound service, or with a DELETE intent when
                // the service is not bound.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        if (cacheService == null) {
                            Intent deleteIntent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            cacheService.deleteCachedFile(audioItem.uri);
                        }
                    }
                }
                break;

            case Menus.META_DATA_ITEM_ID:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        // The progress dialog's onPrepareDialog starts the metadata fetch for
                        // pendingItem, so it must be set before showDialog.
                        pendingItem = audioItem;
                        showDialog(Dialogs.DIALOG_METADATA);
                    }
                }
                break;

            case Menus.SHARE_ITEM_ID:
                // Shares describeTrack's text for the row, or the app name when the track has
                // nothing to describe.
                if (shareAllowed) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            String shareText = describeTrack(audioItem);
                            if (shareText.length() == 0) {
                                // Fall back to the app name
                                String appName = ThemeResolver.getName(this, themeIndex);
                                shareText = getString(R.string.listening_to, appName);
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

            default:
                return super.onContextItemSelected(item);
        }
        // Every recognised group reports the item as handled, even when a flag or missing playlist
        // meant nothing was done.
        return true;
    }

    /**
     * The title is followed by whichever of artist, album and year are present, comma-separated in
     * parentheses; a remote item also gets its URL after a space. Example: title "T", artist "A",
     * year "Y" gives "T (A, Y)". Without a title, the URL alone is used. A non-empty result is
     * wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem item) {
        String trackDescription = "";
        // A title counts as present by length alone, so a title made of spaces still counts.
        if (item != null  &&  item.title != null &&
                item.title.length() > 0) {
            String artist = item.artist;
            String album = item.album;
            String year = item.year;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            trackDescription = item.title;
            if (hasArtist || hasAlbum || hasYear) {
                trackDescription += " (";
                if (hasArtist) {
                    trackDescription += artist;
                    if (hasAlbum) {
                        trackDescription += ", " + album;
                        if (hasYear) {
                            trackDescription += ", " + year;
                        }
                    } else if (hasYear) {
                        trackDescription += ", " + year;
                    }
                } else if (hasAlbum) {
                    trackDescription += album;
                    if (hasYear) {
                        trackDescription += ", " + year;
                    }
                } else if (hasYear) {
                    trackDescription += year;
                }
                trackDescription += ")";
            }
            if (item.isRemote()) {
                if (trackDescription.length() > 0) {
                    // Separate from description with space
                    trackDescription += " ";
                }
                trackDescription += item.uri;
            }
        } else if (item != null &&
                item.uri != null &&
                item.uri.length() > 0) {
            // Use the URL if there is no title
            trackDescription = item.uri;
        }
        if (trackDescription.length() > 0) {
            trackDescription = getString(R.string.listening_to, trackDescription);
        }
        return trackDescription;
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        switch (dialogId) {
            case Dialogs.DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The info view is inflated without a parent because the AlertDialog becomes its
                // container.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                // OK and cancel both clear showingTrackInfo so a later save does not reopen the
                // dialog.
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });
                return builder.create();

            case Dialogs.DIALOG_METADATA:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the spinner cancels the fetch and removes the dialog so its cached
                // instance is not reused.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // If the user cancels the Dialog, cancel the task
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingItem = null;
                            removeDialog(Dialogs.DIALOG_METADATA);
                        }
                    }
                });
                return progressDialog;

            default:
                break;
        }
        return super.onCreateDialog(dialogId);
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        switch (dialogId) {
            case Dialogs.DIALOG_TRACK_INFO:
                // Nothing is filled when the dialog is not meant to be showing or its view was not
                // created.
                if (!showingTrackInfo || trackInfoView == null) {
                    break;
                }
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each section (heading, divider line, text) is shown only when its value is
                // non-empty and hidden with GONE otherwise; the same pattern repeats for album,
                // year, stream status and description.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the text is laid out, when the
                            // scroll range covers the description.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                break;

            case Dialogs.DIALOG_METADATA:
                final AudioItem item = pendingItem;
                // With no pending item (for example, a restored spinner whose fetch already
                // finished) the dialog is removed on a later loop pass rather than during its own
                // preparation.
                if (item == null) {
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(Dialogs.DIALOG_METADATA);
                            }
                        });
                    }
                    break;
                }
                // Live streams use the stream metadata task; an error stores the URL in
                // lastBadHtml so the next request for it skips the fetch.
                if (item.type.isLiveStream()) {
                    // A live stream is only fetched when its URL differs from lastBadHtml. Otherwise
                    // the info is shown at once with empty metadata.
                    if (isNewHtml(item.uri)) {
                        pendingItem = item;
                        MetadataTask.Listener streamCallback = new MetadataTask.Listener() {
                            @Override
                            public final void onMetadataLoaded(TrackMetadata metadata) {
                                showTrackInfo(item, metadata);
                            }

                            @Override
                            public final void onError(String url, int code) {
                                lastBadHtml = url;
                            }
                        };
                        StreamMetadataTask streamTask = new StreamMetadataTask(streamCallback);
                        metadataTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                    } else {
                        // A URL that failed before is not fetched again; the dialog opens with
                        // empty metadata at once.
                        showTrackInfo(item, TrackMetadata.empty());
                    }
                    break;
                }
                pendingItem = item;
                MetadataTask.Listener callback = new MetadataTask.Listener() {
                    @Override
                    public final void onMetadataLoaded(TrackMetadata metadata) {
                        showTrackInfo(item, metadata);
                    }
                };
                // Bundled assets are read through a file descriptor; playlist.folder, when set, is
                // prefixed, so folder "audio" and uri "a.mp3" open "audio/a.mp3".
                if (item.isAsset()) {
                    AssetMetadataTask assetTask = new AssetMetadataTask(callback);
                    metadataTask = assetTask;
                    try {
                        String assetPath = item.uri;
                        if (playlist != null && playlist.folder != null && !"".equals(playlist.folder)) {
                            assetPath = playlist.folder + "/" + assetPath;
                        }
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                    } catch (IOException e) {
                        // If the asset cannot be opened, the dialog still appears, with empty
                        // metadata, posted to the UI thread.
                        e.printStackTrace();
                        metadataTask = null;
                        pendingItem = null;
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    showTrackInfo(item, TrackMetadata.empty());
                                }
                            });
                        }
                    }
                    break;
                }
                // Any other item is fetched over the network by URI.
                NetworkMetadataTask networkTask = new NetworkMetadataTask(callback);
                metadataTask = networkTask;
                networkTask.execute(new String[]{item.uri});
                break;

            default:
                break;
        }
    }

    /**
     * True when the service holds a playlist matching this one; it does not check whether audio is
     * actually playing.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null &&
            playlist.matches(audioService.getPlaylist());
    }

    /**
     * Selects the track, hands this playlist to the service and sends a play command for the
     * index; it needs both a row item from the adapter and a connected service, otherwise nothing
     * is sent.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            // Ensure that the index is set
            playlist.setCurrentIndex(index);
        }
        AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = (AudioItem)adapter.getItem(index);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);   // Hand the activity's playlist to the service
            audioService.startIndex = 0; // Clear the start index
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing titleView makes updateSeekBar take the title from the service again.
            titleView = null;
            // Update the UI if possible
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Stores the text in statusText so it survives recreation through the saved state.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Stops blinking and forces the time visible, since a stop mid-cycle could leave it hidden.
     */
    private void resetTitleBlink() {
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Syncs the whole control bar with the service; the seek bar is looked up again each time
     * because onStop drops the reference.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Without a service holding this list the bar shows the stopped state: disabled seek
            // bar, 0:00 times, no_track title, Play visible.
            if (audioService == null || !isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                // Set the stopped state
                updatePlayButtons(false);

                setCurrentTime("0:00");
                setTotalTime("0:00");

                setTrackTitle(getString(R.string.no_track));
                resetTitleBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The seek bar range is the track duration, so progress values are positions
                    // in the same unit the service reports.
                    seekBar.setMax(audioService.getDuration());
                    // This method could be called because the track has changed while the UI is up
                    if (titleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    String newTime;
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        // The current player has a position
                        seekBar.setProgress(pos);
                        newTime = TimeFormatter.format(pos);
                    } else {
                        seekBar.setProgress(0);
                        newTime = "0:00";
                    }
                    setCurrentTime(newTime);

                    newTime = "0:00";
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        newTime = TimeFormatter.format(duration);
                    }
                    setTotalTime(newTime);

                    // Starts the one-second progress loop only while playing.
                    if (audioService.isPlaying()) {
                        // Advance slider every second
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is replaced on each call; only user drags seek, and only while the
                // service holds this list, though the elapsed time follows the thumb in either
                // case.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (audioService == null) {
                                return;
                            }
                            // Seek to the position, only if playing
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }

                            // Always update the current time
                            String newTime = TimeFormatter.format(progress);
                            setCurrentTime(newTime);
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                // Set the play/pause toggle state
                updatePlayButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Shows exactly one of Play and Pause; Pause appears only when playing and the service holds
     * this list, so playback of another list leaves Play visible here.
     */
    private void updatePlayButtons(boolean isPlaying) {
        // Set the play/pause toggle state
        isPlaying &= isCurrentPlaylistPlaying();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Constants
    private static final String BUNDLE_SHOWING_TRACK_INFO                 = "ShowingTrackInfo";
    /**
     * Keys used by onSaveInstanceState and onCreate to carry dialog, title and refresh state
     * across recreation.
     */
    private static final String BUNDLE_LAST_BAD7_HTML                     = "LastBad7Html";
    private static final String BUNDLE_GETTING_TRACK_INFO                 = "GettingTrackInfo";
    private static final String BUNDLE_TRACK_INFO_TITLE                   = "TrackInfoTitle";
    private static final String BUNDLE_TRACK_INFO_ALBUM                   = "TrackInfoAlbum";
    private static final String BUNDLE_TRACK_INFO_ARTIST                  = "TrackInfoArtist";
    private static final String BUNDLE_TRACK_INFO_YEAR                    = "TrackInfoYear";
    private static final String BUNDLE_TRACK_INFO_SHOUTCAST               = "TrackInfoShoutcast";
    private static final String BUNDLE_TRACK_INFO_DESCRIPTION             = "TrackInfoDescription";
    private static final String BUNDLE_TRACK_INFO_SCROLL_Y                = "TrackInfoScrollY";
    private static final String BUNDLE_STATUS_TEXT                        = "StatusText";
    private static final String BUNDLE_START_PROGRESS_WHEN_ACTION_READY   = "StartProgressWhenActionReady";
    private static final String BUNDLE_NEED_REFRESH_ACTION                = "NeedRefreshAction";
    private static final String BUNDLE_PLAYLIST_IS_EXPANDABLE             = "PlaylistIsExpandable";

    /**
     * Ringtone kinds passed to SetRingtoneService and named by getRingtoneTypeName; they differ
     * from the Menus group ids, so alarm is group 3 but type 4.
     */
    private static final int RINGTONE_TYPE = 1;
    private static final int NOTIFICATION_TYPE = 2;
    private static final int ALARM_TYPE = 4;

    /**
     * Last stream URL whose metadata fetch reported an error; volatile because the error callback
     * may write it from a different thread than the one reading it.
     */
    volatile String lastBadHtml;

    /**
     * Checks, in order, mounted external storage, a playlist, a valid index, that the item is not
     * a live stream, and a phone radio for ringtones, showing a toast for the first failure;
     * otherwise SetRingtoneService does the work with the item, folder and type.
     */
    private void setAsRingtone(int index, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem andromoPlaylistItem = null;
                if (playlist.isValidIndex(index)) {
                    andromoPlaylistItem = playlist.getItem(index);
                }
                if (andromoPlaylistItem != null) {
                    if (andromoPlaylistItem.type.isLiveStream()) {
                        // Live streams can't be used as a ringtone, notification or alarm sound
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RINGTONE_TYPE) {
                        // A ringtone needs a phone
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // Let a service set the ringtone in the background
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.AUDIO_ITEM", andromoPlaylistItem);
                        i.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        i.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(i);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // No external storage is available
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Menus.RINGTONE_ITEM_ID:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneType, RINGTONE_TYPE);
                }
                break;
            case Menus.NOTIFICATION_ITEM_ID:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneType, NOTIFICATION_TYPE);
                }
                break;
            case Menus.ALARM_ITEM_ID:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneType, ALARM_TYPE);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // The pending request is cleared whatever the outcome.
        pendingPermissionRequest = -1;
        pendingRingtoneType = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audio287232_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Load the saved playlist, accepting one up to a day old
                long maxAge = 86400000L;    // 24h
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingItem != null) {
            outState.putParcelable(BUNDLE_GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(BUNDLE_LAST_BAD7_HTML, lastBadHtml);
        outState.putBoolean(BUNDLE_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(BUNDLE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(BUNDLE_START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
        outState.putBoolean(BUNDLE_NEED_REFRESH_ACTION, refreshPending);
        outState.putBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        outState.putString(BUNDLE_STATUS_TEXT, statusText);
    }

    /**
     * A named preferences file, not the activity-private one used for the scroll position; shuffle
     * and repeat modes live here.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Applies the mode to both the activity's and the service's playlist, updates the indicator,
     * persists the mode name, and shows a toast when text is given (menu selections pass null).
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                boolean match = false;
                if (playlist != null) {
                    // The service list is reshuffled only when hasSameOrder says its order differs
                    // from the freshly shuffled local list.
                    match = audioServicePlaylist.hasSameOrder(playlist);
                }
                if (!match) {
                    audioServicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(StateKeys.PLAYLIST_MODE, shuffleMode.name());
                ed.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The saved preference wins; the playlist, then the service, then SEQUENTIAL are used only
     * when no preferences object is available, since the saved value defaults to SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * The stored string must be a ShuffleMode constant name, since valueOf accepts only those.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String name = prefs.getString(StateKeys.PLAYLIST_MODE,
                    Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(name);
        }
        return shuffleMode;
    }

    /**
     * Sets the mode on the service, then the local playlist, redraws the indicator and persists
     * the name; the toast is optional as for shuffle.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(StateKeys.REPEAT_MODE, repeatMode.name());
                ed.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Same lookup order as getShuffleMode, with OFF as the default.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * As with shuffle, the stored name must match a RepeatMode constant.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String name = prefs.getString(StateKeys.REPEAT_MODE, Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(name);
        }
        return repeatMode;
    }

    /**
     * SEQUENTIAL shows the shuffle icon in the secondary (off) color, SHUFFLE the primary color;
     * any other mode is drawn as off.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleView = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = secondaryColor;
                    break;
                case SHUFFLE:
                    color = primaryColor;
                    break;
                default:
                    shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * OFF uses the repeat icon in the secondary color, ONE_TRACK the repeat-one icon and
     * ALL_TRACKS the repeat icon, both in the primary color; the last color filter applied decides
     * the tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            int color;
            switch (repeatMode) {
                case OFF:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = secondaryColor;
                    break;
                case ONE_TRACK:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = primaryColor;
                    break;
                case ALL_TRACKS:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(ThemeAttrs.resolveColor(this, R.attr.colorPrimary));
                    color = primaryColor;
                    break;
                default:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * One Toast is reused, so quick toggles replace the shown text instead of queueing several
     * toasts.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Shows the current playlist: the adapter is created on first use and retargeted afterwards,
     * the saved scroll position is restored, then a pending auto-play request is honoured.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        // Update the list adapter (safe to call before data is initialized)
        if (recyclerView.getAdapter() == null) {
            // The activity serves as context, track click listener and context menu listener for
            // the adapter.
            AudioListAdapter adapter = new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audio287232);
            recyclerView.setAdapter(adapter);
        } else {
            AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                // Same rule as in onServiceConnected: start only when stopped, or paused on
                // another list.
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                    // Play the specified track when the list has been loaded,
                    // either if no track is playing or if another playlist is active
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                    // Play the first track when the list has been loaded,
                    // either if no track is playing or if another playlist is active
                    playTrack(0);
                }
            } else {
                // With no auto-play request the method ends here and autoPlayPending stays as it
                // is.
                return;
            }
            autoPlayPending = false;
        }
    }

    // Hands the newly loaded playlist to the service, keeping the current track selected
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.equals(playlist)) {
                    // A service list that does not match the new one is left alone and the service
                    // keeps its list.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The service list's index is trusted only when it still points at the item
                    // being played.
                    if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new list inherits the service's playback state before it replaces the
                // service's list.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    // Ask the user to allow this app to modify system settings
    private void requestWriteSettings(final int ringtoneType, final int trackIndex) {
        pendingPermissionRequest = ringtoneType;
        pendingRingtoneType = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        Intent writePermissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        writePermissionIntent.setData(Uri.parse("package:com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds"));
                        startActivityForResult(writePermissionIntent, 50);
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionRequest = -1;
                        pendingRingtoneType = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionRequest = -1;
                pendingRingtoneType = -1;
            }
        });
    }

    /**
     * One listener serves both buttons; it tells them apart by the which argument.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Before Android M there is no runtime write-settings check, so this is always true there.
     */
    private boolean canWriteSettings() {
        boolean writeSettings = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            writeSettings = Settings.System.canWrite(this);
        }
        return writeSettings;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionRequest != -1 && pendingRingtoneType != -1) {
                    ensureStoragePermission(pendingPermissionRequest, pendingRingtoneType);
                }
            } else {
                pendingPermissionRequest = -1;
                pendingRingtoneType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shown when the system says a rationale is needed; OK requests the storage permission using
     * the pending group id as request code.
     */
    private void requestStoragePermission(final int typeId, final int index) {
        showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(Audio287232.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                pendingPermissionRequest);
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionRequest = -1;
                        pendingRingtoneType = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionRequest = -1;
                pendingRingtoneType = -1;
            }
        });
    }

    /**
     * Records the request, then either asks for storage permission (with the group id as request
     * code, answered in onRequestPermissionsResult) or, if already granted, sets the tone at once
     * and clears the pending state.
     */
    private void ensureStoragePermission(int typeId, int index) {
        pendingPermissionRequest = typeId;
        pendingRingtoneType = index;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request the file save permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Ask the user for permission
                requestStoragePermission(typeId, index);
            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        typeId);
            }
        } else {
            // Permission has already been granted
            switch (typeId) {
                case Menus.RINGTONE_ITEM_ID:
                    setAsRingtone(index, RINGTONE_TYPE);
                    break;
                case Menus.NOTIFICATION_ITEM_ID:
                    setAsRingtone(index, NOTIFICATION_TYPE);
                    break;
                case Menus.ALARM_ITEM_ID:
                    setAsRingtone(index, ALARM_TYPE);
                    break;
                default:
                    break;
            }
            pendingPermissionRequest = -1;
            pendingRingtoneType = -1;
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE returns false.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Maps 1, 2 and 4 to their display names; any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String typeName = null;
        int stringId = -1;
        switch (ringtoneType) {
            case RINGTONE_TYPE:
                stringId = R.string.ringtone;
                break;
            case NOTIFICATION_TYPE:
                stringId = R.string.notification_sound;
                break;
            case ALARM_TYPE:
                stringId = R.string.alarm_sound;
                break;
            default:
                throw(new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType)));
        }
        typeName = getString(stringId);
        return typeName;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Preference keys under which getPrefs stores the repeat and shuffle mode names.
     */
    private static class StateKeys {
        private static final String REPEAT_MODE = "REPEAT_MODE";
        private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    }

    /**
     * Background pass that reconciles the cache service's entries with the files on disk and with
     * what the audio service is playing, for each item of owner's playlist; it returns whether
     * anything changed so onPostExecute can redraw the rows.
     */
    final class CacheSyncTask extends AsyncTask {
        Audio287232 owner;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean updated = false;
            if (owner.playlist != null && owner.cacheService != null) {
                boolean isReachable = NetworkState.isAvailable();
                boolean isBackgroundDataSetting = NetworkState.isDownloadAllowed();
                if (owner.audioService != null) {
                    boolean isCurrentPlaylist = owner.playlist.matches(owner.audioService.getPlaylist());
                    AudioItem currentTrack = null;
                    // For a different list an empty placeholder item is used, so no row matches as
                    // the current track.
                    if (isCurrentPlaylist) {
                        currentTrack = owner.audioService.getCurrentItem();
                    } else {
                        currentTrack = AudioItem.empty();
                    }
                    int count = owner.playlist.size();
                    // The loop checks isCancelled on each item so a cancel from onStop ends the
                    // pass early.
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            boolean isCurrentTrack = item.isSameTrack(currentTrack);
                            if (owner.cacheService.hasEntry(url)) {
                                // Make sure the cache entry reflects whether the file still exists
                                CacheItem cacheItem = owner.cacheService.getItem(url);
                                // A pinned entry is unpinned when its file cannot be found.
                                if (cacheItem.pinned) {
                                    boolean fileExists = false;
                                    if (isReachable
                                            && owner.cacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0) {
                                        String filePath = owner.cacheService.getFilePath(cacheItem.fileName);
                                        File file = new File(filePath);
                                        fileExists = file.exists();
                                    }
                                    if (!fileExists) {
                                        // Unmark the cached file
                                        owner.cacheService.setPinned(url, false);
                                        updated = true;
                                    }
                                } else {
                                    // An unpinned but downloaded entry is pinned if its file
                                    // exists, or reset to NONE if the file is gone.
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean fileExists = false;
                                        if (isReachable
                                                && owner.cacheService != null
                                                && cacheItem.fileName != null
                                                && cacheItem.fileName.length() > 0) {
                                            String filePath = owner.cacheService.getFilePath(cacheItem.fileName);
                                            File file = new File(filePath);
                                            fileExists = file.exists();
                                        }
                                        if (fileExists) {
                                            // Mark the track as cached
                                            owner.cacheService.setPinned(url, true);
                                        } else {
                                            // Remove the entry from the cache (the file was deleted)
                                            owner.cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                        }
                                        updated = true;
                                    }
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Start queued downloads if background data is allowed
                                if (isBackgroundDataSetting && state == CacheItem.CacheState.QUEUED) {
                                    boolean isDownloadable = item.isDownloadable();
                                    if (isDownloadable && !item.type.isLiveStream()) {
                                        owner.cacheService.enqueueDownload(item.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING
                                        || state == CacheItem.CacheState.STREAMING) {
                                    // An entry marked playing or streaming that is not the
                                    // service's current track of this list is marked STOPPED.
                                    if (!isCurrentPlaylist || !isCurrentTrack) {
                                        // The item is no longer playing, so mark it as stopped
                                        owner.cacheService.setStatus(url,
                                                CacheItem.CacheState.STOPPED);
                                        updated = true;
                                    }
                                }
                            }
                            // The current track's entry mirrors the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused.
                            if (isCurrentPlaylist && isCurrentTrack) {
                                // Send paused/playing to the cache service
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming()) {
                                        owner.cacheService.setStatus(url,
                                                CacheItem.CacheState.STREAMING);
                                    } else {
                                        owner.cacheService.setStatus(url,
                                                CacheItem.CacheState.PLAYING);
                                    }
                                    updated = true;
                                } else if (owner.audioService.isPaused()) {
                                    owner.cacheService.setStatus(url,
                                            CacheItem.CacheState.PAUSED);
                                    updated = true;
                                }
                            }
                        }
                    }
                } else {
                    // No audio service: only check the cached files
                    int count = owner.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            if (owner.cacheService.hasEntry(url)) {
                                // Make sure the cache entry reflects whether the file still exists
                                CacheItem cacheItem = owner.cacheService.getItem(url);
                                if (cacheItem.pinned) {
                                    boolean fileExists = false;
                                    if (isReachable
                                            && owner.cacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0) {
                                        String filePath = owner.cacheService.getFilePath(cacheItem.fileName);
                                        File file = new File(filePath);
                                        fileExists = file.exists();
                                    }
                                    if (!fileExists) {
                                        // Unmark the cached file
                                        owner.cacheService.setPinned(url, false);
                                        updated = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean fileExists = false;
                                        if (isReachable
                                                && owner.cacheService != null
                                                && cacheItem.fileName != null
                                                && cacheItem.fileName.length() > 0) {
                                            String filePath = owner.cacheService.getFilePath(cacheItem.fileName);
                                            File file = new File(filePath);
                                            fileExists = file.exists();
                                        }
                                        if (fileExists) {
                                            // Mark the track as cached
                                            owner.cacheService.setPinned(url, true);
                                        } else {
                                            // Remove the entry from the cache (the file was deleted)
                                            owner.cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                        }
                                        updated = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (owner.playlist != null) {
                // We have a playlist but no cache service
                AudioCacheService audioCacheService = owner.cacheService;
            }
            return updated;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Rows are redrawn only when the pass changed something and was not cancelled.
            Boolean updated = (Boolean)result;
            if (!isCancelled() && updated && owner.recyclerView != null) {
                RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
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
     * Applies AudioService broadcasts to the control bar; every broadcast is ignored unless the
     * service holds this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only process if this activity's playlist is actually being played
            boolean isCurrentPlaylist = isCurrentPlaylistPlaying();
            if (!isCurrentPlaylist) {
                return;
            }
            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.STATE");
                intent.getIntExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYER_TYPE", 0);
                // The STATE extra is a PlaybackState constant name turned back into the enum.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing shows the service's pre-buffering text, the Pause button and
                    // zeroed progress.
                    case Preparing:
                        if (audioService != null) {
                            // Set the track title, which is the pre-buffering text
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        // Set the play/pause toggle state
                        updatePlayButtons(true);
                        resetTitleBlink();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        String newTime = "0:00";
                        setCurrentTime(newTime);
                        break;
                    // Stopped zeroes the bar and clears the title, unless the no_track placeholder
                    // is already showing.
                    case Stopped:
                        // Reset the seek bar
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");

                        updatePlayButtons(false);
                        resetTitleBlink();

                        // Reset the track title
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Playing goes through updateSeekBar, which also restarts the one-second
                    // progress loop.
                    case Playing:
                        updateSeekBar();

                        // Set the play/pause toggle state
                        updatePlayButtons(true);
                        resetTitleBlink();
                        break;
                    // Paused shows Play and starts blinking the elapsed time.
                    case Paused:
                        updatePlayButtons(false);
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after any state change so the list reflects the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 when missing.
                if (seekBar != null) {
                    int progress = intent.getIntExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(progress);
                    String newTime = TimeFormatter.format(progress);
                    setCurrentTime(newTime);
                }
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String currentTitle = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.NOW_PLAYING_TEXT");
                // An empty title becomes the no_track placeholder; while stopped, a new title is
                // kept blank as long as the placeholder is not showing.
                if (currentTitle != null && currentTitle.length() != 0) {
                    if (audioService != null &&
                            audioService.getState() == AudioService.PlaybackState.Stopped &&
                            statusText != null &&
                            !statusText.equals(getString(R.string.no_track))) {
                        // Keep the title cleared while stopped
                        currentTitle = "";
                    }
                } else {
                    currentTitle = getString(R.string.no_track);
                }
                setTrackTitle(currentTitle);
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.ERROR".equals(action)) {
                // Errors replace the track title until the next title update.
                String errorMessage = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Receives PlaylistManager results and installs the loaded or expanded playlist in the
     * activity and, when it was already using this list, in the service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Check whether the service is using this activity's playlist
                boolean isCurrentPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode newRepeatMode = getRepeatMode();
                Playlist.ShuffleMode newShuffleMode = getShuffleMode();
                Playlist newPlaylist = Audio287232_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    // A loaded playlist keeps the user's repeat and shuffle choices rather than
                    // the saved ones.
                    playlist.repeatMode = newRepeatMode;     // Retain the user's current repeat mode
                    playlist.shuffleMode = newShuffleMode;   // Retain the user's current shuffle mode
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // Saving right away writes the list back with the current modes.
                    savePlaylist();

                    // Pass the newly-loaded playlist to the service
                    if (isCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    updateSeekBar();
                    if (audioService != null && isCurrentPlaylistPlaying()) {
                        // Blink the elapsed time if playback is paused
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (titleBlinker != null) {
                                titleBlinker.start();
                            }
                        }
                    }
                }
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // The playlist wasn't loaded, so expand it
                expandPlaylist();
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Check whether the service is using this activity's playlist
                boolean isCurrentPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode newRepeatMode = getRepeatMode();
                Playlist.ShuffleMode newShuffleMode = getShuffleMode();
                Playlist newPlaylist = Audio287232_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    // Active playlist has changed, so update the UI
                    playlist = newPlaylist;
                    playlist.repeatMode = newRepeatMode;     // Retain the user's current repeat mode
                    playlist.shuffleMode = newShuffleMode;   // Retain the user's current shuffle mode
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // Pass the newly-expanded playlist to the service
                    if (isCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // The spinner is hidden even when no playlist arrived; the manager already saved
                // the expanded list, as SAVE_AFTER_EXPANDING asked.
                hideRefreshAction();
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287232.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // The STATUS extra is a PlaylistStatus name; only ERROR_EXPANDING affects the
                    // UI, by hiding the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Local broadcast manager for this process; set in onCreate and used to register and
     * unregister the three receivers.
     */
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(foregroundColor);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
}

/*
 * Runs an audio playlist screen. It builds or loads a Playlist, shows it in a RecyclerView, and
 * passes play, pause, stop, skip, shuffle and repeat choices to a bound AudioService, mostly as
 * startService intents. onStart binds the player service and registers three local broadcast
 * receivers; onStop saves an expandable playlist, unbinds and unregisters them. Most
 * service-driven UI updates therefore arrive between those two calls. A playlist comes either
 * straight from resource arrays or, when expandable, from a playlist manager service that loads,
 * expands and saves a JSON file, then hands the result back through a shared static playlist and a
 * broadcast. A per-track context menu sets ringtones after a write-settings and storage permission
 * chain, shares text, fetches metadata for an info dialog and drives an audio cache service, while
 * shuffle and repeat modes persist in shared preferences and are mirrored onto both this screen's
 * playlist and the service's.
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
import android.content.res.Resources;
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

import java.io.IOException;

/**
 * The activity is its own click, track-click and context-menu listener for the list adapter, so
 * all user input arrives in the methods below. Transport commands are mostly sent as intents
 * addressed to the service class. Playlist assignment, start index, autoplay, shuffle and repeat
 * are set directly on the bound service object, so those calls only take effect while audioService
 * is non-null.
 */
public class Audio287264 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.OnTrackClickListener, AudioListAdapter.ContextMenuListener {
    private static boolean defaultEnabled = true;
    /**
     * Static, so every instance of this screen shares it; within this class only isParentReachable
     * uses it.
     */
    private static AndromoActivity.ActivityHelper activityHelper =
            new AndromoActivity.ActivityHelper();
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * -1 means the theme index hasn't been resolved yet. onCreate fills it from ThemeResolver.
     * Both share paths later use it to put the theme's name in the fallback text when no track
     * text is available.
     */
    int themeId = -1;
    /**
     * Assigned by playerConnection once the bind completes and cleared in onDestroy. Nearly every
     * control path checks it for null first and quietly does nothing without it, so taps made
     * before the bind completes are ignored.
     */
    private AudioService audioService;
    /**
     * Refreshed from PodcastPreferences at the start of every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Local broadcast manager obtained in onCreate; onStart registers receivers on it and onStop
     * removes them, so it must exist before the first onStart.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The ringtone request being carried across permission dialogs and result callbacks:
     * pendingType is 1 for ringtone, 2 for notification, 3 for alarm, and pendingIndex is the
     * playlist position. Both are -1 when nothing is pending. They must outlive a round trip to
     * the system settings screen or permission prompt, because the answer comes back in a separate
     * callback with no item attached.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;
    /**
     * The playlist shown in the list. It may be built in onCreate, replaced by the manager's
     * shared playlist on a LOADED or EXPANDED broadcast, or swapped for the service's own object
     * in onServiceConnected when the two match. It stays null while an expandable playlist is
     * still loading.
     */
    private Playlist playlist;
    private AudioCacheOperations audioCacheOperations;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private String statusText;
    private Toast toast = null;
    /**
     * Tint for the play, pause, previous and next buttons and the title and time texts. It starts
     * at the value shown and applyThemeColors, which onCreate calls, replaces it from the toolbar
     * theme or from the color it is given.
     */
    private int primaryColor = -536870913;
    /**
     * Tint for the shuffle and repeat indicators in their off state. applyThemeColors first copies
     * primaryColor into it, then refines it from the toolbar theme style when that attribute
     * exists.
     */
    private int secondaryColor = -536870913;
    /**
     * Background color for the music controls bar, stored only when onToolbarSwatchReady receives
     * something other than -1.
     */
    private int toolbarSwatch;
    /**
     * serviceBound turns true in onServiceConnected. bindPending marks a bindService call already
     * issued, so onStart doesn't issue a second one while the first is still in flight. onStop
     * unbinds when either flag is set and then clears both, keeping bind and unbind paired.
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * True when Playlist.isExpandable reports that the track resource arrays need expanding by the
     * playlist manager rather than being built directly. It is kept in the saved state and decides
     * whether onRestart reloads and onStop saves the JSON playlist.
     */
    private boolean playlistExpandable;
    /**
     * Asks refreshAdapter or the service connection to start track 0 once both a playlist and the
     * service exist; each of them clears it after acting.
     */
    private boolean playFromStart;
    private boolean retaining;
    /**
     * refreshItem is the toolbar refresh action, which exists only when needRefreshAction is true.
     * refreshAnimating remembers that a refresh animation was requested before the menu existed,
     * so onCreateOptionsMenu can start it once refreshItem is found. Both flags are saved across
     * recreation.
     */
    private MenuItem refreshItem;
    private boolean refreshAnimating;
    private boolean needRefreshAction;
    private View trackInfoView;
    /**
     * The track info dialog (id 2) is rebuilt from these fields in onPrepareDialog. They are
     * filled by showTrackInfo and written to and read from the saved state, so the dialog
     * reappears with the same contents and scroll offset after a configuration change.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose metadata is being fetched for the progress dialog (id 3). Non-null means a
     * fetch is under way or about to start. It is saved as a parcelable, and onCreate uses its
     * presence to pick a zero max age when loading the playlist.
     */
    AudioItem pendingTrack;
    /**
     * The running metadata AsyncTask, kept so the progress dialog's cancel and onDestroy can
     * cancel it; showTrackInfo clears it when results arrive.
     */
    MetadataTask metadataTask;
    /**
     * URL of the last stream whose metadata fetch reported an error through onError.
     * isDifferentFromLast compares against it, so asking again for the same stream shows empty
     * metadata instead of starting another fetch. Declared volatile so a write made on one thread
     * is seen by reads on another.
     */
    volatile String lastBadHtml;
    /**
     * Current phase of the paused-time blink; the blinkTimer runnable flips it on each tick.
     */
    private boolean blinkOn = false;
    /**
     * Created with the activity, so it posts to the main thread. showTrackInfo and the metadata
     * error paths use it to run dialog work after the current call returns.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1; // Not known
    private AudioCacheService audioCacheService;
    /**
     * cacheBound and audioCacheService are set by cacheConnection. While audioCacheService is
     * null, the cache menu actions fall back to sending intents to the cache service class.
     */
    private boolean cacheBound;
    /**
     * onStop cancels this and sets it to null.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Track index taken from the AutoPlayTrack intent extra, -1 for none. Whichever of
     * refreshAdapter and onServiceConnected first sees both a playlist and the service consumes it
     * and resets it to -1, so it fires at most once per launch.
     */
    private int autoPlayTrack = -1;
    /**
     * Bound in onStart and, when needed, in playTrack. On connect it adopts the service, refreshes
     * the UI and reconciles the two playlists. A service with no playlist, or an empty one, is
     * given ours. A service already holding a matching playlist becomes the source of truth: our
     * reference and the adapter switch to the service's object, so both sides then read and write
     * one shared Playlist.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder carries the service through serviceRef. The result of get() goes into
            // audioService, which the code below null-checks before each use.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // Update our UI based on the state of the service.
            updateUi();

            // If the current playlist is paused, blink the time display.
            if (audioService != null && isCurrentPlaylistPlaying()) {
                AudioService.PlaybackState playbackState = audioService.getState();

                // Only a paused session on this playlist starts blinking the time label; other
                // states leave it as updateUi just set it.
                if (playbackState == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            }

            // Make sure the service has a playlist -- if not, assign ours to it.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();

                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    // Every hand-over in this class sets startIndex back to 0 and autoplay off
                    // together with the playlist, and this one does the same.
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                } else {
                    if (playlist.matches(servicePlaylist)) {
                        // Update our reference to reflect the service's playlist.
                        playlist = servicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        // Also, update the adapter to show the new playlist.
                        AudioListAdapter adapter =
                                (AudioListAdapter) recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // A pending auto-play track starts only if the service is stopped, or paused on a
                // different playlist, so an active session on this playlist isn't interrupted.
                // Example: the service is paused on this same playlist and autoPlayTrack is 3;
                // nothing plays and autoPlayTrack still drops to -1. playFromStart is cleared in
                // both cases, so a stale request can't fire later.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(servicePlaylist))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    playFromStart = false;
                } else if (playFromStart) {
                    playTrack(0);
                    playFromStart = false;
                }
            }
            // Icons are refreshed even when no playlist exists yet, because getShuffleMode and
            // getRepeatMode can answer from preferences or the service alone.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared here; onDestroy is what sets audioService to null.
            serviceBound = false;
        }
    };
    /**
     * On connect it keeps the cache service, switches it to the shared cache file name and merges
     * the file named for this screen into it. On disconnect it clears the bound flag and the cache
     * operations reference.
     */
    private ServiceConnection cacheConnection =
            new ServiceConnection() {
                @Override
                public final void onServiceConnected(ComponentName name, IBinder service)
                {
                    ServiceBinder binder = (ServiceBinder) service;
                    audioCacheService = (AudioCacheService) binder.serviceRef.get();
                    cacheBound = true;
                    audioCacheService.switchTo("audio_cache.dat");
                    audioCacheService.mergeAndDelete("Audio287264_cache.dat");
                }

                @Override
                public final void onServiceDisconnected(ComponentName name) {
                    cacheBound = false;
                    audioCacheOperations = null;
                }
            };
    /**
     * Each tick toggles the current-time label between visible and invisible, and does nothing
     * while the label hasn't been looked up. Paused states start it; stopBlink stops it and forces
     * the label visible again.
     */
    private BlinkTimer blinkTimer =
            new BlinkTimer(new Runnable() {
                @Override
                public final void run() {
                    if (currentTimeView != null) {
                        currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                        blinkOn = !blinkOn;
                    }
                }
            });
    /**
     * Moves the seek bar and time label to the service's position, then posts itself again 1000 ms
     * later while the service reports playing. When playback stops it simply isn't posted again,
     * so it needs no explicit cancel. A position of -1 shows 0:00 on the label.
     */
    private Runnable progressTicker =
            new Runnable() {
                @Override
                public final void run() {
                    if (audioService != null) {
                        if (seekBar != null) {
                            int seekPos = audioService.getCurrentPosition();
                            if (seekPos != -1) {
                                seekBar.setProgress(seekPos);
                                String progress = TimeFormatter.format(seekPos);
                                setCurrentTimeText(progress);
                            } else {
                                seekBar.setProgress(seekPos);
                                setCurrentTimeText("0:00");
                            }
                            if (audioService.isPlaying()) {
                                // postDelayed on the seek bar ties the next tick to that view's
                                // message queue.
                                seekBar.postDelayed(Audio287264.this.progressTicker, 1000);
                            }
                        }
                    }
                }
            };

    /**
     * Second step of setting a ringtone, notification or alarm sound: make sure external-storage
     * write permission is granted, then call setRingtone. Menu type 1, 2 and 3 become
     * RingtoneManager types 1, 2 and 4. When permission is missing it either shows a rationale
     * dialog first or asks straight away. type is used as the request code so that
     * onRequestPermissionsResult can finish the job with pendingIndex. Callers reach it after
     * canWriteSettings, or from onActivityResult.
     */
    private void requestAudioPermission(final int type, int selectedItem) {
        // Stored before any dialog opens, because the user's answer arrives in a separate callback
        // that only knows the request code.
        pendingType = type;
        pendingIndex = selectedItem;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE") !=
                PackageManager.PERMISSION_GRANTED)
        {
            boolean needRationale =
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            "android.permission.WRITE_EXTERNAL_STORAGE");

            if (needRationale) {
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // The request code is pendingType, which
                                        // onRequestPermissionsResult matches in its cases 1 to 3.
                                        ActivityCompat.requestPermissions(Audio287264.this,
                                                new String[] {"android.permission.WRITE_EXTERNAL_STORAGE" },
                                                pendingType);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        // Declining, or any other button code, drops the request
                                        // so no later callback acts on it.
                                        pendingType = -1;
                                        pendingIndex = -1;
                                        break;
                                    }
                                    default: {
                                        pendingType = -1;
                                        pendingIndex = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingType = -1;
                                pendingIndex = -1;
                            }
                        });
                // Returning here leaves the rest to the dialog buttons; the direct request below
                // runs only when no rationale is needed.
                return;
            } // Otherwise, fall through and request permission directly.
            ActivityCompat.requestPermissions(Audio287264.this,
                    new String[] {"android.permission.WRITE_EXTERNAL_STORAGE" },
                    type);
        }
        else {
            // Permission is already held, so act now and clear the pending pair. A type outside 1
            // to 3 sets nothing but still clears the pair.
            switch (type) {
                case 1: {
                    setRingtone(selectedItem, 1);
                    break;
                }
                case 2: {
                    setRingtone(selectedItem, 2);
                    break;
                }
                case 3: {
                    // Menu type 3 is the alarm, which is RingtoneManager.TYPE_ALARM, 4.
                    setRingtone(selectedItem, 4);
                    break;
                }
            }
            pendingType = -1;
            pendingIndex = -1;
            return;
        }
    }

    /**
     * OK and Cancel share one click listener, which tells them apart by the which argument.
     * Dismissing the dialog with back or an outside touch goes to cancelListener instead, so
     * callers must reset their state in both places.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Example: title "Am I Blue", album "Jazz", no artist, year "1929" gives "Am I Blue (Jazz,
     * 1929)". A remote item gets a space and its uri appended. Without a title, the uri alone is
     * used. A non-empty result is wrapped in listening_to.
     */
    private String getListeningText(AudioItem item) {
        String message = "";

        if (item != null) {
            String temp = item.title;
            if (temp != null && temp.length() > 0) {
                StringBuilder sb = new StringBuilder(temp);
                // Make it "Am I Blue (Jazz, Standards, 1929)"
                boolean hasAlbum = item.album != null && item.album.length() > 0;
                boolean hasArtist = item.artist != null && item.artist.length() > 0;
                boolean hasYear = item.year != null && item.year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    sb.append(" (");
                    if (hasAlbum) {
                        sb.append(item.album);
                        if (hasArtist) {
                            sb.append(", ");
                            sb.append(item.artist);
                            if (hasYear) {
                                sb.append(", ");
                                sb.append(item.year);
                            }
                        } else {
                            // No artist. What about year?
                            if (hasYear) {
                                sb.append(", ");
                                sb.append(item.year);
                            }
                        }
                    } else {
                        // No album — do we have an artist?
                        if (hasArtist) {
                            sb.append(item.artist);
                            if (hasYear) {
                                sb.append(", ");
                                sb.append(item.year);
                            }
                        } else {
                            // No album or artist.
                            if (hasYear) {
                                sb.append(item.year);
                            }
                        }
                    }
                    sb.append(")");
                }
                message = sb.toString();
                if (item.isRemote()) {
                    if (message.length() > 0) {
                        message += " ";
                    }
                    message += item.uri;
                }
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    message = item.uri;
                }
            }
        }
        // listening_to receives the built text as its format argument. An empty build returns an
        // empty string rather than a bare prefix, so callers can detect it and put in their own
        // fallback.
        return message.length() > 0 ? getString(R.string.listening_to, message) : "";
    }

    @Override
    public final void onTrackClick(int position) {
        // Negative positions are ignored, so nothing plays and no event is logged.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
        // Logs a Play event with this screen's key after the track has been requested.
        Analytics.logEvent("Audio", "Play", "Audio287264");
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    public String[] getParentClassNamesArray() {
        Resources res = getResources();
        return res.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Checks reachability through the shared static helper with the key "material".
        boolean result = activityHelper.isReachable(this, "material");
        return result;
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
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio287264_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void onToolbarSwatchReady(final int toolbarSwatch,
                                        final int titleColor0)
    {
        int titleColor = titleColor0;
        if (toolbarSwatch != -1) {
            this.toolbarSwatch = toolbarSwatch;
            // The controls bar is looked up by the id the stub had in onCreate; when nothing
            // carries that id, the background is skipped.
            final LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);

            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(this.toolbarSwatch);
            }
        }

        // Apply the given foreground color, or calculate one from the toolbar
        // theme if the color parameter is -1.
        applyThemeColors(titleColor);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50: {
                boolean havePermission = canWriteSettings();

                if (havePermission) {
                    // Continue with the pending request.
                    if (pendingType != -1 && pendingIndex != -1) {
                        requestAudioPermission(pendingType, pendingIndex);
                    }
                } else {
                    // Clear pending request.
                    pendingType = -1;
                    pendingIndex = -1;
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service gets our playlist before the play intent, so the TRACK_INDEX
                    // extra refers to positions in this list. Without a playlist the index sent is
                    // 0.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    Intent intent =
                            new Intent(audioService.getPlayAction(),
                                    null,
                                    this,
                                    audioService.getClass());
                    int startIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TRACK_INDEX", startIndex);
                    intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audio287264");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // isCurrentPlaylistPlaying also guarantees audioService is non-null, which the
                // intent below relies on.
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPrevAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        // Moving the index without the service only changes what is marked
                        // current; notifyDataSetChanged redraws the rows so the marker moves.
                        playlist.previous();
                        RecyclerView.Adapter adapter =
                                recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter =
                                recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode currentRepeat = getRepeatMode();
                // Example: OFF becomes ONE_TRACK, then ALL_TRACKS, then OFF. Each step goes
                // through setRepeatMode, which stores it and shows its toast.
                switch (currentRepeat) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The item id carries the playlist position and the group id picks the action, as set in
        // onCreateTrackContextMenu. An id of -1 is not ours and goes to super.
        if (i != -1) {
            int groupId = item.getGroupId();
            // Track info stores the item and opens the progress dialog 3, whose onPrepareDialog
            // starts the metadata fetch. Without a playlist or item nothing opens, but the
            // selection still counts as handled.
            if (groupId == 6) {
                // Track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(i);
                    if (audioItem != null) {
                        pendingTrack = audioItem;
                        showDialog(3);
                    }
                }
                return true;
            }

            boolean logPlay = false;
            Intent intent = null;

            switch (groupId) {
                // Ringtone, notification and alarm need the write-settings grant first on API 23
                // and later, then storage permission. Each branch records type and position so the
                // flow can resume after the system screen or permission prompt. A disabled option
                // does nothing but is still reported handled.
                case 1: {
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestAudioPermission(1, i);
                        } else {
                            requestWriteSettingsPermission(1, i);
                        }
                    }
                    break;
                }
                case 2: {
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestAudioPermission(2, i);
                        } else {
                            requestWriteSettingsPermission(2, i);
                        }
                    }
                    break;
                }
                case 3: {
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestAudioPermission(3, i);
                        } else {
                            requestWriteSettingsPermission(3, i);
                        }
                    }
                    break;
                }
                case 4: {
                    // Share builds plain text from the item and falls back to the theme name when
                    // getListeningText returns nothing. Missing playlist or item shows an error
                    // toast and starts nothing.
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(i);
                            if (audioItem != null) {
                                String text = getListeningText(audioItem);
                                if (text.length() == 0) {
                                    text =
                                            getString(R.string.listening_to,
                                                    ThemeResolver.getName(this, themeId));
                                }

                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).
                                    show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                // Groups 14 and 15 both play the track at the given position and log a Play event.
                case 14:
                case 15: {
                    playTrack(i);
                    logPlay = true;
                    break;
                }
                // Pause and stop reach the service only when it is playing this playlist and the
                // item is the current one.
                case 16: {
                    // Pause
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
                        // Pause and stop also set the service's startIndex back to 0 and autoplay
                        // off before sending the intent.
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);

                        intent =
                                new Intent(audioService.getPauseAction(),
                                        null,
                                        this,
                                        audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case 17: {
                    // Stop
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);

                        intent =
                                new Intent(audioService.getStopAction(),
                                        null,
                                        this,
                                        audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                // Restart: if this is the current track of the playlist the service holds, seek to
                // 0 and reset the cache service's stored progress for its URL. Otherwise only that
                // stored progress is reset, and only when the cache service is bound. The list
                // redraws only if something changed.
                case 18: {
                    // Restart
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress2(playlist.getUrl(i), 0);
                            }
                            changed = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress2(playlist.getUrl(i), 0);
                                changed = true;
                            }
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter =
                                    recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Download and play builds a PendingIntent that will later tell AudioService to
                // play position i of this playlist. It carries the playlist id, the manager's
                // action prefix, the title and a second PendingIntent that reloads the saved JSON
                // playlist. This is handed to the cache service along with the download. Live
                // streams and items that aren't downloadable are skipped without a message.
                case 11: {
                    // Download and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // Each of the two PendingIntents draws its own request code from
                            // RequestCodes.next().
                            int requestCode = RequestCodes.next();
                            Playlist currentPlaylist = playlist;
                            String title = audioItem.title;
                            Intent autoPlay = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.audio.action.PLAY",
                                    null, this, AudioService.class);
                            autoPlay.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TRACK_INDEX", i);
                            autoPlay.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                autoPlay.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYLIST_ID",
                                        currentPlaylist.id);
                            }
                            autoPlay.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audio287264_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                autoPlay.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TITLE", title);
                            }
                            Intent load = Audio287264_PlaylistManager.createLoadIntent(this,
                                    "Audio287264_playlist.json");
                            PendingIntent loadIntent = PendingIntent.getService(this,
                                    RequestCodes.next(),
                                    load,
                                    0);
                            autoPlay.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYLIST_LOAD_INTENT",
                                    loadIntent);

                            PendingIntent pendingIntent =
                                    PendingIntent.getService(this,
                                            requestCode,
                                            autoPlay,
                                            0);

                            if (pendingIntent != null) {
                                // With a bound cache service the download is requested directly.
                                // Otherwise the same request goes out as a DOWNLOAD intent
                                // carrying the URI, autoplay on and the PendingIntent;
                                // startService also starts the service if it isn't running.
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.uri,
                                            false,
                                            true,
                                            pendingIntent);
                                } else {
                                    Intent cacheIntent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", audioItem.uri);
                                    cacheIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(cacheIntent);
                                }
                                // Play is logged once the download is handed off, not when
                                // playback actually starts.
                                logPlay = true;
                            } else {
                                // getService returned null, so neither the download nor playback
                                // is started.
                                Toast.makeText(this,
                                        R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                // Queue for download works like download and play but without autoplay, and uses
                // enqueueDownload when the cache service is bound.
                case 12: {
                    // Queue for download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (audioCacheService == null) {
                                Intent cacheIntent =
                                        new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                cacheIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", audioItem.uri);
                                // Do not autoplay
                                cacheIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            } else {
                                audioCacheService.enqueueDownload(audioItem.uri);
                            }
                        }
                    }
                    break;
                }
                // Cancel needs a bound cache service; with none the selection is still reported
                // handled.
                case 13: {
                    // Cancel download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                }
                // Delete from cache sends a DELETE intent when the cache service isn't bound, or
                // calls it directly when it is.
                case 19: {
                    // Delete from cache
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            if (audioCacheService == null) {
                                Intent cacheIntent =
                                        new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.DELETE",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                cacheIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", audioItem.uri);
                                startService(cacheIntent);
                            } else {
                                audioCacheService.deleteCachedFile(audioItem.uri);
                            }
                        }
                    }
                    break;
                }
                // Unknown groups go to super; every known group falls through to the true return
                // below.
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            // Only the play actions set logPlay: groups 14 and 15, and group 11 when its
            // PendingIntent is created.
            if (logPlay) {
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audio287264");
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audio287264_activity_title);

        // Set up the controls, listeners, etc.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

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

        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton)findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // Rows don't change the RecyclerView's own size, so it can skip some layout work.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        // Load XML theme resources
        if (themeId == -1) {
            themeId = ThemeResolver.getThemeIndex(this);
        }

        boolean willGetTrackInfoDialog = false;

        if (savedInstanceState != null) {
            // An open info dialog or an unfinished metadata fetch both count as expecting the info
            // dialog.
            willGetTrackInfoDialog = showingTrackInfo =
                    savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml =
                    savedInstanceState.getString("LastBad7Html");
            pendingTrack =
                    (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                willGetTrackInfoDialog = true;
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
            refreshAnimating =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                    savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                    savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        playFromStart = false;

        // Our own load is started only when the playlist manager isn't already loading or
        // expanding; otherwise its broadcast will deliver the playlist to PlaylistManagerReceiver.
        if (!Audio287264_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Audio287264_track_types,
                            R.array.Audio287264_track_files);
            if (playlistExpandable) {
                // Load the expandable JSON playlist.
                needRefreshAction = true;
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, or one day. When the info dialog is showing
                // or expected, 0 is passed instead.
                long maxAgeMillisecs = !showingTrackInfo && !willGetTrackInfoDialog ? 24 * 60 * 60 * 1000 : 0;
                loadPlaylist(maxAgeMillisecs);
            } else {
                // Build the playlist from the resource arrays.
                Playlist.PlaylistBuilder builder =
                        new Playlist.PlaylistBuilder(this);

                // The same name, modes and owner class are used in expandPlaylist.
                builder.name = "Audio287264/playlist_2";

                Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this,
                        R.array.Audio287264_track_files,
                        R.array.Audio287264_track_titles,
                        R.array.Audio287264_track_descriptions,
                        R.array.Audio287264_track_types);

                resourceBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                // The owner class name is stored on the built playlist.
                resourceBuilder.ownerClassName = getClass().getName();

                playlist = resourceBuilder.build();

                // This branch has a playlist immediately, so the adapter and any pending auto-play
                // can run now.
                refreshAdapter();
            }
        } else {
            // On a fresh start during a manager load the flags are computed here; after recreation
            // they already came from the saved state.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Audio287264_track_types,
                                R.array.Audio287264_track_files);
            }

            // While expanding, the refresh animation is started. If the menu doesn't exist yet,
            // startRefreshAnimation leaves refreshAnimating set so onCreateOptionsMenu starts it.
            if (Audio287264_PlaylistManager.isExpanding(this)) {
                // Show the indeterminate ActionBar progress.
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay();
        if (display != null) {
            // The rotation is stored in displayRotation, which starts at -1 until a display is
            // found here.
            displayRotation = display.getRotation();
        }

        // -1 makes applyThemeColors take its colors from the toolbar theme, so the controls are
        // tinted before any swatch arrives.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2: {
                // Inflated without a parent and kept in a field so onPrepareDialog and
                // onSaveInstanceState can reach its children.
                trackInfoView =
                        LayoutInflater.from(this).inflate(R.layout.audio_track_info,
                                null);
                dialog =
                        new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).
                                setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialog,
                                                                      int which)
                                            {
                                                showingTrackInfo = false;
                                            }
                                        }).
                                setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public final void onCancel(DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                }).
                                create();
                break;
            }
            case 3: {
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                if (metadataTask != null) {
                                    metadataTask.cancel(true);
                                    metadataTask = null;
                                    pendingTrack = null;
                                    removeDialog(3);
                                }
                            }
                        });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        MenuItem item;
        if (shareMenuEnabled) {
            item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshAnimating) {
                // We were refreshing a playlist before the menu was (re)created.
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        pendingTrack = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode currentRepeat;

        switch (item.getItemId()) {
            // Always shows the no-current-track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            case R.id.refresh: {
                // Save the current list position and refresh/expand the playlist.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audio287264");
                break;
            }
            case R.id.shuffle_mode_off: {
                // Set shuffle mode
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                // Set shuffle mode
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                // Set repeat mode
                if (playlist != null) {
                    currentRepeat = Playlist.RepeatMode.OFF;
                    setRepeatMode(currentRepeat, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                // Set repeat mode
                if (playlist != null) {
                    currentRepeat = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(currentRepeat, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                // Set repeat mode.
                if (playlist != null) {
                    currentRepeat = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(currentRepeat, null);
                } else {
                    handled = false;
                }
                break;
            }
            // Share prefers the service's now-playing text plus the URI of a remote current item.
            // Otherwise it uses the playlist's current item through getListeningText. With neither
            // it uses the theme's name. A now-playing text equal to no_track counts as empty.
            case R.id.share: {
                String text = "";

                // Try to get the current track from the Service.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();

                    if (title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track)))
                    {
                        text =
                                getString(R.string.listening_to, title);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();

                    if (audioItem != null) {
                        if (audioItem.isRemote()) {
                            if (text.length() > 0) {
                                text += " ";
                            }
                            text += audioItem.uri;
                        }
                    }
                } else {
                    // There is no current track playing, but maybe some track in the playlist
                    // is selected.
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        text = getListeningText(playlist.getCurrentItem());
                    }
                }

                if (text.length() == 0) {
                    text = getString(R.string.listening_to, ThemeResolver.getName(this, themeId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
                break;
            }
            case R.id.stop: {
                // If we have an audio service connected, stop the current sound
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save the current position in the list in preferences, for the next time
        // we start.
        saveListPosition();

        retaining = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView tv;
                    tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        // An empty title falls back to track_has_no_title, so the title line
                        // always shows something.
                        String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle :
                                getString(R.string.track_has_no_title);
                        tv.setText(title);
                    }

                    View view;
                    view = trackInfoView.findViewById(R.id.artist_heading);
                    View view2 = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    view = trackInfoView.findViewById(R.id.album_heading);
                    view2 = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    view = trackInfoView.findViewById(R.id.year_heading);
                    view2 = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    view = trackInfoView.findViewById(R.id.shoutcast_heading);
                    view2 = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    view = trackInfoView.findViewById(R.id.description_heading);
                    view2 = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            // Since the scrollview isn't ready until the dialog is
                            // shown on the screen a post is required.
                            final ScrollView scrollView =
                                    (ScrollView)trackInfoView.findViewById(R.id.scrollview);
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
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Copied into a final local so the listeners and the posted runnable keep this track
            // even if pendingTrack is cleared or replaced meanwhile.
            final AudioItem currentTrack = pendingTrack;
            if (currentTrack != null) {
                if (currentTrack.type.isLiveStream()) {
                    // Just a radio stream
                    if (isDifferentFromLast(currentTrack.uri)) {
                        pendingTrack = currentTrack;
                        StreamMetadataTask streamTask =
                                new StreamMetadataTask(new MetadataTask.Listener() {
                                    @Override
                                    public void onMetadataLoaded(TrackMetadata metadata) {
                                        showTrackInfo(currentTrack, metadata);
                                    }

                                    @Override
                                    public void onError(String url, int code) {
                                        // Only the failing URL is recorded here; showTrackInfo
                                        // isn't called from this path.
                                        lastBadHtml = url;
                                    }
                                });
                        this.metadataTask = streamTask;
                        streamTask.execute(new String[] {currentTrack.uri});
                    } else {
                        // Just show not available.
                        showTrackInfo(currentTrack, TrackMetadata.empty());
                    }
                } else {
                    pendingTrack = currentTrack;

                    MetadataTask.Listener metadataListener =
                            new MetadataTask.Listener() {
                                @Override
                                public void onMetadataLoaded(TrackMetadata metadata) {
                                    showTrackInfo(currentTrack, metadata);
                                }
                            };

                    if (currentTrack.isAsset()) {
                        // For an asset, read the metadata through an AssetFileDescriptor.
                        AssetMetadataTask assetTask =
                                new AssetMetadataTask(metadataListener);
                        metadataTask = assetTask;
                        try {
                            String fileName = currentTrack.uri;
                            // playlist is still null while a restored list loads. A folder prefixes
                            // the asset name, e.g. folder "audio" and uri "a.mp3" open "audio/a.mp3".
                            String assetPath = (playlist != null) ? playlist.folder : null;
                            if (assetPath != null && !"".equals(assetPath)) {
                                fileName = assetPath + "/" + fileName;
                            }

                            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(fileName);
                            assetTask.execute(new AssetFileDescriptor[] {assetFileDescriptor});
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            metadataTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        showTrackInfo(currentTrack, TrackMetadata.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        NetworkMetadataTask networkTask =
                                new NetworkMetadataTask(metadataListener);
                        metadataTask = networkTask;
                        networkTask.execute(new String[] {currentTrack.uri});
                    }
                }
            } else {
                // Posted to the handler so the removal runs after this prepare call has returned.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // For the shuffle submenu...
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu shuffleModeSubmenu = shuffleModeItem.getSubMenu();
            if (shuffleModeSubmenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int itemId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem item = shuffleModeSubmenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        // For the repeat mode submenu...
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatModeSubmenu = repeatModeItem.getSubMenu();
            if (repeatModeSubmenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK: {
                        itemId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        itemId = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        break;
                    }
                }

                MenuItem item = repeatModeSubmenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults)
    {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays will be empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingIndex, 1);
                }
                break;
            }
            case 2: {
                // If request is cancelled, the result arrays will be empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingIndex, 2);
                }
                break;
            }
            case 3: {
                // If request is cancelled, the result arrays will be empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingIndex, 4);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // Clear the pending request
        pendingType = -1;
        pendingIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus playlistStatus =
                    Audio287264_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                long maxAgeMillisecs = 24 * 60 * 60 * 1000;
                loadPlaylist(maxAgeMillisecs);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView =
                        trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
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
        outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindPending) {
            bindPending = true;

            // Bind to AudioService
            Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Register the BroadcastReceivers.
        if (audioServiceReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.STATE_CHANGED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.POSITION_CHANGED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.TRACK_CHANGED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287264.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287264.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287264.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287264.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287264.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio287264_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // bindPending is included because a bind issued but not yet connected still has to be
        // undone.
        if (serviceBound || bindPending) {
            unbindService(playerConnection);
            serviceBound = false;
            bindPending = false;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        blinkTimer.stop();

        titleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * With -1, the primary color comes from the toolbar theme style and stays unchanged if that
     * theme attribute is missing. The secondary color starts equal to the primary and is refined
     * from the same style. Primary tints play, pause, previous, next and the title and time texts;
     * secondary tints shuffle and repeat. Views that aren't found are skipped.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int rid = ThemeAttrs.getResourceId(this, R.attr.toolbar_theme);

            if (rid != 0) {
                color = ThemeAttrs.getPrimaryColor(ThemeAttrs.getStyle(this, rid));
                this.primaryColor = color;
            }
        } else {
            this.primaryColor = color;
        }

        this.secondaryColor = primaryColor;

        int rid = ThemeAttrs.getResourceId(this, R.attr.toolbar_theme);

        if (rid != 0) {
            secondaryColor =
                    ThemeAttrs.getSecondaryColor(ThemeAttrs.getStyle(this, rid), primaryColor);
        }

        // Color the music controls to match.
        ImageView view = (ImageView)findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView)findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        // Title
        TextView textView = (TextView)findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        // Progress time
        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        // Previous
        ImageView prev = (ImageView)findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        // Next
        ImageView next = (ImageView)findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        // Total time
        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
    }

    /**
     * Asks the playlist manager to load Audio287264_playlist.json, passing the max age. The result
     * comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
     * PlaylistManagerReceiver answers NOT_LOADED by expanding.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287264.PlaylistManager.action.LOAD",
                null,
                this,
                Audio287264_PlaylistManager.class);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME",
                "Audio287264_playlist.json");
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Puts a playlist with this screen's name, modes and owner into the manager's shared slot,
     * then asks the manager to expand it from the four resource arrays and save it under the same
     * file name. The result is taken from getSharedPlaylist when PLAYLIST_EXPANDED arrives, and
     * the refresh animation runs until then or until ERROR_EXPANDING.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287264.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio287264_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Audio287264/playlist_2";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audio287264_PlaylistManager.setSharedPlaylist(builder.build());
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio287264_track_files);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio287264_track_titles);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio287264_track_descriptions);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio287264_track_types);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME",
                "Audio287264_playlist.json");
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(intent);

        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use, otherwise swaps the current playlist into it. Any caller
     * that replaces playlist calls this so the rows follow.
     */
    private void refreshAdapter() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist,
                        R.layout.audio_list_row_audio287264));
            }
            else {
                AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the saved scroll position first. Auto-play then starts only while the
            // service is stopped, or paused on a different playlist. autoPlayTrack is consumed
            // either way.
            restoreListPosition();
            if (playlist != null && audioService != null) {
                if (autoPlayTrack >= 0) {
                    boolean sameService = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !sameService)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                } else if (playFromStart) {
                    boolean sameService = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !sameService)) {
                        playTrack(0);
                    }
                } else {
                    // Nothing was pending, so return early and leave playFromStart as it is.
                    return;
                }
                playFromStart = false;
            }
        }
    }

    /**
     * Marks the index current, then, if the adapter has an item there and the service is known,
     * gives the service this playlist and sends a play intent for that index. When not bound, it
     * binds again with the same play intent and leaves the UI refresh to onServiceConnected.
     */
    private void playTrack(int selectedItem) {
        if (playlist != null) {
            playlist.setCurrentIndex(selectedItem);
        }

        // The item is read through the adapter rather than the playlist, so a position the adapter
        // can't resolve sends nothing.
        AudioListAdapter adapter =
                (AudioListAdapter) recyclerView.getAdapter();
        AudioItem item =
                adapter != null ?
                        (AudioItem) adapter.getItem(selectedItem) :
                        null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TRACK_INDEX", selectedItem);
            startService(intent);

            // Cleared so the next setTrackTitle looks the title view up again.
            titleView = null;
            if (!serviceBound) {
                bindPending = true;

                // Bind to AudioService (again)
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateUi();
        }
    }

    /**
     * Looks the total-time view up on first use and caches it. Nothing is set while the view can't
     * be found.
     */
    private void setTotalTimeText(String message) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(message);
        }
    }

    /**
     * Same lazy lookup as setTotalTimeText; blinkTimer and stopBlink use the cached
     * currentTimeView.
     */
    private void setCurrentTimeText(String message) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(message);
        }
    }

    /**
     * Always returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Background pass that brings each playlist item's cache entry in line with the files on
     * storage and the player state. It returns whether any entry changed, and onPostExecute
     * redraws the list in that case. It reads the activity through its activity field, which must
     * be set before execute, and stops between items once cancelled.
     */
    final class CacheSyncTask extends AsyncTask {
        Audio287264 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Bring the cache status of each playlist item in line with the files
            // on storage and the player state.
            boolean saveNeeded = false;

            // Without a playlist or a bound cache service there is nothing to check, and false
            // comes back.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean connected = NetworkState.isAvailable();
                boolean downloadable = NetworkState.isDownloadAllowed();

                if (activity.audioService != null) {
                    boolean currentTrackMatch =
                            activity.playlist.matches(activity.audioService.getPlaylist());
                    AudioItem currentTrack = null;

                    if (currentTrackMatch) {
                        currentTrack = activity.audioService.getCurrentItem();
                    } else {
                        // A placeholder, so item.isSameTrack() has an argument when the service plays
                        // another playlist; currentTrackMatch gates its use anyway.
                        currentTrack = AudioItem.empty();
                    }
                    // The item count is read once, before the loop.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount; ++i) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String key = item.uri;
                            // itemIsCurrent is used only together with currentTrackMatch.
                            boolean itemIsCurrent =
                                    item.isSameTrack(currentTrack);
                            if (activity.audioCacheService.hasEntry(key)) {
                                CacheItem cacheItem =
                                        activity.audioCacheService.getItem(key);
                                // A pinned entry stays pinned only if its file is found; otherwise
                                // it is unpinned and a save is flagged.
                                if (cacheItem.pinned) {
                                    boolean exists = false;
                                    if (connected) {
                                        if (activity.audioCacheService != null) {
                                            if (cacheItem.fileName != null &&
                                                    cacheItem.fileName.length() > 0)
                                            {
                                                java.io.File file =
                                                        new java.io.File(activity.
                                                                audioCacheService.
                                                                getFilePath(cacheItem.fileName));
                                                exists = file.exists();
                                            }
                                        }
                                    }
                                    if (!exists) {
                                        activity.audioCacheService.setPinned(key, false);
                                        saveNeeded = true;
                                    }
                                } else if (cacheItem.state ==
                                        CacheItem.CacheState.DOWNLOADED)
                                {
                                    boolean exists = false;
                                    if (connected) {
                                        if (activity.audioCacheService != null) {
                                            if (cacheItem.fileName != null &&
                                                    cacheItem.fileName.length() > 0)
                                            {
                                                java.io.File file =
                                                        new java.io.File(activity.
                                                                audioCacheService.
                                                                getFilePath(cacheItem.fileName));
                                                exists = file.exists();
                                            }
                                        }
                                    }
                                    if (exists) {
                                        activity.audioCacheService.setPinned(key, true);
                                    } else {
                                        activity.audioCacheService.
                                                setStatus(key, CacheItem.CacheState.NONE);
                                    }
                                    saveNeeded = true;
                                }
                                CacheItem.CacheState cacheStatus = cacheItem.state;
                                // cacheStatus is the state from the entry fetched above. A QUEUED
                                // entry is handed to the download queue again only while
                                // downloading is allowed and the item is downloadable and not a
                                // live stream.
                                if (downloadable && cacheStatus == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.enqueueDownload(item.uri);
                                    }
                                } else if ((cacheStatus == CacheItem.CacheState.PLAYING ||
                                        cacheStatus == CacheItem.CacheState.STREAMING) &&
                                        (!currentTrackMatch || !itemIsCurrent))
                                {
                                    // Don't leave a track that isn't current marked as playing.
                                    activity.audioCacheService.setStatus(key, CacheItem.CacheState.STOPPED);
                                    saveNeeded = true;
                                }
                            }
                            // For the current track of the playlist the service holds, the state
                            // follows the player: STREAMING or PLAYING while playing, PAUSED while
                            // paused. A stopped player leaves it unchanged.
                            if (currentTrackMatch) {
                                if (itemIsCurrent) {
                                    // Match the current track's cache status to the player state.
                                    if (activity.audioService.isPlaying()) {
                                        if (activity.audioService.isStreaming()) {
                                            activity.audioCacheService.
                                                    setStatus(key, CacheItem.CacheState.STREAMING);
                                        } else {
                                            activity.audioCacheService.
                                                    setStatus(key, CacheItem.CacheState.PLAYING);
                                        }
                                        saveNeeded = true;
                                    } else if (activity.audioService.isPaused()) {
                                        activity.audioCacheService.
                                                setStatus(key, CacheItem.CacheState.PAUSED);
                                        saveNeeded = true;
                                    }
                                }
                            }
                        }
                    }
                } else { // No audioService...
                    // Without a service only the file checks run; no player state is applied.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount; ++i) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String key = item.uri;
                            if (activity.audioCacheService.hasEntry(key)) {
                                CacheItem cacheItem =
                                        activity.audioCacheService.getItem(key);
                                if (cacheItem.pinned) {
                                    boolean exists = false;
                                    if (connected) {
                                        if (activity.audioCacheService != null) {
                                            if (cacheItem.fileName != null &&
                                                    cacheItem.fileName.length() > 0)
                                            {
                                                java.io.File file =
                                                        new java.io.File(activity.
                                                                audioCacheService.
                                                                getFilePath(cacheItem.fileName));
                                                exists = file.exists();
                                            }
                                        }
                                    }
                                    if (!exists) {
                                        activity.audioCacheService.setPinned(key, false);
                                        saveNeeded = true;
                                    }
                                } else if (cacheItem.state ==
                                        CacheItem.CacheState.DOWNLOADED)
                                {
                                    boolean exists = false;
                                    if (connected) {
                                        if (activity.audioCacheService != null) {
                                            if (cacheItem.fileName != null &&
                                                    cacheItem.fileName.length() > 0)
                                            {
                                                java.io.File file =
                                                        new java.io.File(activity.
                                                                audioCacheService.
                                                                getFilePath(cacheItem.fileName));
                                                exists = file.exists();
                                            }
                                        }
                                    }
                                    if (exists) {
                                        activity.audioCacheService.setPinned(key, true);
                                    } else {
                                        activity.audioCacheService.
                                                setStatus(key, CacheItem.CacheState.NONE);
                                    }
                                    saveNeeded = true;
                                }
                            }
                        }
                    }
                }
            }
            return saveNeeded;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean saveNeeded = (Boolean)result;
            if (!isCancelled() && saveNeeded) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter =
                            activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    // Return true if our playlist is the one the service is using.
    private boolean isCurrentPlaylistPlaying() {
        // Matching is by Playlist.matches only, so a paused or stopped service holding this
        // playlist still returns true.
        return audioService != null && playlist != null &&
                playlist.matches(audioService.getPlaylist());
    }

    private static boolean isStorageMounted() {
        // setRingtone refuses to act when external storage isn't in the MEDIA_MOUNTED state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean canWriteSettings() {
        // Settings.System.canWrite exists from API 23; on older versions the result stays true.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= 23) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    private boolean hasPhoneService() {
        // A device with no phone type returns false. When no TelephonyManager is available the
        // answer is true, so the ringtone option stays offered.
        boolean isPhone = false;
        TelephonyManager tm =
                (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int phoneType = tm.getPhoneType();
            if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
                isPhone = true;
            }
        } else {
            // We can't tell.
            isPhone = true;
        }
        return isPhone;
    }

    // Brings the service's playlist in line with a newly loaded playlist.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.checkState();

                // When the service already holds our current object there is nothing to remap.
                // Otherwise a service playlist that doesn't match the new one returns early and
                // keeps its own playlist untouched.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if it still points at the item being played.
                    // Otherwise the item is looked up in the new playlist with indexOf, then by
                    // URI. Example: the service index is 4 but its current item X now sits at
                    // position 2 of the new list, so the new playlist's index becomes 2.
                    int index = servicePlaylist.getCurrentIndex();
                    boolean sameIndex = index != -1 &&
                            AudioItem.areSame(servicePlaylist.getItem(index),
                                    audioService.getCurrentItem());
                    if (!sameIndex) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index that isn't valid, such as -1, leaves the new playlist's current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Make sure the playback state is synced.
                newPlaylist.playbackState = audioService.getState();
            }

            // Reached when servicePlaylist is null too, so a service without a playlist always gets the new
            // one.
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Updates the controls from service broadcasts and drops every broadcast while the service
     * holds another playlist. STATE_CHANGED maps each playback state onto buttons, seek bar,
     * blinking and title, then redraws the list. POSITION_CHANGED moves the seek bar and label.
     * NOW_PLAYING_TEXT_CHANGED updates the title, and ERROR shows its message as the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Ignore broadcasts when the service isn't playing our playlist.
            if (!isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.STATE");
                intent.getIntExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYER_TYPE", 0);

                // valueOf requires the extra to be an exact PlaybackState name; a null or unknown
                // value throws.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);

                switch (playbackState) {
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        // Preparing counts as playing for the buttons, so pause shows while the
                        // track loads.
                        updatePlayPauseButtons(true);
                        stopBlink();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        // The seek bar may have been dropped in onStop, so it is looked up again
                        // before being reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlink();

                        // Stopped clears the title unless it already reads no_track.
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                        }

                        break;
                    }
                    case Playing: {
                        updateUi();
                        updatePlayPauseButtons(true);
                        stopBlink();

                        break;
                    }
                    case Paused: {
                        // Paused shows play, and the time label blinks until the next state change
                        // calls stopBlink.
                        updatePlayPauseButtons(false);

                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }

                        break;
                    }
                    default: {
                        break;
                    }
                }
                RecyclerView.Adapter adapter =
                        recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int pos =
                            intent.getIntExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);

                    String timeStr = TimeFormatter.format(pos);
                    setCurrentTimeText(timeStr);
                }
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String message =
                        intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.NOW_PLAYING_TEXT");

                // An empty message shows no_track. While the service is stopped, a real message is
                // blanked unless the title currently reads no_track.
                if (message == null || message.length() == 0) {
                    message = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                            if (statusText != null) {
                                if (!statusText.equals(getString(R.string.no_track))) {
                                    message = "";
                                }
                            }
                        }
                    }
                }
                setTrackTitle(message);
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do.
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.broadcast.ERROR".equals(action)) {
                String message =
                        intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent response) {
            String action = response.getAction();
            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * LOADED and EXPANDED both adopt the manager's shared playlist, reapply the stored modes, sync
     * it into the service, refresh the adapter and icons, and point the service at it when
     * allowed. LOADED also saves it back and restarts blinking if the service is paused on it;
     * EXPANDED stops the refresh animation. NOT_LOADED falls back to expanding, and an ERROR
     * carrying ERROR_EXPANDING stops the animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287264.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Whether the service should be switched to the loaded playlist.
                boolean useServicePlaylist =
                        audioService != null && (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().matches(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist sharedPlaylist = Audio287264_PlaylistManager.getSharedPlaylist();
                if (sharedPlaylist != null) {
                    playlist = sharedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // Save the merged playlist.
                    savePlaylist();
                    // The service is pointed at the new object even when syncServicePlaylist
                    // returned early, as long as it held no playlist or our previous one.
                    if (useServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    updateUi();

                    if (audioService != null) {
                        if (isCurrentPlaylistPlaying()) {
                            AudioService.PlaybackState playbackState =
                                    audioService.getState();
                            if (playbackState == AudioService.PlaybackState.Paused) {
                                if (blinkTimer != null ) {
                                    blinkTimer.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287264.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287264.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Whether the service should be switched to the expanded playlist.
                boolean useServicePlaylist =
                        audioService != null && (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().matches(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist sharedPlaylist = Audio287264_PlaylistManager.getSharedPlaylist();
                if (sharedPlaylist != null) {
                    playlist = sharedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (useServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // Runs even when no shared playlist was available, so the animation never stays
                // running after EXPANDED.
                stopRefreshAnimation();
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287264.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Just finished saving the playlist.
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287264.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra must be a PlaylistStatus name, because valueOf throws on an
                // unknown value; a missing extra skips the switch.
                String status = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus =
                            PlaylistStatus.valueOf(status);

                    switch (playlistStatus) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent response) {
        }
    }

    /**
     * statusText records every title set here. updateUi and the receivers compare it with
     * no_track, and it is saved across recreation. The title view is looked up lazily and cached.
     */
    private void setTrackTitle(String message) {
        statusText = message;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(message);
        }
    }

    /**
     * With no menu item yet, refreshAnimating stays true so onCreateOptionsMenu starts the
     * animation later. With an item, its action view is expanded and the flag is cleared.
     */
    private void startRefreshAnimation() {
        boolean hasAnimationError = refreshItem == null;
        if (!hasAnimationError) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
        this.refreshAnimating = hasAnimationError;
    }

    private void stopRefreshAnimation() {
        // Collapses the action view when the item exists and always clears the pending flag, so a
        // later menu build doesn't restart it.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshAnimating = false;
    }

    /**
     * The preference comes first. readShuffleMode returns null only when getPrefs does, so only
     * then do the playlist, the service and finally SEQUENTIAL apply. With no stored value the
     * preference default, SEQUENTIAL, is returned.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = readShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    shuffleMode = audioService.getShuffleMode();
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return shuffleMode;
    }

    /**
     * Same order as getShuffleMode: the stored value, whose default is OFF, then the playlist, the
     * service and finally OFF when the preferences object is null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = readRepeatMode();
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
     * valueOf throws if the stored string isn't a RepeatMode name.
     */
    private Playlist.RepeatMode readRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String repeatModeString =
                    prefs.getString("REPEAT_MODE",
                            Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(repeatModeString);
        }
        return repeatMode;
    }

    /**
     * Applies the mode to the service and the playlist, updates the icon, stores it under
     * REPEAT_MODE with a synchronous commit, then shows message as a toast when it is non-empty.
     * The options menu passes null so no toast appears.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIcon(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF and any other mode show the plain repeat icon in the secondary color. ONE_TRACK shows
     * the repeat-one icon and ALL_TRACKS the plain icon, both ending in the primary color.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView iv = (ImageView)findViewById(R.id.indicator_repeat);
        if (iv != null) {
            switch (repeatMode) {
                case OFF: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    iv.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(ThemeAttrs.resolveColor(this, R.attr.colorPrimary));
                    iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * SEQUENTIAL sets the shuffle icon in the secondary color. SHUFFLE keeps whatever drawable is
     * showing and tints it with the primary color.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageView iv = (ImageView)findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            int filterColor = secondaryColor;
            switch (shuffleMode) {
                case SEQUENTIAL: {
                    iv.setImageDrawable(getResources().
                                getDrawable(R.drawable.ic_shuffle_black_24dp));
                    filterColor = secondaryColor;
                    break;
                }
                case SHUFFLE: {
                    filterColor = primaryColor;
                    break;
                }
                default: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    iv.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }

            iv.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Switching to SHUFFLE reshuffles our playlist. The service's playlist gets the same mode but
     * is reshuffled only when there is no playlist here or hasSameOrder reports a different order,
     * so a list already in our order isn't shuffled a second time. The mode is stored under
     * PLAYLIST_MODE.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(shuffleMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private Playlist.ShuffleMode readShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String shuffleModeString =
                    prefs.getString("PLAYLIST_MODE",
                            Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(shuffleModeString);
        }
        return shuffleMode;
    }

    /**
     * Private preferences file read by getShuffleMode and getRepeatMode. The list position lives
     * apart from it, in getPreferences, which is per activity.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Publishes the current playlist through the manager's static slot before starting SAVE,
     * because the intent carries only the file name. A null playlist is published as is.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.Audio287264.PlaylistManager.action.SAVE",
                null,
                this,
                Audio287264_PlaylistManager.class);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.PlaylistManager.extra.FILENAME",
                "Audio287264_playlist.json");
        Audio287264_PlaylistManager.setSharedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Scrolls to the row stored under listIndex, 0 when absent. It only scrolls; nothing is
     * selected or played.
     */
    private void restoreListPosition() {
        int index = 0;

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            // Scroll to the saved list index.
            index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, with -1 (no such row) stored as 0. When a playlist
     * exists, its playback state name and current index are written in the same commit.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int itemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (itemIndex == -1) {
                itemIndex = 0;
            }
            // Save the list index and playback state.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", itemIndex);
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
     * Does nothing until the time label has been looked up, so the timer keeps running in that
     * case. Otherwise it stops the timer and leaves the label visible.
     */
    private void stopBlink() {
        if (blinkTimer != null) {
            if (currentTimeView != null) {
                blinkTimer.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * hidePlay is the caller's view of whether playback is active, and it counts only when the
     * service holds this playlist. Exactly one of play and pause is visible after each call, when
     * both views exist.
     */
    private void updatePlayPauseButtons(boolean hidePlay) {
        boolean playing = hidePlay && isCurrentPlaylistPlaying();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With the service holding this playlist, the seek bar is enabled and sized to the duration,
     * the title, position and total are shown, and the ticker starts if playing. Otherwise every
     * control is reset to idle with the no-track title and the list is redrawn. The seek bar is
     * looked up on every call.
     */
    private void updateUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null) {
            // If the service is playing this playlist, update seekBar to reflect its values.
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // If the statusText is null or is the "No Track" text, set
                    // the title from the service.
                    if (titleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track)))
                    {
                        setTrackTitle(audioService.
                                getNowPlayingText());
                    }
                    int seekPos = audioService.getCurrentPosition();
                    String timeStr;

                    if (seekPos != -1) {
                        seekBar.setProgress(seekPos);
                        timeStr = TimeFormatter.format(seekPos);
                    } else {
                        seekBar.setProgress(0);
                        timeStr = "0:00";
                    }
                    setCurrentTimeText(timeStr);

                    int duration = audioService.getDuration();
                    // A duration of -1 shows 0:00, so the total label never shows a negative time.
                    timeStr = duration != -1 ? TimeFormatter.format(duration) : "0:00";
                    setTotalTimeText(timeStr);

                    if (audioService.isPlaying()) {
                        // If we're playing, set a timer to update the seek bar to reflect
                        // the playback position.
                        seekBar.postDelayed(progressTicker, 1000);
                    }
                } else { // NO track.
                    seekBar.setProgress(0);
                }

                // A new listener is attached on each call; only user drags seek, and only while
                // the service still holds this playlist.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress,
                                                  boolean fromUser)
                    {
                        if (fromUser) {
                            // Seek in the mediaplayer.
                            if (audioService != null) {
                                if (isCurrentPlaylistPlaying()) {
                                    audioService.seekTo(progress);
                                }
                                String timeStr = TimeFormatter.format(progress);
                                setCurrentTimeText(timeStr);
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

                // Update the play/pause buttons.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // The service isn't playing our playlist, so show the controls as idle.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);

                // Set the current and total positions to zero.
                String zeroTime = "0:00";
                setCurrentTimeText(zeroTime);
                setTotalTimeText(zeroTime);
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                // Clear the visible playing indicator.
                RecyclerView.Adapter adapter =
                        recyclerView.getAdapter();
                if (adapter != null) {
                     adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Clears the task and pendingTrack at once, then does the UI work through the handler. With
     * metadata, the title becomes the item title, two line separators and the song title; for a
     * live stream the shoutcast section lists status, current/unique listeners, peak, maximum and
     * bitrate, and a file's artist, album and year tags are shown. Empty metadata is checked by
     * reference to TrackMetadata.empty().
     */
    void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        // Both are cleared before posting, so the dialog 3 cancel listener, which checks
        // metadataTask, won't cancel a task that has already finished.
        metadataTask = null;
        pendingTrack = null;
        if (handler != null) {
            handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // Remove the ProgressDialog.
                            removeDialog(3);

                            String separator =
                                    System.getProperty("line.separator");
                            String sizeStr = "";
                            String title = "";

                            if (metadata != null && metadata != TrackMetadata.
                                        empty()) {
                                if (metadata.getSongTitle().length() > 0) {
                                    title = item.title +
                                            separator + separator +
                                            metadata.getSongTitle();
                                } else {
                                    title = item.title;
                                }

                                // Stream Info is Online/Offline
                                sizeStr =
                                        getString(metadata.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                                sizeStr +=
                                        separator +
                                                getString(R.string.metadata_current_listeners,
                                                        metadata.currentListeners, metadata.uniqueListeners)
                                                + separator +
                                                getString(R.string.metadata_peak_listeners,
                                                        metadata.peakListeners)
                                                + separator +
                                                getString(R.string.metadata_max_listeners,
                                                        metadata.maxListeners)
                                                + separator +
                                                getString(R.string.metadata_bitrate,
                                                        metadata.bitrate);

                            } else {
                                title = item.title;
                            }

                            trackInfoTitle = title;
                            // Stream statistics are kept only for live streams; other tracks get
                            // an empty section, which onPrepareDialog hides.
                            trackInfoShoutcast = item.type.isLiveStream() ? sizeStr : "";
                            trackInfoArtist = metadata != null ? metadata.artist : "";
                            trackInfoAlbum = metadata != null ? metadata.album : "";
                            trackInfoYear = metadata != null ? metadata.year : "";
                            trackInfoDescription = item.description;
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                            showDialog(2);

                            isDifferentFromLast(item.uri);
                        }
                    });
        }
    }

    /**
     * Reuses one Toast, so each new message replaces the text of the previous one instead of
     * queueing another toast. Empty or null messages show nothing.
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
     * Checks in order that external storage is mounted, a playlist exists, the index is valid with
     * an item, the item isn't a live stream, and, for TYPE_RINGTONE, that the device has a phone
     * type. Each failed check shows its own toast. Otherwise SetRingtoneService receives the item,
     * the playlist folder and the type.
     */
    private void setRingtone(int selectedItem, int type) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;

                if (playlist.isValidIndex(selectedItem)) {
                    item = playlist.getItem(selectedItem);
                }

                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                                        getString(R.string.unable_to_set_live_stream,
                                                getTypeLabel(type)),
                                        Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Without phone service a ringtone can't be set.
                        if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                        else {
                            Intent intent =
                                    new Intent(this,
                                            SetRingtoneService.class);
                            intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.folder);
                            intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps RingtoneManager types 1, 2 and 4 to their labels and throws for any other value, so
     * callers pass only those three.
     */
    private String getTypeLabel(int type) {
        String typeLabel = "";

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                typeLabel = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                typeLabel = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                typeLabel = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }

        return typeLabel;
    }

    /**
     * Explains why the permission is needed, then opens the system write-settings screen for this
     * package with request code 50, which onActivityResult handles. Declining or dismissing the
     * dialog clears the pending pair.
     */
    private void requestWriteSettingsPermission(final int type, int selectedItem)
    {
        pendingType = type;
        pendingIndex = selectedItem;

        String message = getString(R.string.write_settings_permission_request);

        showConfirmDialog(message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent =
                                        new Intent(android.provider.Settings.
                                                ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds"));
                                // The result comes back to onActivityResult case 50, which checks
                                // canWriteSettings again rather than trusting resultCode.
                                startActivityForResult(intent, 50);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingType = -1;
                                pendingIndex = -1;
                                break;
                            }
                            default: {
                                pendingType = -1;
                                pendingIndex = -1;
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                });
    }

    /**
     * A null URL counts as not different, so no stream fetch starts for it. While lastBadHtml is
     * null, any non-null URL counts as different.
     */
    private boolean isDifferentFromLast(String url) {
        boolean result = url != null && !url.equals(lastBadHtml);
        return result;
    }
}

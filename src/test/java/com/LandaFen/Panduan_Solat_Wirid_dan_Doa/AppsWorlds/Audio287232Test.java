/*
 * Robolectric tests of the Audio287232 screen working with AudioService and
 * Audio287232_PlaylistManager. Each test starts the screen or sends AudioService a play intent,
 * idles the main looper or runs services, then checks the service, the views and the manager's
 * status. The base class's feedRequests counter shows whether a visit fetched the feed or read the
 * saved Audio287232_playlist.json. Tests end one visit with tearDown and runServices before
 * starting the next.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public class Audio287232Test extends AudioScreenTestBase<Audio287232> {
    public Audio287232Test() {
        super(Audio287232.class, Audio287232_PlaylistManager.class, 18232, null);
    }

    @Test
    public void opensFromTheHomeScreenAndListsItsTracks() {
        openFromHome(6, "Track 1", "Track 2", "Episode 1", "Episode 2");
    }

    @Test
    public void tappingATrackPlaysItAndPauseAndPlayHoldAndResumeIt() {
        Audio287232 activity = start();
        tap(activity, 1);
        assertEquals("Track 2", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
        assertEquals("Track 2", text(activity, R.id.track_title));
        // TimeFormatter shows the whole seconds, so any length from 3000 to 3999 ms reads 0:03.
        assertEquals("0:03", text(activity, R.id.time_total));
        // After 2.5 s of playback the bar is at 2000 ms or more, and 2500 ms shows as 0:02 because
        // of the integer division by 1000.
        shadowOf(getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        assertTrue(((SeekBar) activity.findViewById(R.id.seekbar)).getProgress() >= 2000);
        assertEquals("0:02", text(activity, R.id.time_current));

        click(activity, R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());
        // While paused, the current time blinks: its visibility read half a second apart differs.
        View time = activity.findViewById(R.id.time_current);
        shadowOf(getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        int shown = time.getVisibility();
        shadowOf(getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertTrue(shown != time.getVisibility());

        click(activity, R.id.play);
        assertTrue(service.isPlaying());
        // Play resumes from where pause left off rather than from the start.
        assertTrue(service.getCurrentPosition() >= 2000);
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void prevAndNextMoveThroughTheServiceOrElseMoveTheSelection() {
        Audio287232 activity = start();
        tap(activity, 1);
        // Next from index 1 goes to index 2, Episode 1, the same track play() asks for.
        click(activity, R.id.next);
        assertEquals("Episode 1", service.getCurrentItem().title);
        assertEquals("Episode 1", text(activity, R.id.track_title));
        click(activity, R.id.prev);
        assertEquals("Track 2", service.getCurrentItem().title);

        // The service leaves this list: only the selection moves.
        service.setPlaylist(null);
        // With no playlist in the service, next leaves the service on Track 2 and only moves the
        // list's selection from row 1 to row 2.
        click(activity, R.id.next);
        assertEquals("Track 2", service.getCurrentItem().title);
        RecyclerView list = list(activity);
        assertTrue(list.findViewHolderForAdapterPosition(2).itemView.isSelected());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        Audio287232 activity = start();
        tap(activity, 0);
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // Calling the listener with fromUser true stands for a drag to 2000 ms, and the looper is
        // idled so the seek reaches the service.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, service.getCurrentPosition() / 1000);
        assertEquals("0:02", text(activity, R.id.time_current));
        assertEquals(2000, seekBar.getProgress());
    }

    @Test
    public void shuffleAndRepeatToggleWithToastsAndIconsAreKeptAndPlaybackFollowsThem() {
        Audio287232 activity = start();
        // Shuffle goes on and then off, and each toggle shows its own toast; after cycleRepeat and
        // one more repeat click, shuffle is turned on again.
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
        cycleRepeat(activity);
        activity.findViewById(R.id.indicator_repeat).performClick();
        activity.findViewById(R.id.indicator_shuffle).performClick();
        tearDown();
        runServices();

        // The new visit still shows repeat-one and the service is still shuffling, so both modes
        // outlive the screen.
        activity = start();
        assertEquals(R.drawable.ic_repeat_one_black_24dp, icon(activity, R.id.indicator_repeat));
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
        // Episode 2 sits at row 3; 3.5 s after the tap the service is still playing it, although
        // shuffle is on.
        tap(activity, 3);
        shadowOf(getMainLooper()).idleFor(3500, TimeUnit.MILLISECONDS);
        assertEquals("Episode 2", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
    }

    @Test
    public void stopInTheMenuStopsPlayback() {
        Audio287232 activity = start();
        tap(activity, 0);
        shadowOf(activity).clickMenuItem(R.id.stop);
        runServices();
        assertTrue(service.isStopped());
        // After stop, play shows again and the current time is back at 0:00.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals("0:00", text(activity, R.id.time_current));
    }

    @Test
    public void theFeedIsExpandedAndSavedThenLoadedFromTheFileAndRefreshExpandsItAgain() {
        int requests = feedRequests;
        Audio287232 activity = start();
        // The first visit fetches the feed once, and the manager ends in SAVED with the file
        // written.
        assertEquals(requests + 1, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio287232_PlaylistManager.getStatus(activity));
        assertTrue(activity.getFileStreamPath("Audio287232_playlist.json").exists());
        tearDown();
        runServices();

        activity = start();
        // The second visit makes no request: its six rows come from the saved file.
        assertEquals(requests + 1, feedRequests);
        assertEquals(6, list(activity).getAdapter().getItemCount());
        assertEquals("Episode 2", title(list(activity), 3));

        // Refresh fetches the feed again and saves it once more.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        runServices();
        assertEquals(requests + 2, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio287232_PlaylistManager.getStatus(activity));
    }

    @Test
    public void aStaleFileIsExpandedAgainAndAFailedExpansionEndsTheRefresh() {
        Audio287232 activity = start();
        tearDown();
        runServices();
        // Backdating the saved file by two days (172,800,000 ms) makes the next visit fetch again,
        // and feedDown makes that fetch fail.
        activity.getFileStreamPath("Audio287232_playlist.json").setLastModified(System.currentTimeMillis() - 2 * 86400000L);
        feedDown = true;
        int requests = feedRequests;
        activity = start();
        assertEquals(requests + 1, feedRequests);
        assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio287232_PlaylistManager.getStatus(activity));
        MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        // A failed expansion still ends the refresh: the refresh item's action view is collapsed
        // again.
        assertFalse(refresh.isActionViewExpanded());
    }

    @Test
    public void afterTheServiceDroppedTheScreenUnbindsOnStopAndBindsAgainOnStart() {
        start();
        // The connection is told the service dropped. On stop the screen still unbinds, leaving no
        // connection, and on the next start it binds exactly one again.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(new ComponentName(app, AudioService.class));
        controller.pause().stop();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        controller.start();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void aSavedListThatCantBeReadIsExpandedAgainOnTheNextVisit() throws IOException {
        // The saved list holds text that isn't a list, before the screen has ever opened.
        try (OutputStream out = app.openFileOutput("Audio287232_playlist.json", 0)) {
            out.write("not a list".getBytes(StandardCharsets.UTF_8));
        }
        // A play for the list before any visit has the manager load it.
        service.onStartCommand(play(), 0, 1);
        runServices();
        // Loading the unreadable file fails with ERROR_LOADING rather than throwing.
        assertEquals(PlaylistStatus.ERROR_LOADING, Audio287232_PlaylistManager.getStatus(app));

        // The next visit expands the feed again, so all six rows show.
        assertEquals(6, list(start()).getAdapter().getItemCount());
    }

    @Test
    public void aPlayAfterADownloadLoadsTheSavedListAndPlaysItsTrack() {
        // The first visit saves the list; the service is then made to forget it, so the play below
        // must load the saved file to find its track.
        Audio287232 activity = start();
        tearDown();
        runServices();
        service.setPlaylist(null);
        service.onStartCommand(play(), 0, 1);
        runServices();
        assertEquals("Episode 1", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
    }

    /** A play of the list's third track that has the manager load the saved list first. */
    private Intent play() {
        // A PLAY for AudioService with track index 2 of playlist Audio287232/playlist_0. It
        // carries a PendingIntent for the manager's load intent on the saved file, which the
        // service uses when it doesn't hold that list.
        return new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.audio.action.PLAY", null, app, AudioService.class)
                .putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TRACK_INDEX", 2)
                .putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYLIST_ID", "Audio287232/playlist_0")
                .putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYLIST_LOAD_INTENT",
                        PendingIntent.getService(app, 1, Audio287232_PlaylistManager.createLoadIntent(app, "Audio287232_playlist.json"), 0));
    }
}

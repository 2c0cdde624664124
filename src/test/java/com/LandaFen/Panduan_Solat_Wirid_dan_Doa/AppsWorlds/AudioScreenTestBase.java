package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the audio screens' tests share: a loopback server on the screen's port for its podcast feed
 * and its stream's status page, the bound AudioService, and starting, listing and tapping the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AudioScreenTestBase<A extends AndromoActivity> {
    /** The extras' prefix of SetRingtoneService. */
    static final String RINGTONE = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.";
    private static HttpServer server;
    static int feedRequests;
    /** The feed answers 404 while set. */
    static boolean feedDown;
    /** The text of the stream server's status page; null answers 404. */
    static String status;
    static int statusRequests;

    private final Class<A> screen;
    private final Class<? extends IntentService> manager;
    private final int port;
    private final String firstStatus;
    /** The address of the screen's server. */
    final String host;
    Application app;
    AudioService service;
    ActivityController<A> controller;

    /** The screen, its playlist manager, the port its tracks name (0: the test serves them) and its status page. */
    AudioScreenTestBase(Class<A> screen, Class<? extends IntentService> manager, int port, String status) {
        this.screen = screen;
        this.manager = manager;
        this.port = port;
        this.firstStatus = status;
        this.host = "http://127.0.0.1:" + port;
    }

    /** Serves the podcast feed the screen's track arrays name and the status page, as the stub server would. */
    private static HttpServer serve(String host, int port) throws IOException {
        String feed = "<rss><channel><title>Podcast</title>"
                + "<item><title>Episode 1</title><description>First</description><enclosure url=\"" + host + "/files/episode1.wav\" type=\"audio/wav\"/></item>"
                + "<item><title>Episode 2</title><enclosure url=\"" + host + "/files/episode2.wav\" type=\"audio/wav\"/></item>"
                + "</channel></rss>";
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/files/podcast.xml", exchange -> {
            feedRequests++;
            answer(exchange, feedDown ? 404 : 200, feed);
        });
        server.createContext("/7.html", exchange -> {
            statusRequests++;
            answer(exchange, status == null ? 404 : 200, status == null ? "" : "<html><body>" + status + "</body></html>");
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Before
    public void setUp() throws IOException {
        if (server == null && port != 0) {
            server = serve(host, port);
        }
        feedDown = false;
        status = firstStatus;
        app = RuntimeEnvironment.getApplication();
        // Every track lasts 3 s and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(new Intent()));
    }

    /** Stops the screen, so its local receivers don't outlive the test. */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Starts the screen and runs the services it starts until they are done. */
    A start() {
        controller = Robolectric.buildActivity(screen).setup();
        runServices();
        return controller.get();
    }

    /** Delivers the intents the app started to the audio service and the playlist manager; returns the last other one. */
    Intent runServices() {
        Intent other = null;
        shadowOf(getMainLooper()).idle();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            String name = intent.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                service.onStartCommand(intent, 0, 1);
            } else if (name.equals(manager.getName())) {
                ReflectionHelpers.callInstanceMethod(Robolectric.buildService(manager).create().get(), "onHandleIntent",
                        ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            } else {
                other = intent;
            }
            shadowOf(getMainLooper()).idle();
        }
        return other;
    }

    /** Taps the screen's entry on the home screen, checks that it starts the screen, then starts it and checks its list. */
    void openFromHome(int tracks, String... titles) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView screens = home.findViewById(R.id.home_list);
        int position = Arrays.asList(home.getResources().getStringArray(R.array.home_classes)).indexOf(screen.getName());
        assertEquals(screen.getSimpleName(), screens.getAdapter().getItem(position));
        shadowOf(screens).performItemClick(position);
        assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        RecyclerView list = list(start());
        assertEquals(tracks, list.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], title(list, i));
        }
    }

    static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    static View row(Activity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(RecyclerView list, int position) {
        return text(list.findViewHolderForAdapterPosition(position).itemView, R.id.audio_item_title);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int icon(Activity activity, int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps repeat three times: one track, all tracks, off, each with its toast and icon. */
    static void cycleRepeat(Activity activity) {
        int[] toasts = {R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off};
        int[] icons = {R.drawable.ic_repeat_one_black_24dp, R.drawable.ic_repeat_black_24dp, R.drawable.ic_repeat_black_24dp};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.indicator_repeat).performClick();
            assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertEquals(icons[i], icon(activity, R.id.indicator_repeat));
        }
    }

    /** Taps the row and runs the services. */
    void tap(Activity activity, int position) {
        row(activity, position).performClick();
        runServices();
    }

    /** Taps the view and runs the services. */
    void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        runServices();
    }

    /** Starts the screen and plays the row's track. */
    A play(int position) {
        A activity = start();
        tap(activity, position);
        return activity;
    }

    /** Long-presses the row and picks the entry of its context menu that has the given text. */
    static void contextMenu(Activity activity, int position, int entry) {
        row(activity, position).performLongClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView entries = menu.getListView();
        int item = 0;
        while (!entries.getAdapter().getItem(item).toString().equals(activity.getString(entry))) {
            item++;
        }
        shadowOf(menu).clickOnItem(item);
        shadowOf(getMainLooper()).idle();
    }

    /** Opens a row's track info and returns the dialog's title, stream status, description and artist. */
    static String[] trackInfo(Activity activity, int position) {
        contextMenu(activity, position, R.string.audio_context_menu_track_info);
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.title_text, R.id.shoutcast_text, R.id.description_text, R.id.artist_text};
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ((TextView) dialog.findViewById(ids[i])).getText().toString();
        }
        // Robolectric prepares a managed dialog only when it creates it, so the next one is made anew.
        activity.removeDialog(2);
        return texts;
    }
}

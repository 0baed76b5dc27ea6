/*
 * Drives MainActivity end to end under Robolectric. Each test builds the activity, optionally with
 * an intent, and loads M3U playlists over HTTP from a local server. It then checks the visible
 * channel rows, the status text, private fields of the player view, the Room database and the rows
 * written to the in-memory TvProvider. The start and load helpers call AppLauncher.settle after
 * each step, before anything is asserted. Voice commands go through AppLauncher.speak, whose
 * intent reaches the same activity through controller.newIntent.
 */
package com.torrovo.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.room.Room;

import com.android.providers.tv.TvProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Through MainActivity as the app runs it; playlists come from stubs/playlist.m3u on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Created per test on a port the OS picks; url() reads that port back, so no test hard-codes
     * it.
     */
    private HttpServer server;
    /**
     * Reassigned by every start(), so newIntent calls reach the most recently started activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Registers the in-memory provider under the TV authority before any activity starts, so
        // preview and Watch Next rows written by the app can be queried back.
        Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
        // Static fields outlive a single test, so the voice lock flag and the back-press deadline
        // are reset before each test.
        ReflectionHelpers.setStaticField(VoiceInterceptorService.class, "isLocked", false);
        MainActivity.ignoreBackUntil = 0;
        // Read relative to the working directory; only /playlist.m3u serves these bytes.
        byte[] playlist = Files.readAllBytes(Paths.get("stubs/playlist.m3u"));
        // Port 0 asks for any free port, and backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /playlist.m3u gets the fixture. Every other path, /empty.m3u included, gets just the
            // #EXTM3U header, a playlist with no entries. /missing.m3u gets that body with status
            // 404.
            byte[] body = path.equals("/playlist.m3u") ? playlist : "#EXTM3U\n".getBytes();
            exchange.sendResponseHeaders(path.equals("/missing.m3u") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * setup() takes the activity through create, start and resume to a visible state; a null
     * intent is a plain launch.
     */
    private MainActivity start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppLauncher.settle(controller.get());
        return controller.get();
    }

    /**
     * Blocks on get() of the load's result and then settles, so the rows and status reflect the
     * finished download.
     */
    private MainActivity load(MainActivity activity, String path) throws Exception {
        activity.loadPlaylist(url(path)).get();
        AppLauncher.settle(activity);
        return activity;
    }

    /**
     * Assumes every child of the channel list is a TextView and returns their texts in on-screen
     * order.
     */
    private static List<String> rows(MainActivity activity) {
        ViewGroup list = activity.findViewById(R.id.ll_channel_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i)).getText().toString());
        return rows;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the player view's private mUri by reflection, so it breaks if that field is renamed.
     */
    private static void assertPlaying(MainActivity activity, String name, String url) {
        assertEquals(name, text(activity, R.id.tv_channel_name));
        assertEquals(Uri.parse(url), ReflectionHelpers.getField(activity.findViewById(R.id.player_view), "mUri"));
    }

    @Test
    public void playlistIsSavedShownPublishedAndListedFromTheCacheOnTheNextStart() throws Exception {
        MainActivity activity = start(null);
        // With nothing loaded yet, the first start already shows a status beginning with this text
        // and an empty list.
        assertTrue(text(activity, R.id.tv_refresh_status).startsWith("Lỗi xác thực"));
        assertEquals(Collections.emptyList(), rows(activity));

        load(activity, "/playlist.m3u");
        // Visible numbers count playlist entries from 1, so the fifth fixture entry shows as "5.
        // HTV7".
        assertEquals(List.of("1. VTV1 HD", "2. VTV2 HD", "3. VTV3 HD", "4. HTV7 HD", "5. HTV7"), rows(activity));
        assertEquals("Đã tải 5 kênh", text(activity, R.id.tv_refresh_status));

        // Opens the app's iptv.db with a second Room instance; main-thread queries are allowed so
        // the DAO can be called directly from the test.
        AppDatabase database = Room.databaseBuilder(activity, AppDatabase.class, "iptv.db").allowMainThreadQueries().build();
        List<ChannelEntity> saved = database.channelDao().getAllChannels();
        database.close();
        // The third saved entry has originalIndex 2, so the stored index is zero-based while the
        // visible numbers start at 1.
        ChannelEntity vtv3 = saved.get(2);
        assertEquals(List.of("VTV3 HD", "http://127.0.0.1:8000/live/vtv3.m3u8", "VTV", "http://127.0.0.1:8000/logos/vtv3.png", "THtvPlayer/1.0"),
                List.of(vtv3.name, vtv3.url, vtv3.groupTitle, vtv3.logoUrl, vtv3.userAgent));
        assertEquals(2, vtv3.originalIndex);
        // The fourth entry keeps a comma inside its group title, carries a license key and has no
        // logo, so logoUrl stays null.
        assertEquals("HTV, Thành phố", saved.get(3).groupTitle);
        assertEquals("0123456789abcdef:fedcba9876543210", saved.get(3).licenseKey);
        assertNull(saved.get(3).logoUrl);

        // One preview program per channel is expected after the load, five in all.
        try (Cursor programs = activity.getContentResolver().query(TvContract.PreviewPrograms.CONTENT_URI, null, null, null, null)) {
            assertEquals(5, programs.getCount());
        }

        // The second activity loads nothing. Its rows match the first one's, so they come from the
        // database, and its status still shows the start-up text.
        MainActivity again = start(null);
        assertEquals(rows(activity), rows(again));
        assertTrue(text(again, R.id.tv_refresh_status).startsWith("Lỗi xác thực"));
    }

    @Test
    public void aFailedOrEmptyDownloadKeepsTheSavedChannels() throws Exception {
        MainActivity activity = load(start(null), "/playlist.m3u");
        // A 404, and then a header-only playlist, each set their own status but leave the five
        // saved rows in place.
        load(activity, "/missing.m3u");
        assertTrue(text(activity, R.id.tv_refresh_status).startsWith("Không tải được danh sách kênh"));
        load(activity, "/empty.m3u");
        assertEquals("Danh sách kênh trống", text(activity, R.id.tv_refresh_status));
        assertEquals(5, rows(activity).size());
    }

    @Test
    public void clickPlaysTheChannelWithItsUserAgentAndKeepsOneWatchNextRow() throws Exception {
        MainActivity activity = load(start(null), "/playlist.m3u");
        ViewGroup list = activity.findViewById(R.id.ll_channel_list);
        // After two clicks only the last channel plays, and Watch Next holds a single row rather
        // than one per click.
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();

        assertPlaying(activity, "VTV3 HD", "http://127.0.0.1:8000/live/vtv3.m3u8");
        // The channel's user agent reaches the player as exactly one User-Agent header.
        assertEquals(Collections.singletonMap("User-Agent", "THtvPlayer/1.0"),
                ReflectionHelpers.getField(activity.findViewById(R.id.player_view), "mHeaders"));
        try (Cursor watchNext = activity.getContentResolver().query(TvContract.WatchNextPrograms.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, watchNext.getCount());
            watchNext.moveToFirst();
            assertEquals("iptv://play/2", watchNext.getString(watchNext.getColumnIndex(TvContract.WatchNextPrograms.COLUMN_INTENT_URI)));
        }
    }

    @Test
    public void longClickTogglesAFavoriteThatOutlivesAReload() throws Exception {
        MainActivity activity = load(start(null), "/playlist.m3u");
        ((ViewGroup) activity.findViewById(R.id.ll_channel_list)).getChildAt(2).performLongClick();
        AppLauncher.settle(activity);
        // A favorite is repeated at the top with a star, and its own row also gains the star,
        // giving six rows.
        assertEquals(List.of("★ 3. VTV3 HD", "1. VTV1 HD", "2. VTV2 HD", "★ 3. VTV3 HD", "4. HTV7 HD", "5. HTV7"), rows(activity));

        // Reloading the same playlist keeps the favorite on top; long-clicking that top copy
        // removes the favorite, leaving five rows.
        load(activity, "/playlist.m3u");
        assertEquals("★ 3. VTV3 HD", rows(activity).get(0));
        ((ViewGroup) activity.findViewById(R.id.ll_channel_list)).getChildAt(0).performLongClick();
        AppLauncher.settle(activity);
        assertEquals(5, rows(activity).size());
    }

    @Test
    public void playLinksPlayTheirChannelOnceLoadedAndAnUnknownOneIsReported() throws Exception {
        // The play link arrives with the launch intent before any channel exists and plays after
        // the load. Index 1 is zero-based, so it picks the second entry.
        MainActivity activity = load(start(new Intent(Intent.ACTION_VIEW, Uri.parse("iptv://play/1"))), "/playlist.m3u");
        assertPlaying(activity, "VTV2 HD", "http://127.0.0.1:8000/live/vtv2.m3u8");

        // Links sent to the running activity: 4 plays the fifth entry, while 9 is past the end and
        // gets a not-found status naming 9.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("iptv://play/4")));
        assertPlaying(activity, "HTV7", "http://127.0.0.1:8000/live/htv7.m3u8");
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("iptv://play/9")));
        assertEquals("Không tìm thấy kênh: 9", text(activity, R.id.tv_refresh_status));
    }

    @Test
    public void backIsIgnoredUntilTheDeadlineAndClosesAfter() throws Exception {
        MainActivity activity = start(null);
        // The deadline is wall-clock milliseconds: 3000 ms ahead, back is swallowed; 1 ms in the
        // past, back finishes the activity.
        MainActivity.ignoreBackUntil = System.currentTimeMillis() + 3000;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        MainActivity.ignoreBackUntil = System.currentTimeMillis() - 1;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Delivers the spoken intent to the running activity, then advances the main looper's clock by
     * 2 s so delayed work has run before the caller asserts.
     */
    private void say(String text) {
        Intent launched = AppLauncher.speak(text);
        assertEquals("com.torrovo.iptv.MainActivity", launched.getComponent().getClassName());
        controller.newIntent(launched);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void spokenNamesMatchExactlyBeforeByPrefixAndNumbersByPlace() throws Exception {
        MainActivity activity = load(start(null), "/playlist.m3u");
        // "vtv ba" reaches VTV3 HD by prefix. "htv bảy" picks HTV7, the exact name, over HTV7 HD.
        // "kênh hai" picks the second row by position.
        say("mở kênh vtv ba");
        assertPlaying(activity, "VTV3 HD", "http://127.0.0.1:8000/live/vtv3.m3u8");
        say("mở kênh htv bảy");
        assertPlaying(activity, "HTV7", "http://127.0.0.1:8000/live/htv7.m3u8");
        say("kênh hai");
        assertPlaying(activity, "VTV2 HD", "http://127.0.0.1:8000/live/vtv2.m3u8");
    }

    @Test
    public void anErrorPhraseLaunchesNothingAndAnUnknownNameIsReported() throws Exception {
        MainActivity activity = load(start(null), "/playlist.m3u");
        // A phrase shaped like a recognizer's "didn't understand" reply yields no intent, even
        // though it contains a channel name.
        assertNull(AppLauncher.speak("xin lỗi, tôi không hiểu vtv"));
        // An unknown name still launches the activity, which reports it in the status.
        say("mở kênh sctv");
        assertEquals("Không tìm thấy kênh: sctv", text(activity, R.id.tv_refresh_status));
    }
}

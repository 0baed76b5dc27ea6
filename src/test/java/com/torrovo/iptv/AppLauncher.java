/*
 * Drives the whole app inside Robolectric from environment variables and prints the resulting
 * screen and TV provider tables to standard output. It registers the TV provider and starts
 * MainActivity from a link or from the launcher intent. After each step it calls settle, so
 * background tasks finish and their screen updates are applied. An optional playlist URL is loaded
 * and waited for. Then an optional spoken text is passed through the voice service, and any
 * activity it starts is delivered as a new intent.
 */
package com.torrovo.iptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.android.providers.tv.TvProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, and prints what the screen shows. Not a test: the
 * README's start command runs it. Settings: IPTV_M3U_URL (a playlist loaded behind the signature
 * check), IPTV_LINK (an iptv:// link to start from), IPTV_VOICE (a text the assistant heard).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        // Registered first, so HomeScreenHelper's writes to the TV provider during the run are
        // stored and can be printed.
        Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        String link = System.getenv("IPTV_LINK");
        Intent intent = link != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs onCreate through onResume, which queues the activity's start-up tasks.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle(controller.get());
        String m3uUrl = System.getenv("IPTV_M3U_URL");
        if (m3uUrl != null) {
            // get() blocks until the download, the database write and the home-screen update have
            // finished or failed.
            controller.get().loadPlaylist(m3uUrl).get();
            settle(controller.get());
        }
        String voice = System.getenv("IPTV_VOICE");
        if (voice != null) {
            Intent launched = speak(voice);
            // The launched intent reaches onNewIntent, as it would when the activity is already
            // running.
            if (launched != null) controller.newIntent(launched);
            settle(controller.get());
        }
        print(controller.get());
    }

    /** Hands the text to VoiceInterceptorService as an assistant's event; returns what it launched. */
    static Intent speak(String text) {
        VoiceInterceptorService service = Robolectric.setupService(VoiceInterceptorService.class);
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        // The event is built to look like one from the assistant: the same package on the event
        // and its source node, with the heard text on the node.
        node.setPackageName("com.google.android.katniss");
        node.setText(text);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
        event.setPackageName("com.google.android.katniss");
        shadowOf(event).setSourceNode(node);
        service.onAccessibilityEvent(event);
        // Advances the main looper's clock by 500 ms, so anything the service posted within that
        // delay runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Returns null when the service started no activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the activity's background work, then runs what it posted to the screen. */
    static void settle(MainActivity activity) throws Exception {
        // Tasks run in order, so waiting for an empty task means every task queued before it has
        // finished. Idling the main looper then runs their runOnUiThread posts.
        activity.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(MainActivity activity) {
        System.out.println("== THtv screen");
        System.out.println("status: " + text(activity, R.id.tv_refresh_status));
        ViewGroup list = activity.findViewById(R.id.ll_channel_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("row: " + ((TextView) list.getChildAt(i)).getText());
        }
        Object player = activity.findViewById(R.id.player_view);
        System.out.println("playing: " + text(activity, R.id.tv_channel_name) + " <- "
                + ReflectionHelpers.getField(player, "mUri") + " headers " + ReflectionHelpers.getField(player, "mHeaders"));
        System.out.println("== TV provider");
        for (Uri uri : new Uri[] {TvContract.Channels.CONTENT_URI, TvContract.PreviewPrograms.CONTENT_URI, TvContract.WatchNextPrograms.CONTENT_URI}) {
            try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    StringBuilder row = new StringBuilder(uri.getLastPathSegment() + ":");
                    for (String column : new String[] {"_id", "display_name", "internal_provider_id", "channel_id", "title", "intent_uri", "poster_art_uri"}) {
                        int index = cursor.getColumnIndex(column);
                        // A column the table lacks gives index -1 and is skipped, so one column
                        // list serves all three tables.
                        if (index >= 0) row.append(' ').append(column).append('=').append(cursor.getString(index));
                    }
                    System.out.println(row);
                }
            }
        }
    }

    private static CharSequence text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}

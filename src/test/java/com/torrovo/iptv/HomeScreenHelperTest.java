/*
 * Exercises HomeScreenHelper against the TV provider registered before each test, reading the
 * provider's tables back as text rows. One test checks that publishing a playlist creates a single
 * preview channel and replaces its programs on each call. The other checks that the watch-next
 * list holds only the last played channel.
 */
package com.torrovo.iptv;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

import com.android.providers.tv.TvProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Through HomeScreenHelper against the TV provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void registerProvider() {
        Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
    }

    /**
     * Builds channels with only a name and an index; the logo, URL and other fields stay null.
     */
    private static List<MainActivity.Channel> channels(int... originalIndexes) {
        List<MainActivity.Channel> channels = new ArrayList<>();
        for (int index : originalIndexes) {
            MainActivity.Channel channel = new MainActivity.Channel();
            channel.name = "Kênh " + index;
            channel.originalIndex = index;
            channels.add(channel);
        }
        return channels;
    }

    /** Each row of the table as "column=value" for the given columns. */
    private List<String> rows(Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        // Columns are requested in the given order, so position i in the cursor is columns[i].
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < columns.length; i++) row.append(columns[i]).append('=').append(cursor.getString(i)).append(' ');
                rows.add(row.toString().trim());
            }
        }
        return rows;
    }

    @Test
    public void oneChannelRowIsCreatedOnceAndItsProgramsAreReplaced() {
        // An empty playlist creates no channel row at all.
        HomeScreenHelper.updateHomeScreenChannels(context, Collections.emptyList());
        assertEquals(0, rows(TvContract.Channels.CONTENT_URI, "_id").size());

        HomeScreenHelper.updateHomeScreenChannels(context, channels(4, 7));
        List<String> channelRows = List.of("_id=1 display_name=THtv internal_provider_id=thtv_main_channel type=" + TvContract.Channels.TYPE_PREVIEW);
        assertEquals(channelRows, rows(TvContract.Channels.CONTENT_URI, "_id", "display_name", "internal_provider_id", "type"));
        // Without a web logo the poster is the app's icon, as a resource the launcher can read.
        String poster = " poster_art_uri=android.resource://com.torrovo.iptv/" + R.drawable.ic_launcher;
        assertEquals(List.of("channel_id=1 title=Kênh 4 intent_uri=iptv://play/4" + poster, "channel_id=1 title=Kênh 7 intent_uri=iptv://play/7" + poster),
                rows(TvContract.PreviewPrograms.CONTENT_URI, "channel_id", "title", "intent_uri", "poster_art_uri"));

        HomeScreenHelper.updateHomeScreenChannels(context, channels(1));
        // Clearing the helper's saved preferences between the two calls still leaves one channel
        // row with id 1, so the helper finds the row again without them.
        context.getSharedPreferences("IPTV_PREFS", Context.MODE_PRIVATE).edit().clear().commit();
        HomeScreenHelper.updateHomeScreenChannels(context, channels(2));
        assertEquals(channelRows, rows(TvContract.Channels.CONTENT_URI, "_id", "display_name", "internal_provider_id", "type"));
        // Only the programs from the last call remain; the earlier ones are removed.
        assertEquals(List.of("channel_id=1 title=Kênh 2 intent_uri=iptv://play/2"),
                rows(TvContract.PreviewPrograms.CONTENT_URI, "channel_id", "title", "intent_uri"));
    }

    @Test
    public void watchNextKeepsOnlyTheLatestChannel() {
        HomeScreenHelper.updateWatchNext(context, "VTV1 HD", "http://127.0.0.1/vtv1", null, 0);
        // This call gives a logo, so it becomes the poster instead of the app icon, and the
        // earlier entry is gone.
        HomeScreenHelper.updateWatchNext(context, "VTV3 HD", "http://127.0.0.1/vtv3", "http://127.0.0.1/vtv3.png", 2);
        assertEquals(List.of("title=VTV3 HD intent_uri=iptv://play/2 poster_art_uri=http://127.0.0.1/vtv3.png"),
                rows(TvContract.WatchNextPrograms.CONTENT_URI, "title", "intent_uri", "poster_art_uri"));
    }
}

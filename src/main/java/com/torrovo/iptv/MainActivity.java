package com.torrovo.iptv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.room.Room;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The channel list beside the player. Database and network work runs in order on one background
 * thread, and the screen is redrawn on the main thread.
 */
public class MainActivity extends Activity {
    /** Until this time BACK is ignored, so the BACK that closes the assistant keeps the app open. */
    public static long ignoreBackUntil = 0;

    /**
     * In-memory copy of one row. originalIndex is the zero-based position in the playlist; it is
     * the key for favorites and links, and plus one it is the number shown on screen.
     */
    public static class Channel {
        public String name;
        public String url;
        public String groupTitle;
        public String logoUrl;
        public String licenseKey;
        public String userAgent;
        public int originalIndex;
        public boolean isFavorite;
    }

    // The name follows the first comma that is outside the quoted attributes.
    private static final Pattern EXTINF_NAME = Pattern.compile("^#EXTINF:[^,\"]*(?:\"[^\"]*\"[^,\"]*)*,(.*)$");
    /**
     * The remainder of a line with this or the next prefix is taken verbatim as the user agent or
     * license key of the entry being built.
     */
    private static final String USER_AGENT_OPTION = "#EXTVLCOPT:http-user-agent=";
    private static final String LICENSE_KEY_PROPERTY = "#KODIPROP:inputstream.adaptive.license_key=";

    /**
     * Package-private so the launcher can wait on it. Being single-threaded, it runs tasks in the
     * order queued, so a later read sees an earlier write.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    private ChannelDao channelDao;
    private List<Channel> channels = new ArrayList<>();
    private List<Channel> favorites = new ArrayList<>();
    /**
     * An intent that arrived before any channels were loaded. readChannels replays it once the
     * list is non-empty.
     */
    private Intent pendingIntent;
    private VideoView playerView;
    private TextView tvChannelName;
    private TextView tvRefreshStatus;
    private LinearLayout llChannelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        playerView = findViewById(R.id.player_view);
        tvChannelName = findViewById(R.id.tv_channel_name);
        tvRefreshStatus = findViewById(R.id.tv_refresh_status);
        llChannelList = findViewById(R.id.ll_channel_list);
        channelDao = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "iptv.db").build().channelDao();

        // channels is still empty here, so the start intent is always kept as pending and played
        // after the first read.
        handleIntent(getIntent());
        executor.execute(this::readChannels);
        // Queued after readChannels. loadPlaylist queues one more task, which runs after this one
        // returns. A failed check skips the download and shows the error.
        executor.execute(() -> {
            try {
                SecurityHelper.verifySignature(this);
                loadPlaylist(SecurityHelper.getM3uUrl());
            } catch (Exception e) {
                showStatus("Lỗi xác thực: " + e.getMessage());
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Back presses before ignoreBackUntil, in milliseconds since the epoch, are dropped.
        if (System.currentTimeMillis() < ignoreBackUntil) return;
        super.onBackPressed();
    }

    /**
     * Downloads and parses the playlist, keeps the favorites of the saved list by originalIndex,
     * replaces the saved list and publishes it to the home screen. A failed download or an empty
     * playlist keeps the saved list.
     */
    public Future<?> loadPlaylist(String m3uUrl) {
        // Runs on the executor, so it never overlaps readChannels or a favorite toggle.
        return executor.submit(() -> {
            List<Channel> loaded;
            try {
                loaded = parsePlaylist(m3uUrl);
            } catch (Exception e) {
                showStatus("Không tải được danh sách kênh: " + e.getMessage());
                return;
            }
            if (loaded.isEmpty()) {
                showStatus("Danh sách kênh trống");
                return;
            }
            // Favorites follow the position, not the name. If entry 3 was a favorite and the new
            // file puts another channel at 3, that channel becomes the favorite.
            Set<Integer> favoriteIndexes = new HashSet<>();
            for (ChannelEntity favorite : channelDao.getFavorites()) favoriteIndexes.add(favorite.originalIndex);
            List<ChannelEntity> entities = new ArrayList<>();
            for (Channel channel : loaded) {
                channel.isFavorite = favoriteIndexes.contains(channel.originalIndex);
                ChannelEntity entity = new ChannelEntity();
                entity.name = channel.name;
                entity.url = channel.url;
                entity.groupTitle = channel.groupTitle;
                entity.logoUrl = channel.logoUrl;
                entity.licenseKey = channel.licenseKey;
                entity.userAgent = channel.userAgent;
                entity.originalIndex = channel.originalIndex;
                entity.isFavorite = channel.isFavorite;
                entities.add(entity);
            }
            // Delete then insert replaces the whole table. readChannels then runs on the same
            // thread and sees the new rows.
            channelDao.deleteAll();
            channelDao.insertAll(entities);
            readChannels();
            showStatus("Đã tải " + loaded.size() + " kênh");
            // Receives the parsed channels, whose isFavorite flags were just set above.
            HomeScreenHelper.updateHomeScreenChannels(this, loaded);
        });
    }

    /** Each entry ends with its URL line; originalIndex is the entry's place in the file. */
    private static List<Channel> parsePlaylist(String m3uUrl) throws IOException {
        // A connection or read that stalls for 15 seconds throws, and loadPlaylist reports that as
        // a failed download.
        URLConnection connection = new URL(m3uUrl).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        List<Channel> result = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            // Fields from #EXTINF and option lines accumulate on current until a URL line
            // completes the entry. Option lines after the last URL are dropped, and an entry with
            // no #EXTINF keeps a null name.
            Channel current = new Channel();
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF")) {
                    Matcher name = EXTINF_NAME.matcher(line);
                    // For the line #EXTINF:-1 tvg-logo="a,b" group-title="News",Channel One, the
                    // regex skips the quoted comma and yields Channel One. Without a match the
                    // name stays null.
                    if (name.matches()) current.name = name.group(1).trim();
                    current.logoUrl = attribute(line, "tvg-logo");
                    current.groupTitle = attribute(line, "group-title");
                } else if (line.startsWith(USER_AGENT_OPTION)) {
                    current.userAgent = line.substring(USER_AGENT_OPTION.length());
                } else if (line.startsWith(LICENSE_KEY_PROPERTY)) {
                    current.licenseKey = line.substring(LICENSE_KEY_PROPERTY.length());
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    current.url = line;
                    // Using the current count gives indexes 0, 1, 2 and so on with no gaps,
                    // whatever comments or blank lines the file holds.
                    current.originalIndex = result.size();
                    result.add(current);
                    current = new Channel();
                }
            }
        }
        return result;
    }

    private static String attribute(String line, String name) {
        // Takes the first occurrence of name="…"; a missing attribute gives null.
        Matcher value = Pattern.compile(name + "=\"([^\"]*)\"").matcher(line);
        return value.find() ? value.group(1) : null;
    }

    /** Runs on the background thread: reads the saved list, then redraws it. */
    private void readChannels() {
        List<Channel> all = toChannels(channelDao.getAllChannels());
        List<Channel> favs = toChannels(channelDao.getFavorites());
        // Both lists are swapped in together on the main thread, then the pending intent is
        // retried. It stays pending while the list is still empty.
        runOnUiThread(() -> {
            channels = all;
            favorites = favs;
            drawList();
            if (pendingIntent != null && !channels.isEmpty()) {
                Intent intent = pendingIntent;
                pendingIntent = null;
                handleIntent(intent);
            }
        });
    }

    private static List<Channel> toChannels(List<ChannelEntity> entities) {
        List<Channel> result = new ArrayList<>();
        for (ChannelEntity entity : entities) {
            Channel channel = new Channel();
            channel.name = entity.name;
            channel.url = entity.url;
            channel.groupTitle = entity.groupTitle;
            channel.logoUrl = entity.logoUrl;
            channel.licenseKey = entity.licenseKey;
            channel.userAgent = entity.userAgent;
            channel.originalIndex = entity.originalIndex;
            channel.isFavorite = entity.isFavorite;
            result.add(channel);
        }
        return result;
    }

    /** Favorites first, then every channel in playlist order, each under its number. */
    private void drawList() {
        llChannelList.removeAllViews();
        // A favorite appears twice: once in the top block and again at its place in the full list.
        for (Channel channel : favorites) addRow(channel);
        for (Channel channel : channels) addRow(channel);
    }

    private void addRow(Channel channel) {
        TextView row = new TextView(this);
        // A channel at index 4 named News shows as 5. News, or as ★ 5. News when it is a favorite.
        row.setText((channel.isFavorite ? "★ " : "") + (channel.originalIndex + 1) + ". " + channel.name);
        row.setTextColor(Color.WHITE);
        row.setTextSize(18);
        row.setPadding(24, 12, 24, 12);
        row.setBackgroundResource(R.drawable.bg_list_item_selector);
        row.setFocusable(true);
        row.setOnClickListener(v -> play(channel));
        row.setOnLongClickListener(v -> {
            executor.execute(() -> {
                // Writes the flipped value of the flag this row was drawn with, then rereads so
                // both blocks are redrawn.
                channelDao.setFavorite(channel.originalIndex, !channel.isFavorite);
                readChannels();
            });
            return true;
        });
        llChannelList.addView(row);
    }

    private void play(Channel channel) {
        Map<String, String> headers = new HashMap<>();
        // The user agent is the only request header passed to the player. It is omitted when the
        // playlist gave none.
        if (channel.userAgent != null) headers.put("User-Agent", channel.userAgent);
        playerView.setVideoURI(Uri.parse(channel.url), headers);
        playerView.start();
        tvChannelName.setText(channel.name);
        HomeScreenHelper.updateWatchNext(this, channel.name, channel.url, channel.logoUrl, channel.originalIndex);
    }

    /**
     * iptv://play/N plays the channel whose originalIndex is N, and a spoken channel_name plays the
     * channel it names. Until the channels are read, the intent waits.
     */
    private void handleIntent(Intent intent) {
        if (channels.isEmpty()) {
            pendingIntent = intent;
            return;
        }
        Uri data = intent.getData();
        String spoken = intent.getStringExtra("channel_name");
        String wanted;
        Channel channel;
        if (data != null && "play".equals(data.getHost())) {
            wanted = data.getLastPathSegment();
            channel = byNumber(wanted, 0);
        } else if (spoken != null) {
            wanted = spoken;
            channel = findChannel(spoken);
        } else {
            return;
        }
        if (channel != null) play(channel);
        else showStatus("Không tìm thấy kênh: " + wanted);
    }

    /** Digits alone are a channel number; other text matches names exactly, then by prefix. */
    private Channel findChannel(String spoken) {
        // Spaces are removed and case is ignored on both sides, so "channel one" equals the name
        // "Channel One". Spoken digits count from 1, matching the numbers on screen: "5" looks for
        // originalIndex 4.
        String key = spoken.replaceAll("\\s+", "").toLowerCase();
        if (key.matches("\\d+")) return byNumber(key, 1);
        Channel prefixMatch = null;
        for (Channel channel : channels) {
            // String.valueOf turns a null name into the text null instead of throwing.
            String name = String.valueOf(channel.name).replaceAll("\\s+", "").toLowerCase();
            // An exact match returns at once, even if a prefix match came earlier. Otherwise the
            // first channel whose name starts with the key wins.
            if (name.equals(key)) return channel;
            if (prefixMatch == null && name.startsWith(key)) prefixMatch = channel;
        }
        return prefixMatch;
    }

    private Channel byNumber(String digits, int first) {
        // At most nine digits are accepted, so parseInt cannot overflow. A number with no matching
        // channel gives null.
        if (digits == null || !digits.matches("\\d{1,9}")) return null;
        int index = Integer.parseInt(digits) - first;
        for (Channel channel : channels) {
            if (channel.originalIndex == index) return channel;
        }
        return null;
    }

    private void showStatus(String text) {
        // Posts to the main thread, because callers run on the executor.
        runOnUiThread(() -> tvRefreshStatus.setText(text));
    }
}

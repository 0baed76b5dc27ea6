/*
 * Publishes the app's channel list to the Android TV home screen and keeps its Watch Next row
 * current. updateHomeScreenChannels looks for the app's preview channel, first by an id saved in
 * shared preferences and then by scanning the TV provider for a fixed internal provider id. It
 * creates the channel when neither lookup finds one, then replaces all of that channel's preview
 * programs. Channel ids use -1 for none, and a found or created id is saved under the same
 * preference key for later calls. updateWatchNext works on its own, replacing this package's Watch
 * Next entries with one item, and every method prints or logs failures without throwing them to
 * callers.
 */
package com.torrovo.iptv;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.tvprovider.media.tv.WatchNextProgram;

import java.io.File;
import java.util.List;

public class HomeScreenHelper {
    /**
     * Preference file and key that cache the provider's channel id between runs; getChannelId
     * reads them, and both the scan and createChannel write them.
     */
    private static final String PREFS_NAME = "IPTV_PREFS";
    private static final String KEY_CHANNEL_ID = "THTV_CHANNEL_ID";
    private static final String CHANNEL_NAME = "THtv";

    public static void updateHomeScreenChannels(Context context, List<MainActivity.Channel> channelList) {
        try {
            // A null or empty list returns before any channel is looked up or created, so the
            // existing programs stay as they were.
            if (channelList == null || channelList.isEmpty()) return;

            // Tự động khởi tạo kênh nếu chưa có
            long channelId = getChannelId(context);
            if (channelId == -1) {
                channelId = createChannel(context);
            }
            
            // Creation also failed, so there is no channel to publish into.
            if (channelId == -1) return;
            
            android.util.Log.d("HomeScreenHelper", "Updating programs for channel: " + channelId);
            publishPrograms(context, channelId, channelList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the saved id when present; otherwise it scans the channel rows the provider returns
     * for the internal provider id that createChannel sets, caches a match, and returns -1 when
     * nothing matches or the query fails.
     */
    private static long getChannelId(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long storedId = prefs.getLong(KEY_CHANNEL_ID, -1);
        if (storedId != -1) return storedId;

        // Quét tìm kênh cũ theo ID cố định
        long foundId = -1;
        android.database.Cursor cursor = null;
        try {
            String[] projection = {TvContractCompat.Channels._ID, TvContractCompat.Channels.COLUMN_INTERNAL_PROVIDER_ID};
            cursor = context.getContentResolver().query(TvContractCompat.Channels.CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                int idIndex = cursor.getColumnIndex(TvContractCompat.Channels._ID);
                int providerIdIndex = cursor.getColumnIndex(TvContractCompat.Channels.COLUMN_INTERNAL_PROVIDER_ID);
                while (cursor.moveToNext()) {
                    // A missing provider-id column yields an empty string, which never matches, so
                    // the loop ends with -1.
                    String value = providerIdIndex != -1 ? cursor.getString(providerIdIndex) : "";
                    if ("thtv_main_channel".equals(value)) {
                        foundId = cursor.getLong(idIndex);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        // Nothing is cached on a miss, so the next call scans the provider again.
        if (foundId != -1) {
            prefs.edit().putLong(KEY_CHANNEL_ID, foundId).apply();
        }
        return foundId;
    }

    /**
     * Inserts a preview channel with the fixed internal provider id and an app link, returning its
     * provider id, or -1 when the insert returns no Uri or throws.
     */
    private static long createChannel(Context context) {
        try {
            Channel channel = new Channel.Builder()
                    .setType(TvContractCompat.Channels.TYPE_PREVIEW)
                    .setDisplayName(CHANNEL_NAME)
                    .setAppLinkIntentUri(Uri.parse("iptv://main"))
                    .setInternalProviderId("thtv_main_channel")
                    .build();

            Uri channelUri = context.getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI, channel.toContentValues());
            if (channelUri != null) {
                long newId = android.content.ContentUris.parseId(channelUri);
                // The id is saved before the logo step, so a failure in the logo or browsable
                // request still leaves the channel recorded and returned.
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(KEY_CHANNEL_ID, newId).apply();
                
                // Thử cài logo kênh ngay lập tức
                try {
                    // Logo storage, the browsable request and the toast share one try; a failure
                    // in any of them skips the rest but does not stop newId being returned.
                    android.graphics.Bitmap logoBitmap = android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                    ChannelLogoUtils.storeChannelLogo(context, newId, logoBitmap);
                    
                    // Yêu cầu kênh hiển thị trên Android TV (Launcher) ngay từ khi tạo
                    TvContractCompat.requestChannelBrowsable(context, newId);
                    
                    // Thông báo cho người dùng nếu vẫn chưa thấy
                    android.widget.Toast.makeText(context, "Đã khởi tạo dải kênh THtv! Nếu chưa thấy, hãy bật nó trong Tùy chỉnh kênh.", android.widget.Toast.LENGTH_LONG).show();
                } catch (Exception logoEx) {
                    logoEx.printStackTrace();
                }
                
                return newId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Deletes the channel's existing preview programs, then bulk-inserts one program per list
     * entry in list order; a failed delete is ignored and the insert still runs.
     */
    private static void publishPrograms(Context context, long channelId, List<MainActivity.Channel> channelList) {
        // Xóa sạch chương trình cũ
        try {
            Uri uri = TvContractCompat.buildPreviewProgramsUriForChannel(channelId);
            context.getContentResolver().delete(uri, null, null);
        } catch (Exception ignored) {}

        // Lấy ảnh logo mặc định từ ic_launcher
        Uri defaultLogoUri = null;
        try {
            // The fallback image is rewritten to the same cache file on every call. That file is
            // private to this app, so the poster points at the ic_launcher resource, which the
            // launcher can read. If writing fails, defaultLogoUri stays null.
            android.graphics.Bitmap originalBitmap = android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            
            File imagesDir = new File(context.getCacheDir(), "images");
            imagesDir.mkdirs();
            File imageFile = new File(imagesDir, "fallback_logo.png");
            try (java.io.FileOutputStream fos = new java.io.FileOutputStream(imageFile)) {
                originalBitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, fos);
            }
            // An android.resource Uri built from the package name and the drawable's numeric id.
            defaultLogoUri = Uri.parse(android.content.ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.drawable.ic_launcher);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            final int total = channelList.size();
            List<ContentValues> contentValuesList = new java.util.ArrayList<>();
            
            for (int i = 0; i < total; i++) {
                MainActivity.Channel ch = channelList.get(i);
                
                // Each program starts with the fallback poster, which is null when the fallback
                // step failed.
                Uri posterUri = defaultLogoUri;
                if (ch.logoUrl != null && !ch.logoUrl.trim().isEmpty() && (ch.logoUrl.startsWith("http://") || ch.logoUrl.startsWith("https://"))) {
                    try { posterUri = Uri.parse(ch.logoUrl); } catch (Exception ignored) {}
                }

                PreviewProgram program = new PreviewProgram.Builder()
                        .setChannelId(channelId)
                        .setType(TvContractCompat.PreviewPrograms.TYPE_MOVIE)
                        .setTitle(ch.name)
                        .setDescription("Xem " + ch.name)
                        .setPosterArtUri(posterUri)
                        .setPosterArtAspectRatio(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_16_9)
                        .setIntentUri(Uri.parse("iptv://play/" + ch.originalIndex))
                        .build();
                
                contentValuesList.add(program.toContentValues());
            }
            
            // Chèn toàn bộ chương trình bằng bulkInsert
            if (!contentValuesList.isEmpty()) {
                // Reached only when at least one program was built; bulkInsert returns how many
                // rows the provider accepted.
                ContentValues[] valuesArray = contentValuesList.toArray(new ContentValues[0]);
                int count = context.getContentResolver().bulkInsert(TvContractCompat.PreviewPrograms.CONTENT_URI, valuesArray);
                android.util.Log.d("HomeScreenHelper", "Bulk inserted " + count + " programs.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Clears the Watch Next rows owned by this package, then inserts one live CONTINUE entry for
     * the given channel stamped with the current time, leaving a single entry for this package
     * when every step succeeds.
     */
    public static void updateWatchNext(Context context, String title, String url, String logoUrl, int originalIndex) {
        try {
            Uri watchNextUri = TvContractCompat.WatchNextPrograms.CONTENT_URI;
            
            // Xóa mục cũ của app
            android.database.Cursor cursor = context.getContentResolver().query(watchNextUri, 
                new String[]{TvContractCompat.WatchNextPrograms._ID}, 
                TvContractCompat.WatchNextPrograms.COLUMN_PACKAGE_NAME + "=?", 
                new String[]{context.getPackageName()}, null);
            // Rows are deleted one by one through their own id Uri; a null cursor skips the
            // deletion, and the insert still follows.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    context.getContentResolver().delete(android.content.ContentUris.withAppendedId(watchNextUri, id), null, null);
                }
                cursor.close();
            }

            Uri targetUri = Uri.parse("iptv://play/" + originalIndex);

            WatchNextProgram.Builder program = new WatchNextProgram.Builder()
                    .setWatchNextType(TvContractCompat.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE)
                    .setType(TvContractCompat.WatchNextPrograms.TYPE_CHANNEL)
                    .setTitle(title)
                    .setDescription("Đang phát trên THtv")
                    .setIntentUri(targetUri)
                    .setLastEngagementTimeUtcMillis(System.currentTimeMillis())
                    .setLive(true);

            // Unlike publishPrograms, any non-empty logo string is used as the poster without
            // checking its scheme.
            if (logoUrl != null && !logoUrl.isEmpty()) {
                program.setPosterArtUri(Uri.parse(logoUrl));
            }

            ContentValues values = program.build().toContentValues();
            context.getContentResolver().insert(watchNextUri, values);
        } catch (Exception e) {
            // Errors are logged, not thrown; if the failure comes after the deletes, the old entry
            // is gone and no new one is added.
            android.util.Log.e("HomeScreenHelper", "updateWatchNext error: " + e.getMessage());
        }
    }
}

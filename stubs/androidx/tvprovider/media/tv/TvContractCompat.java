package androidx.tvprovider.media.tv;

import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

/**
 * Stand-in for androidx.tvprovider's TvContractCompat, which the registries reached here do not
 * serve: the members HomeScreenHelper uses, taken from the framework's TvContract.
 */
public final class TvContractCompat {
    private TvContractCompat() {}

    public static Uri buildPreviewProgramsUriForChannel(long channelId) {
        return TvContract.buildPreviewProgramsUriForChannel(channelId);
    }

    public static void requestChannelBrowsable(Context context, long channelId) {
        TvContract.requestChannelBrowsable(context, channelId);
    }

    /**
     * The nested classes hold only the few constants the app reads, copied from the framework
     * TvContract, while the androidx classes carry the full column sets.
     */
    public static final class Channels {
        public static final String _ID = TvContract.Channels._ID;
        public static final String COLUMN_INTERNAL_PROVIDER_ID = TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID;
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
        public static final String TYPE_PREVIEW = TvContract.Channels.TYPE_PREVIEW;
    }

    public interface PreviewProgramColumns {
        int ASPECT_RATIO_16_9 = TvContract.PreviewPrograms.ASPECT_RATIO_16_9;
    }

    public static final class PreviewPrograms {
        public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;
        public static final int TYPE_MOVIE = TvContract.PreviewPrograms.TYPE_MOVIE;
    }

    public static final class WatchNextPrograms {
        public static final String _ID = TvContract.WatchNextPrograms._ID;
        public static final String COLUMN_PACKAGE_NAME = TvContract.WatchNextPrograms.COLUMN_PACKAGE_NAME;
        public static final Uri CONTENT_URI = TvContract.WatchNextPrograms.CONTENT_URI;
        public static final int WATCH_NEXT_TYPE_CONTINUE = TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE;
        public static final int TYPE_CHANNEL = TvContract.WatchNextPrograms.TYPE_CHANNEL;
    }
}

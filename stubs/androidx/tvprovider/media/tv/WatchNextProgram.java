package androidx.tvprovider.media.tv;

import android.media.tv.TvContract;

/**
 * Stand-in for androidx.tvprovider's WatchNextProgram, which the registries reached here do not
 * serve: a row of TvContract.WatchNextPrograms.
 */
public final class WatchNextProgram extends BaseProgram {
    private WatchNextProgram(Builder builder) {
        super(builder);
    }

    /**
     * Only three setters are added to BaseProgram's here, a small part of the androidx builder.
     */
    public static final class Builder extends BaseProgram.Builder<Builder> {
        public Builder setWatchNextType(int watchNextType) {
            values.put(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, watchNextType);
            return this;
        }

        public Builder setLastEngagementTimeUtcMillis(long timeMillis) {
            values.put(TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, timeMillis);
            return this;
        }

        public Builder setLive(boolean live) {
            values.put(TvContract.WatchNextPrograms.COLUMN_LIVE, live ? 1 : 0);
            return this;
        }

        public WatchNextProgram build() {
            return new WatchNextProgram(this);
        }
    }
}

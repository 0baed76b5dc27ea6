package androidx.tvprovider.media.tv;

import android.media.tv.TvContract;

/**
 * Stand-in for androidx.tvprovider's PreviewProgram, which the registries reached here do not
 * serve: a row of TvContract.PreviewPrograms.
 */
public final class PreviewProgram extends BaseProgram {
    private PreviewProgram(Builder builder) {
        super(builder);
    }

    /**
     * Only two setters are added to BaseProgram's here; the androidx builder has many more.
     */
    public static final class Builder extends BaseProgram.Builder<Builder> {
        public Builder setChannelId(long channelId) {
            values.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        public Builder setPosterArtAspectRatio(int ratio) {
            values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, ratio);
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(this);
        }
    }
}

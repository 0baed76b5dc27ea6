package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract;
import android.net.Uri;

/**
 * Stand-in for androidx.tvprovider's Channel, which the registries reached here do not serve:
 * its Builder fills the framework's TvContract.Channels columns.
 */
public final class Channel {
    private final ContentValues values;

    private Channel(ContentValues values) {
        this.values = values;
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    /**
     * Only four of the androidx Channel.Builder setters exist here; Channel also lacks the
     * library's getters and fromCursor and offers only toContentValues.
     */
    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setType(String type) {
            values.put(TvContract.Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setDisplayName(String displayName) {
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        public Builder setAppLinkIntentUri(Uri uri) {
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, uri.toString());
            return this;
        }

        public Builder setInternalProviderId(String internalProviderId) {
            values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, internalProviderId);
            return this;
        }

        public Channel build() {
            return new Channel(new ContentValues(values));
        }
    }
}

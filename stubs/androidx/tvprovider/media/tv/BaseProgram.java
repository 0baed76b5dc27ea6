package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract;
import android.net.Uri;

/**
 * Stand-in for androidx.tvprovider's BaseProgram, which the registries reached here do not
 * serve: the columns that preview and Watch Next programs share, under the framework's
 * TvContract names.
 */
public abstract class BaseProgram {
    private final ContentValues values;

    BaseProgram(Builder<?> builder) {
        values = new ContentValues(builder.values);
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    /**
     * Only a few setters exist here, and PreviewProgram and WatchNextProgram extend this class
     * directly, where androidx puts BasePreviewProgram between them.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder<T>> {
        final ContentValues values = new ContentValues();

        public T setType(int type) {
            values.put(TvContract.PreviewPrograms.COLUMN_TYPE, type);
            return (T) this;
        }

        public T setTitle(String title) {
            values.put(TvContract.PreviewPrograms.COLUMN_TITLE, title);
            return (T) this;
        }

        public T setDescription(String description) {
            values.put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
            return (T) this;
        }

        public T setPosterArtUri(Uri uri) {
            values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, uri == null ? null : uri.toString());
            return (T) this;
        }

        public T setIntentUri(Uri uri) {
            values.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, uri.toString());
            return (T) this;
        }
    }
}

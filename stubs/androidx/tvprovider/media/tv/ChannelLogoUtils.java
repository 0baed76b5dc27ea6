package androidx.tvprovider.media.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.tv.TvContract;

import java.io.OutputStream;

/**
 * Stand-in for androidx.tvprovider's ChannelLogoUtils, which the registries reached here do not
 * serve: writes the logo as PNG to the channel's logo URI in the TV provider.
 */
public final class ChannelLogoUtils {
    private ChannelLogoUtils() {}

    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        try (OutputStream out = context.getContentResolver().openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
            return logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}

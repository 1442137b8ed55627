package obmevo.app;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Static accessors. The casts throw ClassCastException unless the managers returned are
 * ImageRequestManager instances.
 */
public final class GlideHelper {
    /**
     * Returns the image cache directory.
     */
    public static File getCacheDir(Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    /**
     * Returns the request manager bound to the given context.
     */
    public static ImageRequestManager getRequestManager(Context context) {
        return (ImageRequestManager) Glide.with(context);
    }

    /**
     * Returns the request manager bound to the given fragment.
     */
    public static ImageRequestManager getRequestManager(android.support.v4.app.FragmentActivity fragment) {
        return (ImageRequestManager) Glide.with(fragment);
    }
}

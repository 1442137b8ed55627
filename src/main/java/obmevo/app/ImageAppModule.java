/*
 * Empty Glide app module that adds no options or components of its own.
 */
package obmevo.app;

import com.bumptech.glide.module.AppGlideModule;

public final class ImageAppModule extends AppGlideModule {}

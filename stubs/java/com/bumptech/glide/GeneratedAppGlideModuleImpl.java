// Stands in for the class Glide's annotation processor generates from the app's module (ImageAppModule): Glide finds it
// by name, and it makes Glide's request managers the app's ImageRequestManager.
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.module.AppGlideModule;

import obmevo.app.ImageRequestManager;

public final class GeneratedAppGlideModuleImpl extends AppGlideModule {
	@Override
	public RequestManager newRequestManager(Glide glide, Context context) {
		return new ImageRequestManager(glide, null, null, context);
	}
}

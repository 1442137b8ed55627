// Stands in for the class Glide's annotation processor generates from the app's module (ImageAppModule): Glide finds it
// by name, and it makes Glide's request managers the app's ImageRequestManager.
package com.bumptech.glide;

import android.content.Context;

import obmevo.app.ImageRequestManager;

public final class GeneratedAppGlideModuleImpl extends com.a.a.e.a_2 {
	@Override
	public com.a.a.l newRequestManager(com.a.a.e_2 glide, Context context) {
		return new ImageRequestManager(glide, null, null, context);
	}
}

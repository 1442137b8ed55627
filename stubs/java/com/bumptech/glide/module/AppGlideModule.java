// Stand-in for Glide's AppGlideModule: the app's Glide module, base of ImageAppModule and of
// the generated module that makes Glide build the app's request manager.
package com.bumptech.glide.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public abstract class AppGlideModule {
	public RequestManager newRequestManager(Glide glide, Context context) {
		return new RequestManager(glide, null, null, context);
	}
}

// Stand-in for Glide's AppGlideModule (shrunk name com.a.a.e.a_2): the app's Glide module, base of ImageAppModule and of
// the generated module that makes Glide build the app's request manager.
package com.a.a.e;

import android.content.Context;

public abstract class a_2 {
	public com.a.a.l newRequestManager(com.a.a.e_2 glide, Context context) {
		return new com.a.a.l(glide, null, null, context);
	}
}

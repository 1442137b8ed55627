// Stand-in for the support library's Fragment (android.support.v4.app.Fragment), on the framework's
// android.app.Fragment. onActivityResult and onRequestPermissionsResult forward to a(..), whose base body
// calls the framework, so AlbumPhotosFragment's handlers (a(..)) run after PhotoListFragment's, when
// PhotoListFragment's onX calls super.
package android.support.v4.app;

import android.content.Intent;

public class Fragment extends android.app.Fragment
{
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { a(requestCode, resultCode, data); }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		a(requestCode, permissions, grantResults);
	}

	public void a(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data); }

	public void a(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}

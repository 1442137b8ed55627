// Stand-in for the support library's Fragment under its shrunk name (android.support.v4.b.p).
// Each framework callback forwards to its shrunk name, whose base body calls the framework, so
// overrides under either name run in the framework's order.
package android.support.v4.b;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class p extends android.support.v4.app.Fragment
{
	// --- framework callbacks, forwarded to the shrunk names ---
	@Override
	public void onCreate(Bundle savedInstanceState) { a(savedInstanceState); }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return a(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() { e(); }

	@Override
	public void onResume() { v(); }

	@Override
	public void onHiddenChanged(boolean hidden) { c(hidden); }

	@Override
	public void onPause() { w(); }

	@Override
	public void onStop() { f(); }

	@Override
	public void onDestroyView() { g(); }

	@Override
	public void onDestroy() { x(); }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { a(menu, inflater); }

	@Override
	public void onPrepareOptionsMenu(Menu menu) { a(menu); }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { return a(item); }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { a(requestCode, resultCode, data); }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		a(requestCode, permissions, grantResults);
	}

	// --- shrunk callbacks, reaching the framework ---
	public void a(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void e() { super.onStart(); }

	public void v() { super.onResume(); }

	public void c(boolean hidden) { super.onHiddenChanged(hidden); }

	public void w() { super.onPause(); }

	public void f() { super.onStop(); }

	public void g() { super.onDestroyView(); }

	public void x() { super.onDestroy(); }

	public void a(Menu menu, MenuInflater inflater) { super.onCreateOptionsMenu(menu, inflater); }

	public void a(Menu menu) { super.onPrepareOptionsMenu(menu); }

	public boolean a(MenuItem item) { return super.onOptionsItemSelected(item); }

	public void a(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data); }

	public void a(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// --- shrunk accessors ---
	public q k() { return (q) getActivity(); }

	public Context j() { return getContext(); }

	public Bundle i() { return getArguments(); }

	public void g(Bundle args) { setArguments(args); }

	public Resources l() { return getResources(); }

	public boolean r() { return isHidden(); }

	public String a(int resId) { return getString(resId); }

	public void e(boolean hasMenu) { setHasOptionsMenu(hasMenu); }

	public void a(Intent intent, int requestCode) { startActivityForResult(intent, requestCode); }
}

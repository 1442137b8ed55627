/*
 * Keeps key/value settings in the app's private SharedPreferences file, named after the package,
 * behind one lazily created shared instance. The typed getters read with a caller-supplied
 * default. Each put or remove opens its own editor and commits it at once, returning the instance
 * so calls can be chained. getAllSettings dumps every stored entry, sorted by key, as display
 * pairs. The preferences object is fetched again on every call through the context from
 * AndroidUtils, so that context must be available before any method here runs.
 */
package cmsp.sdk.util2;

import android.app.Activity;
import android.content.SharedPreferences;

import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

//Used to persist settings of the application
public class AppSettings
{
	private static AppSettings instance;
	private AppSettings()
	{
	}
	public static AppSettings getInstance() 
	{
		if (instance == null)
		{
			instance = new AppSettings();
		}
		return instance;
	}

	public String getString(String key)
	{
		// Returns null when the key is absent, because null is the default passed to
		// SharedPreferences.
		return this.getPreferences().getString(key, null);
	}
	public String getString(String key, String defaultValue)
	{
		return this.getPreferences().getString(key, defaultValue);
	}
	public AppSettings putString(String key, String value)
	{
		SharedPreferences.Editor editor = this.getPreferences().edit();
		editor.putString(key, value);
		// commit writes synchronously and its boolean result is ignored. A chain of puts therefore
		// performs one separate write per call.
		editor.commit();
		return this;
	}

	public int getInt(String key, int defaultValue)
	{
		return this.getPreferences().getInt(key, defaultValue);
	}
	public AppSettings putInt(String key, int value)
	{
		SharedPreferences.Editor editor = this.getPreferences().edit();
		editor.putInt(key, value);
		editor.commit();
		return this;
	}
	
	public long getLong(String key, long defaultValue)
	{
		return this.getPreferences().getLong(key, defaultValue);
	}
	public AppSettings putLong(String key, long value)
	{
		SharedPreferences.Editor editor = this.getPreferences().edit();
		editor.putLong(key, value);
		editor.commit();
		return this;
	}

	public boolean getBoolean(String key, boolean defaultValue)
	{
		return this.getPreferences().getBoolean(key, defaultValue);
	}
	public AppSettings putBoolean(String key, boolean value)
	{
		SharedPreferences.Editor editor = this.getPreferences().edit();
		editor.putBoolean(key, value);
		editor.commit();
		return this;
	}
	
	public AppSettings remove(String key)
	{
		SharedPreferences.Editor editor = this.getPreferences().edit();
		editor.remove(key);
		editor.commit();
		return this;
	}
	public SharedPreferences getPreferences()
	{
		// The file name is the package name and MODE_PRIVATE limits access to this app. The
		// instance holds no cached reference, so each call resolves the file again.
		return AndroidUtils.getAppContext().getSharedPreferences(AndroidUtils.getAppContext().getPackageName(), Activity.MODE_PRIVATE);
	}
	
	public void clear()
	{
		SharedPreferences.Editor editor = this.getPreferences().edit();
		editor.clear();
		editor.commit();
	}
	public List<Pair<String, String>> getAllSettings()
	{
		List<Pair<String, String>> allSettings = new ArrayList<Pair<String, String>>();
		Map<String, ?> all = this.getPreferences().getAll();
		// A TreeSet orders keys in natural String order, so keys "theme" and "alpha" come out as
		// alpha, then theme.
		Set<String> sortedKeys = new TreeSet<String>(all.keySet());
		for (String key : sortedKeys)
		{
			// Keys gain a fixed prefix, so key "theme" becomes "appSetting.theme".
			String name = "appSetting." + key;
			// Stored nulls are shown as the text "is null". Other values use toString, so an int 5
			// becomes "5" and a string set prints in its collection form.
			String value = all.get(key) != null ? all.get(key).toString() : "is null";
			allSettings.add(new Pair<String, String>(name, value));
		}
		return allSettings;
	}
}

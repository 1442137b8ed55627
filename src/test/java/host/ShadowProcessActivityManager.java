package host;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Stand-in for the device's per-process memory figures, which Robolectric's ActivityManager leaves
 * out (it answers null). Each pid gets an empty Debug.MemoryInfo, as for a process that holds no
 * dirty pages. Registered for every run in robolectric.properties.
 */
@Implements(ActivityManager.class)
public class ShadowProcessActivityManager extends ShadowActivityManager {

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
		}
		return infos;
	}
}

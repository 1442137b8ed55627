// Stand-in for LeakCanary's DisplayLeakService (leakcanary-android, served only as an AAR). The
// analyzer that would send it results is not here, so it receives nothing; subclasses override
// afterDefaultHandling as with the library.
package com.squareup.leakcanary;

import android.app.IntentService;
import android.content.Intent;

public class DisplayLeakService extends IntentService {
	public DisplayLeakService() {
		super(DisplayLeakService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}

	protected void afterDefaultHandling(HeapDump heapDump, AnalysisResult result, String leakInfo) {
	}
}

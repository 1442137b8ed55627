/*
 * After LeakCanary's own handling of a leak, writes a leak report, copies the heap dump next to it
 * and uploads pending files. The report name returned by writeReport fixes the copy's name in the
 * hprof directory. Any failure in these steps is sent to CrashReporter instead of propagating.
 */
package cmsp.obmevo.controller;

import android.util.Log;

import cmsp.arvixe.report.CrashReporter;
import cmsp.arvixe.report.HprofReporter;
import cmsp.sdk.exception.DebugException;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.Pair;
import cmsp.sdk.util2.FileUtils;

import com.squareup.leakcanary.AnalysisResult;
import com.squareup.leakcanary.DisplayLeakService;
import com.squareup.leakcanary.HeapDump;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class logLeakService extends DisplayLeakService {
	@Override
	protected void afterDefaultHandling(HeapDump heapDump, AnalysisResult result, String leakInfo) {
		try {
			List<Pair<String,String>> extras = new ArrayList<Pair<String, String>>();
			extras.add(new Pair<String, String>("LeakFile", heapDump.heapDumpFile.getAbsolutePath()));
			// Strips the app's package prefix to shorten the name; a class outside that package
			// keeps its full name.
			String className = result.className.replace(AndroidUtils.getPackageInfo().packageName+".", "");
			String reportTo;
			String errorString;
			reportTo = HprofReporter.getInstance().writeReport(leakInfo, extras, className);
			// The report's extension is swapped, so leak1.txt gives leak1.hprof; a name without a
			// dot makes substring throw, and the catch reports it.
			File destFile = new File(AndroidUtils.getHprofDir(), reportTo.substring(0, reportTo.lastIndexOf('.')) + ".hprof");
			FileUtils.copyFile(heapDump.heapDumpFile, destFile.toString());
			HprofReporter.getInstance().uploadPendingFiles();
			errorString = "write from " + heapDump.heapDumpFile + " to " + destFile;
			Log.d(getClass().getSimpleName(), "write to " + destFile);
			// Sent on success too, recording the source and destination of the copy.
			CrashReporter.getInstance().report(new DebugException(errorString));
		}
		catch (Exception e) {
			CrashReporter.getInstance().report(e);
		}
	}
}

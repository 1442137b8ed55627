/*
 * Uploads stored crash report files one at a time and posts short daily log lines to the server.
 * uploadLogs starts a chain: uploadFile sends the file named by latestFile, and on an HTTP 200
 * reply the callback deletes that file and sends the next, until none remain. The uploading flag
 * is shared by these methods and the callback. It blocks a second chain while one runs, and it is
 * cleared whenever the chain ends, fails or gets a non-200 reply.
 */
package cmsp.arvixe.report;

import android.content.pm.PackageInfo;
import android.os.Build;

import cmsp.arvixe.api.AppConfig;
import cmsp.arvixe.net.ApiCallback;
import cmsp.arvixe.net.ApiRequest;
import cmsp.arvixe.net.ErrorReportRequest;
import cmsp.sdk.download.NetworkUtils;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util2.DateUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Locale;

public class DebugLogger {

	private static DebugLogger instance = null;
	private final String tag = DebugLogger.class.getSimpleName();

	private DebugLogger() { }
	
	public static DebugLogger getInstance() {
		if( instance == null ) {
			instance = new DebugLogger();
		}
		return instance;
	}
	
	private boolean uploading = false;
	private ApiCallback uploadCallback = new ApiCallback() {
		@Override
		public void onError(ApiRequest request, Exception ex) {
			// Clearing the flag ends the chain, so a later uploadLogs call can retry the files
			// that remain.
			uploading = false;
			if (NetworkUtils.isNetworkException(ex)) {
				// the result is not acted on
			}
		}
		@Override
		public void onSuccess(ApiRequest request) {
			try {
				if (request.getResponseCode() == HttpURLConnection.HTTP_OK) {
					ErrorReportRequest.ErrorReportFile reportFile = (ErrorReportRequest.ErrorReportFile) request.getPayload();
					// Deleting the file before counting keeps the chain from sending the same file
					// again; the next file comes from latestFile.
					CrashReporter.getInstance().deleteFile(reportFile.getFile().getName());
					if (CrashReporter.getInstance().countFiles() != 0) {
						uploadFile();
					} else {
						uploading = false;
					}
				} else {
					uploading = false;
				}
			} catch (Exception e) {
				uploading = false;
			}
		}
	};
	
	public void uploadLogs() {
		try {
			if (!uploading) {
				if (CrashReporter.getInstance().shouldCleanup()) {
					CrashReporter.getInstance().trimFiles();
				}
				// The flag is set before the upload starts, so uploadLogs calls made while a chain
				// runs return at once.
				uploading = true;
				if (CrashReporter.getInstance().countFiles() != 0) {
					uploadFile();
				} else {
					uploading = false;
				}
			}
		} catch (Exception e) {
			uploading = false;
		}
	}
	
	private void uploadFile() {
		try {
			String fileName = CrashReporter.getInstance().latestFile();
			if (fileName != null) {
				String filePath = CrashReporter.getInstance().getFilePath(fileName);
				ErrorReportRequest.ErrorReportFile reportFile = ErrorReportRequest.ErrorReportFile.create(new File(filePath), null);
				new ErrorReportRequest(reportFile).setCallback(uploadCallback).execute();
			} else {
				uploading = false;
			}
		} catch (Exception e) {
			uploading = false;
		}
	}
	
	/**
	 * Sent without a callback, so the outcome is not observed.
	 */
	public static void postLogFile(String fileName, String content, String appVersion, boolean append, String header) {
		ErrorReportRequest.ErrorReportBody reportBody = ErrorReportRequest.ErrorReportBody.create(fileName, content, appVersion, append, header);
		new ErrorReportRequest(reportBody).execute();
	}
	
	public static void writeDailyReport(String appVersion, String remark) {
		try {
			int days = AppConfig.getInstance().getDebugInfoDays();
			if (days > 0) {
				PackageInfo packageInfo = AndroidUtils.getPackageInfo();
				if (packageInfo != null) {
					// The long cast keeps the product from overflowing int: 25 days is
					// 2,160,000,000 ms, above the int maximum. With days = 3, the window is
					// 259,200,000 ms after the last update.
					long expired = packageInfo.lastUpdateTime + (long) days * 24 * 60 * 60 * 1000;
					if (System.currentTimeMillis() <= expired) {
						//build remark
						if (remark == null) {
							remark = "is null";
						}
						
						String lastUpdateTime = DateUtils.formatMillis(packageInfo.lastUpdateTime, "yyyy-MM-dd HH:mm:ss");
						String header = "Device:" + Build.MANUFACTURER + "(" + Build.MODEL + ")\nLastUpdateTime:" + lastUpdateTime + "\n";
						String key = Locale.getDefault().toString() + "-" + AndroidUtils.getAndroidId();
						String ymd = DateUtils.formatDate(Calendar.getInstance().getTime(), "yyyyMMdd");
						// Gives one file name per locale, device and day, and each entry is posted
						// with append set to true. appVersion becomes versionName/appVersion, for
						// example "1.2/abc".
						String fileName = key + "-" + ymd +".txt";
						String content = DateUtils.nowTime() + " - " + remark +"\n";
						appVersion = packageInfo.versionName + "/" + appVersion;
						
						postLogFile(fileName, content, appVersion, true, header);
					}
				}
			}
		} catch (Exception e) {
			CrashReporter.getInstance().report(e);
		}
	}
}

/*
 * Uploads the files found in hprofDir one request at a time, greatest file name first, deleting
 * each once the server answers HTTP 200 and then sending the next. The uploading flag is shared
 * between uploadPendingFiles, uploadLatest and the callback, so a new run is not started while a
 * chain is active. Any failure, non-200 reply or empty directory clears the flag and ends the
 * chain, leaving the remaining files for a later call. writeReport separately formats heap-report
 * text with device info and writes it to the log directory, named by CrashReporter.createFileName.
 */
package cmsp.arvixe.report;

import cmsp.arvixe.net.ApiCallback;
import cmsp.arvixe.net.ApiRequest;
import cmsp.arvixe.net.ErrorReportRequest;
import cmsp.arvixe.net.ErrorReportRequest.ErrorReportFile;
import cmsp.arvixe.api.ServerUrls;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.Constants;
import cmsp.sdk.util.PathUtils;
import cmsp.sdk.util.Pair;
import cmsp.sdk.download.NetworkUtils;
import cmsp.sdk.util2.DeviceInfo;
import cmsp.sdk.util2.FileUtils;
import cmsp.sdk.util2.StringUtils;
import cmsp.sdk.exception.UnknownException;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HprofReporter {

    private String hprofDir;
    /**
     * Set when a run starts and cleared when the chain stops; while it is true, uploadPendingFiles
     * returns at once.
     */
    private boolean uploading = false;
    private final int maxFiles;
    private static HprofReporter instance = null;

    public static HprofReporter getInstance() {
        if (instance == null) {
            instance = new HprofReporter();
        }
        return instance;
    }

    private HprofReporter() {
        hprofDir = AndroidUtils.getHprofDir();
        maxFiles = 30;
    }

    /**
     * The directory is trimmed first, so at most maxFiles files are left to upload. The flag is
     * set before counting, so an empty directory or any exception must clear it again.
     */
    public void uploadPendingFiles() {
        try {
            if (uploading) {
                return;
            } else {
                if (shouldCleanup()) {
                    trimFiles();
                }
                uploading = true;
                if (countFiles() != 0) {
                    uploadLatest();
                } else {
                    uploading = false;
                }
            }
        } catch (Exception e) {
            uploading = false;
        }
    }

    private void uploadLatest() {
        try {
            String latestFileName = latestFileName();
            if (latestFileName != null) {

                String filePath = getFilePath(latestFileName);
                ErrorReportFile file = ErrorReportFile.create(new File(filePath), null);

                // Completion is handled by uploadCallback, which deletes this file or ends the
                // run.
                new ErrorReportRequest(ServerUrls.getHost(), file).setCallback(uploadCallback).execute();
            } else {
                uploading = false;
            }
        } catch (Exception e) {
            uploading = false;
        }
    }

    // deletes each uploaded file and continues with the next one
    private ApiCallback uploadCallback = new ApiCallback() {

        // With three files and every reply 200, three requests run in sequence, each deleting its
        // file, and the flag is cleared after the third.
        @Override
        public void onSuccess(ApiRequest request) {
            try {
                int status = request.getResponseCode();

                if (status == HttpURLConnection.HTTP_OK) {
                    ErrorReportFile file = (ErrorReportFile) request.getPayload();
                    deleteFile(file.getFile().getName());

                    if (countFiles() == 0) {
                        uploading = false;
                    } else {
                        uploadLatest();
                    }
                } else {
                    // The file stays in place, and the next uploadPendingFiles call retries it
                    // first.
                    uploading = false;
                }
            } catch (Exception e) {
                uploading = false;
            }
        }

        @Override
        public void onError(ApiRequest request, Exception ex) {
            // The flag is cleared for every error, so the file remains for a later run.
            uploading = false;

            if (NetworkUtils.isNetworkException(ex)) {
            }
        }
    };

    private int countFiles() {
        return FileUtils.listFiles(hprofDir, "*.*", false).size();
    }

    /**
     * After an ascending sort the last entry holds the greatest name; it is returned without its
     * directory.
     */
    private String latestFileName() {
        String ret;

        List<String> files = FileUtils.listFiles(hprofDir, "*.*", false);
        if (files.size() > 0) {
            Collections.sort(files);
            ret = new PathUtils(files.get(files.size() - 1)).getFileName();
        } else {
            ret = null;
        }

        return ret;
    }

    private boolean deleteFile(String fileName) {
        return FileUtils.deleteIfExists(new File(hprofDir, fileName).toString());
    }

    private String getFilePath(String fileName) {
        return new File(hprofDir, fileName).toString();
    }

    private boolean shouldCleanup() {
        return (countFiles() > maxFiles);
    }

    private void trimFiles() {
        List<String> files = FileUtils.listFiles(hprofDir, "*.*", false);
        Collections.sort(files);
        int index = 0;
        // Deletes the oldest-sorting entries until maxFiles remain, using each listed entry as
        // given.
        while (files.size() - index > maxFiles) {
            FileUtils.deleteIfExists(files.get(index++));
        }
    }

    /**
     * The type gets an "Hprof-" prefix, so "OOM" becomes "Hprof-OOM" in the file name. Exceptions
     * propagate to the caller, unlike CrashReporter.buildReport, which returns null.
     */
    public String writeReport(String hprofText, List<Pair<String, String>> reportSettings, String type) throws UnknownException, IOException {
        String appVersion = AndroidUtils.getPackageInfo().versionName;
        type = "Hprof-" + type;

        String userName = ServerUrls.getDeviceId();
        List<Pair<String, String>> settings = new ArrayList<Pair<String, String>>();

        settings.add(new Pair<String, String>("HprofInfo", Constants.LINE_SEPARATOR + hprofText));

        settings.add(new Pair<String, String>(Constants.LINE_SEPARATOR, StringUtils.repeatChar('=', 50)));

        if (reportSettings != null) {
            settings.addAll(reportSettings);
            settings.add(new Pair<String, String>(Constants.LINE_SEPARATOR, StringUtils.repeatChar('=', 50)));
        }

        settings.addAll(settings.size(), DeviceInfo.collectDeviceInfo());

        // The foreground flag is added after device info and so ends up as the report's final
        // entry.
        settings.add(new Pair<String, String>("Sys.AppIsForeground", Boolean.toString(AndroidUtils.isAppInForeground())));

        String reportText = StringUtils.toKeyValueLines(settings);
        
        String reportFileName = CrashReporter.createFileName(appVersion, userName, type);
        FileUtils.writeTextFile(new File(AndroidUtils.getLogDir(), reportFileName).toString(), reportText);
        return reportFileName;
    }
}

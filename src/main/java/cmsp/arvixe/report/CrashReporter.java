/*
 * Builds plain-text crash reports and manages the files they are written to. buildReport gathers
 * the exception's stack trace, app settings, user parameters, descriptions of every web API task
 * in the cause chain, caller extras and device info into one key/value list, and writes it to a
 * timestamped file in the log directory. report wraps buildReport and starts a DebugLogger upload
 * once a file was written. The remaining methods list, count, delete and trim files in the
 * directory read once by the constructor, keeping at most maxFiles of them.
 */
package cmsp.arvixe.report;

import cmsp.arvixe.api.ApiResponse;
import cmsp.arvixe.api.ServerUrls;
import cmsp.arvixe.exception.SQLServerException;
import cmsp.arvixe.exception.WebApiException;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.Constants;
import cmsp.sdk.util.PathUtils;
import cmsp.sdk.util.Pair;
import cmsp.sdk.util2.AppSettings;
import cmsp.sdk.util2.DeviceInfo;
import cmsp.sdk.util2.FileUtils;
import cmsp.sdk.util2.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CrashReporter {

    private int maxFiles;
    private String dir;
    private static CrashReporter instance = null;

    /**
     * The instance is created on the first call; every later call returns that same object.
     */
    public static CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    /**
     * maxFiles is assigned before getLogDir runs, so if getLogDir throws, maxFiles is still 30 and
     * dir stays null.
     */
    private CrashReporter() {
        try {
            maxFiles = 30;
            dir = AndroidUtils.getLogDir();
        } catch (Exception e) {
        }
    }

    public static Pair<String, String> createExtraEntry(String message) {
        return new Pair<String, String>("extend.Message", message);
    }

    public void report(Throwable e) {
        report(e, (Pair<String, String>) null);
    }

    /**
     * A null extra becomes an empty list rather than null, so buildReport still appends the
     * separator line that follows the extras section.
     */
    public void report(Throwable e, Pair<String, String> extra) {
        List<Pair<String, String>> extras = new ArrayList<Pair<String, String>>();
        if (extra != null) {
            extras.add(extra);
        }
        report(e, extras);
    }

    /**
     * The upload starts only when buildReport returned a file name; any exception from the build
     * or the upload is swallowed.
     */
    public void report(Throwable e, List<Pair<String, String>> extras) {
        try {
            String reportContent = buildReport(e, extras);
            if (reportContent != null) {
                DebugLogger.getInstance().uploadLogs();
            }
        } catch (Exception ex) {
        }
    }

    public String buildReport(Throwable e) {
        return buildReport(e, new ArrayList<Pair<String, String>>());
    }

    /**
     * Sections go in a fixed order: stack trace, app settings, user params or a "LoginSetting is
     * null" entry, task headers, extras, then device info. Each of the first five is followed by a
     * 50-character '=' line keyed by the line separator, and empty user-param or task lists add
     * nothing. Any exception along the way makes the method return null in place of the file name.
     */
    public String buildReport(Throwable e, List<Pair<String, String>> extras) {
        String userName;
        List<Pair<String, String>> settings;
        String appVersion;
        String reportType;
        String reportText;
        String reportFileName = "";

        try {
            userName = ServerUrls.getDeviceId();

            appVersion = AndroidUtils.getPackageInfo().versionName;
            reportType = e.getClass().getSimpleName();
            settings = new ArrayList<Pair<String, String>>();
            settings.add(new Pair<String, String>("exception", Constants.LINE_SEPARATOR + AndroidUtils.stackTraceToString(e, true)));
            settings.add(new Pair<String, String>(Constants.LINE_SEPARATOR, StringUtils.repeatChar('=', 50)));

            settings.addAll(AppSettings.getInstance().getAllSettings());
            settings.add(new Pair<String, String>(Constants.LINE_SEPARATOR, StringUtils.repeatChar('=', 50)));

            if (ServerUrls.getUser() != null) {
                List<Pair<String, String>> pairList = (ServerUrls.getUser().getParams());
                if (pairList.size() != 0) {
                    settings.addAll(pairList);
                    settings.add(new Pair<String, String>(Constants.LINE_SEPARATOR, StringUtils.repeatChar('=', 50)));
                }
            } else {
                settings.add(new Pair<String, String>("LoginSetting", "is null"));
                settings.add(new Pair<String, String>(Constants.LINE_SEPARATOR, StringUtils.repeatChar('=', 50)));
            }

            // The list is empty when no WebApiException appears in the cause chain, so no
            // separator is added for this section.
            List<Pair<String, String>> task = collectTaskHeaders(e);
            if (task.size() != 0) {
                settings.addAll(task);
                settings.add(new Pair<String, String>(Constants.LINE_SEPARATOR, StringUtils.repeatChar('=', 50)));
            }

            if (extras != null) {
                settings.addAll(extras);
                settings.add(new Pair<String, String>(Constants.LINE_SEPARATOR, StringUtils.repeatChar('=', 50)));
            }

            if (isBlocked(e)) {
                new SQLServerException(e);

            }

            // Inserting at settings.size() appends, so device info always comes last.
            settings.addAll(settings.size(), DeviceInfo.collectDeviceInfo());

            reportText = StringUtils.toKeyValueLines(settings);
            reportFileName = createFileName(appVersion, userName, reportType);
            FileUtils.writeTextFile(new File(AndroidUtils.getLogDir(), reportFileName).toString(), reportText);
        } catch (Exception ex) {
            reportFileName = null;
        }

        return reportFileName;
    }

    // true when a web api response in the cause chain has code 905
    private boolean isBlocked(Throwable e) {
        while (e != null) {
            if (e instanceof WebApiException) {
                ApiResponse response = ((WebApiException) e).getTask().getPayload().getError();

                if (response != null && response.getCode() == 905) {
                    return true;
                }
            }
            e = e.getCause();
        }
        return false;
    }

    private List<Pair<String, String>> collectTaskHeaders(Throwable e) {
        List<Pair<String, String>> ret = new ArrayList<Pair<String, String>>();

        while (e != null) {
            if (e instanceof WebApiException) {
                ret.addAll(((WebApiException) e).getTask().describe());
            }
            e = e.getCause();
        }
        return ret;
    }

    /**
     * The name has the form Android_<version>_<yyyyMMdd-HHmmss.SSS>_<user>_<type>.txt. Because the
     * version comes before the timestamp, sorting names orders them first by version string and
     * only then by time.
     */
    public static String createFileName(String appVersion, String userName,
                                        String reportType) {

        String timestamp = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.US)
                .format(Calendar.getInstance().getTime());

        return String.format("%s_%s_%s_%s_%s.txt",
                "Android", appVersion, timestamp, userName,
                reportType);
    }

    public int countFiles() {
        return FileUtils.listFiles(dir, "*.*", false).size();
    }

    public String latestFile() {
        return getFileName(0);
    }

    /**
     * Names are sorted in descending order, so offset 0 gives the greatest name, 1 the next, and
     * so on. Only the file-name part is returned, or null when offset is at least the file count.
     */
    public String getFileName(int offset) {
        String ret;

        List<String> files = FileUtils.listFiles(dir, "*.*", false);
        if (files.size() > offset) {
            Collections.sort(files, Collections.reverseOrder());
            ret = new PathUtils(files.get(offset)).getFileName();
        } else {
            ret = null;
        }

        return ret;
    }

    public boolean deleteFile(String fileName) {
        return FileUtils.deleteIfExists(new File(dir, fileName).toString());
    }

    public String getFilePath(String fileName) {
        return new File(dir, fileName).toString();
    }

    public boolean shouldCleanup() {
        return (countFiles() > maxFiles);
    }

    /**
     * After an ascending sort, files are deleted from the front until maxFiles remain; with 33
     * files and maxFiles 30, entries 0, 1 and 2 go. Entries are passed to deleteIfExists as
     * listed, without being joined to dir as deleteFile does.
     */
    public void trimFiles() {
        List<String> files = FileUtils.listFiles(dir, "*.*", false);
        Collections.sort(files);
        int index = 0;
        while (files.size() - index > maxFiles) {
            FileUtils.deleteIfExists(files.get(index++));
        }
    }
}

package cmsp.sdk.util;

/**
 * Handy methods for working with {@code String} paths/file/URL names.
 */
public class PathUtils {
    /**
     * The Unix separator character.
     */
    private static char SEPARATOR = '/';
    /**
     * The extension separator character.
     */
    private static char EXTENSION_SEPARATOR = '.';

    private String path;

    public PathUtils(String path) {
        this.path = path;
    }

    public String getFileName() {
        return getFileName(path);
    }

    /**
     * Text after the last '/'; a path without '/' comes back whole, one ending in '/' gives "".
     */
    public static String getFileName(String path) {
        int separatorIndex = path.lastIndexOf(SEPARATOR);
        return path.substring(separatorIndex + 1);
    }

    /**
     * Text before the last '/'; "" when there is none, and also for "/a".
     */
    public String getParent() {
        int index = path.lastIndexOf(SEPARATOR);
        String parent = "";
        if (index != -1) {
            parent = path.substring(0, index);
        }
        return parent;
    }
}

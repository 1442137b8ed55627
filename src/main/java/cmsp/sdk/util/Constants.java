package cmsp.sdk.util;

/**
 * Shared constants; LINE_SEPARATOR is read once, when the class loads.
 */
public class Constants {
    /**
     * The system's line separator.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}

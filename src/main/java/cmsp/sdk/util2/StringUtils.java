/*
 * Builds diagnostic text from key/value pairs and Bundles, repeats characters, decodes UTF-8 and
 * compares dotted version strings. Output lines end with Constants.LINE_SEPARATOR.
 */
package cmsp.sdk.util2;

import android.os.Bundle;

import cmsp.sdk.util.Constants;
import cmsp.sdk.util.Pair;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class StringUtils {
    public static String repeatChar(Character ch, int length)
    {
        // A negative length makes the StringBuilder constructor throw. A length of 0 gives an
        // empty string.
        StringBuilder sb = new StringBuilder(length);
        for (int i=0; i<length; i++)
        {
            sb.append(ch);
        }
        return sb.toString();
    }

    public static String toKeyValueLines(List<Pair<String, String>> properties)
    {
        final StringBuffer sb = new StringBuffer();

        for (Pair<String, String> property : properties)
        {
            // A pair whose first element equals the line separator acts as a raw line: only its
            // second element is written, with no "=".
            if (property.getFirst().equals(Constants.LINE_SEPARATOR))
            {
                sb.append(property.getSecond()).append(Constants.LINE_SEPARATOR);
                continue;
            }
            if (property.getSecond() != null)
            {
                sb.append(property.getFirst()).append("=").append(property.getSecond()).append(Constants.LINE_SEPARATOR);
            }
            else
            {
                sb.append(property.getFirst()).append("=null").append(Constants.LINE_SEPARATOR);
            }
        }

        return sb.toString();
    }
    public static String bundleToString(Bundle extras)
    {
        final StringBuffer sb = new StringBuffer();

        for(String key : extras.keySet()) {
            if(extras.get(key) != null){
                // Values are appended through their string form, so nested objects print by
                // toString.
                sb.append(key).append("=").append(extras.get(key)).append(Constants.LINE_SEPARATOR);
            }
            else
            {
                sb.append(key).append("=null").append(Constants.LINE_SEPARATOR);
            }
        }

        return sb.toString();
    }
    /**
     * Returns 1 when the app version is higher, -1 when the update is higher and 0 when they are
     * equal. Components are compared as integers, so "1.10" against "1.9" gives 1. A non-numeric
     * component throws NumberFormatException.
     */
    public static int compareVersions(String appVersionString, String updateVersionString)
    {
        // The split pattern is a regex, so the dot is written as a character class to match a
        // literal dot.
        String [] oldVersionNums = appVersionString.split("[.]");
        String [] newVersionNums = updateVersionString.split("[.]");
        int maxN = Math.max(oldVersionNums.length, newVersionNums.length);
        for(int i=0; i < maxN; i++)
        {
            // An extra component counts as newer even if it is zero, so "1.2" against "1.2.0"
            // gives -1.
            if (i == oldVersionNums.length)
                // added new number in version, that is an update
                return -1;
            if (i == newVersionNums.length)
                // removed number in version, that is not an update
                return 1;
            int oldN = Integer.parseInt(oldVersionNums[i]);
            int newN = Integer.parseInt(newVersionNums[i]);
            if (oldN > newN)
                return 1;
            if (oldN < newN)
                return -1;
        }
        return 0;
    }
    public static String decodeUtf8(byte[] buf) throws UnsupportedEncodingException
    {
        // Malformed byte sequences are replaced with the Unicode replacement character instead of
        // causing an error. The checked exception is required only by this String constructor
        // form.
        return new String(buf, "UTF-8");
	}

    /**
     * The ordinary comma followed by its fullwidth and small-form Unicode variants.
     */
    private static final String[] commaSymbols = {",", "\uFF0C", "\uFE50"};
    /**
     * Slash and backslash, each followed by its fullwidth Unicode variant.
     */
    private static final String[] slashSymbols = {"/", "\uFF0F", "\\", "\uFF3C"};
}

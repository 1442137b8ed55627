/*
 * Formats numbers for display with US separators, a comma for grouping and a dot for decimals.
 * formatNumber caps the fraction digits, so 1234.567 with 2 digits gives "1,234.57", and a zero
 * can be shown as an empty string. formatBytes scales by powers of 1024, so 1536 gives "1.5Kb" and
 * 1023 gives "1,023Bytes". Negative counts fall into the Bytes branch.
 */
package cmsp.sdk.util2;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class FormatUtils {
    public static String formatNumber(double value, int fractionDigits, boolean zeroAsEmptyString)
    {
        if (value == 0d && zeroAsEmptyString)
        {
            return "";
        }
        NumberFormat formatter = DecimalFormat.getInstance(Locale.US);
        formatter.setMaximumFractionDigits(fractionDigits);
        return formatter.format(value);
    }

    public static String formatBytes(long bytes)
    {
        NumberFormat formatter = DecimalFormat.getInstance(Locale.US);
        formatter.setMaximumFractionDigits(2);
        if (bytes < (1 << 10))
        {
            return formatter.format(bytes)+"Bytes";
        }
        else if (bytes < (1 << 20))
        {
            return formatter.format(bytes / (float) (1 << 10))+"Kb";
        }
        else if (bytes < (1 << 30))
        {
            return formatter.format(bytes / (float) (1 << 20))+"Mb";
        }
        else
        {
            return formatter.format(bytes / (float) (1 << 30))+"Gb";
        }
    }
}

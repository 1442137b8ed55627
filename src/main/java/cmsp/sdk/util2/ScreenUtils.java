/*
 * Reads display metrics and configuration from the context supplied by AndroidUtils. Orientation
 * is derived by comparing pixel width with height, not read from the configuration, so a square
 * screen counts as portrait. The dp-to-pixel helpers convert by screen density. The dp getters
 * compute their value on first use and keep it in a static field, with 0 meaning not yet computed.
 * Cached values are never refreshed, so they keep the density seen on first call for the life of
 * the process.
 */
package cmsp.sdk.util2;

import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.Size;

public class ScreenUtils
{
    public static int getOrientation()
    {
        return getOrientation(getScreenSize());
    }

    public static int getOrientation(Size screenSize)
    {
        return screenSize.width > screenSize.height ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }
    public static String getOrientationName()
    {
        return getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? "HORIZONTAL" : "VERTICAL";
    }
    public static Size getScreenSize()
    {
        DisplayMetrics metrics = AndroidUtils.getAppContext().getResources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }
    public static int getScreenLayout()
    {
        // Masking keeps only the size bits of screenLayout and drops the other flags packed into
        // the same int.
        return AndroidUtils.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
    public static String getScreenLayoutName()
    {
        int screenLayout = getScreenLayout();
        // The XLARGE constant exists from API level 9 (Gingerbread) onwards, so it is checked only
        // on those versions. Any unrecognised value is printed with its number, for example
        // "UNDEFINED:0".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            return screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE ?
                    "XLARGE" :
                    screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE?
                            "LARGE" :
                            screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL?
                                    "NORMAL" :
                                    screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL?
                                            "SMALL" :
                                            "UNDEFINED:"+screenLayout;
        }
        else
        {
            return screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE?
                            "LARGE" :
                            screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL?
                                    "NORMAL" :
                                    screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL?
                                            "SMALL" :
                                            "UNDEFINED:"+screenLayout;
        }
    }
    /**
     * Scales by densityDpi / 160 and truncates. At 240 dpi, 10dp gives 15px. At 213 dpi, 10dp
     * gives 13.3, which truncates to 13.
     */
    public static int dpToPx(int dip)
    {
        return (int) (dip * (AndroidUtils.getAppContext().getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int dpToPxRounded(int dp)
    {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. At density
        // 1.5, 3dp gives 4.5 + 0.5 = 5.
        return (int) (dp * AndroidUtils.getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private static int reservedSize = 0;
    private static int reservedSpacing = 0;
    private static int reservedMargin = 0;
    private static int reservedPadding = 0;
    private static int reservedOffset = 0;
    private static int reservedInset = 0;
    private static int dp2 = 0;
    private static int dp10 = 0;
    private static int dp48 = 0;

    public static int getTwoDp()
    {
        // A result of 0 is indistinguishable from not yet computed, so on a density low enough to
        // round 2dp to 0 the value is recomputed on every call.
        if (dp2 == 0)
        {
            dp2 = dpToPxRounded(2);
        }
        return dp2;
    }

    public static int getTenDp()
    {
        if (dp10 == 0)
        {
            dp10 = dpToPxRounded(10);
        }
        return dp10;
    }

    public static int getFortyEightDp()
    {
        if (dp48 == 0)
        {
            dp48 = dpToPxRounded(48);
        }
        return dp48;
    }
}

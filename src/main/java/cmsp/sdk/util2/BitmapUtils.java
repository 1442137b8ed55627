/*
 * Writes bitmaps to files and loads image files scaled down to fit a target frame. saveBitmap
 * picks PNG or JPEG from the output path. decodeSampled first reads only the header through
 * getImageSize, then gets a power-of-two reduction factor from calculateInSampleSize and decodes
 * with it. If that decode yields null, it decodes the plain file stream at full size instead.
 * Out-of-memory errors and exceptions are reported to CrashReporter with the file and size
 * details, and the method returns null instead of throwing.
 */
package cmsp.sdk.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cmsp.arvixe.report.CrashReporter;
import cmsp.sdk.util.Pair;
import cmsp.sdk.util.Size;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class BitmapUtils
{
    public static void saveBitmap(Bitmap photo, String outFilePath) throws IOException
    {
        File outfile = new File(outFilePath);
        // An existing file is removed before writing, and the result of delete is not checked.
        if (outfile.exists())
        {
            outfile.delete();
        }

        OutputStream stream = new FileOutputStream(outfile);
        try
        {
            // Quality 75 matters only for JPEG, since PNG is lossless. The boolean returned by
            // compress is not checked.
            photo.compress(FileUtils.isPngFile(outFilePath)?Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.JPEG, 75, stream);
            stream.flush();
        }
        finally
        {
            // The finally block closes the stream even when compress or flush throws. The
            // IOException still reaches the caller.
            stream.close();
        }
    }

    public static Bitmap decodeSampled(String inFile, Size frameSize)
    {
        int inSampleSize = 1;
        // Starting at -1 x -1 lets the out-of-memory report format a size even when the failure
        // happens before the header is read.
        Size imageSize = new Size(-1,-1);
        try
        {
            // A missing file returns null without any crash report.
            if (!FileUtils.fileExists(inFile))
            {
                return null;
            }

            imageSize = getImageSize(inFile);
            inSampleSize = calculateInSampleSize(imageSize, frameSize);

            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = false;
            // PNG decodes to ARGB_8888 to keep alpha. Other formats use RGB_565, at 2 bytes per
            // pixel instead of 4, which halves memory but drops alpha. That is why dithering is
            // requested.
            if (FileUtils.isPngFile(inFile))
            {
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            }
            else
            {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            options.inDither = true;
            options.inSampleSize = inSampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(inFile, options);
            if (bitmap != null)
            {
                return bitmap;
            }
            // The fallback decode passes no options, so it decodes at full resolution with the
            // default config. An out-of-memory error there is caught and reported below.
            bitmap = decodeFileStream(inFile);
            if (bitmap != null)
            {
                return bitmap;
            }

        }
        catch (OutOfMemoryError e)
        {
            Pair<String, String> extra = CrashReporter.createExtraEntry(
                    String.format(Locale.US, "fullname=%s,bitmap_size=%dx%d,frame_size=%dx%d,inSampleSize=%d",
                        inFile,
                        imageSize.width,
                        imageSize.height,
                        frameSize.width,
                        frameSize.height,
                        inSampleSize));
            CrashReporter.getInstance().report(e, extra);
        }
        catch (Exception e)
        {
            Pair<String, String> extra = CrashReporter.createExtraEntry(
                    String.format(Locale.US, "fullname=%s,size=%dx%d,inSampleSize=%d", inFile, frameSize.width, frameSize.height, inSampleSize));
            CrashReporter.getInstance().report(e, extra);
        }
        // Reached after any caught failure, or when both decode attempts return null.
        return null;
    }

    private static Bitmap decodeFileStream(String fullFileName) throws IOException
    {
        FileInputStream fis = null;
        try
        {
            File file = new File(fullFileName);
            fis = new FileInputStream(file);
            return BitmapFactory.decodeStream(fis);
        }
        finally
        {
            if (fis != null)
            {
                fis.close();
            }
        }
    }

    public static Size getImageSize(String fullFileName)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // If the header cannot be read, BitmapFactory leaves outWidth and outHeight at -1, and
        // that is what the Size then carries.
        options.inJustDecodeBounds = true;//без декода, только параметры из хидера
        BitmapFactory.decodeFile(fullFileName, options);

        return new Size(options.outWidth, options.outHeight);
    }

    public static Size getImageSize(File file)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//без декода, только параметры из хидера
        BitmapFactory.decodeFile(file.getPath(), options);
        return new Size(options.outWidth, options.outHeight);
    }

    public static Size getImageSize(InputStream is)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//без декода, только параметры из хидера
        // The stream is read but neither reset nor closed here. Its position afterwards and its
        // closing are left to the caller.
        BitmapFactory.decodeStream(is, null, options);
        return new Size(options.outWidth, options.outHeight);
    }

    /**
     * Returns 1 when the image already fits inside the frame on both axes. Otherwise it keeps
     * doubling while halving the image by that factor leaves both sides strictly larger than the
     * frame. With a 4000x3000 image and a 1000x750 frame, the halves are 2000x1500. 2000 > 1000
     * and 1500 > 750 give a factor of 2. Then 2000/2 = 1000 is not greater than 1000, so the
     * result is 2 and the decode is 2000x1500. Division is integer division.
     */
    public static int calculateInSampleSize(Size imageSize, Size frameSize)
    {
        int inSampleSize = 1;
        if (imageSize.width > frameSize.width || imageSize.height > frameSize.height)
        {
            final int halfHeight = imageSize.height / 2;
            final int halfWidth = imageSize.width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > frameSize.height && (halfWidth / inSampleSize) > frameSize.width)
            {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}

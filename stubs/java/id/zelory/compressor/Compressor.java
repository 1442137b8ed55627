// Stand-in for Compressor, the image compressor the photo editor saves through: compressToFile(File) writes a
// smaller JPEG copy of an image file into the cache folder and returns that copy.
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cmsp.sdk.util.Size;
import cmsp.sdk.util2.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Caps both sides at 816 pixels and writes a .jpg copy under the cache's compressed folder. The
 * library's default caps the width at 612 and the height at 816, and writes into an images folder
 * under the cache, keeping the original file name.
 */
public class Compressor {
	/** Longest side of the written image, in pixels; smaller images keep their size. */
	private static final int MAX_SIDE = 816;
	private static final int QUALITY = 80;

	private final Context context;

	public Compressor(Context context) {
		this.context = context;
	}

	public File compressToFile(File file) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int side = Math.max(options.outWidth, options.outHeight);
		if (side <= 0) {
			throw new IOException("Not an image: " + file);
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = BitmapUtils.calculateInSampleSize(new Size(options.outWidth, options.outHeight),
				new Size(MAX_SIDE, MAX_SIDE));
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			throw new IOException("Cannot decode " + file);
		}
		float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			bitmap.recycle();
			bitmap = scaled;
		}

		File dir = new File(context.getCacheDir(), "compressed");
		if (!dir.mkdirs() && !dir.isDirectory()) {
			throw new IOException("Cannot create " + dir);
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		File out = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
		OutputStream stream = new FileOutputStream(out);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
				throw new IOException("Cannot write " + out);
			}
		} finally {
			stream.close();
			bitmap.recycle();
		}
		return out;
	}
}

package cmsp.sdk.util2;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import cmsp.sdk.util.AndroidUtils;

/**
 * Helpers that turn a URI into a stream or a local File through the app context's content
 * resolver.
 */
public class FileUtils3 {

  /**
   * Throws FileNotFoundException when the resolver cannot open the URI.
   */
  public static InputStream openUriStream(Uri uri) throws FileNotFoundException {
    ContentResolver cr = AndroidUtils.getAppContext().getContentResolver();
    return cr.openInputStream(uri);
  }

  // Resolves a document, content or file URI to a readable local file, or null.
  @SuppressLint("NewApi")
  public static File getFileFromUri(Uri uri) {
    File rv = null;

    if (uri != null) {
      int apiLevel = Build.VERSION.SDK_INT;

      // Document URIs exist only from API 19, so the level test comes first and keeps the document
      // check from running on older devices.
      if ((apiLevel >= 19) && DocumentsContract.isDocumentUri(AndroidUtils.getAppContext(), uri)) {
        // ExternalStorageProvider
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
          String documentId = DocumentsContract.getDocumentId(uri);
          // External storage document IDs have the form "volume:path", so "primary:Download/a.txt"
          // becomes the external storage root plus "/Download/a.txt".
          String[] split = documentId.split(":");
          String storageType = split[0];
          if ("primary".equals(storageType)) {
            rv = toReadableFile(Environment.getExternalStorageDirectory().getAbsolutePath() +
                '/' + split[1]);
          } else {
            // Any volume other than primary is looked up under /storage/ by its volume ID.
            rv = toReadableFile("/storage/" + storageType + '/' + split[1]);
          }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
          // DownloadsProvider
          String documentId = DocumentsContract.getDocumentId(uri);
          // A numeric downloads document ID is a row ID. It is appended to the public downloads
          // URI, and that row's data column gives the path. Any other ID (a raw path or a prefixed
          // ID) returns null without a query.
          if (!documentId.matches("[0-9]+")) {
            return rv;
          }
          Uri contentUri = ContentUris.withAppendedId(
              Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
          rv = toReadableFile(queryDataPath(contentUri));
        } else if ("com.android.providers.media.documents".equals(authority)) {
          String documentId = DocumentsContract.getDocumentId(uri);
          // Media document IDs have the form "kind:rowId", so "image:42" resolves to row 42 of the
          // external images table.
          String[] split = documentId.split(":");
          String type = split[0];

          Uri contentUri;
          if ("image".equals(type)) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
          } else if ("video".equals(type)) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
          } else if ("audio".equals(type)) {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
          } else {
            // Kinds other than image, video and audio return null without a query.
            return rv;
          }
          contentUri = ContentUris.withAppendedId(contentUri, Long.parseLong(split[1]));
          rv = toReadableFile(queryDataPath(contentUri));
        }
      } else {
        // MediaStore (and general)
        String filePath = null;
        String scheme = uri.getScheme();
        // Content URIs are queried for their data column, and file URIs already carry the path.
        // Any other scheme leaves the path null, so the result is null.
        if ("content".equals(scheme)) {
          filePath = queryDataPath(uri);
        } else if ("file".equals(scheme)) {
          filePath = uri.getPath();
        }
        rv = toReadableFile(filePath);
      }
    }
    return rv;
  }

  /**
   * Returns the absolute file only if it can be read. It returns null for a null path, an
   * unreadable file or any exception.
   */
  private static File toReadableFile(String filePath) {
    File file = null;
    if (filePath != null) {
      try {
        File candidate = new File(filePath);
        // Read permission is requested first, but only the canRead check below decides the result.
        candidate.setReadable(true);
        if (candidate.canRead())
          file = candidate.getAbsoluteFile();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return file;
  }

  /**
   * Returns the data column of the first row. It returns null when there is no cursor, no row, or
   * the query throws. The cursor is always closed.
   */
  private static String queryDataPath(Uri contentUri) {
    // Images.Media.DATA is the shared MediaColumns data column, so it also fits video and audio
    // rows.
    String[] proj = { MediaStore.Images.Media.DATA };
    String rv = null;
    Cursor cursor = null;
    try {
      cursor = AndroidUtils.getAppContext().getContentResolver().
          query(contentUri, proj, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        rv = cursor.getString(column_index);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return rv;
  }

}

/*
 * Packs text or one file into an in-memory zip holding a single entry, and reads the first entry
 * of a zip back as UTF-8 text. The readers close the stream they are given. The writers take the
 * bytes only after the zip stream is closed, because closing flushes the buffered output into the
 * byte array.
 */
package cmsp.sdk.util2;

import cmsp.arvixe.report.CrashReporter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

  public static String readZipText(InputStream inputStream) throws IOException {
    ZipInputStream zip = new ZipInputStream(new BufferedInputStream(inputStream));
    try {
      // Only the first entry is read, and read returns -1 at its end; a zip with no entries gives
      // an empty string.
      zip.getNextEntry();
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      byte[] buffer = new byte[1024];
      int count;
      while ((count = zip.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }

      String str = out.toString("UTF-8");
      if (str.length() > 0 && str.charAt(0) == 65279) { // remove BOM
        str = str.substring(1);
      }

      return str;
    } finally {
      zip.close();
    }
  }

  public static String readZipBytesText(byte[] zippedBytes) throws IOException {
    return readZipText(new ByteArrayInputStream(zippedBytes));
  }

  public static byte[] zipText(String str) throws IOException {
    // Encoded with the platform default charset while readZipText decodes UTF-8, so a round trip
    // matches only when the default is UTF-8.
    byte[] bytes = str.getBytes();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(baos));
    try {
      ZipEntry ze = new ZipEntry("zip");
      zos.putNextEntry(ze);

      zos.write(bytes);
      zos.closeEntry();
    } finally {
      zos.close();
    }
    try {
      return baos.toByteArray();
    } finally {
      baos.close();
    }
  }

  public static byte[] zipFile(File fileToZip) throws IOException {
    byte[] buffer = new byte[(int) fileToZip.length()];
    byte[] result = null;

    // Opened outside the try, so a missing file throws to the caller; later failures are reported
    // and the method returns null.
    BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileToZip));
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(baos));
    try {
      try {
        in.read(buffer, 0, buffer.length);

        ZipEntry ze = new ZipEntry(fileToZip.getName());
        zos.putNextEntry(ze);

        zos.write(buffer);
        zos.closeEntry();
      } finally {
        zos.close();
      }
      result = baos.toByteArray();
    } catch (Exception e) {
      CrashReporter.getInstance().buildReport(e);
    } finally {
      in.close();
      baos.close();
    }
    return result;
  }

}

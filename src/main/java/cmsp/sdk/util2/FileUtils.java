package cmsp.sdk.util2;

import cmsp.sdk.exception.UnknownException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class FileUtils {
	/**
	 * Case-insensitive check that the reported type text contains "png".
	 */
	public static boolean isPngFile(String path) {
		return getFileType(path).toLowerCase(Locale.US).contains("png");
	}

	public static boolean fileExists(String path) {
		return (new File(path)).exists();
	}

	public static String getFileType(String path) {
		return com.google.common.io.Files.getFileExtension(path);
	}

	/**
	 * Returns false both when there is nothing to delete and when deletion fails.
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}

	public static void copyFile(File src, String destPath) throws UnknownException, IOException {
		// NOTE: only files, not folders
		File destF = new File(destPath);
		// Parent folders are only created when the destination does not already exist.
		if (destF.exists() == false && destF.getParent() != null) {
			FileUtils2.makeDirs(destF.getParent());
		}
		InputStream in = new FileInputStream(src);
		try {
			StreamUtils.writeStreamToFile(in, destPath);
		} finally {
			in.close();
		}
	}

	public static void writeTextFile(String filePath, String data) throws UnknownException, IOException {
		File dataFile = new File(filePath);
		writeTextFile(dataFile, data);
	}

	/**
	 * Deletes the file if present and makes sure its parent folder exists.
	 */
	private static void clearFileForWrite(File f) throws UnknownException {
		if (f.exists()) {
			f.delete();
		}
		if (f.getParent() != null && FileUtils.fileExists(f.getParent()) == false) {
			FileUtils2.makeDirs(f.getParent());
		}
	}

	/**
	 * Any existing file is deleted first. The append-mode writer therefore starts on an empty
	 * file, and the file ends up holding exactly data.
	 */
	public static void writeTextFile(File f, String data) throws UnknownException, IOException {
		clearFileForWrite(f);

		f.createNewFile();

		BufferedWriter buf = new BufferedWriter(new FileWriter(f, true));
		buf.append(data);
		buf.flush();
		buf.close();
	}

	public static String readTextFile(String filePath) throws IOException {
		File dataFile = new File(filePath);
		return readTextFile(dataFile);
	}

	/**
	 * Unlike deleteFile, this returns true when no file was there.
	 */
	public static boolean deleteIfExists(String path) {
		File f = new File(path);
		if (f.exists()) {
			return f.delete();
		}
		return true;
	}

	/**
	 * A missing file reads as "" instead of throwing.
	 */
	public static String readTextFile(File dataFile) throws IOException {
		if (dataFile.exists()) {
			BufferedReader r = new BufferedReader(new FileReader(dataFile));
			return StreamUtils.readText(r);
		}
		return "";
	}
}

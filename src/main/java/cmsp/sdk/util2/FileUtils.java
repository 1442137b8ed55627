/*
 * File helpers built on plain path strings. Writers and copiers create missing parent folders
 * through makeDirs, which walks the path segment by segment. deleteOlderThan works with
 * OldFileFilter, which deletes stale files while the directory is being listed, and clearDirectory
 * reuses it with a null date to wipe subtrees. getStoragePaths cross-checks mount tables and
 * removes duplicate volumes before naming them. getFileFromUri maps document, content and file
 * URIs to a path, queries the media data column where needed, and hands the result to
 * toReadableFile.
 */
package cmsp.sdk.util2;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import cmsp.arvixe.report.CrashReporter;
import cmsp.sdk.exception.UnknownException;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * File listing, directory creation and age-based cleanup on plain path strings.
 * Helpers that turn a URI into a stream or a local File through the app context's content
 * resolver.
 */
public class FileUtils {
	public static boolean isPngFile(String path) {
		// Matches on the extension containing "png", ignoring case, so "a.PNG" is true and a name
		// with no extension is false.
		return getFileType(path).toLowerCase(Locale.US).contains("png");
	}

	public static boolean fileExists(String path) {
		return (new File(path)).exists();
	}

	public static String getFileType(String path) {
		// Guava returns the text after the last dot of the file name, or "" when there is none.
		return com.google.common.io.Files.getFileExtension(path);
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			// Returns false both for a missing file and for a failed delete. deleteIfExists below
			// treats a missing file as success instead.
			return file.delete();
		}
		return false;
	}

	public static void copyFile(File src, String destPath) throws UnknownException, IOException {
		// NOTE: only files, not folders
		File destF = new File(destPath);
		// Parent folders are created only when the destination does not exist yet. Copying the
		// bytes is left to writeStreamToFile.
		if (destF.exists() == false && destF.getParent() != null) {
			makeDirs(destF.getParent());
		}
		InputStream in = new FileInputStream(src);
		try {
			StreamUtils.writeStreamToFile(in, destPath);
		} finally {
			// The source stream is closed even when writing fails. The output stream is closed
			// inside writeStreamToFile.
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
		// A path with no parent component skips folder creation.
		if (f.getParent() != null && FileUtils.fileExists(f.getParent()) == false) {
			makeDirs(f.getParent());
		}
	}

	public static void writeTextFile(File f, String data) throws UnknownException, IOException {
		clearFileForWrite(f);

		// The file has just been removed, so opening it in append mode writes data into an empty
		// file, which amounts to an overwrite.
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

	public static boolean deleteIfExists(String path) {
		File f = new File(path);
		if (f.exists()) {
			return f.delete();
		}
		return true;
	}

	public static String readTextFile(File dataFile) throws IOException {
		// A missing file gives "" instead of an exception. readText closes the reader.
		if (dataFile.exists()) {
			BufferedReader r = new BufferedReader(new FileReader(dataFile));
			return StreamUtils.readText(r);
		}
		return "";
	}

	public static List<String> listFiles(String folder, String pattern, boolean isRecursive)
	{
		File folderFile = new File(folder);
		List<String> list;
		if (folderFile.isDirectory())
		{
			list = new ArrayList<String>();
			// The wildcard pattern becomes a regex matched against the whole name, so "*.txt"
			// becomes ".*?.txt". Only regular files pass the filter.
			String[] fileNames = folderFile.list(new FileNameFilter(pattern));
			for (int i=0, size=fileNames.length; i < size; i++)
			{
				// Top-level entries keep the caller's spelling of folder, while entries found by
				// recursion use absolute paths.
				list.add(folder+"/"+fileNames[i]);
			}
			if (isRecursive)
			{
				// The no-argument DirectoryFilter's regex matches any non-empty name, so every
				// subdirectory is searched.
				File[] directories = folderFile.listFiles(new DirectoryFilter());
				for (int i=0, size=directories.length; i < size; i++)
				{
					list.addAll(listFiles(directories[i].getAbsolutePath(), pattern, isRecursive));
				}
			}
		}
		else
		{
			list = new ArrayList<String>();
		}
		return list;
	}

	public static List<String> listDirectories(String folder, String pattern, boolean isRecursive)
	{
		File folderFile = new File(folder);
		List<String> list;
		if (folderFile.isDirectory())
		{
			list = new ArrayList<String>();
			// The pattern filters directories at every level, so recursion only goes down into
			// directories whose names match.
			File[] directories = folderFile.listFiles(new DirectoryFilter(pattern));
			for (File directory : directories)
			{
				String directoryName = directory.getAbsolutePath();
				list.add(directoryName);
				if (isRecursive)
				{
					list.addAll(listDirectories(directoryName, pattern, isRecursive));
				}
			}
		}
		else
		{
			list = new ArrayList<String>();
		}
		return list;
	}

	/**
	 * Static synchronized, so concurrent calls take turns on the FileUtils class lock. Example:
	 * "/a/b" splits into "", "a", "b", giving the tokens "/", "//a" and "//a/b", which File treats
	 * as "/", "/a" and "/a/b". A segment that is missing and cannot be created throws
	 * UnknownException.
	 */
	public static synchronized void makeDirs(String directoryToBeCreated) throws UnknownException
	{
		File folderFile = new File(directoryToBeCreated);
		if (!folderFile.exists())
		{
			String directory = "/";
			for (String directoryName : directoryToBeCreated.split("/"))
			{
				String token = directory + directoryName;
				File tokenFile = new File(token);
				if (!tokenFile.exists() && !tokenFile.mkdir())
				{
					throw new UnknownException("cannot mkdir " + token);
				}
				directory = token + "/";
			}
		}
	}

	/**
	 * Returns true when the directory is missing, cannot be listed, or ends up empty and is
	 * deleted, and false when a newer file or a subtree that was not cleared remains. Example: a
	 * folder holding an old and a new file loses the old one, keeps the new one, and returns
	 * false. A null date counts every file as old.
	 */
	public static boolean deleteOlderThan(String directoryName, Date dateOfLastUse)
	{
		boolean completed = true;
		File path = new File(directoryName);
		if (path.exists())
		{
			boolean isEmpty = true;
			// Listing through OldFileFilter deletes old files as they are visited. The array holds
			// subdirectories plus at most one newer file.
			File[] files = path.listFiles(new OldFileFilter(dateOfLastUse));
			if (files != null)
			{
				for (File file : files)
				{
					if (file.isDirectory())
					{
						// This is overwritten on each subdirectory, but a failed subtree also
						// clears isEmpty, which forces the final false below.
						completed = deleteOlderThan(file.getAbsolutePath(), dateOfLastUse);
						if (!completed)
						{
							isEmpty = false;
						}
					}
					else
					{
						isEmpty = false;
					}
				}
				if (isEmpty)
				{
					path.delete();
				}
				else
				{
					completed = false;
				}
			}
		}
		return completed;
	}

	public static void clearDirectory(String directoryPath)
	{
		File directory = new File(directoryPath);
		if (directory.exists())
		{
			// Top-level files are deleted and subdirectories are wiped through deleteOlderThan
			// with no date, while the directory itself is kept.
			File[] files = directory.listFiles();
			for (File file : files)
			{
				if (file.isDirectory())
				{
					deleteOlderThan(file.getAbsolutePath(), null);
				}
				else
				{
					file.delete();
				}
			}
		}
	}

	/**
	 * Gathers candidate mount points from /proc/mounts (second field of "/dev/block/vold/" lines)
	 * and from vold.fstab (third field of "dev_mount" lines, cut at ":"). It keeps points listed
	 * in both, then drops writable directories whose top-level listing matches one already seen.
	 * The external storage root is in both lists from the start, so it is checked first.
	 */
	public static List<Pair<String, String>> getStoragePaths()
	{
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		List<Pair<String,String>> sd_list = new ArrayList<Pair<String,String>>();
		List<String> mount = new ArrayList<String>(10);
		List<String> fstab = new ArrayList<String>(10);
		mount.add(root);
		fstab.add(root);

		try
		{
			File mountFile = new File("/proc/mounts");
			if(mountFile.exists())
			{
				Scanner scanner = new Scanner(mountFile);
				while (scanner.hasNext())
				{
					String line = scanner.nextLine();
					if (line.startsWith("/dev/block/vold/"))
					{
						String[] lineElements = line.split(" ");
						String element = lineElements[1];
						if (!element.equals(root))
						{
							mount.add(element);
						}
					}
				}
				scanner.close();
			}
		}
		catch (Exception e)
		{
			CrashReporter.getInstance().report(e);
		}

		try
		{
			File fstabFile = new File("/system/etc/vold.fstab");
			if(fstabFile.exists())
			{
				Scanner scanner = new Scanner(fstabFile);
				try
				{
					while (scanner.hasNext())
					{
						String line = scanner.nextLine();
						if (line.startsWith("dev_mount"))
						{
							String[] lineElements = line.split(" ");
							String element = lineElements[2];
							if (element.contains(":"))
							{
								element = element.substring(0, element.indexOf(":"));
							}
							if (!element.equals(root))
							{
								fstab.add(element);
							}
						}
					}
				}
				finally
				{
					scanner.close();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		for (int i=0; i<mount.size(); i++)
		{
			String mountPoint = mount.get(i);
			if (!fstab.contains(mountPoint))
			{
				// Stepping i back after removal keeps the next element from being skipped.
				mount.remove(i--);
			}
		}
		fstab.clear();

		List<String> check = new ArrayList<String>(10);
		for (String mountPoint : mount)
		{
			File mountFile = new File(mountPoint);
			if (mountFile.exists() && mountFile.isDirectory() && mountFile.canWrite())
			{
				File[] files = mountFile.listFiles();
				String crc = "[";
				if (files != null)
				{
					for (File file : files)
					{
						// The fingerprint joins each top-level name's hash with its length, so the
						// same volume reached through two mount points yields the same string and
						// is listed once.
						crc += file.getName().hashCode() + ":" + file.length() + ", ";
					}
				}
				crc += "]";
				if (!check.contains(crc))
				{
					// Labels follow the order found: the first is "sdCard", the second
					// "externalSdCard", then "sdCard_2", "sdCard_3" and so on.
					String folderName = "sdCard_"+sd_list.size();
					if (sd_list.size() == 0)
					{
						folderName = "sdCard";
					}
					else if (sd_list.size() == 1)
					{
						folderName = "externalSdCard";
					}
					check.add(crc);
					sd_list.add(new Pair<String, String>(folderName, mountFile.getAbsolutePath()));
				}
			}
		}
		mount.clear();


		if (sd_list.isEmpty())
		{
			// When nothing qualifies, the external root is returned under "sdCard" anyway, so
			// callers always get at least one entry.
			sd_list.add(new Pair<String, String>("sdCard", root));
		}
		return sd_list;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static long getAvailableSize(String path)
	{
		// Free bytes are available blocks times block size in long arithmetic, for example
		// 1,000,000 × 4,096 = 4,096,000,000. Any failure, such as a missing path, is reported with
		// the path attached and gives 0.
		long availableSize;
		try
		{
			StatFs fs = new StatFs(path);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				long blockSize = fs.getBlockSizeLong();
				long availableBlocks = fs.getAvailableBlocksLong();
				availableSize = blockSize*availableBlocks;
			}
			else
			{
				long blockSize = fs.getBlockSize();
				long availableBlocks = fs.getAvailableBlocks();
				availableSize = blockSize * availableBlocks;
			}
		}
		catch (Exception e)
		{
			Pair<String, String> extra = CrashReporter.createExtraEntry("path="+path);
			CrashReporter.getInstance().report(e, extra);
			availableSize = 0;
		}
		return availableSize;
	}

	public static InputStream openUriStream(Uri uri) throws FileNotFoundException {
		ContentResolver cr = AndroidUtils.getAppContext().getContentResolver();
		// The caller owns and must close the returned stream. A URI that cannot be opened throws
		// FileNotFoundException.
		return cr.openInputStream(uri);
	}

	// Resolves a document, content or file URI to a readable local file, or null.
	@SuppressLint("NewApi")
	public static File getFileFromUri(Uri uri) {
		File rv = null;

		if (uri != null) {
			int apiLevel = Build.VERSION.SDK_INT;

			// Document URIs from API 19 are decoded by authority. An authority not handled below
			// leaves rv null.
			if ((apiLevel >= Build.VERSION_CODES.KITKAT) && DocumentsContract.isDocumentUri(AndroidUtils.getAppContext(), uri)) {
				// ExternalStorageProvider
				String authority = uri.getAuthority();
				if ("com.android.externalstorage.documents".equals(authority)) {
					String documentId = DocumentsContract.getDocumentId(uri);
					// IDs look like "primary:DCIM/a.jpg", which maps under the external storage
					// directory, or "<volume>:<path>", which maps to "/storage/<volume>/<path>".
					String[] split = documentId.split(":");
					String storageType = split[0];
					if ("primary".equals(storageType)) {
						rv = toReadableFile(Environment.getExternalStorageDirectory().getAbsolutePath() +
								'/' + split[1]);
					} else {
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
					// IDs look like "image:42", which becomes the images content URI with row 42
					// appended, and whose data column gives the path. Any type other than image,
					// video or audio returns null.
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
						return rv;
					}
					contentUri = ContentUris.withAppendedId(contentUri, Long.parseLong(split[1]));
					rv = toReadableFile(queryDataPath(contentUri));
				}
			} else {
				// MediaStore (and general)
				String filePath = null;
				String scheme = uri.getScheme();
				if ("content".equals(scheme)) {
					// Content URIs are resolved through the data column and file URIs by their
					// path. Any other scheme leaves filePath null, which gives a null result.
					filePath = queryDataPath(uri);
				} else if ("file".equals(scheme)) {
					filePath = uri.getPath();
				}
				rv = toReadableFile(filePath);
			}
		}
		return rv;
	}

	private static File toReadableFile(String filePath) {
		File file = null;
		if (filePath != null) {
			try {
				File candidate = new File(filePath);
				// Readability is requested first and then checked. Only a readable file is
				// returned, as an absolute File, and otherwise the result is null.
				candidate.setReadable(true);
				if (candidate.canRead())
					file = candidate.getAbsoluteFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	private static String queryDataPath(Uri contentUri) {
		// Reads the data column of the first row only. No rows, a missing column or any query
		// error gives null, and the cursor is closed in every case.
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

	private static class DirectoryFilter implements FileFilter
	{
		String pattern = "*.*";
		public DirectoryFilter()
		{
			// The default "*.*" becomes ".*?..*?", which matches any name of at least one
			// character.
			this.pattern = this.pattern.replace("?", ".?").replace("*", ".*?");
		}
		public DirectoryFilter(String pattern)
		{
			this.pattern = pattern.replace("?", ".?").replace("*", ".*?");
		}
		@Override
		public boolean accept(File file)
		{
			if (file.isDirectory())
			{
				return file.getName().matches(pattern);
			}
			return false;
		}
	}
	private static class FileNameFilter implements FilenameFilter
	{
		String pattern;
		public FileNameFilter(String pattern)
		{
			this.pattern = pattern.replace("?",".?").replace("*", ".*?");
		}
		@Override
		public boolean accept(File file, String name)
		{
			// Rebuilds the full path to accept regular files only, then matches the whole name
			// against the converted pattern.
			return new File(file.getAbsolutePath()+"/"+name).isFile() && name.matches(pattern);
		}
	}
	// Deletes old files while listing; keeps directories for recursion
	// and the first newer file as a sign that the directory is not empty.
	private static class OldFileFilter implements FileFilter
	{
		private Date dateOfLastUse;
		/**
		 * Per instance, so each listing keeps exactly one newer file and rejects later ones, which
		 * stay on disk unlisted.
		 */
		boolean accepted = false;
		public OldFileFilter(Date dateOfLastUse)
		{
			this.dateOfLastUse = dateOfLastUse;
		}
		@Override
		public boolean accept(File file)
		{
			boolean result = true;
			if (!file.isDirectory())
			{
				boolean isOldFile;
				if (dateOfLastUse == null)
				{
					isOldFile = true;
				}
				else
				{
					Date lastModified = new Date(file.lastModified());
					isOldFile = lastModified.before(dateOfLastUse);
				}
				if (isOldFile)
				{
					file.delete();
				}
				else if (!accepted)
				{
					accepted = true;
					return result;
				}
				// Old files and any newer file after the first are excluded from the returned
				// array.
				result = false;
			}
			return result;
		}
	}
}

/*
 * Manages one project directory under a root folder. It holds a Gson-encoded metadata file (.prj),
 * a copy of the full image (.L), a thumbnail (.S) and an optional exported .jpg, all named after
 * the folder. The two protected constructors create the directory, named from the photo id or from
 * the hex hash of the Uri; the path constructor opens an existing folder without touching the
 * disk. createFromInfo and createFromUri write the metadata first and the images after it.
 * isValid, which ProjectStore uses to decide whether to rebuild or delete a folder, requires both
 * .prj and .L.
 */
package cmsp.obmevo.project;

import android.graphics.Bitmap;
import android.net.Uri;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.dao.Photo;
import cmsp.sdk.exception.UnknownException;
import cmsp.sdk.util.Size;
import cmsp.sdk.util2.BitmapUtils;
import cmsp.sdk.util2.FileUtils;
import cmsp.sdk.util2.StreamUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ProjectFolder
{
	private static final String TAG = ProjectFolder.class.getSimpleName();
	/**
	 * Full directory path, the root plus folderName; every file path below is built from it.
	 */
	private String folderPath;
	public String getFolderPath() { return folderPath; }	
	private String folderName;
	
	/**
	 * If reading or parsing throws, this reports the error and returns null.
	 */
	public ProjectMeta readMetadata() {
		ProjectMeta result = null;
		try {
			String json = FileUtils.readTextFile(getMetadataPath());
			result = new Gson().fromJson(json, ProjectMeta.class);
		} catch (Exception ex) {
			ErrorReporter.getInstance().report(ex);
		}
		return result;
	}
	
	/**
	 * Needs both the .prj metadata and the .L image; the thumbnail and .jpg are not checked. An
	 * exception during the check counts as invalid.
	 */
	public boolean isValid() {
		boolean result = false;
		try {
			if (FileUtils.fileExists(getMetadataPath()) && FileUtils.fileExists(getLargePath())) {
				result = true;
			}
		} catch (Exception ex) {
			ErrorReporter.getInstance().report(ex);
		}
		return result;
	}
	
	/**
	 * Example: root /r and photo id 123 give the folder /r/123 and the metadata file
	 * /r/123/123.prj. The directory is made here, before any file is written.
	 */
	protected ProjectFolder(String folderPath, Photo photo) throws UnknownException
	{
		folderName = photo.getId();
		this.folderPath = folderPath + "/" + folderName;
		FileUtils.makeDirs(this.folderPath);
	}
	
	protected ProjectFolder(String folderPath, Uri uri) throws UnknownException
	{
		// The folder name is the Uri hash code in hex; hash 255 gives ff, so Uris with equal
		// hashes map to the same folder.
		folderName = Integer.toHexString(uri.hashCode());
		this.folderPath = folderPath + "/" + folderName;
		FileUtils.makeDirs(this.folderPath);
	}
	
	/**
	 * Opens an existing folder by path without creating anything; the last path segment becomes
	 * folderName, the same naming the other constructors use.
	 */
	public ProjectFolder(String path) {
		folderPath = path;
		folderName = new File(path).getName();
	}
	
	/**
	 * Metadata is written before the image. If the image write fails before .L exists, isValid
	 * stays false, so getOrCreate rewrites the folder on its next call and listProjects deletes
	 * it.
	 */
	protected void createFromInfo(Photo photo, File photoFile) throws UnknownException, IOException {
		ProjectMeta meta = ProjectMeta.createFromInfo(photo, photoFile);
		String json = new Gson().toJson(meta);
		FileUtils.writeTextFile(getMetadataPath(), json);
		writeImage(meta, photoFile);
	}
	
	protected void createFromUri(Uri uri) throws UnknownException, IOException {
		ProjectMeta meta = ProjectMeta.createFromUri(uri);
		String json = new Gson().toJson(meta);
		FileUtils.writeTextFile(getMetadataPath(), json);
		writeImage(meta, uri);
	}
	
	public String getMetadataPath() {
		return folderPath + "/" + folderName + ".prj";
	}
	
	/**
	 * Rewrites the whole .prj: the other fields keep the values read back, and the new list
	 * replaces the old one.
	 */
	public void updatePhotoIds(List<String> photoIds) throws UnknownException, IOException {
		ProjectMeta meta = readMetadata();
		meta.setPhotoIds(photoIds);
		String json = new Gson().toJson(meta);
		FileUtils.writeTextFile(getMetadataPath(), json);
	}
	
	public String getLargePath() {
		return folderPath + "/" + folderName + ".L";
	}
	
	public String getSmallPath() {
		return folderPath + "/" + folderName + ".S";
	}
	
	public String getJpgPath() {
		return folderPath + "/" + folderName + ".jpg";
	}
	
	public void saveImage(File file) throws UnknownException, IOException {
		FileUtils.copyFile(file, getJpgPath());
	}
	
	public void delete() {
		FileUtils.deleteOlderThan(folderPath, null);
	}
	
	/**
	 * Both stream overloads close their stream in finally, even when writing throws.
	 */
	private void writeImage(ProjectMeta meta, File photoFile) throws UnknownException, IOException {
		InputStream stream = new FileInputStream(photoFile);
		try {
			writeImage(meta, stream);
		} finally {
			stream.close();
		}
	}
	
	private void writeImage(ProjectMeta meta, Uri uri) throws UnknownException, IOException {
		InputStream stream = FileUtils.openUriStream(uri);
		try {
			writeImage(meta, stream);
		} finally {
			stream.close();
		}
	}
	
	// stores the full image and a thumbnail scaled to the thumb size
	private void writeImage(ProjectMeta meta, InputStream photoStream) throws UnknownException, IOException {
		// The large file is written first and the thumbnail is decoded from that file, because
		// photoStream has by then been read into it.
		String largeFile = getLargePath();
		StreamUtils.writeStreamToFile(photoStream, largeFile);
		int size = AppSettings.thumbSize;
		// The target size starts as a square of thumbSize, which scaleToFill fits against the
		// image dimensions recorded in the metadata.
		Size dstSize = new Size(size, size).scaleToFill(meta.getDimensions());
				
		Bitmap srcImage = BitmapUtils.decodeSampled(largeFile, new Size(dstSize.width, dstSize.height));
		BitmapUtils.saveBitmap(srcImage, getSmallPath());		
	}
}

/*
 * Finds and creates project folders under the root path for "Editor2". listProjects checks every
 * directory it finds and deletes the invalid ones. getOrCreate builds a ProjectFolder and fills it
 * in only when the folder is not yet valid.
 */
package cmsp.obmevo.project;

import android.net.Uri;

import cmsp.obmevo.dao.Photo;
import cmsp.sdk.exception.UnknownException;
import cmsp.sdk.util2.DeviceInfo;
import cmsp.sdk.util2.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProjectStore
{
	private static String getRootFolder() throws UnknownException {
		return DeviceInfo.getPackageFilePath("Editor2");
	}
	
	public static List<String> listProjects() {
		return listProjects("*");
	}
	
	public static List<String> listProjects(String filter) {
		List<String> result;
		try {
			result = FileUtils.listDirectories(getRootFolder(), filter, false);
			// drop and delete project folders that are incomplete
			for (int i = result.size() - 1; i >= 0; i--) {
				// The loop runs from the end, so removing an entry does not shift the indices
				// still to be visited.
				String folderPath = result.get(i);
				ProjectFolder folder = new ProjectFolder(folderPath);
				if (!folder.isValid()) {
					folder.delete();
					// Removes by value, that is, the first path equal to this one.
					result.remove(folderPath);
				}
			}
		} catch (Exception ex) {
			// Any exception yields an empty list, dropping any entries already checked.
			result = new ArrayList<String>();
		}
		return result;
	}
	
	/**
	 * A folder that already has .prj and .L is reused untouched; otherwise its files are written
	 * from the photo, replacing any partial ones.
	 */
	public static ProjectFolder getOrCreate(Photo photo, File photoFile) throws UnknownException, IOException {
		ProjectFolder result = new ProjectFolder(getRootFolder(), photo);
		if (!result.isValid()) {
			result.createFromInfo(photo, photoFile);
		}
		return result;
	}
	
	public static ProjectFolder getOrCreate(Uri uri) throws UnknownException, IOException {
		ProjectFolder result = new ProjectFolder(getRootFolder(), uri);
		if (!result.isValid()) {
			result.createFromUri(uri);
		}
		return result;
	}
}

// Stand-in for NoNonsense-FilePicker's Utils (com.nononsenseapps.filepicker): reads what
// FilePickerActivity returns.
package com.nononsenseapps.filepicker;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils {
	private Utils() {
	}

	/** The picked entries: the picker returns one, as the result's data. */
	public static List<Uri> getSelectedFilesFromResult(Intent data) {
		List<Uri> result = new ArrayList<Uri>();
		if (data != null && data.getData() != null) {
			result.add(data.getData());
		}
		return result;
	}

	public static File getFileForUri(Uri uri) {
		return new File(uri.getPath());
	}
}

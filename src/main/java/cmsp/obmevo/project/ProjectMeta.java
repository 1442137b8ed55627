/*
 * Metadata for one project, written to and read from .prj files with Gson. Each factory stamps
 * objectId with the current time, records the image dimensions and starts with an empty photoIds
 * list. createFromInfo sets facebookPhotoId and leaves localFile null, while createFromUri does
 * the reverse.
 */
package cmsp.obmevo.project;

import android.net.Uri;

import cmsp.obmevo.dao.Photo;
import cmsp.sdk.util.Size;
import cmsp.sdk.util2.BitmapUtils;
import cmsp.sdk.util2.FileUtils;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProjectMeta
{
	@SerializedName("ObjectId")
	private String objectId;
	public String getObjectId() { return objectId; }
	
	@SerializedName("FacebookPhotoId")
	private String facebookPhotoId;
	public String getFacebookPhotoId() { return facebookPhotoId; }
	
	@SerializedName("LocalFile")
	private String localFile;
	
	/**
	 * These two fields have no SerializedName, so Gson uses the field names photoIds and
	 * dimensions as the JSON keys.
	 */
	private List<String> photoIds;
	public List<String> getPhotoIds() { return photoIds; }
	protected void setPhotoIds(List<String> value) { photoIds = value; }
	
	private Size dimensions;
	public Size getDimensions() { return dimensions; }
	
	private ProjectMeta() { }
	
	protected static ProjectMeta createFromInfo(Photo photo, File file)
	{
		ProjectMeta result = new ProjectMeta();
		// The creation time in milliseconds since the epoch, as a decimal string.
		result.objectId = "" + new Date().getTime();
		result.facebookPhotoId = photo.getId();
		result.localFile = null;
		result.dimensions = BitmapUtils.getImageSize(file);
		result.photoIds = new ArrayList<String>();
		return result;
	}
	
	protected static ProjectMeta createFromUri(Uri uri) throws IOException
	{
		ProjectMeta result = new ProjectMeta();
		result.objectId = "" + new Date().getTime();
		result.facebookPhotoId = null;
		// Decimal hash of the Uri, while ProjectFolder names the folder with the same hash in hex:
		// hash 255 gives 255 here and folder ff.
		result.localFile = "" + uri.hashCode();
		// Opens its own stream only to read the size and closes it; ProjectFolder opens the Uri
		// again to copy the image.
		InputStream stream = FileUtils.openUriStream(uri);
		try {
			result.dimensions = BitmapUtils.getImageSize(stream);
		} finally {
			stream.close();
		}
		result.photoIds = new ArrayList<String>();
		return result;
	}
}

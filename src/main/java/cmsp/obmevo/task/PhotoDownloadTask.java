/*
 * Downloads a stored photo's image source to a save path and keeps the Photo for later use.
 */
package cmsp.obmevo.task;

import cmsp.obmevo.dao.Photo;
import cmsp.sdk.download.DownloadTask;

public class PhotoDownloadTask extends DownloadTask {

    private Photo photo;

    public Photo getPhoto() {
        return photo;
    }

    public PhotoDownloadTask(Photo photo, String savePath) {
        super(photo.getImageSource(), savePath);

        this.photo = photo;
    }
}

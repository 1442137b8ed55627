package cmsp.obmevo.task;

import cmsp.obmevo.dao.PhotoRecord;
import cmsp.sdk.download.DownloadTask;

public class PhotoDownloadTask extends DownloadTask {

    private PhotoRecord photo;

    public PhotoRecord getPhoto() {
        return photo;
    }

    /**
     * photo must be non-null because its image source is read before the field is set.
     */
    public PhotoDownloadTask(PhotoRecord photo, String savePath) {
        super(photo.getImageSource(), savePath);

        this.photo = photo;
    }
}

package cmsp.obmevo.task;

import cmsp.obmevo.dao.Photo;
import cmsp.sdk.download.DownloadTask;

public class AlbumException extends DownloadTask {

    private Photo photo;

    public Photo getAlbum() {
        return photo;
    }

    /**
     * photo must be non-null because its image source is read before the field is set.
     */
    public AlbumException(Photo photo, String savePath) {
        super(photo.getImageSource(), savePath);

        this.photo = photo;
    }
}

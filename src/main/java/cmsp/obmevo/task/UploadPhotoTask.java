/*
 * Uploads a local image to an album with a POST to "/<albumId>/photos". It sends the image bytes
 * as "source" and the caption as "message". Any exception while building the request is reported
 * and turns into a null request. A successful response is parsed for the new photo's id, which is
 * returned under JOB_SUCCESS.
 */
package cmsp.obmevo.task;

import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.util.List;

import org.json.JSONException;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.sdk.util.Pair;
import cmsp.sdk.util2.FileUtils;

public class UploadPhotoTask extends FacebookTask {

    private String albumId;
    private String message;
    private Uri photoUri;

    public Uri getPhotoUri() {
        return photoUri;
    }

    public String getAlbumId() {
        return albumId;
    }

    /**
     * No constructor task code is passed. The album id builds the request path, and the URI is the
     * source of the upload bytes.
     */
    public UploadPhotoTask(String albumId, Uri localUri, String message) {
        this.albumId = albumId;
        this.message = message;
        photoUri = localUri;
    }

    @Override
    protected com.facebook.GraphRequest createRequest() {
        com.facebook.GraphRequest request;
        try {
            request = new com.facebook.GraphRequest(com.facebook.AccessToken.getCurrentAccessToken(), "/" + albumId + "/photos");
            request.setHttpMethod(com.facebook.HttpMethod.POST);
            Bundle params = new Bundle();
            // The whole image is read into a byte array in memory before the request is sent.
            InputStream stream = FileUtils.openUriStream(photoUri);
            byte[] data = com.google.common.io.ByteStreams.toByteArray(stream);
            stream.close();
            params.putByteArray("source", data);
            params.putString("message", message);
            request.setParameters(params);
        } catch (Exception e) {
            // Every failure from path building through stream reading ends up here: it is
            // reported, and null is returned instead of a partial request.
            ErrorReporter.getInstance().report(e);
            request = null;
        }
        return request;
    }

    @Override
    protected TaskResult parseResponse(com.facebook.GraphResponse response) throws JSONException {
        // getString throws JSONException if the response has no "id".
        String id = response.getJSONObject().getString("id");
        TaskResult result = new TaskResult(TaskResult.JOB_SUCCESS);
        result.setFbResults(id);
        return result;
    }

    @Override
    public List<Pair<String, String>> describe() {
        List<Pair<String, String>> ret = super.describe();
        // Adds no entries of its own, so the album id, URI and message do not appear in the
        // description.
        return ret;
    }
}

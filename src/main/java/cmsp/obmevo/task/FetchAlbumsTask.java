/*
 * Requests one page of albums from the Graph API using offset and limit, then matches each
 * returned album against the local album table. An album that is not stored locally is left out of
 * the result: a SingleAlbumRequest for it is queued and started, and an FbCheckException is
 * reported. Each stored album takes its like and comment totals from the response summaries and is
 * passed to the optional listener as an ObjectRef. All matched albums are then written in one
 * updateAlbums batch, and the TaskResult carries both the albums and the resulting pending
 * changes.
 */
package cmsp.obmevo.task;

import android.os.Bundle;

import cmsp.obmevo.exception.FbCheckException;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.exception.TaskException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.TaskManager;
import cmsp.obmevo.dao.Album;
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.graph.GraphEntity;
import cmsp.obmevo.project.ConfigManager;
import cmsp.sdk.database.PendingChange;
import cmsp.sdk.util.BiCallback;
import cmsp.sdk.util.Pair;

public class FetchAlbumsTask extends FacebookTask implements PhotoCallbackHolder, PagingParams {

    /**
     * Optional listener. When it is null, no per-album notification happens, but the batch
     * database update still runs.
     */
    private BiCallback<PhotoCallbackHolder, ObjectRef> listener;
    private int offset;
    private int limit;

    @Override
    public BiCallback<PhotoCallbackHolder, ObjectRef> getListener() {
        return listener;
    }

    @Override
    public void setListener(BiCallback<PhotoCallbackHolder, ObjectRef> listener) {
        this.listener = listener;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    /**
     * Offset and limit are stored unchecked and used both in the request and in describe.
     */
    public FetchAlbumsTask(int taskCode, int offset, int limit) {
        super(taskCode);
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    protected com.facebook.GraphRequest createRequest() {
        com.facebook.GraphRequest request = new com.facebook.GraphRequest(com.facebook.AccessToken.getCurrentAccessToken(), cmsp.obmevo.graph.Album.path);
        Bundle params = new Bundle();
        // The "%s" format only inserts the entity field list as it is. Locale.US keeps the
        // formatting independent of the device locale.
        params.putString("fields", String.format(Locale.US, "%s", GraphEntity.EntityFields.entityFields()));
        params.putInt("offset", offset);
        params.putInt("limit", limit);
        request.setParameters(params);
        return request;
    }

    @Override
    protected TaskResult parseResponse(com.facebook.GraphResponse response) throws DatabaseException, TaskException, ParseException, JSONException {
        // Reads the top-level "data" array. If the response has no such array, getJSONArray throws
        // JSONException and no album is processed.
        return buildAlbums(super.parseJsonArray(response.getJSONObject().getJSONArray("data")));
    }

    @Override
    public List<Pair<String, String>> describe() {
        List<Pair<String, String>> ret = super.describe();
        String tag = getClass().getSimpleName();
        // Entries are keyed by the runtime class name, e.g. offset 20 gives the pair
        // ("FetchAlbumsTask.Offset", "20").
        ret.add(new Pair<>(tag + ".Offset", "" + offset));
        ret.add(new Pair<>(tag + ".Limit", "" + limit));
        return ret;
    }

    /**
     * The loop uses the local album row only to decide whether an album is kept and to build the
     * listener's ObjectRef. Only the GraphEntity objects built from the response go to
     * updateAlbums.
     */
    private TaskResult buildAlbums(List<JSONObject> data)
            throws DatabaseException, TaskException, ParseException, JSONException {

        List<GraphEntity> albums = new ArrayList<>();
        for(JSONObject one: data) {
            GraphEntity album = new GraphEntity(one);
            Album dbAlbum = ErrorReporter.getInstance().getDatabase().albumDao().findById(album.getId());
            if (null == dbAlbum) {
                // album is not in the database: queue a request for it and report
                SingleAlbumRequest request = new SingleAlbumRequest(album.getId(), ConfigManager.getInstance2().getRequestLikeLimit(), ConfigManager.getInstance2().getRequestCommentLimit());
                TaskManager.getInstance().addTask(request, 0).start();
                String message = "check album but db not found album id=" + album.getId();
                ErrorReporter.getInstance().report(new FbCheckException(this, message));
                // A skipped album appears neither in the fbResults list nor in the updateAlbums
                // batch.
                continue;
            }

            // If "likes", "comments" or either "summary" object is missing, getJSONObject throws
            // JSONException. That aborts the whole page, even after earlier albums have already
            // been sent to the listener.
            album.setLikeCount(one.getJSONObject("likes").getJSONObject("summary").getInt("total_count"));
            album.setCommentCount(one.getJSONObject("comments").getJSONObject("summary").getInt("total_count"));
            albums.add(album);
            // The listener is called inside the loop, before updateAlbums runs, so it sees each
            // album before the database batch is written.
            if(null != listener) {
                ObjectRef notify = album.toObjectRef(dbAlbum);
                // The listener is called only when toObjectRef returns a non-null ObjectRef.
                if (null != notify) {
                    listener.onResult(this, notify);
                }
            }
        }
        ObmeVoDatabase db = ErrorReporter.getInstance().getDatabase();
        // One batch call for the whole page. If every album was skipped, it receives an empty
        // list.
        List<PendingChange> changes = db.albumDao().updateAlbums(albums);
        TaskResult result = new TaskResult(TaskResult.ALBUMS);
        result.setFbResults(albums);
        result.setDbResults(changes);
        return result;
    }
}

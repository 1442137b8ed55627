/*
 * Turns a list of raw album JSON objects from the Graph API into Album objects, stores their likes
 * and comments, and saves the albums to the local database. Subclasses build the request and call
 * parseAlbums from their parseResponse, passing the like and comment limits. The buildParams and
 * describe overrides only pass through to LikeCommentLimitTask.
 */
package cmsp.obmevo.task;

import android.os.Bundle;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.graph.Album;
import cmsp.sdk.database.PendingChange;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.util.Pair;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AlbumListTask extends LikeCommentLimitTask {

    @Override
    protected Bundle buildParams() {
        return super.buildParams();
    }

    protected AlbumListTask(int taskCode, int likeLimit, int commentLimit) {
        super(taskCode, likeLimit, commentLimit);
    }

    @Override
    public List<Pair<String, String>> describe() {
        return super.describe();
    }

    /**
     * Each album is first matched to its stored row by id, so the like and comment savers see the
     * stored state. userIds is one list shared by every item; this method adds no ids itself, only
     * those calls do, and the list is written once after the loop.
     */
    protected TaskResult parseAlbums(List<JSONObject> rawItems,
                                     int likeLimit, int commentLimit,
                                     FacebookTask task) throws DatabaseException, ParseException, JSONException {
        List<Album> albums = new ArrayList<>();
        ArrayList<String> userIds = new ArrayList<>();

        for (JSONObject raw : rawItems) {
            Album item = new Album(raw);
            cmsp.obmevo.dao.Album instance = ErrorReporter.getInstance().getDatabase().albumDao().findById(item.getId());

            item.saveLikes(raw, likeLimit, instance, userIds);
            item.saveComments(raw, commentLimit, instance, userIds);

            albums.add(item);

            // A per-item callback happens only when the task implements PhotoCallbackHolder, has a
            // listener set, and toObjectRef returns non-null. It fires during parsing, before
            // saveAll runs.
            if (task instanceof PhotoCallbackHolder) {
                PhotoCallbackHolder intf = (PhotoCallbackHolder) task;
                if (intf.getListener() != null) {
                    ObjectRef ref = item.toObjectRef(instance);
                    if (ref != null)
                        intf.getListener().onResult(intf, ref);
                }
            }
        }

        // Empty input still calls addUserIds and saveAll with empty lists and returns an ALBUMS
        // result.
        ErrorReporter.getInstance().getDatabase().userDao().addUserIds(userIds);
        // saveAll's PendingChange list becomes the result's dbResults, and the Album list becomes
        // its fbResults.
        List<PendingChange> changes = ErrorReporter.getInstance().getDatabase().albumDao().saveAll(albums);

        TaskResult result = new TaskResult(TaskResult.ALBUMS);
        result.setFbResults(albums);
        result.setDbResults(changes);

        return result;
    }
}

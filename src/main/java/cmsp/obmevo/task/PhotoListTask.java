/*
 * Turns raw photo JSON from the Graph API into Photo objects and saves them with their tags, likes
 * and comments. parsePhotos looks up each photo's stored row, saves its tags, and gathers the
 * uploader and tagged user ids. The like and comment savers then add more ids to the same list.
 * After the loop it registers all gathered user ids and saves the photos in one call, returning a
 * PHOTOS result. The buildParams and describe overrides pass through unchanged.
 */
package cmsp.obmevo.task;

import android.os.Bundle;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.graph.Photo;
import cmsp.sdk.database.PendingChange;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.util.Pair;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PhotoListTask extends LikeCommentLimitTask {

    @Override
    protected Bundle buildParams() {
        return super.buildParams();
    }

    protected PhotoListTask(int taskCode, int likeLimit, int commentLimit) {
        super(taskCode, likeLimit, commentLimit);
    }

    @Override
    public List<Pair<String, String>> describe() {
        return super.describe();
    }

    protected TaskResult parsePhotos(List<JSONObject> rawItems,
                                     int likeLimit, int commentLimit,
                                     FacebookTask task) throws DatabaseException, ParseException, JSONException {
        // Ids added here are deduplicated with contains before each add, which is a linear scan
        // per id.
        List<Photo> items = new ArrayList<>();
        List<String> userIds = new ArrayList<>();

        for (JSONObject raw : rawItems) {
            Photo item = new Photo(raw);
            cmsp.obmevo.dao.Photo instance = ErrorReporter.getInstance().getDatabase().photoDao().findById(item.getId());

            // The uploader's id is collected alongside the tagged ids, so addUserIds covers both.
            if (!userIds.contains(item.getFromId()))
                userIds.add(item.getFromId());

            // update PhotoTag
            ErrorReporter.getInstance().getDatabase().tagDao().saveTags(item.getTagIds(), item.getId());
            for (String userId : item.getTagIds()) {
                if (!userIds.contains(userId))
                    userIds.add(userId);
            }

            item.saveLikes(raw, likeLimit, instance, userIds);
            item.saveComments(raw, commentLimit, instance, userIds);

            items.add(item);

            // The listener fires per photo during the loop, before saveAll runs, and is skipped
            // when toObjectRef returns null.
            if (task instanceof PhotoCallbackHolder) {
                PhotoCallbackHolder intf = (PhotoCallbackHolder) task;
                if (intf.getListener() != null) {
                    ObjectRef ref = item.toObjectRef(instance);
                    if (ref != null)
                        intf.getListener().onResult(intf, ref);
                }
            }
        }

        ErrorReporter.getInstance().getDatabase().userDao().addUserIds(userIds);
        // fbResults gets the parsed Photo list and dbResults the changes reported by saveAll.
        List<PendingChange> changes = ErrorReporter.getInstance().getDatabase().photoDao().saveAll(items);

        TaskResult result = new TaskResult(TaskResult.PHOTOS);
        result.setFbResults(items);
        result.setDbResults(changes);

        return result;
    }
}

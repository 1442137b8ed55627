/*
 * Fetches a page of photos asking only for tag fields, then saves tags, likes and comments for
 * photos already stored locally. A photo that is not yet in the database is not parsed here; it
 * starts its own FetchSinglePhotoTask with the configured like and comment limits and is left out
 * of this task's result. The class implements PhotoCallbackHolder itself, so its listener gets an
 * ObjectRef for each stored photo it processes. It also implements PagingParams to expose its
 * offset and limit.
 */
package cmsp.obmevo.task;

import android.os.Bundle;

import cmsp.obmevo.project.ConfigManager;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.TaskManager;
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.graph.Photo;
import cmsp.obmevo.graph.TaggedEntity;
import cmsp.sdk.database.PendingChange;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.util.BiCallback;
import cmsp.sdk.util.Pair;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoPageTask extends FacebookTask implements PhotoCallbackHolder, PagingParams {
    private int offset;
    private int limit;
    private int type;                   // 1 - only the user's uploaded photos

    private BiCallback<PhotoCallbackHolder, ObjectRef> listener;

    @Override
    public BiCallback<PhotoCallbackHolder, ObjectRef> getListener() {
        return listener;
    }

    @Override
    public void setListener(BiCallback<PhotoCallbackHolder, ObjectRef> listener) {
        this.listener = listener;
    }

    /**
     * Returns the type value that describe also reports; only the value 1 changes the request.
     */
    public int getPhotoType() {
        return type;
    }

    @Override
    public int getOffset() { return offset; }

    @Override
    public int getLimit() { return limit; }

    /**
     * taskCode goes straight to FacebookTask, while offset and limit are sent unchanged as query
     * parameters.
     */
    public PhotoPageTask(int taskCode, int offset, int limit, int type) {
        super(taskCode);

        this.offset = offset;
        this.limit = limit;
        this.type = type;
    }

    @Override
    protected GraphRequest createRequest() {
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), Photo.photosPath);
        Bundle params = new Bundle();
        // Only the tagged-entity fields are requested, with no like or comment summary queries;
        // this task has no like or comment limits.
        params.putString("fields", String.format(Locale.US, "%s", TaggedEntity.TaggedFields.taggedFields()));
        params.putInt("offset", offset);
        params.putInt("limit", limit);
        // Any type other than 1 sends no type parameter at all.
        if (type == 1)
            params.putString("type", "uploaded");
        request.setParameters(params);
        return request;
    }

    @Override
    protected TaskResult parseResponse(GraphResponse response) throws DatabaseException, TaskException, ParseException, JSONException {
        // A reply with no data array throws JSONException, which doInBackground keeps as the
        // error.
        return parseTaggedPhotos(parseJsonArray(response.getJSONObject().getJSONArray("data")));
    }

    @Override
    public List<Pair<String, String>> describe() {
        List<Pair<String, String>> attributes = super.describe();

        String className = this.getClass().getSimpleName();
        attributes.add(new Pair<>(className + ".PhotoType", type + ""));
        attributes.add(new Pair<>(className + ".Offset", offset + ""));
        attributes.add(new Pair<>(className + ".Limit", limit + ""));

        return attributes;
    }

    /**
     * Items are TaggedEntity rather than Photo, and saving goes through saveTagged. Likes and
     * comments are saved with the stored row but with no limit arguments.
     */
    private TaskResult parseTaggedPhotos(List<JSONObject> rawPhotos) throws DatabaseException, TaskException, ParseException, JSONException {
        ObmeVoDatabase db = ErrorReporter.getInstance().getDatabase();

        List<TaggedEntity> photos = new ArrayList<>();
        List<String> userIds = new ArrayList<>();

        for (JSONObject raw : rawPhotos) {
            TaggedEntity photo = new TaggedEntity(raw);

            cmsp.obmevo.dao.Photo instance = db.photoDao().findById(photo.getId());
            if (instance == null) {
                // photo not stored yet: fetch it on its own
                FetchSinglePhotoTask task = new FetchSinglePhotoTask(photo.getId(),
                        ConfigManager.getInstance2().getRequestLikeLimit(),
                        ConfigManager.getInstance2().getRequestCommentLimit());
                // addTask with 0 followed by start launches the fetch separately. This loop does
                // not wait for it, so the photo shows up only through that task's own result.
                TaskManager.getInstance().addTask(task, 0).start();
                continue;
            }

            // update PhotoTag
            db.tagDao().saveTags(photo.getTagIds(), photo.getId());

            // Only tag ids are gathered here, each added once through a contains check.
            for (String userId : photo.getTagIds()) {
                if (!userIds.contains(userId))
                    userIds.add(userId);
            }

            photo.saveLikes(raw, instance);
            photo.saveComments(raw, instance);

            photos.add(photo);

            // The listener is this task's own field, and it fires only for stored photos whose
            // toObjectRef is non-null.
            if (listener != null) {
                ObjectRef ref = photo.toObjectRef(instance);
                if (ref != null)
                    listener.onResult(this, ref);
            }
        }

        db.userDao().addUserIds(userIds);

        // Photos sent to the single fetch are absent from both saveTagged's input and the result
        // lists.
        List<PendingChange> changes = db.photoDao().saveTagged(photos);

        TaskResult result = new TaskResult(TaskResult.PHOTOS);
        result.setFbResults(photos);
        result.setDbResults(changes);

        return result;
    }
}

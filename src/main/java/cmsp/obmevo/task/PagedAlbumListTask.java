/*
 * Adds offset and limit paging to the album list task. Both are stored at construction, put into
 * the bundle by buildParams, and appended by describe after the inherited attributes.
 */
package cmsp.obmevo.task;

import android.os.Bundle;

import cmsp.sdk.util.Pair;

import java.util.List;

public abstract class PagedAlbumListTask extends AlbumListTask {
    private int offset;
    private int limit;

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    protected Bundle buildParams() {
        // The parent bundle is built first, then offset and limit are put as ints, replacing any
        // same-named keys the parent added.
        Bundle params = super.buildParams();
        params.putInt("offset", offset);
        params.putInt("limit", limit);
        return params;
    }

    protected PagedAlbumListTask(int taskCode, int offset, int limit, int likeLimit, int commentLimit) {
        super(taskCode, likeLimit, commentLimit);

        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public List<Pair<String, String>> describe() {
        List<Pair<String, String>> attributes = super.describe();

        String className = this.getClass().getSimpleName();
        attributes.add(new Pair<>(className + ".Office", offset + ""));
        attributes.add(new Pair<>(className + ".Limit", limit + ""));

        return attributes;
    }
}

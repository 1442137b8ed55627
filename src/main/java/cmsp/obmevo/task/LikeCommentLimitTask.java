/*
 * Holds the like and comment limits shared by the album and photo list tasks, and provides the
 * base parameter bundle they extend. describe appends both limits under keys prefixed with the
 * runtime class name.
 */
package cmsp.obmevo.task;

import android.os.Bundle;

import cmsp.sdk.util.Pair;

import java.util.List;

public abstract class LikeCommentLimitTask extends FacebookTask {
    private int likeLimit;
    private int commentLimit;

    public int getLikeLimit() {
        return likeLimit;
    }

    public int getCommentLimit() {
        return commentLimit;
    }

    /**
     * Returns a new empty Bundle on each call, so each subclass layer adds its keys to a fresh
     * bundle.
     */
    protected Bundle buildParams() {
        return new Bundle();
    }

    protected LikeCommentLimitTask(int taskCode, int likeLimit, int commentLimit) {
        super(taskCode);

        this.likeLimit = likeLimit;
        this.commentLimit = commentLimit;
    }

    @Override
    public List<Pair<String, String>> describe() {
        List<Pair<String, String>> attributes = super.describe();

        String className = this.getClass().getSimpleName();
        attributes.add(new Pair<>(className + ".LikeLimit", likeLimit + ""));
        attributes.add(new Pair<>(className + ".CommentLimit", commentLimit + ""));

        return attributes;
    }
}

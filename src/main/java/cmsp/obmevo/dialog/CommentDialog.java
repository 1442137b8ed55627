/*
 * Lists the comments of one object in a paged dialog built on BaseUserDialog. loadUsers queues a
 * PhotoCommentsRequest on TaskManager for each page, and loadCallback turns each matching result
 * into CommentItem rows, then sorts the list and redraws it. The order, newest or oldest first, is
 * kept in AppSettings as a menu id; the sort icon toggles it, and sortUsers, toggleSort and
 * updateSortIcon each read it. Rows come from getItemView with a CommentViewHolder. The like and
 * reply counts open nested dialogs, and a successful CreateCommentTask is followed by a
 * SingleCommentRequest for the new comment.
 */
package cmsp.obmevo.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmsp.obmevo.controller.Analytics;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.TaskManager;
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.graph.FeedPost;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.task.CreateCommentTask;
import cmsp.obmevo.task.PhotoCommentsRequest;
import cmsp.obmevo.task.SingleCommentRequest;
import cmsp.obmevo.task.TaskResult;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.BiCallback;
import cmsp.sdk.util.Size;
import cmsp.sdk.util2.DateUtils;
import cmsp.sdk.util2.IntentHelper;
import cmsp.sdk.util2.ScreenUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The lint check is suppressed because the constructor takes an argument. The dialog lists
 * comments loaded for objectId, one row per FeedPost, sorted by creation time.
 */
@SuppressLint("ValidFragment")
public class CommentDialog extends BaseUserDialog {
    /**
     * A 72dp square in pixels, computed in onCreate.
     */
    protected Size thumbSize;

    protected String getObjectId() {
        return objectId;
    }

    /**
     * Id of the object whose comments are loaded. It also selects which PhotoCommentsRequest
     * results this dialog takes, and it is the page the add button opens.
     */
    private String objectId;

    /**
     * The id is held only in this field; no arguments Bundle is set.
     */
    protected CommentDialog(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Logs a View_FB_Comments event on every call, including the nested reply dialogs opened from
     * commentsClick.
     */
    public static CommentDialog newInstance(String objectId) {
        Analytics.logEvent("View_FB_Comments");
        return new CommentDialog(objectId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int width = ScreenUtils.dpToPxRounded(72);
        int height = ScreenUtils.dpToPxRounded(72);
        thumbSize = new Size(width, height);

        // All three listeners are removed in onDismiss and must stay paired with those removals.
        // resultCallback and loadCallback both receive every task result and filter by task type,
        // and loadCallback also by the object id, so a nested dialog's replies stay out of it.
        TaskManager.getInstance().addSuccessListener(this.resultCallback);
        TaskManager.getInstance().addErrorListener(this.errorCallback);
        TaskManager.getInstance().addSuccessListener(this.loadCallback);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Removes the same three listeners that onCreate added, before super.onDismiss removes the
        // base listeners and runs dismissCallback.
        TaskManager.getInstance().removeSuccessListener(resultCallback);
        TaskManager.getInstance().removeErrorListener(errorCallback);
        TaskManager.getInstance().removeSuccessListener(loadCallback);

        super.onDismiss(dialog);
    }

    /**
     * Results are posted to the main thread before users and the adapter are touched. Only
     * PhotoCommentsRequest results for this dialog's id are used.
     */
    private BiCallback<BaseTask, Object> loadCallback = new BiCallback<BaseTask, Object>() {
        @Override
        public void onResult(final BaseTask task, final Object result) {
            AndroidUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(task instanceof PhotoCommentsRequest && getObjectId().equals(((PhotoCommentsRequest) task).getObjectId())) {
                            // Assumes the result is a TaskResult whose getFbResults is a list of
                            // FeedPost; a mismatch throws during the cast or the loop and is
                            // reported together with the task.
                            TaskResult taskResult = (TaskResult) result;

                            List<FeedPost> items = (List<FeedPost>) taskResult.getFbResults();

                            // Rows are appended, so a page requested by the scroll listener adds
                            // to what is already loaded, while reloadUsers empties the list before
                            // its request.
                            for (FeedPost post : items) {
                                users.add(new CommentItem(post));
                            }

                            // The whole list is sorted after each page, so a new page's rows mix
                            // into the existing ones by time instead of sitting at the end.
                            sortUsers();
                            refreshList();
                        }
                    } catch (Exception ex) {
                        ErrorReporter.getInstance().report(new TaskException(task, ex));
                    }
                }
            });
        }
    };

    @Override
    protected View createContentView() {
        // Inflated without a parent, so the explicit MATCH_PARENT parameters supply the root's
        // size.
        View view = getActivity().getLayoutInflater().inflate(R.layout.user_comment_dialog, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addIcon = (ImageView) view.findViewById(R.id.comment_add);
        addIcon.setOnClickListener(addCommentClick);

        sortIcon = (ImageView) view.findViewById(R.id.image_sort);
        sortIcon.setOnClickListener(sortClick);
        // Needs sortIcon assigned just above; shows the icon for the stored order before the first
        // tap.
        updateSortIcon();

        return view;
    }

    @Override
    protected void loadUsers(int offset, int count) throws TaskException {
        // The page covers rows offset to offset + count - 1.
        PhotoCommentsRequest task = new PhotoCommentsRequest(getObjectId(), offset, count);
        // Results come back through loadCallback, not from this call.
        TaskManager.getInstance().addTask(task, 0).start();
    }

    /**
     * Opens the Facebook page for objectId; no task is started here.
     */
    private View.OnClickListener addCommentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                //Collect log
                Analytics.logEvent("FB_Comment_Users", "Add_Comment");

                //open facebook
                IntentHelper.openFacebookPage(getActivity(), objectId);
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }
    };

    /**
     * Any stored id other than the a_z one, including a value never set, sorts newest first.
     * Collections.sort is stable, so rows with equal times keep their current relative order.
     */
    protected void sortUsers() {
        int sortId = AppSettings.getInstance().getViewCommentSortId();
        if(sortId == R.id.menu_sort_by_comment_time_a_z) Collections.sort(users, new AscendingComparator());
        else Collections.sort(users, new DescendingComparator());
    }

    private View.OnClickListener sortClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The setting is flipped first, so the icon update and the sort that follow both
                // read the new value.
                toggleSort();
                updateSortIcon();
                sortUsers();
                refreshList();
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }
    };

    /**
     * Flips between the two sort ids, and any other stored value becomes a_z. Example: a stored
     * z_a becomes a_z, and so does a value never set, so the first tap from the unset state
     * switches from newest first to oldest first.
     */
    private void toggleSort() {
        int sortId = AppSettings.getInstance().getViewCommentSortId();

        if(sortId == R.id.menu_sort_by_comment_time_a_z) {
            AppSettings.getInstance().setViewCommentSortId(R.id.menu_sort_by_comment_time_z_a);
        } else {
            AppSettings.getInstance().setViewCommentSortId(R.id.menu_sort_by_comment_time_a_z);
        }
    }


    /**
     * a_z shows sort_desc and any other value shows sort_asc, so the icon names the order a tap
     * switches to.
     */
    private void updateSortIcon() {
        int sortId = AppSettings.getInstance().getViewCommentSortId();

        if(sortId == R.id.menu_sort_by_comment_time_a_z) {
            sortIcon.setImageDrawable(getResources().getDrawable(R.drawable.sort_desc));
        } else {
            sortIcon.setImageDrawable(getResources().getDrawable(R.drawable.sort_asc));
        }
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // A row and its holder are inflated only when convertView is null; a recycled row reuses
        // the holder from its tag and is bound again from scratch, which is why the visibility and
        // background below are set in every case.
        View view = convertView;

        try {
            ObmeVoDatabase db = ErrorReporter.getInstance().getDatabase();

            // binding
            if (view == null) {
                view = ViewGroup.inflate(getActivity(), R.layout.pattern_user_comment, null);
                CommentViewHolder holder = new CommentViewHolder();
                holder.name = (TextView) view.findViewById(R.id.view_name);
                holder.photo = (ImageView) view.findViewById(R.id.view_photo);
                holder.createTime = (TextView) view.findViewById(R.id.view_create_time);
                holder.message = (TextView) view.findViewById(R.id.view_message);
                holder.attachment = (ImageView) view.findViewById(R.id.view_attach_image);
                holder.likeCount = (TextView) view.findViewById(R.id.view_like_count);
                holder.commentCount = (TextView) view.findViewById(R.id.view_comment_count);

                holder.photo.setOnClickListener(profileClickListener);

                // The holder is also the tag of the count and edit views, so their click handlers
                // reach the row's current item through holder.getUser(), which changes on each
                // rebind.
                holder.likeCount.setTag(holder);
                holder.likeCount.setOnClickListener(likeClick);

                holder.commentCount.setTag(holder);
                holder.commentCount.setOnClickListener(commentsClick);

                ImageView editImage = (ImageView) view.findViewById(R.id.image_edit);
                editImage.setOnClickListener(editClick);
                editImage.setTag(holder);
                holder.editLayout = (LinearLayout) view.findViewById(R.id.edit_layout);
                view.setTag(holder);
            }

            CommentViewHolder holder = (CommentViewHolder) view.getTag();
            holder.setUser(users.get(position));

            holder.bind(db, imageSize);

            // Every row item is treated as a CommentItem, the only type loadCallback adds.
            CommentItem comment = (CommentItem) holder.getUser();

            String timeString = DateUtils.formatSeconds(comment.getCreateTime(), "yyyy-MM-dd HH:mm");
            holder.createTime.setText(timeString);

            // A comment without text shows "...".
            String message = comment.getMessage() == null ? "..." : comment.getMessage();
            holder.message.setText(message);

            bindAttachment(holder, comment);

            // Locale.US keeps the counts in ASCII digits whatever the device locale is.
            holder.likeCount.setText(String.format(Locale.US, "%d", comment.getLikeCount()));
            holder.commentCount.setText(String.format(Locale.US, "%d", comment.getCommentCount()));

            // The edit controls show only when the item's id equals the stored Facebook id;
            // otherwise they are hidden again on a recycled row.
            if(comment.getId().equals(AppSettings.getInstance().getFacebookId())) {
                holder.editLayout.setVisibility(View.VISIBLE);
            } else {
                holder.editLayout.setVisibility(View.GONE);
            }
            view.setBackgroundResource(R.drawable.frame_normal);
        } catch (OutOfMemoryError ex) {
            ErrorReporter.getInstance().report(ex);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }

        return view;
    }

    /**
     * The attachment shows only when the image is non-null and its source is non-empty; otherwise
     * it is hidden, so a recycled row drops the previous comment's image.
     */
    private void bindAttachment(CommentViewHolder holder, CommentItem comment) {
        if (comment.getImage() != null && !TextUtils.isEmpty(comment.getImage().getSource())) {
            holder.attachment.setVisibility(View.VISIBLE);

            ErrorReporter.getInstance().loadImage(comment.getImage().getSource(), holder.attachment);
        } else {
            holder.attachment.setVisibility(View.GONE);
        }
    }

    private ImageView sortIcon;
    private ImageView addIcon;

    /**
     * Adds the comment fields to the base holder; one instance serves as the tag of the row and of
     * its like, reply and edit views.
     */
    private class CommentViewHolder extends UserViewHolder {
        TextView createTime;
        TextView commentCount ;
        TextView likeCount;
        TextView message;
        ImageView attachment;
        LinearLayout editLayout;
    }

    private BiCallback<BaseTask, Object> resultCallback = new BiCallback<BaseTask, Object>() {
        @Override
        public void onResult(final BaseTask task, final Object result) {
            AndroidUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ObmeVoDatabase db = ErrorReporter.getInstance().getDatabase();

                        TaskResult taskResult = (TaskResult) result;

                        // A created comment's id is handed to a SingleCommentRequest.
                        // Other task types are ignored here.
                        if (task instanceof CreateCommentTask) {
                            // The new comment's id is taken from the string form of the result.
                            String commentId = taskResult.getFbResults().toString();

                            SingleCommentRequest singleTask = new SingleCommentRequest(commentId);
                            TaskManager.getInstance().addTask(singleTask, 0).start();
                        }
                    } catch (Exception ex) {
                        ErrorReporter.getInstance().report(new TaskException(task, ex));
                    }
                }
            });
        }
    };

    /**
     * Reports only SingleCommentRequest failures and ignores all others. It is called on whatever
     * thread TaskManager uses and touches no views.
     */
    private BiCallback<BaseTask, Exception> errorCallback = new BiCallback<BaseTask, Exception>() {
        @Override
        public void onResult(BaseTask task, Exception result) {
            if(task instanceof SingleCommentRequest) {
                ErrorReporter.getInstance().report(new TaskException(task, result));
            }
        }
    };

    /**
     * Opens a LikeUsersDialog for the comment id of the tapped row, read through the holder tag.
     */
    private View.OnClickListener likeClick = new View.OnClickListener(){

        @Override
        public void onClick( View v ) {
            CommentViewHolder holder = (CommentViewHolder) v.getTag();
            CommentItem info = (CommentItem) holder.getUser();

            LikeUsersDialog dialog = LikeUsersDialog.newInstance(info.getCommentId());
            dialog.show((FragmentActivity) getActivity());
        }
    };

    private View.OnClickListener commentsClick = new View.OnClickListener(){

        @Override
        public void onClick( View v ) {
            CommentViewHolder holder = (CommentViewHolder) v.getTag();
            CommentItem info = (CommentItem) holder.getUser();

            // The nested dialog lists the replies to this comment.
            CommentDialog dialog = CommentDialog.newInstance(info.getCommentId());
            dialog.show((FragmentActivity) getActivity());
        }
    };

    /**
     * Opens the Facebook page for the comment's id; the edit control is visible only on rows whose
     * id matched the stored Facebook id in getItemView.
     */
    private View.OnClickListener editClick = new View.OnClickListener(){

        @Override
        public void onClick( View v ) {
            try{
                //Collect log
                Analytics.logEvent("FB_Comment_Users", "Edit_Comment");

                CommentViewHolder holder = (CommentViewHolder) v.getTag();
                CommentItem comment = (CommentItem) holder.getUser();

                //open facebook
                IntentHelper.openFacebookPage(getActivity(), comment.getCommentId());
            } catch (Exception ex){
                ErrorReporter.getInstance().report(ex);
            }
        }
    };

    /**
     * Newest first: a smaller create time ranks after a larger one. Example: times 100 and 200
     * give 1, so 200 is placed before 100, and equal times give 0. Every element must be a
     * CommentItem, or the cast throws.
     */
    private class DescendingComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            UserItem a = (UserItem) lhs;
            UserItem b = (UserItem) rhs;

            return compareTime(a, b);
        }

        public int compareTime(UserItem o1, UserItem o2) {
            CommentItem a = (CommentItem) o1;
            CommentItem b = (CommentItem) o2;

            int result = 0;

            if(a.getCreateTime() < b.getCreateTime()){
                result = 1;
            } else if(a.getCreateTime() > b.getCreateTime()) {
                result = -1;
            }

            return result;
        }
    }

    /**
     * Oldest first. Example: times 100 and 200 give -1, so 100 comes first; equal times give 0.
     */
    private class AscendingComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            UserItem a = (UserItem) lhs;
            UserItem b = (UserItem) rhs;

            return compareTime(a, b);
        }

        public int compareTime(UserItem o1, UserItem o2) {
            CommentItem a = (CommentItem) o1;
            CommentItem b = (CommentItem) o2;

            int result = 0;

            if(a.getCreateTime() < b.getCreateTime()){
                result = -1;
            } else if(a.getCreateTime() > b.getCreateTime()) {
                result = 1;
            }

            return result;
        }
    }
}

/*
 * Shows the people who liked one object in a paged list, plus a button that opens the object's
 * Facebook page. Likes are fetched as PhotoLikesRequest tasks through TaskManager, and the results
 * come back to dataListener, which is registered in onCreate and removed in onDismiss. Each full
 * page of 25 starts a request for the next page. Once a shorter page arrives, the button is set to
 * like or unlike, depending on whether the id from AppSettings.getFacebookId appeared among the
 * likes. Rows are drawn by getItemView from the shared users list.
 */
package cmsp.obmevo.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import cmsp.obmevo.controller.Analytics;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.TaskManager;
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.graph.Like;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.task.PhotoLikesRequest;
import cmsp.obmevo.task.TaskResult;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.BiCallback;
import cmsp.sdk.util2.IntentHelper;

import java.util.List;

/**
 * Built through newInstance with a constructor argument, so the lint check on fragment
 * constructors is suppressed here.
 */
@SuppressLint("ValidFragment")
public class LikeUsersDialog
    extends
    BaseUserDialog {

  private TextView likeView;

  private String objectId;

  protected LikeUsersDialog(String objectId) {
    this.objectId = objectId;
  }

  /**
   * Logs an analytics event each time a dialog is created, before it is shown.
   */
  public static LikeUsersDialog newInstance(String objectId) {
    Analytics.logEvent("View_FB_Likes");
    return new LikeUsersDialog(objectId);
  }

  /**
   * Registers dataListener before the base onCreate runs; the matching removal is in onDismiss.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    TaskManager.getInstance().addSuccessListener(dataListener);
    super.onCreate(savedInstanceState);
  }

  /**
   * Unregisters the listener added in onCreate() so finished tasks stop updating a dismissed dialog.
   */
  @Override
  public void onDismiss(DialogInterface dialog) {
    TaskManager.getInstance().removeSuccessListener(dataListener);
    super.onDismiss(dialog);
  }

  protected String getObjectId() {
    return objectId;
  }

  /**
   * Handles success results reported by TaskManager and does its work on the main thread, because
   * it changes users and the like button.
   */
  private BiCallback<BaseTask, Object> dataListener = new BiCallback<BaseTask, Object>() {

    // Kept across pages, so a match on an early page still turns the button to unlike after the
    // last page.
    private boolean ownLikeFound = false;

    @Override
    public void onResult(final BaseTask task, final Object result) {
      AndroidUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          if (task instanceof PhotoLikesRequest) {
            List<Like> likes;
            try {
              // A result of another shape throws here and ends in the catch below, which reports
              // it, so the like button stays hidden.
              likes = (List<Like>) ((TaskResult) result).getFbResults();
              for (Like o : likes) {
                String likeId = o.getLikeId();
                UserItem e = new UserItem(likeId);
                // The own like is inserted at index 0 so it heads the list; other likes keep their
                // arrival order.
                if (o.getLikeId().equals(AppSettings.getInstance()
                    .getFacebookId())) {
                  // i like this photo
                  users.add(0, e);
                  ownLikeFound = true;
                } else {
                  users.add(e);
                }
              }
              refreshList();
              // Page size 25 decides whether more likes remain. Example: offset 0, limit 25, and
              // 25 likes returned leads to a request for offset 25, count 25, while a page of 7
              // ends paging and sets the button. With exactly 25 likes in total, one more request
              // runs and its empty page ends paging.
              if (likes.size() == 25) {
                PhotoLikesRequest ltask = (PhotoLikesRequest) task;
                PhotoLikesRequest nextPage = new PhotoLikesRequest(
                    getObjectId(), ltask.getOffset()
                    + ltask.getLimit(), 25);
                TaskManager.getInstance().addTask(nextPage, 0).start();
              } else {
                updateLikeButton(ownLikeFound);
              }
            } catch (Exception e) {
              ErrorReporter.getInstance().report(
                  new TaskException(task, e));
            }
          }
        }
      });
    }
  };

  /**
   * Shows unlike with its icon when liked and like otherwise. It is called only after paging ends,
   * which is when likeView first becomes visible.
   */
  protected void updateLikeButton(boolean liked) {
    if (liked) {
      likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unlike, 0,
          0, 0);
      likeView.setText(R.string.unlike);
    } else {
      likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like, 0, 0,
          0);
      likeView.setText(R.string.like);
    }
    styleText(likeView);
    likeView.setVisibility(View.VISIBLE);
  }

  @Override
  protected View createContentView() {
    View view = getActivity().getLayoutInflater()
        .inflate(R.layout.user_like_dialog, null, false);
    view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT));

    likeView = (TextView) view.findViewById(R.id.user_like);
    // Hidden until the last page tells whether the user's own like is present.
    likeView.setVisibility(View.GONE);
    likeView.setOnClickListener(likeClickListener);
    return view;
  }

  /**
   * Both labels lead to the same action, which opens the object's page through IntentHelper;
   * failures are reported, not thrown.
   */
  private OnClickListener likeClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      try {
        Analytics.logEvent("FB_Like_Users", "Like");
        IntentHelper.openFacebookPage(getActivity(), objectId);
      } catch (Exception e) {
        ErrorReporter.getInstance().report(e);
      }
    }
  };

  /**
   * Refresher data on users dialog
   */
  @Override
  protected void loadUsers(int offset, int count)
      throws TaskException {
    // Nothing is returned here: results arrive through dataListener, which also starts the later
    // pages.
    PhotoLikesRequest task = new PhotoLikesRequest(getObjectId(),
        offset, count);
    TaskManager.getInstance().addTask(task, 0).start();
  }

  /**
   * Reuses convertView with its UserViewHolder tag. Any error, including OutOfMemoryError, is
   * reported and whatever view exists is returned, which is null if inflating a new row failed.
   */
  @Override
  public View getItemView(int position, View convertView, ViewGroup parent) {
    ObmeVoDatabase db = null;
    View view = convertView;
    UserViewHolder holder;
    try {
      db = ErrorReporter.getInstance().getDatabase();
      if (convertView == null) {
        view = ViewGroup.inflate(getActivity(), R.layout.pattern_user,
            null);
        holder = new UserViewHolder();
        holder.name = (TextView) view.findViewById(R.id.view_name);
        holder.photo = (ImageView) view.findViewById(R.id.view_photo);
        view.setOnClickListener(profileClickListener);
        view.setTag(holder);
      } else {
        holder = (UserViewHolder) convertView.getTag();
      }
      holder.setUser(users.get(position));
      holder.bind(db, imageSize);
      // Set on every bind because a recycled row keeps the background it had before.
      view.setBackgroundResource(R.drawable.frame_normal);
      return view;
    } catch (OutOfMemoryError e) {
      ErrorReporter.getInstance().report(e);
    } catch (Exception e) {
      ErrorReporter.getInstance().report(e);
    }
    return view;
  }

  /**
   * Overridable hook, applied after each like button update.
   */
  protected void styleText(TextView view) {
    view.setTextColor(getResources().getColor(android.R.color.black));
  }
}

/*
 * Shows the comments on one object as a paged list read from the local database, then fills in
 * each row's details from the network. loadPage reads one page of comments in the stored sort
 * order, adds rows holding only id, time and author, and starts a MultiObjectRequest for their
 * ids. fetchCommentsListener later matches each returned PostData to its row by id, binds it and
 * refreshes the list. A single AppSettings value, the comment sort id, drives the query order, the
 * in-memory re-sort and the toolbar icon. The three task listeners are attached in onStart and
 * detached in onStop.
 */
package obmevo.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmsp.obmevo.ii.R;
import cmsp.obmevo.controller.Analytics;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.TaskManager;
import cmsp.obmevo.dao.Comment;
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.dialog.CommentDialog;
import cmsp.obmevo.dialog.CommentItem;
import cmsp.obmevo.dialog.LikeUsersDialog;
import cmsp.obmevo.dialog.UserItem;
import cmsp.obmevo.dialog.UserViewHolder;
import cmsp.obmevo.graph.PostData;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.task.CreateCommentTask;
import cmsp.obmevo.task.MultiObjectRequest;
import cmsp.obmevo.task.SingleCommentRequest;
import cmsp.obmevo.task.TaskResult;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.BiCallback;
import cmsp.sdk.util2.DateUtils;
import cmsp.sdk.util2.IntentHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CommentUsersActivity extends BaseUserListActivity {

	private static final String TAG = CommentUsersActivity.class.getSimpleName();

	/**
	 * Id of the object whose comments are listed. It is set from the "ObjectId" extra in
	 * addToolbarViews and read by the page query and the add-comment button.
	 */
	private String objectId;

	/**
	 * Uses request code 202. The "ObjectId" extra is read back in addToolbarViews, so callers must
	 * always pass it.
	 */
	protected static void start(final Activity context, final String title, final String objectId) {
		Analytics.logEvent("View_DB_Comments");
		Intent intent = new Intent(context, CommentUsersActivity.class);
		intent.putExtra("TITLE", title);
		intent.putExtra("ObjectId", objectId);
		context.startActivityForResult(intent, 202);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void addToolbarViews(final LinearLayout layoutToolbar) {

		// Inject tool bar
		final LayoutInflater inflater = this.getLayoutInflater();
		final View toolbar = inflater.inflate(R.layout.comment_user_toolbar_view, null, false);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		toolbar.setLayoutParams(params);
		// Index 0 puts this toolbar ahead of any views already in the container.
		layoutToolbar.addView(toolbar, 0);

		// The add-comment listener below reads this field when tapped, not when it is created, so
		// it sees the value set here.
		objectId = getIntent().getStringExtra("ObjectId");

		final ImageView addCommentImage = (ImageView) toolbar.findViewById(R.id.comment_add);
		addCommentImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				try {
					Analytics.logEvent("DB_Comment_Users", "Add_Comment");
					// Adding a comment is handed off to the object's Facebook page through
					// IntentHelper; this activity writes nothing for it.
					IntentHelper.openFacebookPage(CommentUsersActivity.this, objectId);
				} catch (final Exception e) {
					ErrorReporter.getInstance().report(e);
				}
			}
		});

		final ImageView sortImage = (ImageView) toolbar.findViewById(R.id.image_sort);
		sortImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				try {
					// The setting is flipped first because the icon, the in-memory re-sort and
					// later page queries all read it. sortItems re-sorts the rows already loaded and
					// does not query again.
					toggleSortOrder();
					updateSortIcon((ImageView) v);
					sortItems();
					refresh();
				} catch (final Exception e) {
					ErrorReporter.getInstance().report(e);
				}
			}
		});

		// Sets the icon from the stored setting once, before any tap.
		updateSortIcon(sortImage);
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// Pairs with the removals in onStop, so these listeners are registered with
			// TaskManager only while the activity is started.
			TaskManager.getInstance().addSuccessListener(taskSuccessListener);
			TaskManager.getInstance().addErrorListener(taskFailureListener);
			TaskManager.getInstance().addSuccessListener(fetchCommentsListener);
		} catch (final Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			TaskManager.getInstance().removeSuccessListener(taskSuccessListener);
			TaskManager.getInstance().removeErrorListener(taskFailureListener);
			TaskManager.getInstance().removeSuccessListener(fetchCommentsListener);
		} catch (final Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	@Override
	protected String getScreenName() {
		return "DB_Comment_Users";
	}

	/**
	 * Appends one page in the order given by getSortOrder. Rows start with only id, time and
	 * author; message and counts arrive later through fetchCommentsListener.
	 */
	@Override
	protected void loadPage(final int offset, final int pageSize) throws DatabaseException, TaskException {
		// The order string comes from getSortOrder, for example "CreatedTime desc" whenever the
		// setting is not the a_z id.
		final List<Comment> comments = ErrorReporter.getInstance().getDatabase().commentDao()
			.querySortedPage(objectId, getSortOrder(), offset, pageSize);
		final List<String> ids = new ArrayList<String>();
		for (final Comment comment : comments) {
			items.add(new CommentItem(comment.getId(), comment.getCreatedTime(), comment.getFromUserId()));
			ids.add(comment.getId());
		}

		// An empty page starts no request, so loading past the last comment sends nothing to the
		// network.
		if (ids.size() != 0) {
			fetchComments(ids);
		}
		super.refresh();
	}

	/**
	 * One MultiObjectRequest covers the whole page's ids. It is queued and started at once, and
	 * its result comes back through fetchCommentsListener.
	 */
	private void fetchComments(final List<String> ids) throws TaskException {
		final MultiObjectRequest multiObjectRequest = new MultiObjectRequest(ids);
		TaskManager.getInstance().addTask(multiObjectRequest, 0).start();
	}

	/**
	 * Chains work after a comment is created. When a CreateCommentTask succeeds, its result is
	 * turned into text with toString and a SingleCommentRequest is queued with that text. Other
	 * successful tasks get no further handling here, though their result is still cast to
	 * TaskResult first.
	 */
	private final BiCallback<BaseTask, Object> taskSuccessListener = new BiCallback<BaseTask, Object>() {
		@Override
		public void onResult(final BaseTask task, final Object result) {
			// Handling is posted to the main thread. Any exception inside it is wrapped together
			// with the task in a TaskException and reported, not thrown.
			AndroidUtils.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					try {
						ErrorReporter.getInstance().getDatabase();
						final TaskResult taskResult = (TaskResult) result;
						if (task instanceof CreateCommentTask) {
							final String json = taskResult.getFbResults().toString();
							final SingleCommentRequest singleCommentRequest = new SingleCommentRequest(json);
							TaskManager.getInstance().addTask(singleCommentRequest, 0).start();

						}
					} catch (final Exception e1) {
						ErrorReporter.getInstance().report(new TaskException(task, e1));
					}
				}
			});
		}
	};

	/**
	 * Reports only failures of SingleCommentRequest; errors from other tasks, MultiObjectRequest
	 * included, are not reported by this listener.
	 */
	private final BiCallback<BaseTask, Exception> taskFailureListener = new BiCallback<BaseTask, Exception>() {
		@Override
		public void onResult(final BaseTask task, final Exception e) {
			if (task instanceof SingleCommentRequest) {
				ErrorReporter.getInstance().report(new TaskException(task, e));
			}
		}
	};

	/**
	 * Row holder for comment rows. getItemView stores it as the tag of the row, both count views
	 * and the edit image, so the shared click listeners can get back to the row's item.
	 */
	private class CommentViewHolder extends UserViewHolder {
		TextView createTime;
		TextView message;
		ImageView attachImage;
		TextView likeCount;
		TextView commentCount;
		LinearLayout editLayout;
	}

	/**
	 * For a MultiObjectRequest result, each PostData is matched to a row by post id and bound into
	 * it, then the list is refreshed once after all of them. A PostData with no matching row is
	 * skipped.
	 */
	private final BiCallback<BaseTask, Object> fetchCommentsListener = new BiCallback<BaseTask, Object>() {
		@Override
		public void onResult(final BaseTask task, final Object result) {
			AndroidUtils.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (task instanceof MultiObjectRequest) {
							final TaskResult taskResult = (TaskResult) result;
							final List<PostData> postDatas = (List<PostData>) taskResult.getFbResults();
							for (final PostData postData : postDatas) {
								final CommentItem item = findItemById(postData.getPostId());
								if (item != null) {
									item.bindFrom(postData);
								}
							}
							refresh();
						}
					} catch (final Exception e1) {
						ErrorReporter.getInstance().report(new TaskException(task, e1));
					}
				}

			});
		}
	};

	/**
	 * Newest first: compareItems returns 1 when the first item is older. With created times 100
	 * and 200, the item at 200 sorts ahead. It is a raw Comparator and casts each element to
	 * CommentItem.
	 */
	private class CreatedTimeDescComparator implements Comparator {

		public int compare(final Object o1, final Object o2) {
			return compareItems((UserItem) o1, (UserItem) o2);
		}

		public int compareItems(final UserItem i1, final UserItem i2) {
			final CommentItem item1 = (CommentItem) i1;
			final CommentItem item2 = (CommentItem) i2;
			return (item1.getCreateTime() < item2.getCreateTime()) ? 1 : (item1.getCreateTime() > item2.getCreateTime()) ? -1 : 0;
		}
	}

	/**
	 * Oldest first, the mirror of the descending comparator: times 100 and 200 give -1, so 100
	 * sorts ahead. Equal times give 0, and Collections.sort is stable, so such rows keep their
	 * current order.
	 */
	private class CreatedTimeAscComparator implements Comparator {

		public int compare(final Object o1, final Object o2) {
			return compareItems((UserItem) o1, (UserItem) o2);
		}

		public int compareItems(final UserItem i1, final UserItem i2) {
			final CommentItem item1 = (CommentItem) i1;
			final CommentItem item2 = (CommentItem) i2;
			return (item1.getCreateTime() < item2.getCreateTime()) ? -1 : (item1.getCreateTime() > item2.getCreateTime()) ? 1 : 0;
		}
	}

	/**
	 * Linear scan over all rows. It returns the first row whose comment id equals commentId, or
	 * null when none does. Every row is cast to CommentItem.
	 */
	private CommentItem findItemById(final String commentId) {
		for (final UserItem item : items) {
			final CommentItem comment = (CommentItem) item;
			if (comment.getCommentId().equals(commentId)) {
				return comment;
			}
		}
		return null;
	}

	/**
	 * Re-sorts only the rows already held. It uses the same rule as getSortOrder, ascending only
	 * for the a_z id, so rows in memory and newly queried pages follow the same order.
	 */
	protected void sortItems() {
		if (AppSettings.getInstance().getViewCommentSortId() == R.id.menu_sort_by_comment_time_a_z) {
			Collections.sort(items, new CreatedTimeAscComparator());
		} else {
			Collections.sort(items, new CreatedTimeDescComparator());
		}
	}

	/**
	 * Any setting other than the a_z id gives descending order, the same rule that sortItems and
	 * updateSortIcon use.
	 */
	protected String getSortOrder() {
		if (AppSettings.getInstance().getViewCommentSortId() == R.id.menu_sort_by_comment_time_a_z) {
			return "CreatedTime";
		} else {
			return "CreatedTime desc";
		}
	}

	/**
	 * Flips between the a_z and z_a ids. Any other stored value becomes a_z.
	 */
	private void toggleSortOrder() {
		if (AppSettings.getInstance().getViewCommentSortId() == R.id.menu_sort_by_comment_time_a_z)
			AppSettings.getInstance().setViewCommentSortId(R.id.menu_sort_by_comment_time_z_a);
		else
			AppSettings.getInstance().setViewCommentSortId(R.id.menu_sort_by_comment_time_a_z);
	}

	/**
	 * Shows the sort_desc drawable while the order is ascending and sort_asc otherwise.
	 * getDrawable(int) is deprecated, hence the annotation.
	 */
	@SuppressWarnings("deprecation")
	private void updateSortIcon(final ImageView sortImage) {
		if (AppSettings.getInstance().getViewCommentSortId() == R.id.menu_sort_by_comment_time_a_z) {
			sortImage.setImageDrawable(getResources().getDrawable(R.drawable.sort_desc));
		} else {
			sortImage.setImageDrawable(getResources().getDrawable(R.drawable.sort_asc));
		}
	}

	/**
	 * The holder comes from the tag that getItemView set on the like-count view. The dialog is
	 * opened for that row's comment id.
	 */
	private OnClickListener likeCountClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			final CommentViewHolder holder = (CommentViewHolder) v.getTag();
			final CommentItem item = (CommentItem) holder.getUser();
			LikeUsersDialog.newInstance(item.getCommentId()).show(CommentUsersActivity.this); // open
																								// user
																								// dialog
		}
	};

	/**
	 * Uses the same tag lookup as the like count, but opens the comment dialog for the row's
	 * comment id.
	 */
	private OnClickListener commentCountClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			final CommentViewHolder holder = (CommentViewHolder) v.getTag();
			final CommentItem item = (CommentItem) holder.getUser();
			CommentDialog.newInstance(item.getCommentId()).show(CommentUsersActivity.this);
		}
	};

	/**
	 * Editing is handed off to the comment's Facebook page. The edit image carries the row's
	 * holder as its tag.
	 */
	private OnClickListener editClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			try {
				Analytics.logEvent("DB_Comment_Users", "Edit_Comment");
				final CommentViewHolder holder = (CommentViewHolder) v.getTag();
				final CommentItem item = (CommentItem) holder.getUser();
				IntentHelper.openFacebookPage(CommentUsersActivity.this, item.getCommentId());
			} catch (final Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}
	};

	/**
	 * Builds or recycles one comment row. A new row is inflated once, its views are cached in a
	 * CommentViewHolder and the click listeners are wired. A recycled row reuses the holder from
	 * its tag. Each call sets time, message, attachment, counts and edit visibility again, so a
	 * recycled row keeps nothing from its previous item.
	 */
	@Override
	public View getItemView(final int position, final View convertView, final ViewGroup parent) {
		View row = convertView;
		try {
			final ObmeVoDatabase database = ErrorReporter.getInstance().getDatabase();
			CommentViewHolder holder;
			if (row == null) {
				row = ViewGroup.inflate(getBaseContext(), R.layout.pattern_user_comment, null);
				holder = new CommentViewHolder();
				holder.name = (TextView) row.findViewById(R.id.view_name);
				holder.photo = (ImageView) row.findViewById(R.id.view_photo);
				holder.createTime = (TextView) row.findViewById(R.id.view_create_time);
				holder.message = (TextView) row.findViewById(R.id.view_message);
				holder.attachImage = (ImageView) row.findViewById(R.id.view_attach_image);
				holder.likeCount = (TextView) row.findViewById(R.id.view_like_count);
				holder.commentCount = (TextView) row.findViewById(R.id.view_comment_count);
				holder.photo.setOnClickListener(friendClickListener);
				// One listener instance serves every row, so each view carries the holder that
				// tells the listener which row was tapped.
				holder.likeCount.setTag(holder);
				holder.likeCount.setOnClickListener(likeCountClickListener);
				holder.commentCount.setTag(holder);
				holder.commentCount.setOnClickListener(commentCountClickListener);
				final ImageView editImage = (ImageView) row.findViewById(R.id.image_edit);
				editImage.setOnClickListener(editClickListener);
				editImage.setTag(holder);
				holder.editLayout = (LinearLayout) row.findViewById(R.id.edit_layout);
				row.setTag(holder);
			} else {
				holder = (CommentViewHolder) row.getTag();
			}
			// The holder's user is replaced for each position, so the tag-based listeners always
			// see the item currently shown.
			holder.setUser(items.get(position));
			holder.bind(database, imageSize);
			final CommentItem item = (CommentItem) holder.getUser();
			final String createTime = DateUtils.formatSeconds(item.getCreateTime(), "yyyy-MM-dd HH:mm");
			holder.createTime.setText(createTime);
			// The message stays null until fetchCommentsListener binds it, so "..." shows in the
			// meantime.
			final String msg = (item.getMessage() == null) ? "..." : item.getMessage();
			holder.message.setText(msg);

			bindAttachment(holder, item);

			// Locale.US keeps the digits ASCII whatever the device locale is.
			holder.likeCount.setText(String.format(Locale.US, "%d", item.getLikeCount()));
			holder.commentCount.setText(String.format(Locale.US, "%d", item.getCommentCount()));

			// Edit controls are shown only on rows whose getId value equals the stored Facebook
			// id. Both branches set visibility because rows are recycled.
			if(item.getId().equals(AppSettings.getInstance().getFacebookId())) {
				holder.editLayout.setVisibility(View.VISIBLE);
			} else {
				holder.editLayout.setVisibility(View.GONE);
			}

			row.setBackgroundResource(R.drawable.frame_normal);
		} catch (final OutOfMemoryError m) {
			ErrorReporter.getInstance().report(m);
		} catch (final Exception e) {
			ErrorReporter.getInstance().report(e);
		}
		return row;
	}

	/**
	 * The attachment is hidden when the item has no image or an empty source; otherwise it is
	 * shown and loaded into the view. Both branches set visibility because recycled rows may hold
	 * an earlier item's image.
	 */
	private void bindAttachment(final CommentViewHolder holder, final CommentItem item) {
		if (item.getImage() == null || TextUtils.isEmpty(item.getImage().getSource())) {
			holder.attachImage.setVisibility(View.GONE);
		} else {
			holder.attachImage.setVisibility(View.VISIBLE);
			ErrorReporter.getInstance().loadImage(item.getImage().getSource(), holder.attachImage);
		}
	}
}

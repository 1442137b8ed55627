/*
 * Lists the users who liked one object, with the current user placed first. addToolbarViews reads
 * the object id from the intent and labels the toolbar button like or unlike, depending on whether
 * the local like table holds the current user's like; tapping the button opens the object's
 * Facebook page. loadPage adds the current user's row on the first page and appends later rows
 * from the like table, shifting the query offset to allow for that leading row.
 */
package obmevo.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.dao.Token;
import cmsp.obmevo.dialog.UserItem;
import cmsp.obmevo.dialog.UserViewHolder;
import cmsp.obmevo.project.AppSettings;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.util2.IntentHelper;

import java.util.List;

public class LikeUsersActivity extends BaseUserListActivity {
	/**
	 * Set from the "ObjectId" extra in addToolbarViews and read by the toolbar listener and by
	 * loadPage.
	 */
	private String likedObjectId;

	/**
	 * Uses request code 201. The "ObjectId" extra is required, since addToolbarViews reads it.
	 */
	protected static void start(final Activity context, final String title, final String objectId) {
		Analytics.logEvent("View_DB_Likes");
		Intent intent = new Intent(context, LikeUsersActivity.class);
		intent.putExtra("TITLE", title);
		intent.putExtra("ObjectId", objectId);
		context.startActivityForResult(intent, 201);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void addToolbarViews(final LinearLayout layoutToolbar) throws DatabaseException {

		// Inject tool bar
		LayoutInflater inflater = this.getLayoutInflater();
		View toolbar = inflater.inflate(R.layout.like_user_toolbar_view, null, false);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		toolbar.setLayoutParams(params);
		layoutToolbar.addView(toolbar, 0);

		TextView likeImage = (TextView) toolbar.findViewById(R.id.user_like);
		// The listener reads likedObjectId when tapped, so it sees the value assigned a few lines
		// below.
		likeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				try {
					Analytics.logEvent("DB_Like_Users", "Like");
					IntentHelper.openFacebookPage(LikeUsersActivity.this, likedObjectId);
				} catch (final Exception e) {
					ErrorReporter.getInstance().report(e);
				}
			}
		});

		likedObjectId = getIntent().getStringExtra("ObjectId");

		// Check like
		ObmeVoDatabase database = ErrorReporter.getInstance().getDatabase();
		// Shows unlike with its drawable when the current user's like exists for this object, and
		// like otherwise. The label is set once here and this class does not change it afterwards.
		if (database.likeDao().exists(likedObjectId, AppSettings.getInstance().getFacebookId())) {
			likeImage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unlike, 0, 0, 0);
			likeImage.setText(R.string.unlike);
		} else {
			likeImage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like, 0, 0, 0);
			likeImage.setText(R.string.like);
		}
		likeImage.setTextColor(IntentHelper.getColorCompat(android.R.color.white));
		likeImage.setVisibility(View.VISIBLE);
	}

	@Override
	protected String getScreenName() {
		return "DB_Like_Users";
	}

	@Override
	protected void loadPage(final int offset, final int pageSize) throws DatabaseException {
		ObmeVoDatabase database = ErrorReporter.getInstance().getDatabase();

		final String myId = AppSettings.getInstance().getFacebookId();
		if (offset == 0) {
			// The current user's row is added only on the first page, and only when their like
			// exists.
			if (database.likeDao().exists(likedObjectId, myId)) {
				items.add(new UserItem(myId));
			}
		}
		// The page query leaves out the current user, whose entry may lead the rows already held.
		final int held = offset > 0 && items.get(0).getId().equals(myId) ? offset - 1 : offset;
		final List<Token> tokens = database.likeDao().queryPage(likedObjectId, held, pageSize);
		for (final Token token : tokens) {
			UserItem item = new UserItem(token.getValue());

			// The current user's like goes to the top
			if (token.getValue().equals(myId)) {
				items.add(0, item);
			} else {
				items.add(item);
			}
		}

		super.refresh();
	}

	@Override
	public View getItemView(final int position, final View convertView, final ViewGroup parent) {
		View row = convertView;
		try {
			ObmeVoDatabase database = ErrorReporter.getInstance().getDatabase();
			UserViewHolder holder;
			if (row == null) {
				row = ViewGroup.inflate(getBaseContext(), R.layout.pattern_user, null);
				holder = new UserViewHolder();
				holder.name = (TextView) row.findViewById(R.id.view_name);
				holder.photo = (ImageView) row.findViewById(R.id.view_photo);
				// The whole row opens the friend, not just the photo as on comment rows.
				row.setOnClickListener(friendClickListener);
				row.setTag(holder);
			} else {
				holder = (UserViewHolder) row.getTag();
			}
			holder.setUser(items.get(position));
			holder.bind(database, imageSize);
			row.setBackgroundResource(R.drawable.frame_normal);
		} catch (final OutOfMemoryError m) {
			ErrorReporter.getInstance().report(m);
		} catch (final Exception e) {
			ErrorReporter.getInstance().report(e);
		}
		return row;
	}
}

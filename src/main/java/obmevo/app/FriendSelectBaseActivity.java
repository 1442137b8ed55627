/*
 * Base for screens that list users with a count beside each one. A tap returns that user's id and
 * count to the calling activity and finishes this one. Rows are recycled: each new view is
 * inflated once, its holder is stored in its tag, and its click listener is attached once. Each
 * bind then fills the holder's user, image and count. Failures, out-of-memory errors included, are
 * reported, and the view as it stands is returned.
 */
package obmevo.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cmsp.obmevo.controller.Analytics;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.dialog.SummaryUserItem;
import cmsp.obmevo.dialog.UserViewHolder;
import cmsp.obmevo.ii.R;

public abstract class FriendSelectBaseActivity extends BaseUserListActivity {

    private static final String logTag = FriendSelectBaseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getItemView(final int position, View view, ViewGroup viewGroup) {

        try {

            // The database is fetched on each call and passed to bind to fill the row's user data
            // and photo.
            ObmeVoDatabase database = ErrorReporter.getInstance().getDatabase();

            UserSummaryHolder holder;
            // A recycled view already carries its holder and click listener, so only a null view
            // is inflated and wired.
            if (view != null) {
                holder = (UserSummaryHolder) view.getTag();
            } else {
                view = ViewGroup.inflate(this, R.layout.pattern_user_summary, null);
                holder = new UserSummaryHolder();
                holder.name = (TextView) view.findViewById(R.id.view_name);
                holder.countView = (TextView) view.findViewById(R.id.view_count);
                holder.photo = (ImageView) view.findViewById(R.id.view_photo);
                // The holder is read from the tag when the row is clicked, not when the listener
                // is attached, so a recycled row reports the user it currently shows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Analytics.logEvent(getScreenName());
                            UserViewHolder holder = (UserViewHolder) v.getTag();
                            SummaryUserItem userItem = (SummaryUserItem) holder.getUser();
                            Intent intent = new Intent();
                            intent.putExtra("UserId", holder.getUser().getId());
                            // PhotoCount carries the same summary value that the row displays.
                            intent.putExtra("PhotoCount", userItem.getSummary());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } catch (Exception ex) {
                            ErrorReporter.getInstance().report(ex);
                        }
                    }
                });
                view.setTag(holder);
            }

            holder.setUser(items.get(position));
            holder.bind(database, imageSize);

            // Concatenating with "" turns the summary into its text form before it is shown.
            String text = "" + ((SummaryUserItem) holder.getUser()).getSummary();
            holder.countView.setText(text);

            // Set on every bind, so a recycled row gets the normal frame again.
            view.setBackgroundResource(R.drawable.frame_normal);

            return view;

        } catch (OutOfMemoryError ex) {
            // OutOfMemoryError is an Error rather than an Exception, so it needs its own catch to
            // be reported instead of crashing the list.
            ErrorReporter.getInstance().report(ex);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }

        // After a failure this is the partly bound view, or null if inflating failed.
        return view;
    }

    /**
     * The holder adds the count view to the fields inherited from UserViewHolder, which is why the
     * click listener can cast the tag to UserViewHolder.
     */
    private class UserSummaryHolder extends UserViewHolder {
        TextView countView;
    }
}

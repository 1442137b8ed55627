/*
 * Friend picker whose rows come from the tag table: each page of counted tokens from tagDao
 * becomes a summary row of value and count. It is started for a result with request code 103 and
 * the title under the TITLE extra, and adds no toolbar views.
 */
package obmevo.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import java.util.List;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.dao.CountedToken;
import cmsp.obmevo.dialog.SummaryUserItem;
import cmsp.sdk.exception.DatabaseException;

public class SelectFriendByTogetherActivity extends FriendSelectBaseActivity {

    protected static void start(Activity activity, String title) {
        Intent intent = new Intent(activity, SelectFriendByTogetherActivity.class);
        intent.putExtra("TITLE", title);
        activity.startActivityForResult(intent, 103);
    }

    @Override
    protected String getScreenName() {
        return "Select_Together_Friend_Photos";
    }

    @Override
    protected void addToolbarViews(LinearLayout layoutToolbar) {
        //Disable ads
    }

    @Override
    protected void loadPage(int offset, int limit) throws DatabaseException {
        // Offset and limit go straight to the query; rows are appended to the inherited items list
        // before the base refresh runs.
        List<CountedToken> list = ErrorReporter.getInstance().getDatabase().tagDao().queryFriends(offset, limit);
        for (CountedToken item : list) {
            items.add(new SummaryUserItem(item.getValue(), item.getCount()));
        }
        super.refresh();
    }

}

/*
 * Friend picker whose rows come from the like table: each page of counted tokens from likeDao
 * becomes a summary row of value and count. It is started for a result with request code 102 and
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

public class SelectFriendByLikeActivity extends FriendSelectBaseActivity {

    protected static void start(Activity activity, String title) {
        Intent intent = new Intent(activity, SelectFriendByLikeActivity.class);
        intent.putExtra("TITLE", title);
        activity.startActivityForResult(intent, 102);
    }

    @Override
    protected void addToolbarViews(LinearLayout layoutToolbar) {
        //Disable ads
    }

    @Override
    protected String getScreenName() {
        return "Select_Friend_Like_Photos";
    }

    @Override
    protected void loadPage(int offset, int limit) throws DatabaseException {
        // Offset and limit go straight to the query; rows are appended to the inherited items list
        // before the base refresh runs.
        List<CountedToken> list = ErrorReporter.getInstance().getDatabase().likeDao().queryFriends(offset, limit);
        for (CountedToken item : list) {
            items.add(new SummaryUserItem(item.getValue(), item.getCount()));
        }
        super.refresh();
    }

}

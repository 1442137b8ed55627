/*
 * Holds one list row's name and photo views and the UserItem it shows. bind looks the item's id up
 * in the user table of the given database. A found record fills the name, then either loads its
 * picture URL into the photo or, when that URL is empty, shows a placeholder and queues a
 * FetchUserTask. An unknown id shows only the placeholder.
 */
package cmsp.obmevo.dialog;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.TaskManager;
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.dao.UserRecord;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.task.FetchUserTask;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.util.Size;

public class UserViewHolder {

    public TextView name;
    public ImageView photo;

    public void setUser(UserItem user) {
        this.user = user;
    }

    public UserItem getUser() {
        return user;
    }

    private boolean waiting;

    private UserItem user;

    protected void setWaiting(boolean wait) {
        this.waiting = wait;
    }

    /**
     * setUser must be called before bind, and name and photo must already be assigned.
     */
    public void bind(ObmeVoDatabase db, Size imageSize) throws TaskException {
        UserRecord fbUser = db.userDao().findById(user.getId());

        if(fbUser != null) {
            this.name.setText(fbUser.getName());

            if(TextUtils.isEmpty(fbUser.getPictureUrl())) {
                this.photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                this.photo.setImageResource(R.drawable.unknown);

                this.setWaiting(false);

                FetchUserTask task = new FetchUserTask(fbUser.getId());
                TaskManager.getInstance().addTask(task, 2).start();
            } else {
                ErrorReporter.getInstance().loadImage(fbUser.getPictureUrl(), this.photo);
            }
        } else {
            this.photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.photo.setImageResource(R.drawable.unknown);
            this.setWaiting(false);
        }
    }
}

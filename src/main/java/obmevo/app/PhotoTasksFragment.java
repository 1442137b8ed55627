/*
 * Lists PhotoDownloadManager's transfer tasks, each paired with a status code: 1 for a running
 * DownloadTask, 2 for a running UploadPhotoTask, 0 for any pending task. The fragment listens to
 * the manager only between onStart and onStop. Each callback rebuilds the list without the task
 * that was reported, updates the title count, refreshes the grid, and shows the all-finished toast
 * once nothing is left. TaskAdapter fills each cell's status text and progress bar from the code.
 * It posts the thumbnail load to a Handler, so the image fills in after the cell is returned.
 */
package obmevo.app;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cmsp.obmevo.project.ConfigManager;
import cmsp.obmevo.controller.PhotoDownloadManager;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.dao.Photo;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.task.PhotoDownloadTask;
import cmsp.obmevo.task.UploadPhotoTask;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.download.DownloadTask;
import cmsp.sdk.util.BiCallback;
import cmsp.sdk.util.Pair;
import cmsp.sdk.util.Size;
import cmsp.sdk.util2.IntentHelper;
import cmsp.sdk.util2.ScreenUtils;
import cmsp.sdk.widget.WidgetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the active and pending transfer tasks from PhotoDownloadManager in a grid. The grid is
 * rebuilt whenever the controller reports a task through taskListener.
 */
public class PhotoTasksFragment extends BaseFragment {

    protected static String getFragmentName() {
        return "PhotoTasksFragment";
    }

    //-----------------------------------------------------------------------------------------------------------------

    private ConfigManager loader = ConfigManager.getInstance2();

    private GridView taskGrid;

    private int columnCount;

    private Size thumbnailSize;

    /**
     * A fixed pixel height applied to every newly inflated cell in getView.
     */
    private int itemHeight = ScreenUtils.dpToPxRounded(160);

    /**
     * Rebuilt in place by reloadTasks; the adapter and updateTitle read it directly. The Integer
     * is the status code: 0 pending, 1 downloading, 2 uploading.
     */
    private List<Pair<BaseTask, Integer>> tasks;

    private TaskAdapter adapter;

    /**
     * Only reloadTasks synchronizes on this monitor.
     */
    private final byte[] lock = {};

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        try {
            view = inflater.inflate(R.layout.fragment_photo_tasks, container, false);

            taskGrid = (GridView) view.findViewById(R.id.photo_tasks_list);
            // Keeps cell children from taking focus away from the grid.
            taskGrid.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);

            columnCount = WidgetUtils.columnsFor(128);
            tasks = new ArrayList<>();


            //Configure the thumbnail size
            int thumbnailWidth = ScreenUtils.dpToPxRounded(128);
            int thumbnailHeight = ScreenUtils.dpToPxRounded(96);
            thumbnailSize = new Size(thumbnailWidth, thumbnailHeight);

            tasks = new ArrayList<>();

            // A null argument excludes nothing, so every running download and upload task is
            // listed.
            reloadTasks(null);

            // Must follow reloadTasks, because the title shows the size of the rebuilt list.
            updateTitle();

            // Created after the list is filled, so the first layout already shows the current
            // tasks.
            adapter = new TaskAdapter();
            taskGrid.setAdapter(adapter);
            taskGrid.setNumColumns(columnCount);

        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
        return view;
    }

    @Override
    public void onStart() {
        try {
            // Registered here and removed in onStop(), so controller updates reach this fragment only
            // between these two calls.
            PhotoDownloadManager.getInstance().addSuccessListener(taskListener);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            super.onHiddenChanged(hidden);
            // Shown again: catch up with the updates skipped while hidden.
            if (!hidden) {
                reloadTasks(null);
                updateTitle();
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    @Override
    public void onStop() {
        try {
            // Mirrors the registration in onStart(), so no callback arrives after the fragment has
            // stopped.
            PhotoDownloadManager.getInstance().removeSuccessListener(taskListener);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void updateTitle() {
        String title = getString(R.string.title_transfer);
        // The title string is a format pattern that takes the task count; Locale.US keeps the
        // digits in ASCII whatever the device locale is.
        title = String.format(Locale.US, title, tasks.size());
        // The custom toolbar area is also cleared so that no other screen's views remain next to
        // this title.
        activity.getToolbar().setTitle(title);
        activity.getToolbarCustomer().removeAllViews();
    }

    //-----------------------------------------------------------------------------------------------------------------

    private BiCallback<BaseTask, Object> taskListener = new BiCallback<BaseTask, Object>() {
        @Override
        public void onResult(BaseTask from, Object bundle) {
            try {
                // Updates that arrive while the fragment is hidden are dropped; onHiddenChanged
                // reloads everything when it is shown again.
                if (!PhotoTasksFragment.this.isHidden()) {
                    // The reported task is left out even if the manager still returns it among the
                    // running tasks.
                    reloadTasks(from);
                    updateTitle();
                    adapter.notifyDataSetChanged();
                    // Shown on every callback that leaves the list empty.
                    if (tasks.size() == 0) activity.getAllFinishedToast().show();
                }
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }
    };

    /**
     * Running tasks come first and pending tasks after them. For example, one running download,
     * one running upload and two pending tasks give codes 1, 2, 0, 0. A running task of any other
     * type is skipped, while every pending task is added whatever its type.
     */
    private void reloadTasks(BaseTask from) {
        synchronized (lock) {
            tasks.clear();
            for (BaseTask task : PhotoDownloadManager.getInstance().getRunningTasks()) {
                // Compared by identity, so only the exact task object that was reported is
                // skipped.
                if (from != null && task == from)
                    continue;
                if (task instanceof DownloadTask)
                    tasks.add(new Pair<BaseTask, Integer>(task, 1));
                else if (task instanceof UploadPhotoTask)
                    tasks.add(new Pair<BaseTask, Integer>(task, 2));
            }
            for (BaseTask task : PhotoDownloadManager.getInstance().getPendingTasks())
                tasks.add(new Pair<BaseTask, Integer>(task, 0));
        }
    }

    //-----------------------------------------------------------------------------------------------------------------

    private class TaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            try {
                // Read without the lock; the list may be rebuilt between getCount and this call.
                final Pair<BaseTask, Integer> pair = tasks.get(position);

                TaskViewHolder holder;
                // A recycled view already carries its holder as the tag, so the child lookups
                // below run only when a cell is inflated.
                if (view != null) {
                    holder = (TaskViewHolder) view.getTag();
                } else {
                    view = ViewGroup.inflate(activity, R.layout.photo_task_view, null);
                    holder = new TaskViewHolder();

                    holder.photo = (ImageView) view.findViewById(R.id.pattern_photo);
                    holder.progress = (ProgressBar) view.findViewById(R.id.pattern_progress);
                    holder.status = (TextView) view.findViewById(R.id.pattern_status);
                    view.setTag(holder);

                    // Full width within its column and a fixed itemHeight, so all cells line up
                    // regardless of their content.
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, itemHeight));
                }

                // The Runnable needs a final reference, and holder is not final.
                final TaskViewHolder boundHolder = holder;
                holder.task = pair;

                // The Handler is bound to the calling thread's looper, so the image load runs
                // after getView has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Download tasks show their photo's icon source. All other tasks
                            // are cast to UploadPhotoTask and show their photo URI.
                            if (pair.getFirst() instanceof PhotoDownloadTask) {
                                Photo cover = ((PhotoDownloadTask) pair.getFirst()).getPhoto();
                                ErrorReporter.getInstance().loadImage(cover.getIconSource(), boundHolder.photo);
                            } else {
                                Uri photo = ((UploadPhotoTask) pair.getFirst()).getPhotoUri();
                                ErrorReporter.getInstance().loadImage(photo, boundHolder.photo);
                            }
                        } catch (OutOfMemoryError ex) {
                            // OutOfMemoryError is an Error rather than an Exception, so it needs
                            // its own catch to be reported instead of escaping.
                            ErrorReporter.getInstance().report(ex);
                        } catch (Exception ex) {
                            ErrorReporter.getInstance().report(ex);
                        }
                    }
                });

                // Code 1 shows the downloading text and code 2 the uploading text, both with the
                // progress bar visible. Any other code, meaning pending, shows the waiting text
                // with the progress bar hidden.
                if (pair.getSecond() == 1) {
                    holder.progress.setVisibility(View.VISIBLE);

                    holder.status.setTextColor(IntentHelper.getColorCompat(R.color.task_procress_text_color));
                    holder.status.setText(R.string.downloading);
                } else if (pair.getSecond() == 2) {
                    holder.progress.setVisibility(View.VISIBLE);

                    holder.status.setTextColor(IntentHelper.getColorCompat(R.color.task_procress_text_color));
                    holder.status.setText(R.string.uploading);
                } else {
                    // INVISIBLE rather than GONE keeps the bar's space, so waiting cells keep the
                    // same layout as active ones.
                    holder.progress.setVisibility(View.INVISIBLE);

                    holder.status.setTextColor(IntentHelper.getColorCompat(R.color.task_wait_text_color));
                    holder.status.setText(R.string.waiting);
                }

                view.setBackgroundResource(R.drawable.frame_normal);
            } catch (OutOfMemoryError ex) {
                // The view is still returned, possibly only partly bound.
                ErrorReporter.getInstance().report(ex);
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }

            return view;
        }

        /**
         * Cached per inflated cell and stored as the view's tag to avoid repeated findViewById
         * calls.
         */
        class TaskViewHolder {
            /**
             * The pair that was bound to the cell most recently.
             */
            Pair<BaseTask, Integer> task;
            ImageView photo;
            ProgressBar progress;
            TextView status;
        }

    }
}

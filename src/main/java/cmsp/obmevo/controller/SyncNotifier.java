/*
 * Turns a photo sync into a single notification. schedule empties the collected tasks, registers
 * taskCallback with TaskManager to collect ObjectRefs, and registers runner with
 * FacebookPhotoSyncManager before starting the sync. When the sync manager runs runner, runner
 * stops collecting, picks one task, shows a notification for it under a partial wake lock and
 * unregisters itself. The tasks list is shared between the two callbacks and guarded by lock.
 */
package cmsp.obmevo.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import cmsp.obmevo.task.ObjectRef;
import cmsp.obmevo.task.PhotoCallbackHolder;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.BiCallback;

import java.util.ArrayList;
import java.util.List;

public class SyncNotifier {
    private static SyncNotifier instance = null;
    /**
     * Used as the wake lock tag.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * True when no photo sync is running.
     */
    public boolean isIdle() {
        return !FacebookPhotoSyncManager.getInstance().isRunning();
    }

    public static SyncNotifier getInstance() {
        if(instance == null) {
            instance = new SyncNotifier();
        }
        return instance;
    }

    /**
     * The zero-length array serves only as the monitor that guards tasks.
     */
    private final byte[] lock = new byte[0];
    private List<ObjectRef> tasks = new ArrayList<>();
    public void schedule() {
        try {
            // Clearing drops tasks from an earlier run so they are not picked again.
            tasks.clear();
            TaskManager.getInstance().addListener(taskCallback);
            // runner is registered first, and startSync is then called on the returned manager.
            FacebookPhotoSyncManager.getInstance().addListener(runner).startSync();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }


    private Action runner = new Action() {
        @SuppressLint("Wakelock")
        @Override
        public void run() {
            try {
                // Removing taskCallback first stops new tasks from being added while the list is
                // scanned.
                TaskManager.getInstance().removeListener(taskCallback);
                // pick the first task, preferring change type 3, else change type 2 over type 1
                ObjectRef task = null;
                synchronized (lock) {
                    // For example, types [1, 2, 1, 3, 2]: the first type-1 entry is taken, the
                    // type-2 entry replaces it, then the type-3 entry is taken and the loop stops.
                    // Types [2, 1, 2] keep the first entry, since a later 2 does not replace a 2.
                    for(ObjectRef p : tasks) {
                        if(task == null) {
                            task = p;
                        } else if(p.getChangeType() == 3) {
                            task = p;
                            break;
                        } else if(p.getChangeType() == 2 && task.getChangeType() == 1) {
                            task = p;
                        }
                    }
                }
                if(task != null) {
                    PowerManager pm = (PowerManager) AndroidUtils.getAppContext().getSystemService(Context.POWER_SERVICE);
                    // This local lock is a wake lock that shadows the lock field.
                    // PARTIAL_WAKE_LOCK keeps the CPU running, and ON_AFTER_RELEASE keeps the
                    // screen on briefly after release.
                    PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);
                    lock.acquire();
                    try {
                        // Any earlier notification is cancelled before the new one is shown.
                        NotificationHelper.getInstance().cancelNotification();
                        NotificationHelper.getInstance().showNotification(task);
                    } finally {
                        // Released in finally, so a failing notification call does not leave the
                        // device held awake.
                        lock.release();
                    }
                }
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
            // Runs even after an exception, so runner acts at most once per schedule call.
            FacebookPhotoSyncManager.getInstance().removeListener(runner);
        }
    };

    /**
     * Appends each ObjectRef reported by TaskManager under lock; the sender is ignored.
     */
    private BiCallback<PhotoCallbackHolder, ObjectRef> taskCallback = new BiCallback<PhotoCallbackHolder, ObjectRef>() {
        @Override
        public void onResult(PhotoCallbackHolder sender, ObjectRef obj) {
            synchronized (lock) {
                tasks.add(obj);
            }
        }
    };
}

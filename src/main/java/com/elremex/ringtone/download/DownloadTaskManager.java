/*
 * Keeps a process-wide list of FileDownloader tasks and routes each task's events to the UI
 * callbacks bound to it. addTask registers a task; bindTask later finds it by filename and
 * installs a WeakTaskListener with a TaskCallback for progress and a CompletionCallback for
 * list-level updates. On completion, error or warning the listener notifies both callbacks and
 * removes the task, while pending and progress reach only the owning TaskCallback. Every access to
 * the list synchronizes on it.
 */
package com.elremex.ringtone.download;

import com.elremex.ringtone.utils.RingtoneUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DownloadTaskManager {
    /**
     * Shared across threads and guarded by synchronizing on the list itself; duplicates are
     * allowed.
     */
    private static List<BaseDownloadTask> tasks = new ArrayList<>();

    public interface CompletionCallback {
        void onTaskCompleted(BaseDownloadTask downloadTask);

        void onTaskRemoved(String str);
    }

    public interface TaskCallback {
        boolean isTaskOwner(BaseDownloadTask downloadTask);

        void onComplete(String str);

        void onError(String str);

        void onProgress(int i, int i2);

        void onTaskAttached(BaseDownloadTask downloadTask);
    }

    /**
     * Holds both callbacks through weak references, so a task does not keep them reachable; once
     * one is collected, events for that side are dropped.
     */
    public static class WeakTaskListener extends FileDownloadListener {
        private WeakReference<TaskCallback> callbackRef;
        private WeakReference<CompletionCallback> completionRef;

        public WeakTaskListener(TaskCallback taskCallback, CompletionCallback completionCallback) {
            this.callbackRef = new WeakReference<>(taskCallback);
            this.completionRef = new WeakReference<>(completionCallback);
        }

        /**
         * A paused task gets no callback and stays in the list.
         */
        @Override
        protected void paused(BaseDownloadTask downloadTask, int i, int i2) {
        }

        @Override
        protected void error(BaseDownloadTask downloadTask, Throwable th) {
            StringBuilder sb = new StringBuilder();
            sb.append("error: ");
            sb.append(th.toString());
            RingtoneUtils.logMessage(sb.toString());
            WeakReference<TaskCallback> weakReference = this.callbackRef;
            if (weakReference != null && weakReference.get() != null) {
                TaskCallback taskCallback = this.callbackRef.get();
                // isTaskOwner lets the callback ignore events from tasks it does not claim.
                if (taskCallback.isTaskOwner(downloadTask)) {
                    taskCallback.onError(downloadTask.getFilename());
                }
            }
            WeakReference<CompletionCallback> completion = this.completionRef;
            if (completion != null && completion.get() != null) {
                this.completionRef.get().onTaskRemoved(downloadTask.getFilename());
            }
            // Terminal events end with removal, so bindTask can no longer find this task.
            DownloadTaskManager.removeTask(downloadTask);
        }

        /**
         * Returns null once the callback has been collected; bindTask compares this result by
         * identity.
         */
        public TaskCallback getCallback() {
            WeakReference<TaskCallback> weakReference = this.callbackRef;
            if (weakReference != null && weakReference.get() != null) {
                return this.callbackRef.get();
            }
            return null;
        }

        @Override
        protected void completed(BaseDownloadTask downloadTask) {
            WeakReference<TaskCallback> weakReference = this.callbackRef;
            if (weakReference != null && weakReference.get() != null) {
                TaskCallback taskCallback = this.callbackRef.get();
                if (taskCallback.isTaskOwner(downloadTask)) {
                    taskCallback.onComplete(downloadTask.getFilename());
                }
            }
            WeakReference<CompletionCallback> completion = this.completionRef;
            if (completion != null && completion.get() != null) {
                this.completionRef.get().onTaskCompleted(downloadTask);
            }
            DownloadTaskManager.removeTask(downloadTask);
        }

        @Override
        protected void pending(BaseDownloadTask downloadTask, int i, int i2) {
            WeakReference<TaskCallback> weakReference = this.callbackRef;
            if (weakReference != null && weakReference.get() != null) {
                TaskCallback taskCallback = this.callbackRef.get();
                if (taskCallback.isTaskOwner(downloadTask)) {
                    // The two ints are bytes so far and total bytes, reported the same way as
                    // progress.
                    taskCallback.onProgress(i, i2);
                }
            }
        }

        @Override
        protected void progress(BaseDownloadTask downloadTask, int i, int i2) {
            WeakReference<TaskCallback> weakReference = this.callbackRef;
            if (weakReference != null && weakReference.get() != null) {
                TaskCallback taskCallback = this.callbackRef.get();
                if (taskCallback.isTaskOwner(downloadTask)) {
                    taskCallback.onProgress(i, i2);
                }
            }
        }

        /**
         * A warning is handled like an error: the owner gets onError, the completion side gets
         * onTaskRemoved, and the task is dropped.
         */
        @Override
        protected void warn(BaseDownloadTask downloadTask) {
            WeakReference<TaskCallback> weakReference = this.callbackRef;
            if (weakReference != null && weakReference.get() != null) {
                TaskCallback taskCallback = this.callbackRef.get();
                if (taskCallback.isTaskOwner(downloadTask)) {
                    taskCallback.onError(downloadTask.getFilename());
                }
            }
            WeakReference<CompletionCallback> completion = this.completionRef;
            if (completion != null && completion.get() != null) {
                this.completionRef.get().onTaskRemoved(downloadTask.getFilename());
            }
            DownloadTaskManager.removeTask(downloadTask);
        }
    }

    /**
     * Does not check for an existing entry; removeTask drops only the first matching occurrence.
     */
    public static void addTask(BaseDownloadTask downloadTask) {
        synchronized (tasks) {
            tasks.add(downloadTask);
        }
    }

    // Attaches the callbacks to the task for the given URL; other tasks drop this callback.
    public static boolean bindTask(String str, TaskCallback taskCallback, CompletionCallback completionCallback) {
        synchronized (tasks) {
            // The callbacks run while the lock is held. The scan stops at the first match, so this
            // callback is cleared only from tasks before it; with no match it is cleared from
            // every task.
            for (int i = 0; i < tasks.size(); i++) {
                BaseDownloadTask downloadTask = tasks.get(i);
                StringBuilder sb = new StringBuilder();
                sb.append("bindtask ");
                sb.append(downloadTask.getFilename());
                sb.append(" == ");
                sb.append(str);
                RingtoneUtils.logMessage(sb.toString());
                // Matching compares the task's filename with str exactly.
                if (downloadTask.getFilename().equals(str)) {
                    downloadTask.setListener(new WeakTaskListener(taskCallback, completionCallback));
                    taskCallback.onTaskAttached(downloadTask);
                    if (downloadTask.isRunning()) {
                        // A running task reports its current byte counts at once, so the callback
                        // need not wait for the next progress event.
                        taskCallback.onProgress(downloadTask.getSmallFileSoFarBytes(), downloadTask.getSmallFileTotalBytes());
                    }
                    return true;
                }
                // Every task's listener must be a WeakTaskListener or null, or this cast throws
                // ClassCastException. The identity check detaches the callback from a task it was
                // bound to before, so one callback follows one task.
                WeakTaskListener listener = (WeakTaskListener) downloadTask.getListener();
                if (listener != null && listener.getCallback() == taskCallback) {
                    downloadTask.setListener(null);
                }
            }
            return false;
        }
    }

    public static void removeTask(BaseDownloadTask downloadTask) {
        synchronized (tasks) {
            tasks.remove(downloadTask);
        }
    }
}

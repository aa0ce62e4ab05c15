/*
 * Both overloads end in executeOnExecutor on the thread pool; the inline one passes no params.
 */
package com.elremex.ringtone.utils

import android.os.AsyncTask

/**
 * Runs AsyncTasks on the shared thread pool, so several tasks (a search, a song query, a save)
 * don't wait for each other.
 */
object TaskRunner {

    @JvmStatic
    fun <P> execute(task: AsyncTask<P, *, *>, params: Array<out P>) {
        // The spread hands the array over as the task's varargs, so doInBackground receives
        // exactly these params.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *params)
    }

    // The params array must have the task's own element type, so it is made here.
    inline fun <reified P> execute(task: AsyncTask<P, *, *>) {
        execute(task, emptyArray<P>())
    }
}

/*
 * Runs work off the caller's thread, by default on AsyncTask's shared thread pool.
 */
package com.cytazo.apps.clone.maker.dayar.util2

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executor

object ThreadUtils {
    private val mainLooper = Looper.getMainLooper()
    private val mainHandler = Handler(mainLooper)


    private fun getExecutor(): Executor {
        return AsyncTask.THREAD_POOL_EXECUTOR
    }

    fun execute(action: () -> Unit) {
        getExecutor().execute(RunnableAction(action))
    }

    fun execute(runnable: Runnable) {
        getExecutor().execute(runnable)
    }

    /**
     * With true, each call starts a fresh dedicated Thread. With false, the task queues on the
     * shared pool, where long tasks delay others.
     */
    fun runOn(newThread: Boolean, runnable: Runnable) {
        if (newThread)
            Thread(runnable).start()
        else
            execute(runnable)
    }
}

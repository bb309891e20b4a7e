/*
 * Runs a Callable on a single background thread owned by each instance, so tasks run in submission
 * order, then posts the result, possibly null, to the callback on the main thread.
 */
package com.oblazo.android.commons.utils

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AsyncTaskUtils {

    private val executor : Executor = Executors.newSingleThreadExecutor()
    private val handler : Handler = Handler(Looper.getMainLooper())

    fun <R> executeAsync(callable : Callable<R?>, callback : Callback<R?>){
        executor.execute {
            // If call() throws, the post below is never reached and the callback is not invoked.
            val result = callable.call()
            handler.post { callback.onComplete(result) }
        }
    }

    interface Callback<R> {
        fun onComplete(value: R)
    }
}

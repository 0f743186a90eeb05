/*
 * execute launches one coroutine on the holder's dispatcher when one is set, else on
 * Dispatchers.Main, runs the three hooks in order and returns without waiting.
 */
package com.nortenor.screenshare.webvideo.utils

import app.dispatch.MainDispatcherHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * An AsyncTask on coroutines: onPreExecute and onPostExecute run on the main thread,
 * doInBackground on a background thread. execute may be called from any thread.
 */
abstract class AsyncTaskCoroutine<Params, Result> {

    open fun onPreExecute() {
    }

    abstract fun doInBackground(vararg params: Params): Result

    open fun onPostExecute(result: Result) {
    }

    fun execute(vararg params: Params) {
        // A fresh scope on each call means nothing cancels the task, and an exception from
        // doInBackground skips onPostExecute.
        CoroutineScope(MainDispatcherHolder.mainDispatcher ?: Dispatchers.Main).launch {
            onPreExecute()
            val result = withContext(Dispatchers.IO) { doInBackground(*params) }
            onPostExecute(result)
        }
    }
}

package app.dispatch

import android.os.Handler
import kotlinx.coroutines.android.asCoroutineDispatcher

/** A coroutine dispatcher that runs its work on an Android Handler's thread. */
typealias Dispatcher = kotlinx.coroutines.android.HandlerDispatcher

@Suppress("FunctionName")
fun HandlerDispatcher(handler: Handler): Dispatcher = handler.asCoroutineDispatcher()

/*
 * Runs a suspending block at once on the calling thread, with the completion's thread context
 * installed, and reports the outcome to the completion itself. A throw resumes it with failure,
 * COROUTINE_SUSPENDED leaves resumption to the block, and any other value resumes it with success;
 * suppressed visibility checks reach kotlinx internals.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

object CoroutineStarter {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <R, T> runUndispatched(
        block: suspend (R) -> T,
        receiver: R,
        completion: Continuation<T>
    ) {
        val actualCompletion = probeCoroutineCreated(completion)
        val value = try {
            val context = completion.context
            // Install the completion's thread context while the block runs.
            val oldValue = updateThreadContext(context, null)
            try {
                (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
            } finally {
                // Restoring in finally keeps a throwing block from leaving the context on the
                // thread.
                restoreThreadContext(context, oldValue)
            }
        } catch (e: Throwable) {
            actualCompletion.resumeWith(Result.failure(e))
            return
        }
        // A suspended block resumes the completion later by itself.
        if (value === COROUTINE_SUSPENDED) {
            return
        }
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

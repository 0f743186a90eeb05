/*
 * Builds a main-thread coroutine dispatcher from a Handler on the main looper, asking for an async
 * handler whose messages skip sync barriers. On API 28 and later it calls the static
 * Handler.createAsync by reflection; earlier it reflects the hidden (Looper, Callback, Boolean)
 * constructor, falling back to a plain Handler when it is absent.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainDispatcherHolder {

    @JvmStatic
    fun createMainHandler(looper: Looper, async: Boolean): Handler {
        if (!async) {
            return Handler(looper)
        }
        when {
            Build.VERSION.SDK_INT >= 28 -> {
                val method = Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                )
                return method.invoke(null, looper) as Handler
            }

            else -> {
                val ctor = try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                } catch (e: NoSuchMethodException) {
                    // Constructor absent. Fall back to non-async constructor.
                    return Handler(looper)
                }
                return ctor.newInstance(looper, null, true)
            }
        }
    }

    @JvmField
    val mainDispatcher: HandlerDispatcher? = try {
        // Evaluated once when the object loads; any failure, including a reflection error, leaves
        // the dispatcher null.
        createMainHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
    } catch (cause: Throwable) {
        null
    }

    @Volatile
    private var choreographer: Choreographer? = null
}

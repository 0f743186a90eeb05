/*
 * Base activity that sets a binding's root as its content and then inflates any layout passed to
 * setContentView(Int) into the contentContainer frame inside that root, replacing what was there.
 * Views found by id are memoized in cachedViews.
 */
package com.nortenor.screenshare.webvideo.activity

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import binding.ActivityBinding
import com.nortenor.screenshare.webvideo.R

open class MainActivity : AppCompatActivity() {
    var layoutHelper: ActivityBinding? = null
        private set
    private var contentFrame: FrameLayout? = null
    private var rootFrame: FrameLayout? = null
    private var context: Context? = null
    @JvmField
    var cachedViews: MutableMap<Int, View> = mutableMapOf()

    open fun findCachedView(id: Int): View? {
        // The return inside getOrPut exits before storing, so a missing view is not cached and is
        // searched again on the next call.
        return cachedViews.getOrPut(id) { findViewById(id) ?: return null }
    }

    override fun setContentView(layoutResId: Int) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        contentFrame = findCachedView(R.id.contentContainer) as FrameLayout?
        rootFrame = contentFrame

        // Without the container nothing is inflated and super.setContentView is never called.
        rootFrame?.let { frame ->
            frame.removeAllViews()
            val view = inflater.inflate(layoutResId, null)
            frame.addView(view)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        val activityBinding = ActivityBinding(this)
        layoutHelper = activityBinding
        setContentView(activityBinding.root)
    }
}

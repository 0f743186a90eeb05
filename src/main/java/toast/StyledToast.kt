/*
 * Builds a toast view in code: a vertical LinearLayout holding a bold title and a message, white
 * text on a rounded rectangle coloured by the style. Sizes are dp scaled by screen density, and
 * the duration in milliseconds becomes the short or long toast length.
 */
package toast

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

/** A toast with a bold title over a message, on a rounded background coloured by its style. */
class StyledToast {
    companion object {
        fun show(activity: Activity, title: String, message: String, style: ToastStyle,
                 gravity: Int, duration: Long, font: Typeface?) {
            val density = activity.resources.displayMetrics.density
            // 16 dp of padding at the sides and half that at top and bottom; at density 2 that is
            // 32 px and 16 px.
            val padding = (16 * density).toInt()
            val layout = LinearLayout(activity)
            layout.orientation = LinearLayout.VERTICAL
            layout.setPadding(padding, padding / 2, padding, padding / 2)
            layout.background = GradientDrawable().apply {
                cornerRadius = 12 * density
                // A when used as a value must cover every ToastStyle, so a new style won't compile
                // until it gets a colour here.
                setColor(
                    when (style) {
                        ToastStyle.SUCCESS -> Color.rgb(46, 125, 50)
                    }
                )
            }
            layout.addView(TextView(activity).apply {
                text = title
                setTextColor(Color.WHITE)
                // A null font keeps the default family, still bold.
                setTypeface(font, Typeface.BOLD)
            })
            layout.addView(TextView(activity).apply {
                text = message
                setTextColor(Color.WHITE)
                typeface = font
            })

            val toast = Toast(activity)
            // 2000 ms is about what Toast.LENGTH_SHORT lasts.
            toast.duration = if (duration > 2000L) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            // Changes only the gravity, keeping the toast's default offsets.
            toast.setGravity(gravity, toast.xOffset, toast.yOffset)
            @Suppress("DEPRECATION")
            toast.view = layout
            toast.show()
        }
    }
}

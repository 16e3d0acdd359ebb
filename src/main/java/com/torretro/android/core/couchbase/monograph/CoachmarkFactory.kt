/*
 * Builds popup bubbles that point at an anchor view, close on touch and can close themselves on a
 * timer, choosing the arrow layout by direction. One process-wide factory holds the timeout,
 * anchor and text resource set through its setters. create reads those values when it is called,
 * while the inner popup reads the factory's timeout and anchor again when shown, so changing them
 * between create and show changes the shown popup. Callers set text and anchor, call create, then
 * show or showWhePointingDown; a posted runnable later dismisses the popup if it is still showing.
 */
package com.torretro.android.core.couchbase.monograph

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import com.torretro.android.core.R

class CoachmarkFactory private constructor(private val contextFactory: Context) {
    /*
     * The arrow position for our coachmark.
     */
    enum class Direction {
        Up,
        Down,
        UpAndRight
    }

    companion object {
        private var instance: CoachmarkFactory? = null
        /**
         * Returns the one shared factory; the context from the first call is kept, and contexts
         * passed on later calls are ignored.
         */
        fun getInstance(context: Context): CoachmarkFactory {
            instance = if (instance == null) {
                CoachmarkFactory(context)
            } else {
                instance
            }
            return instance!!
        }
    }

    /**
     * -1 means no auto-dismiss timer is posted.
     */
    private var durationInSeconds = -1
    private var viewAnchor: View? = null
    private var resourceString = -1
    fun setTimeoutInSeconds(seconds: Int) {
        durationInSeconds = seconds
    }

    fun setAnchorView(view: View?) {
        viewAnchor = view
    }

    fun setText(resource: Int) {
        resourceString = resource
    }

    @JvmOverloads
    fun create(coachmarkArrowDirection: Direction = Direction.Down): CoachmarkPopup {
        val layoutInflator =
            contextFactory.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Up and UpAndRight get their own arrow layouts; Down uses the default layout.
        val layout = when (coachmarkArrowDirection) {
            Direction.Up -> layoutInflator.inflate(R.layout.coachmark_up, null)
            Direction.UpAndRight -> layoutInflator.inflate(R.layout.coachmark_up_arrow_right, null)
            else -> layoutInflator.inflate(R.layout.coachmark, null)
        }
        layout.findViewById<View>(R.id.coachmark_bubble) as View
        val coachmarkTextView = layout.findViewById<View>(R.id.coachmark_text) as TextView
        coachmarkTextView.setText(resourceString)
        val coachmarkPopup = CoachmarkPopup(layout)
        // Copies the current timeout into the popup, though the factory field is what later
        // decides whether a timer runs at all.
        coachmarkPopup.setTimer(durationInSeconds)
        // Measuring with unspecified specs gives the layout's natural size, which becomes the
        // popup's fixed width and height; without it both measured values would be 0.
        layout.measure(0, 0)

        val popupHeight = layout.measuredHeight
        val popupWidth = layout.measuredWidth

        coachmarkPopup.height = popupHeight
        coachmarkPopup.width = popupWidth
        coachmarkPopup.animationStyle = R.style.CoachmarkStyle

        return coachmarkPopup
    }

    inner class CoachmarkPopup(contentView: View) : PopupWindow(contentView) {
        var handler: Handler? = null
        private var seconds: Int = -1

        init {

            // Any touch closes the popup and is consumed, so it does not reach views beneath.
            setTouchInterceptor { _, _ ->
                this.dismiss()
                true
            }
        }


        fun setTimer(seconds: Int) {
            this.seconds = seconds
        }

        fun show() {
            // A timer is posted only when the factory timeout is not -1; its delay is the popup's
            // own seconds converted to milliseconds.
            if (durationInSeconds != -1) {
                handler = Handler()
                handler?.postDelayed(CoachmarkPopupTimer(this), (seconds * 1000).toLong())
            }
            showAsDropDown(viewAnchor, 0, 0)
        }

        fun showWhePointingDown() {
            // Shifts the popup up by its full height and left by half its width plus 80 pixels;
            // e.g. height 100 and width 200 give offsetX -180 and offsetY -100.
            val offsetY = (height * 1) * -1
            val offsetX = ((width / 2) + 80) * -1
            if (durationInSeconds != -1) {
                handler = Handler()
                handler?.postDelayed(CoachmarkPopupTimer(this), (seconds * 1000).toLong())
            }
            showAsDropDown(viewAnchor, offsetX, offsetY)
        }
    }

    inner class CoachmarkPopupTimer(private val popup: CoachmarkPopup?) : Runnable {
        override fun run() {
            // Dismisses only if still showing, so a popup already closed by touch is left alone.
            if (popup != null && popup.isShowing) {
                popup.dismiss()
            }
        }
    }
}

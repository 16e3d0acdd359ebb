/*
 * Custom header bar that inflates its own layout, finds a title, a text button, an overflow button
 * and a background view, and fills them from XML attributes. refreshView reads the title, the
 * button text, the button drawable and whether the overflow button shows. Only one of the two
 * buttons is visible at a time, and setOverflowVisibility switches between them at run time.
 * setModuleBackground paints the background view off-white.
 */
package com.torretro.android.core.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.torretro.android.core.R

class AppContextualMenu @JvmOverloads constructor(
    context: Context,
    val attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : 
ConstraintLayout (context, attrs, defStyleAttr) {
    var titleTextView: TextView? = null
    var rightButton: Button? = null
    var overFlowButton: ImageButton? = null
    var background: View? = null

    init {
        // inflate the layout for the custom view
        val inflater = LayoutInflater.from(context)
        // Attaches the inflated layout to this view, so the findViewById calls below search inside
        // it.
        inflater.inflate(R.layout.app_contextual_menu, this, true)

        // initialize the view components
        titleTextView = findViewById(R.id.title)
        rightButton = findViewById(R.id.rightButton)
        overFlowButton = findViewById(R.id.overflowButton)
        background = findViewById(R.id.appHeaderBackground)
        refreshView()
    }

    fun refreshView () {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.AppContextualMenu)
        // set the title and button title from the XML attributes
        titleTextView?.text = attributes.getString(R.styleable.AppContextualMenu_title)
        rightButton?.text = attributes.getString(R.styleable.AppContextualMenu_buttonTitle)
        val isOverFlowVisible = attributes.getBoolean(R.styleable.AppContextualMenu_overFlowButton, false)
        // The attribute defaults to false, so when it is absent the text button shows and the
        // overflow button is hidden.
        if (isOverFlowVisible) {
            rightButton?.visibility = GONE
            overFlowButton?.visibility = VISIBLE
        } else {
            overFlowButton?.visibility = GONE
            rightButton?.visibility = VISIBLE
        }
        rightButton?.background = attributes.getDrawable(R.styleable.AppContextualMenu_rightButtonImage)
    }

    fun setModuleBackground () {
        background?.setBackgroundColor(ContextCompat.getColor(context, R.color.off_white))
    }

    fun setOverflowVisibility(isVisible: Boolean ) {
        if (isVisible) {
            rightButton?.visibility = GONE
            overFlowButton?.visibility = VISIBLE
        } else {
            rightButton?.visibility = VISIBLE
            overFlowButton?.visibility = GONE
        }
    }
}

package com.torretro.android.core.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.torretro.android.core.model.LexiApplication

/**
 * Small centred text showing the app's version name and the environment it talks to, e.g.
 * "5.2.1 Production". The login screens hide it on production builds.
 */
class AppInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        val environment = (context.applicationContext as? LexiApplication)?.environment
        text = listOfNotNull(version, environment).joinToString(" ")
    }
}

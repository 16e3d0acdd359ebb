/*
 * Shows the bundled reorder_help.html asset in a WebView, wrapping it in a minimal html/head/body
 * document. When the system night mode is active, it adds an inline style for a black background,
 * white text and blue links.
 */
package com.torretro.android.core.couchbase.monograph.jump

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.torretro.android.core.databinding.FragmentHelpBinding
import com.torretro.android.core.utils.FileUtils

class HelpFragment : Fragment() {
    private lateinit var binding: FragmentHelpBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHelpBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The asset holds only body content, which is wrapped into a full document below.
        val htmlString = FileUtils.convertStreamToString(context?.assets?.open("reorder_help.html"))
        val isDark =
            resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        var html = "<html><head>"
        if (isDark) {
            html += "<style>body { background-color: #000000; color: #FFFFFF; } a { color: #29ABE2; }</style>"
        }
        html += "</head><body>$htmlString</body></html>"
        // Painting the WebView itself black keeps its area dark and in line with the page's dark
        // style.
        if (isDark) binding.webViewHelp.setBackgroundColor(Color.BLACK)
        // Load the string in the web view
        binding.webViewHelp.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)

    }

}

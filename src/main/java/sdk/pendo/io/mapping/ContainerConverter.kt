/*
 * Turns a Compose semantics node into a generic "ComposeContainer" view node. The node carries the
 * bounds, background, border and elevation that SemanticsHelper reads from the node. Because
 * matches returns true for every node, this converter accepts whatever it is given.
 */
package sdk.pendo.io.mapping

import android.content.res.Resources
import androidx.compose.ui.semantics.SemanticsNode
import sdk.pendo.io.converter.NodeConverter
import sdk.pendo.io.model.PrivacyConfig
import sdk.pendo.io.node.Node
import sdk.pendo.io.node.ViewNode
import sdk.pendo.io.textsemantics.SemanticsHelper

class ContainerConverter : NodeConverter {

    override fun matches(semanticsNode: SemanticsNode): Boolean {
        // Matches every node
        return true
    }

    override fun toNode(
        semanticsNode: SemanticsNode,
        appResources: Resources,
        privacyConfig: PrivacyConfig
    ): Node {
        val bounds = SemanticsHelper.getBounds(semanticsNode)
        // The container takes the semantics id as its id, with nodeId fixed at 0.
        val viewNode = ViewNode(semanticsNode.id, nodeId = 0, elementTag = "ComposeContainer")
        viewNode.setBounds(bounds)

        val bgColor = SemanticsHelper.getBackgroundColor(semanticsNode)
        if (bgColor != null) {
            // The background color is copied only when SemanticsHelper finds one, so a node
            // without one keeps the ViewNode default.
            viewNode.setBackgroundColor(bgColor.toInt())
        }

        viewNode.setBackground(SemanticsHelper.getBackground(semanticsNode))
        val borderColorSpec = SemanticsHelper.getColorSpec(semanticsNode)
        viewNode.setColor(borderColorSpec)
        viewNode.setBorder(SemanticsHelper.getBorder(semanticsNode))
        // A solid border style is set only when a border color spec exists. Without one, the style
        // is left untouched even though setBorder was still called.
        if (borderColorSpec != null) {
            viewNode.setBorderStyle("solid")
        }
        viewNode.setElevation(SemanticsHelper.getElevation(semanticsNode))
        return viewNode
    }

    companion object
}

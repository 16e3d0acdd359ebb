/*
 * Converts nodes that SemanticsHelper flags as progress indicators into a view node tagged either
 * as a slider or as a progress indicator. Under masking, only the bounds and a gray fill are kept,
 * and no bitmap is read. Otherwise the captured bitmap becomes a full-size ImageNode child. If no
 * bitmap exists, the container is filled light gray instead.
 */
package sdk.pendo.io.mapping

import android.content.res.Resources
import androidx.compose.ui.semantics.SemanticsNode
import sdk.pendo.io.converter.NodeConverter
import sdk.pendo.io.model.PrivacyConfig
import sdk.pendo.io.node.HeightSpec
import sdk.pendo.io.node.HeightSpec.HeightUnit
import sdk.pendo.io.node.ImageNode
import sdk.pendo.io.node.Node
import sdk.pendo.io.node.ViewNode
import sdk.pendo.io.node.WidthSpec
import sdk.pendo.io.node.WidthSpec.WidthUnit
import sdk.pendo.io.textsemantics.SemanticsHelper

class ProgressConverter : NodeConverter {

    override fun matches(semanticsNode: SemanticsNode): Boolean {
        return SemanticsHelper.isProgressIndicator(semanticsNode)
    }

    override fun toNode(
        semanticsNode: SemanticsNode,
        appResources: Resources,
        privacyConfig: PrivacyConfig
    ): Node {
        // Sliders pass the progress-indicator match too, so the tag chosen here separates the two.
        val elementTag = if (SemanticsHelper.isSlider(semanticsNode)) {
            "ComposeSlider"
        } else {
            "ComposeProgressIndicator"
        }

        if (privacyConfig.isMasked()) {
            // The masked path uses only the node's computed bounds and skips the id-based lookup
            // used below.
            val bounds = SemanticsHelper.getBounds(semanticsNode)
            val viewNode = ViewNode(semanticsNode.id, nodeId = 0, elementTag = elementTag)
            viewNode.setBounds(bounds)
            viewNode.setBackgroundColor(-8355712) // gray
            return viewNode
        }

        val bitmap = SemanticsHelper.getBitmap(semanticsNode)
        // Bounds registered under the node id take precedence, and the node's own bounds are the
        // fallback.
        val bounds = SemanticsHelper.getBoundsById(semanticsNode.id) ?: SemanticsHelper.getBounds(semanticsNode)
        val viewNode = ViewNode(semanticsNode.id, nodeId = 0, elementTag = elementTag)
        viewNode.setBounds(bounds)

        if (bitmap != null) {
            // The child gets id + 1 and the same tag as its container, and is stretched to 100% of
            // it on both axes.
            val imageNode = ImageNode(
                semanticsNode.id + 1,
                nodeId = 0,
                bitmap,
                elementTagName = elementTag
            )
            imageNode.setSource(null)
            imageNode.setWidth(WidthSpec(100, WidthUnit.PERCENT))
            imageNode.setHeight(HeightSpec(100, HeightUnit.PERCENT))
            viewNode.addChild(imageNode)
        } else {
            viewNode.setBackgroundColor(-3355444) // light gray
        }
        return viewNode
    }

    companion object
}
